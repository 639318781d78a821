/*
 * Holds, in one shared registry, the single current listener for each kind of modem and update
 * event. Setters replace a field under the registry's lock. The fields are volatile, so threads
 * that read them directly see the latest listener without locking. The reachability listener also
 * gets an id from RequestIdUtils, kept in a map keyed by listener until that listener is
 * unregistered.
 */
package com.valnovia.mite.android.manager.support;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry to keep track of all current modem listeners which are active at the moment
 */

public class ListenerRegistry {
    public volatile OnCheckFeedbackListener mOnCheckFeedbackListener;
    public volatile OnCheckUpdateListener mOnCheckUpdateListener;
    public volatile OnSubmitFeedbackListener mOnSubmitFeedbackListener;
    public volatile OnModemBasicStatusListener mOnModemBasicStatusListener;
    public volatile OnTriaStatusListener mOnTriaStatusListener;
    public volatile OnModemIflStatusListener mOnModemIflStatusListener;
    public volatile OnModemInstallStatusListener mOnModemInstallStatusListener;
    public volatile OnModemReachableListener mOnModemReachableListener;
    public volatile OnModemSnrStatusListener mOnModemSnrStatusListener;

    /**
     * A plain HashMap: register and unregister change it under the registry lock, so any other
     * access needs the same lock to stay consistent.
     */
    public Map<OnModemReachableListener, Long> mRequestIdMap = new HashMap<>();
    public RequestIdUtils mRequestIdUtils = new RequestIdUtils();

    private ListenerRegistry() {
    }
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way to reach the registry.
     */
    private static final ListenerRegistry ourInstance = new ListenerRegistry();

    public void setOnCheckFeedbackListener(OnCheckFeedbackListener listener) {
        synchronized (this) {
            // Passing null clears the listener for that event.
            mOnCheckFeedbackListener = listener;
        }
    }

    public void setOnCheckUpdateListener(OnCheckUpdateListener listener) {
        synchronized (this) {
            mOnCheckUpdateListener = listener;
        }
    }

    public void setOnSubmitFeedbackListener(OnSubmitFeedbackListener listener) {
        synchronized (this) {
            mOnSubmitFeedbackListener = listener;
        }
    }

    public void setOnModemBasicStatusListener(OnModemBasicStatusListener listener) {
        synchronized (this) {
            mOnModemBasicStatusListener = listener;
        }
    }

    public void setOnModemIflStatusListener(OnModemIflStatusListener listener) {
        synchronized (this) {
            mOnModemIflStatusListener = listener;
        }
    }

    public void setOnModemInstallStatusListener(OnModemInstallStatusListener listener) {
        synchronized (this) {
            mOnModemInstallStatusListener = listener;
        }
    }

    public void registerOnModemReachableListener(OnModemReachableListener listener) {
        synchronized (this) {
            mOnModemReachableListener = listener;
            // Registering the same listener again replaces its id with the next one. Registering a
            // different listener replaces the current one but leaves the old listener's id in the
            // map.
            mRequestIdMap.put(listener, mRequestIdUtils.next());
        }
    }
    
    public void unregisterOnModemReachableListener(OnModemReachableListener listener) {
        synchronized (this) {
            mOnModemReachableListener = null;
            mRequestIdMap.remove(listener);
        }
    }


    public void setOnModemSnrStatusListener(OnModemSnrStatusListener listener)
    {
        synchronized (this) {
            mOnModemSnrStatusListener = listener;
        }
    }


    public void setOnTriaStatusListener(OnTriaStatusListener listener)
    {
        synchronized(this)
        {
            mOnTriaStatusListener = listener;
        }
    }

    public static ListenerRegistry getInstance() {
        return ourInstance;
    }
}
