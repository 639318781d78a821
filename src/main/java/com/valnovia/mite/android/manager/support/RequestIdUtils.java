/*
 * Hands out request ids that cycle from 0 to 49 through one shared AtomicLong, retrying
 * compare-and-set so that callers racing each other get distinct consecutive values.
 */
package com.valnovia.mite.android.manager.support;

import java.util.concurrent.atomic.AtomicLong;

public class RequestIdUtils {

  static final long MAX = 50;
  final AtomicLong mRequestId = new AtomicLong(0);

  public long next() {
    for( ; ; ) { // spin loop
      long expect = mRequestId.get();
      long update = ((expect + 1) % MAX);
      if(mRequestId.compareAndSet(expect, update)) { // only one thread succeeds
        return expect;
      }
    }
  }
}
