/*
 * Single-method callback that receives the changed PointingInfo.
 */
package com.valnovia.mite.android.manager.support;

import com.valnovia.mite.android.model.PointingInfo;

public interface OnPointingInfoChangeListener {
  void onPointingInfoChanged(PointingInfo pointingInfo);
}
