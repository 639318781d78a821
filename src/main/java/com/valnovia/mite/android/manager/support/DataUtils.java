/*
 * Reads and writes four preference values in one private SharedPreferences file: the last update
 * check time, a comma-separated list of install keys, an agreement flag and a selected satellite.
 * Every getter and store submits its work to a two-thread pool and then blocks on Future.get, so
 * the caller waits for the result. Any failure in the task, or an interrupted wait, is rethrown as
 * IllegalStateException. Stores commit synchronously and then, except for the satellite, read the
 * value back to report whether it was stored.
 */
package com.valnovia.mite.android.manager.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.app.MitEApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DataUtils {

    static final String TAG = DataUtils.class.getName();
    /**
     * Built during class initialisation, so the application instance must already be available
     * when DataUtils is first used. Its context backs every preference read and write.
     */
    static final DataUtils sInstance = new DataUtils(MitEApplication.getInstance());

    public static DataUtils getInstance() {
        return sInstance;
    }

    Context mContext;
    /**
     * Calls from one caller run one after another because each waits for its own task. Two threads
     * calling at once can have their tasks run in parallel.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
    Callable<Long> mGetLastUpdateTimestampTask = new Callable<Long>() {
        @Override
        public Long call() throws Exception {
            long lastUpdateCheckTimestamp = mContext.getSharedPreferences(E.constants.preferences_name,
                Context.MODE_PRIVATE).getLong("lastUpdateCheckTimestamp", 0L);
            // A stored 0 cannot be told apart from a missing key: both come back as null here and
            // as 0 from getLastUpdateTimestamp.
            return (lastUpdateCheckTimestamp != 0L) ? lastUpdateCheckTimestamp : null;
        }
    };

    Callable<String[]> mGetInstallKeysHistoryTask = new Callable<String[]>() {
        @Override
        public String[] call() throws Exception {
            String installKeysDelimited = mContext.getSharedPreferences(E.constants.preferences_name,
            Context.MODE_PRIVATE).getString("installKeys", "");
            // Blank or whitespace-only text means no history and gives null. Items are not
            // trimmed, and split drops trailing empties, so "a, b,," yields ["a", " b"].
            if (installKeysDelimited.trim().length() > 0) {
                return installKeysDelimited.split(",");
            } else {
                return null;
            }
        }
    };

    Callable<Boolean> mGetUserAgreementCompleteTask = new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
            return mContext.getSharedPreferences(E.constants.preferences_name,
            Context.MODE_PRIVATE).getBoolean("userAgreementComplete", false);
        }
    };

    Callable<String> mGetUserSatelliteSelectedTask = new Callable<String>() {
        @Override
        public String call() throws Exception {
            return mContext.getSharedPreferences(E.constants.preferences_name,
            Context.MODE_PRIVATE).getString("userSatelliteSelected", null);
        }
    };

    public DataUtils(Context context) {
        mContext = context;
    }

    public long getLastUpdateTimestamp() {
        Future<Long> future = mThreadPool.submit(mGetLastUpdateTimestampTask);
        try {
            Long longValue = future.get();
            // A null from the task, meaning the value is absent or zero, is reported as 0.
            return longValue != null ? longValue : 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean storeLastUpdateCheckDate(final Long timestamp) {
        Future<Boolean> future = mThreadPool.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(E.constants.preferences_name,
                    Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // A non-null timestamp is written and read back, and the Long is unboxed for the
                // comparison so equal values compare true. Null removes the key instead, and
                // success then means the key is gone.
                if (timestamp != null) {
                    // commit sits in finally so the edit is written even if the put throws.
                    // Because commit is synchronous, the read-back below sees its outcome.
                    try {
                        editor.putLong("lastUpdateCheckTimestamp", timestamp);
                    } finally {
                        editor.commit();
                    }
                    return timestamp == sharedPreferences.getLong("lastUpdateCheckTimestamp", 0);
                } else {
                    try {
                        editor.remove("lastUpdateCheckTimestamp");
                    } finally {
                        editor.commit();
                    }
                    return !sharedPreferences.contains("lastUpdateCheckTimestamp");
                }
            }
        });
        try {
            return future.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String[] getInstallKeysHistory() {
        Future<String[]> future = mThreadPool.submit(mGetInstallKeysHistoryTask);
        try {
            // Returns null when there is no stored history, so callers must handle null as well as
            // an array.
            return future.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean getUserAgreementComplete() {
        Future<Boolean> future = mThreadPool.submit(mGetUserAgreementCompleteTask);
        try {
            Boolean userAgreementComplete = future.get();
            // Guards against unboxing a null Boolean; the task itself already defaults to false.
            return userAgreementComplete != null ? userAgreementComplete : false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUserSatelliteSelected() {
        Future<String> future = mThreadPool.submit(mGetUserSatelliteSelectedTask);
        try {
            return future.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean storeUserAgreementComplete(final Boolean complete) {
        Future<Boolean> future = mThreadPool.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(E.constants.preferences_name,
                    Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Same pattern as storeLastUpdateCheckDate: null removes the key, otherwise the
                // value is written and compared with what is read back.
                if (complete != null) {
                    try {
                        editor.putBoolean("userAgreementComplete", complete);
                    } finally {
                        editor.commit();
                    }
                    return complete == sharedPreferences.getBoolean("userAgreementComplete", false);
                } else {
                    try {
                        editor.remove("userAgreementComplete");
                    } finally {
                        editor.commit();
                    }
                    return !sharedPreferences.contains("userAgreementComplete");
                }
            }
        });
        try {
            return future.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike the other stores, the result is not read back: the given name is returned after the
     * commit, and null is returned after the key is removed.
     */
    public String storeUserSatelliteSelected(final String sat) {
        Future<String> future = mThreadPool.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(E.constants.preferences_name,
                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (sat != null) {
                    try {
                        editor.putString("userSatelliteSelected", sat);
                    } finally {
                        editor.commit();
                    }
                    return sat;
                } else {
                    try {
                        editor.remove("userSatelliteSelected");
                    } finally {
                        editor.commit();
                    }
                    return null;
                }
            }
        });
        try {
            return future.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
