/*
 * Talks to the modem over HTTPS. Each request method fetches or posts a modem page on the shared
 * thread pool and parses it with ModemPageParser. The result goes to mHandler as a Message tagged
 * with the requesting listener's class name or with a request id. Reachability checks, detectModem
 * and the polling loop sort the modem into UT or AB from its software version and store that
 * through setModem. isAvailable blocks its caller until a short probe finishes and, on success,
 * starts a loop that polls every second while the shared polling flag stays set; stopPolling or
 * three failed fetches in a row clear it.
 */
package com.valnovia.mite.android.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.support.ConnectionTemplate;
import com.valnovia.mite.android.manager.support.InterfaceType;
import com.valnovia.mite.android.manager.support.ManagerUtils;
import com.valnovia.mite.android.manager.support.ModemPageParser;
import com.valnovia.mite.android.manager.support.ModemType;
import com.valnovia.mite.android.manager.support.OnModemInstallStatusListener;
import com.valnovia.mite.android.model.ModemBasicStatus;
import com.valnovia.mite.android.model.ModemIflStatus;
import com.valnovia.mite.android.model.ModemInfo;
import com.valnovia.mite.android.model.SnrStatus;
import com.valnovia.mite.android.model.TriaStatus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class HTTPSModemManager extends ModemManager {

    static final InterfaceType staticType = InterfaceType.HTTPS;
    final InterfaceType type = staticType;

    /**
     * The single shared instance is built when the class is first loaded, from whatever
     * MitEApplication.getInstance() returns at that moment, and getInstance hands out only this
     * object.
     */
    private static final HTTPSModemManager ourInstance = new HTTPSModemManager(MitEApplication.getInstance());

    public static HTTPSModemManager getInstance() {
        return ourInstance;
    }

    /**
     * Protected rather than private, so subclasses can build their own instances; callers of
     * getInstance still get the shared one.
     */
    protected HTTPSModemManager(Context context) {
        super(context);
    }

    @Override
    public void requestModemBasicStatus() {
        // When the modem is not reachable, no pool work is queued and the listener is told
        // onPageNotLoaded directly on the caller's thread.
        if (MitEApplication.getInstance().isModemReachable()) {
            // The class name is taken on the caller's thread, before the task runs, so the reply
            // is tied to the listener registered at request time. With no listener registered, the
            // install-status listener interface name is used in its place.
            final String listenerClassname = listeners.mOnModemBasicStatusListener != null ?
                    listeners.mOnModemBasicStatusListener.getClass().getName() :
                    OnModemInstallStatusListener.class.getName();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // detectModem fetches the same status page once to refresh the stored
                        // modem type, so this path loads that page twice per request.
                        detectModem();
                        ModemBasicStatus modemBasicStatus = null;
                        String modemStatusData = ManagerUtils.getPageAsString("https://viasatmodem.com/?page=modemStatusData");
                        // A page that is empty or only whitespace is treated like one that failed
                        // to load: the status stays null and the failure branch runs.
                        if (modemStatusData != null && modemStatusData.trim().length() > 0) {
                            modemBasicStatus = ModemPageParser.parseModemBasicStatus(modemStatusData);
                        }
                        if (modemBasicStatus != null) {
                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_BASIC_STATUS);
                            msg.obj = modemBasicStatus;
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_LISTENER_CLASS, listenerClassname);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } else {
                            // onPageNotLoaded is called only if a listener of the same class is
                            // still registered. This callback runs on the pool thread, while
                            // success is delivered through mHandler.
                            if (listeners.mOnModemBasicStatusListener != null &&
                                    listenerClassname.equals(listeners.mOnModemBasicStatusListener.getClass().getName())) {
                                listeners.mOnModemBasicStatusListener.onPageNotLoaded();
                            }
                        }
                    } catch (Exception e) {
                        E.func.log(TAG, e);
                    }
                }
            });
        } else {
            if (listeners.mOnModemBasicStatusListener != null) {
                listeners.mOnModemBasicStatusListener.onPageNotLoaded();
            }
        }
    }

    @Override
    public void requestModemInstallFinish() {
        if (MitEApplication.getInstance().isModemReachable()) {
            final String listenerClassname = listeners.mOnModemInstallStatusListener != null ?
                    listeners.mOnModemInstallStatusListener.getClass().getName() :
                    OnModemInstallStatusListener.class.getName();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Form fields for the install script; installComplete is sent with an
                        // empty value.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("page", "install");
                        params.put("state", "STATE_STATUS");
                        params.put("installComplete", "");
                        Boolean installStatus = ManagerUtils.doPost("https://viasatmodem.com/install/index.cgi", null, params);
                        // Only a true result produces a message. A false result and an unreachable
                        // modem both end with no message and no onPageNotLoaded call.
                        if (installStatus) {
                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_INSTALL_STATUS);
                            // Message 4 carries whether the modem is in install mode, so a
                            // finished install is reported as false.
                            msg.obj = !installStatus;
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_LISTENER_CLASS, listenerClassname);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        E.func.log(TAG, e);
                    }
                }
            });
        }
    }

    @Override
    public void requestLeaveInstall() {
        if (MitEApplication.getInstance().isModemReachable()) {
            try {
                // Runs on the caller's thread rather than the pool. The returned page is
                // discarded, so the request is made only for its effect on the modem.
                ManagerUtils.getPageAsString("https://viasatmodem.com/install/?state=STATE" + "_STATUS");
            } catch (Exception e) {
                E.func.log(TAG, e);
            }
        }
    }

    @Override
    public void submitInstallKey(String key) {
        // The key is split on dashes and each part becomes a numbered field. For example
        // "AB12-CD34-EF56" gives key1=AB12, key2=CD34 and key3=EF56. The number of fields follows
        // the number of parts, and the map size of 8 is only an initial capacity.
        String[] keyBits = key.split("-");
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("page", "install");
        params.put("state", "STATE_KEY");
        for (int i = 0; i < keyBits.length; i++) {
            params.put("key" + (i + 1), keyBits[i]);
        }
        params.put("startInstall", "");
        // Unlike the request methods, this post runs on the caller's thread and its result is not
        // used.
        ManagerUtils.doPost("https://viasatmodem.com/install/index.cgi", null, params);
    }

    @Override
    public void requestModemInstallStatus() {
        // Same flow as requestModemBasicStatus, but it reads the install status page and does not
        // run detectModem first.
        if (MitEApplication.getInstance().isModemReachable()) {
            final String listenerClassname = listeners.mOnModemInstallStatusListener != null ?
                    listeners.mOnModemInstallStatusListener.getClass().getName() :
                    OnModemInstallStatusListener.class.getName();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Boolean installStatus = null;
                        String modemStatusData = ManagerUtils.getPageAsString("https://viasatmodem.com/install/?page=installStatusData");
                        if (modemStatusData != null && modemStatusData.trim().length() > 0) {
                            installStatus = ModemPageParser.parseModemInstallStatus(modemStatusData);
                        }
                        if (installStatus != null) {
                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_INSTALL_STATUS);
                            msg.obj = installStatus;
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_LISTENER_CLASS, listenerClassname);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } else {
                            if (listeners.mOnModemInstallStatusListener != null &&
                                    listenerClassname.equals(listeners.mOnModemInstallStatusListener.getClass().getName())) {
                                listeners.mOnModemInstallStatusListener.onPageNotLoaded();
                            }
                        }
                    } catch (Exception e) {
                        E.func.log(TAG, e);
                    }
                }
            });
        } else {
            if (listeners.mOnModemInstallStatusListener != null) {
                listeners.mOnModemInstallStatusListener.onPageNotLoaded();
            }
        }
    }

    @Override
    public void requestModemReachable() {
        // The request id is looked up now for the current reachable listener. If there is none,
        // the probe still runs but no message is sent.
        final Long requestId = listeners.mRequestIdMap.get(listeners.mOnModemReachableListener);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String mac = null;
                    String swVersion = null;
                    boolean success = false;
                    // ConnectionTemplate opens the root address and the callback returns only its
                    // HTTP response code.
                    Integer responseCode = ConnectionTemplate.execute("https://viasatmodem.com", new ConnectionTemplate.ConnectionTemplateCallback<Integer>() {
                        @Override
                        public Integer doInConnection(HttpURLConnection connection) throws Exception {
                            return connection.getResponseCode();
                        }
                    });

                    // Only a 200 response goes on to fetch and parse the status data. Any other
                    // code leaves success false.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String modemPageText = ManagerUtils.getPageAsString("https://viasatmodem.com/?page=modemStatusData");
                        if (modemPageText != null && modemPageText.trim().length() > 0) {
                            ModemIflStatus statusInfo = ModemPageParser.parseModemIflStatus(modemPageText);
                            mac = statusInfo.getMacAddress();
                            swVersion = statusInfo.getSoftwareVersion();
                            success = true;
                        }
                    }

                    if (!success) {
                        // An empty version makes the check below skip the message, so a failed
                        // probe is silent: no listener is told.
                        swVersion = "";
                    }

                    if (requestId != null && !swVersion.equals("")) {
                        Message msg = Message.obtain(mHandler, MESSAGE_MODEM_REACHABLE);
                        ModemInfo info = new ModemInfo();
                        // The model is the text before the first underscore, or the whole version
                        // if it has none. For example "XYZ_DATA_3" gives model "XYZ"; it contains
                        // DATA, so the type is AB and the indicator is "2". A version with neither
                        // SPOCK nor DATA gives UT and "1".
                        String model = swVersion.split("_")[0];
                        info.setMacAddress(mac);
                        String modemIndicator = "1";
                        if (swVersion.indexOf("SPOCK") == -1 && swVersion.indexOf("DATA") == -1) {
                            setModem(ModemType.UT);
                        } else {
                            setModem(ModemType.AB);
                            modemIndicator = "2";
                        }
                        info.setModem(modemIndicator);
                        info.setModel(model);
                        msg.obj = info;
                        Bundle bundle = new Bundle();
                        // This reply carries the request id rather than a listener class name,
                        // unlike the status requests.
                        bundle.putLong(KEY_REQUEST_ID, requestId);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    E.func.log(TAG, e);
                }
            }
        });
    }

    @Override
    public void detectModem() {
        // Runs on whatever thread calls it; from requestModemBasicStatus that is a pool thread. It
        // applies the same SPOCK/DATA rule as the reachability path.
        String modemPageText = ManagerUtils.getPageAsString("https://viasatmodem.com/?page=modemStatusData");
        // A page that did not load leaves the modem type as it was; the caller's own fetch then
        // reports the failure.
        if (modemPageText == null) {
            return;
        }
        ModemIflStatus statusInfo = ModemPageParser.parseModemIflStatus(modemPageText);
        String swVersion = statusInfo.getSoftwareVersion();
        if (swVersion.indexOf("SPOCK") == -1 && swVersion.indexOf("DATA") == -1) {
            setModem(ModemType.UT);
        } else {
            setModem(ModemType.AB);
        }
    }

    @Override
    public boolean isAvailable() {
        // The latch is counted down in the finally block on every path out of the task, so await
        // below returns once the probe ends, whatever its outcome.
        final CountDownLatch cdl = new CountDownLatch(1);
        // The one-element array lets the anonymous task write a result that the outer method
        // reads. The latch orders that write before the read.
        final boolean[] return_val = new boolean[1];

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    return_val[0] = false;
                    // setFollowRedirects is static, so it changes redirect handling for every
                    // HttpURLConnection opened later in the process. For this probe it means a
                    // redirect response is not followed and counts as not available.
                    HttpURLConnection.setFollowRedirects(false);
                    HttpURLConnection con = (HttpURLConnection) new URL(ConnectionTemplate.address("https://viasatmodem.com/?page=modemStatusData")).openConnection();
                    // One-second connect and read timeouts bound how long the blocked caller waits
                    // on a slow or silent host.
                    con.setConnectTimeout(1000);
                    con.setReadTimeout(1000);
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        return_val[0] = true;
                        // startPolling is called from the pool thread. It does nothing if the
                        // polling flag is already set, so repeated successful probes do not start
                        // further loops while one is flagged as running.
                        startPolling();
                    }
                } catch (UnknownHostException une) {
                    // An unknown host is logged at debug level only; the result stays false.
                    Log.d("HTTP::", "unknown host exception!");
                } catch(Exception e) {
                    E.func.log(TAG, e);
                } finally {
                    cdl.countDown();
                }
            }
        });
        try {
            cdl.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!return_val[0]) {
            Log.d("HTTP::", "NOT Available!!!");
        }
        return return_val[0];
    }

    /**
     * Synchronized so that the check and set of polling cannot interleave between two callers.
     * stopPolling is not synchronized and only clears the flag.
     */
    public synchronized void startPolling() {
        if (!polling) {
            try {
                // Set before the loop is submitted, which reads it at once.
                polling = true;
                mThreadPool.execute(new Runnable() {

                    // The counter is a field of this Runnable, so every loop started here begins
                    // at zero.
                    int hadfailures = 0;

                    @Override
                    public void run() {
                        // Each pass fetches the status page. After a good fetch it fetches the
                        // page again and the Tria page, publishes the basic, IFL, reachability and
                        // Tria messages, checks install and SNR status if an install listener
                        // exists, and sleeps a second. The loop only exits when the flag is
                        // cleared.
                        while (polling) {

                            String modemNewPage = ManagerUtils.getPageAsString("https://viasatmodem.com/?page=modemStatusData");
                            // Only a null fetch counts as a failure. An empty page resets the
                            // counter and simply publishes nothing on that pass.
                            if (modemNewPage == null) {
                                hadfailures += 1;
                                // This counts null fetches in a row; a good fetch resets it. The
                                // third ends polling: the flag is cleared, a blank reachability
                                // message goes out, every status listener gets onPageNotLoaded,
                                // and the interface is reset.
                                if (hadfailures == 3) {

                                    Log.d("HTTP", "Modem is gone!");
                                    polling = false;
                                    final Long requestId = listeners.mRequestIdMap.get(listeners.mOnModemReachableListener);

                                    if (requestId != null) {
                                        Message msg = Message.obtain(mHandler, MESSAGE_MODEM_REACHABLE);
                                        //
                                        // message modem reachable with:
                                        //
                                        // blank mac, blank modem type, blank model
                                        //
                                        ModemInfo info = new ModemInfo();
                                        info.setMacAddress("");
                                        info.setModem("");
                                        info.setModel("");
                                        msg.obj = info;
                                        Bundle bundle = new Bundle();
                                        bundle.putLong(KEY_REQUEST_ID, requestId);
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    }

                                    //
                                    // notify any interested parties of empty modem page.
                                    //
                                    if (listeners.mOnModemIflStatusListener != null) {
                                        listeners.mOnModemIflStatusListener.onPageNotLoaded();
                                    }
                                    if (listeners.mOnModemSnrStatusListener != null) {
                                        listeners.mOnModemSnrStatusListener.onPageNotLoaded();
                                    }
                                    if (listeners.mOnTriaStatusListener != null) {
                                        listeners.mOnTriaStatusListener.onPageNotLoaded();
                                    }
                                    if (listeners.mOnModemBasicStatusListener != null) {
                                        listeners.mOnModemBasicStatusListener.onPageNotLoaded();
                                    }
                                    if (listeners.mOnModemInstallStatusListener != null) {
                                        listeners.mOnModemInstallStatusListener.onPageNotLoaded();
                                    }

                                    // The reset runs after every listener has been told. The flag
                                    // is already false, so the while check ends the loop right
                                    // after this.
                                    ResetModemInterface();
                                } else {
                                    // retry after the pause, without the install check
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Goes back to the while check without the install step. After a
                                // third failure there is no sleep, because the loop ends at once.
                                continue;
                            }
                            hadfailures = 0;
                            // A second, separate fetch of the status page. It feeds the IFL parse
                            // and the non-install SNR path, and both copies must be non-empty
                            // before anything from them is published.
                            String modemNewPage2 = ManagerUtils.getPageAsString("https://viasatmodem.com/?page=modemStatusData");
                            String modemTriaPage = ManagerUtils.getPageAsString("https://viasatmodem.com/?page=triaStatusData");
                            if (modemNewPage != null && modemNewPage.trim().length() > 0 &&
                                    modemNewPage2 != null && modemNewPage2.trim().length() > 0) {

                                try {
                                    ModemBasicStatus modemBasicStatus = ModemPageParser.parseModemBasicStatus(modemNewPage);
                                    if (modemBasicStatus != null) {
                                        Message msg = Message.obtain(mHandler, MESSAGE_MODEM_BASIC_STATUS);
                                        msg.obj = modemBasicStatus;
                                        Bundle bundle = new Bundle();
                                        // The polling message carries an empty bundle with no
                                        // listener class name, unlike the one sent by
                                        // requestModemBasicStatus.
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    }

                                    ModemIflStatus modemIflPage = ModemPageParser.parseModemIflStatus(modemNewPage2);
                                    if (modemIflPage != null) {
                                        // A fixed label, with its trailing spaces, is set before
                                        // the IFL status is sent.
                                        modemIflPage.setInterfaceType("interface: HTTPS  ");
                                        Message msg = Message.obtain(mHandler, MESSAGE_MODEM_IFL_STATUS);
                                        msg.obj = modemIflPage;
                                        mHandler.sendMessage(msg);


                                        String mac = modemIflPage.getMacAddress();
                                        String swVersion = modemIflPage.getSoftwareVersion();
                                        // Reachability is re-sent on every good pass for the
                                        // current reachable listener's id, and setModem is called
                                        // again each time with the same classification as in
                                        // requestModemReachable.
                                        final Long requestId = listeners.mRequestIdMap.get(listeners.mOnModemReachableListener);


                                        if (requestId != null) {
                                            Message msg2 = Message.obtain(mHandler, MESSAGE_MODEM_REACHABLE);
                                            //
                                            // message modem reachable with:
                                            //
                                            // mac, modem type, model
                                            //
                                            ModemInfo info = new ModemInfo();
                                            String model = swVersion.split("_")[0];
                                            info.setMacAddress(mac);
                                            String modemIndicator = "1";
                                            if (swVersion.indexOf("SPOCK") == -1 && swVersion.indexOf("DATA") == -1) {
                                                setModem(ModemType.UT);
                                            } else {
                                                setModem(ModemType.AB);
                                                modemIndicator = "2";
                                            }
                                            info.setModem(modemIndicator);
                                            info.setModel(model);
                                            msg2.obj = info;
                                            Bundle bundle = new Bundle();
                                            bundle.putLong(KEY_REQUEST_ID, requestId);
                                            msg2.setData(bundle);
                                            mHandler.sendMessage(msg2);
                                        }
                                    }
                                    if (modemTriaPage != null && modemTriaPage.trim().length() > 0) {
                                        TriaStatus triaStatus = ModemPageParser.parseTriaStatus(modemTriaPage);
                                        if (triaStatus != null) {
                                            Message msg = Message.obtain(mHandler, MESSAGE_TRIA_STATUS);
                                            msg.obj = triaStatus;
                                            mHandler.sendMessage(msg);
                                        }
                                    }

                                } catch (Exception e) {
                                    // A parse failure is logged and ends this block only. The
                                    // install check below still runs and the loop carries on.
                                    Log.d("HTTP-Polling", "Error in HTTP polling loop. " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                            if (listeners.mOnModemInstallStatusListener != null) {
                                // The install page is fetched only while an install listener is
                                // registered, which saves one request per pass otherwise.
                                String modemStatusData = ManagerUtils.getPageAsString("https://viasatmodem.com/install/?page=installStatusData");
                                if (modemStatusData != null && modemStatusData.trim().length() > 0) {
                                    try {
                                        Boolean installStatus = ModemPageParser.parseModemInstallStatus(modemStatusData);
                                        SnrStatus snrStatus;
                                        // While the modem is in install mode, SNR comes from the
                                        // full install page. Otherwise it comes from the IFL data
                                        // of the second status page copy.
                                        if (Boolean.TRUE.equals(installStatus)) {
                                            snrStatus = new SnrStatus(ModemPageParser.parseFullModemInstallStatus(modemStatusData));
                                        } else {
                                            snrStatus = new SnrStatus(ModemPageParser.parseModemIflStatus(modemNewPage2));
                                        }

                                        // When the parse gives null, no install message is sent,
                                        // but the SNR message below still is. In that case it is
                                        // built from IFL data, because Boolean.TRUE.equals(null)
                                        // is false.
                                        if (installStatus != null) {
                                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_INSTALL_STATUS);
                                            msg.obj = installStatus;
                                            msg.setData(new Bundle());
                                            mHandler.sendMessage(msg);
                                        }

                                        Message msg = Message.obtain(mHandler, MESSAGE_SNR_STATUS);
                                        msg.obj = snrStatus;
                                        mHandler.sendMessage(msg);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            try {
                                // One-second pause after each full pass, so a pass lasts its fetch
                                // time plus about a second.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("POLLING", "Finished polling loop!");
                    }
                });
            } catch(Exception e){
                // If submitting the loop throws, the flag is cleared so that a later call can try
                // to start polling again.
                polling = false;
                E.func.log(TAG, e);
            }
        }
    }

    /**
     * The running loop is not interrupted. It finishes its current pass, including the sleep,
     * before it sees the cleared flag and exits.
     */
    public void stopPolling() {
        polling = false;
    }
}
