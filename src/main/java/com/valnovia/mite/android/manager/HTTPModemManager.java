/*
 * Drives a modem through the web pages it serves at a fixed LAN address, carrying out ModemManager
 * operations as HTTP GETs and form POSTs. Most requests run on mThreadPool, parse the page with
 * ModemPageParser and pass the result to mHandler as a Message, with a Bundle holding the
 * requesting listener's class name or the reachable listener's request id. Pages that fail to load
 * trigger onPageNotLoaded directly. isAvailable probes the status page and, on HTTP 200, starts a
 * loop that refreshes status each second until stopPolling clears the shared polling flag or three
 * fetches in a row fail.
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

public class HTTPModemManager extends ModemManager {
    static final InterfaceType staticType = InterfaceType.HTTP;
    final InterfaceType type = staticType;
    /**
     * Built when the class is first loaded, with whatever MitEApplication.getInstance() returns at
     * that moment passed on as the context.
     */
    private static final HTTPModemManager ourInstance = new HTTPModemManager(MitEApplication.getInstance());

    public static HTTPModemManager getInstance() {
        return ourInstance;
    }

    protected HTTPModemManager(Context context) {
        super(context);
    }

    @Override
    public void requestModemBasicStatus() {
        // The reachability flag is checked on the caller's thread; when it is false no page is
        // fetched and the listener hears onPageNotLoaded at once, on that same thread.
        if (MitEApplication.getInstance().isModemReachable()) {
            // The listener's class name is captured now, before the task runs, and travels with
            // the result in the Bundle. With no listener set it falls back to an interface's name,
            // which no listener object's class name can equal, so a listener registered later is
            // not told of this request's failure.
            final String listenerClass = listeners.mOnModemBasicStatusListener != null ? listeners.mOnModemBasicStatusListener.getClass().getName() : OnModemInstallStatusListener.class.getName();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // detectModem fetches the status page and updates the modem type,
                        // synchronously on this pool thread, before the same page is fetched again
                        // here for parsing.
                        detectModem();
                        String pageStr = null;
                        ModemBasicStatus result = null;
                        String url = "http://192.168.100.1/?page=modemStatusData";

                        pageStr = ManagerUtils.getPageAsString(url);
                        // A null or whitespace-only page leaves result null and takes the failure
                        // branch below without reaching the parser.
                        if (pageStr != null && pageStr.trim().length() > 0) {
                            result = ModemPageParser.parseModemBasicStatus(pageStr);
                        }
                        if (result != null) {
                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_BASIC_STATUS);
                            msg.obj = result;
                            Bundle b = new Bundle();
                            b.putString(KEY_LISTENER_CLASS, listenerClass);
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        } else {
                            // Only a listener whose class still matches the one captured at
                            // request time is told; if a listener of another class replaced it
                            // meanwhile, the failure is dropped. The call happens on the pool
                            // thread, not through mHandler.
                            if (listeners.mOnModemBasicStatusListener != null && listenerClass.equals(listeners.mOnModemBasicStatusListener.getClass().getName())) {
                                listeners.mOnModemBasicStatusListener.onPageNotLoaded();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including one from parsing or from detectModem, is only
                        // logged, so no listener hears about it.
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
        // Unlike the other requests, an unreachable modem here produces no callback at all.
        if (MitEApplication.getInstance().isModemReachable()) {
            // Captured as in requestModemBasicStatus; here only the success path uses it.
            final String listenerClass = listeners.mOnModemInstallStatusListener != null ? listeners.mOnModemInstallStatusListener.getClass().getName() : OnModemInstallStatusListener.class.getName();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        String host      = "http://192.168.100.1/install/index.cgi";
                        Boolean isActive = false;

                        params.put("page", "install");
                        params.put("state", "STATE_STATUS");
                        params.put("installComplete", "");

                        // When doPost reports true a message is sent; when it reports false
                        // nothing is sent and no listener is told.
                        isActive = ManagerUtils.doPost(host, null, params);
                        if (isActive) {
                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_INSTALL_STATUS);
                            // Sends the negation of isActive, which on this path is always false.
                            msg.obj = !isActive;
                            Bundle b = new Bundle();
                            b.putString(KEY_LISTENER_CLASS, listenerClass);
                            msg.setData(b);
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
        // Runs on the caller's thread, unlike the pooled requests, so the caller waits for the
        // fetch; the page body is discarded.
        if (MitEApplication.getInstance().isModemReachable()) {
            try {
                // The query names state STATE_STATUS, the same state value
                // requestModemInstallFinish posts.
                String page = "http://192.168.100.1/install/?state=STATE"+"_STATUS";
                ManagerUtils.getPageAsString(page);
            } catch (Exception e) {
                E.func.log(TAG, e);
            }
        }
    }

    @Override
    public void submitInstallKey(String key) {
        // Each hyphen-separated piece becomes a numbered field: "ab-cd-ef" gives key1=ab, key2=cd,
        // key3=ef, and "a--b" gives key1=a, key2 empty, key3=b, while split drops trailing empties
        // so "a-b-" gives only two fields. There is no reachability check or thread hop, the
        // POST's result is ignored, and a null key throws NullPointerException.
        String[] hunks = key.split("-");
        String hostPOST         = "http://192.168.100.1/install/index.cgi";
        // Capacity 8 is a sizing hint only; a key with more pieces still gets every field.
        Map<String, String> params = new HashMap<>(8);
        params.put("page", "install");
        params.put("state", "STATE_KEY");

        int counter = 0;
        for(String block : hunks) {
            // Pre-increment makes the numbering start at 1.
            params.put("key"+(++counter), block);
        }
        params.put("startInstall", "");

        ManagerUtils.doPost(hostPOST, null, params);
    }

    @Override
    public void requestModemInstallStatus() {
        if (MitEApplication.getInstance().isModemReachable()) {
            // Same capture-and-compare scheme as requestModemBasicStatus, applied to the install
            // listener.
            final String listenerClass = listeners.mOnModemInstallStatusListener != null ? listeners.mOnModemInstallStatusListener.getClass().getName() : OnModemInstallStatusListener.class.getName();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String pageStr = null;
                        Boolean result = null;
                        String url = "http://192.168.100.1/install/?page=installStatusData";

                        pageStr = ManagerUtils.getPageAsString(url);
                        if (pageStr != null && pageStr.trim().length() > 0) {
                            // The parser's Boolean goes out unchanged as msg.obj; a null return is
                            // handled like an unloaded page.
                            result = ModemPageParser.parseModemInstallStatus(pageStr);
                        }
                        if (result != null) {
                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_INSTALL_STATUS);
                            msg.obj = result;
                            Bundle b = new Bundle();
                            b.putString(KEY_LISTENER_CLASS, listenerClass);
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        } else {
                            if (listeners.mOnModemInstallStatusListener != null && listenerClass.equals(listeners.mOnModemInstallStatusListener.getClass().getName())) {
                                listeners.mOnModemInstallStatusListener.onPageNotLoaded();
                            }
                        }
                    } catch (Exception e) {
                        E.func.log(TAG, e);
                    }
                }
            });
        } else {
            if (listeners.mOnModemInstallStatusListener != null) listeners.mOnModemInstallStatusListener.onPageNotLoaded();
        }
    }

    @Override
    public void requestModemReachable() {
        // The request id is looked up on the caller's thread, keyed by the current reachable
        // listener; with no id the pages are still fetched, but no modem type is set and nothing
        // is sent.
        final Long requestId = listeners.mRequestIdMap.get(listeners.mOnModemReachableListener);

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Empty defaults mean a failed probe or an unloaded page skips the message
                    // below, which needs a non-empty software version.
                    String moduleAddress         = "";
                    String moduleSoftwareVersion = "";

                    String hostIflStatus = "http://192.168.100.1/?page=modemStatusData";

                    // A bare request to the modem root where only the status code matters; any
                    // code other than 200 leaves both values empty.
                    int response = ConnectionTemplate.execute("http://192.168.100.1", new ConnectionTemplate.ConnectionTemplateCallback<Integer>(){
                        @Override
                        public Integer doInConnection(HttpURLConnection connection)throws Exception{
                            return connection.getResponseCode();
                        }
                    });

                    if(response==HttpURLConnection.HTTP_OK){
                        String pageStr = ManagerUtils.getPageAsString(hostIflStatus);
                        if (pageStr != null && pageStr.trim().length() > 0) {
                            ModemIflStatus modemIflStatus = ModemPageParser.parseModemIflStatus(pageStr);
                            moduleAddress = modemIflStatus.getMacAddress();
                            moduleSoftwareVersion = modemIflStatus.getSoftwareVersion();
                        }
                    }

                    if (requestId != null) {
                        // No message when the version is empty, so an absent modem gets no
                        // callback here; the polling loop sends the empty ModemInfo instead.
                        if (!moduleSoftwareVersion.equals("")) {
                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_REACHABLE);
                            ModemInfo result = new ModemInfo();
                            // The model is the text before the first underscore: a version
                            // "AB12_3.4" gives model "AB12", and one with no underscore gives the
                            // whole string.
                            String model = moduleSoftwareVersion.split("_")[0];

                            result.setMacAddress(moduleAddress);
                            // A version containing SPOCK or DATA anywhere sets modem "2" and type
                            // AB, any other sets "1" and type UT; detectModem and the polling loop
                            // apply the same test.
                            if (moduleSoftwareVersion.indexOf("SPOCK") != -1 || moduleSoftwareVersion.indexOf("DATA") != -1) {
                                result.setModem("2");
                                setModem(ModemType.AB);
                            } else {
                                result.setModem("1");
                                setModem(ModemType.UT);
                            }
                            result.setModel(model);
                            msg.obj = result;
                            Bundle b = new Bundle();
                            b.putLong(KEY_REQUEST_ID, requestId);
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    E.func.log(TAG, e);
                }

            }
        });
    }

    @Override
    public void detectModem() {
        // Runs on the calling thread; requestModemBasicStatus calls it from its pool task.
        String pageStr = "";
        String url = "http://192.168.100.1/?page=modemStatusData";

        pageStr = ManagerUtils.getPageAsString(url);
        // A page that did not load leaves the modem type as it was; the caller's own fetch then
        // reports the failure.
        if (pageStr == null) {
            return;
        }
        // Unlike the other fetches, an empty but non-null page is still passed to the parser here.
        ModemIflStatus modemIflStatus = ModemPageParser.parseModemIflStatus(pageStr);
        String moduleSoftwareVersion = modemIflStatus.getSoftwareVersion();

        // Same SPOCK/DATA test as requestModemReachable, but only the type is recorded.
        if (moduleSoftwareVersion.indexOf("SPOCK") != -1 || moduleSoftwareVersion.indexOf("DATA") != -1) {
            setModem(ModemType.AB);
        } else {
            setModem(ModemType.UT);
        }
    }

    @Override
    public boolean isAvailable() {
        // The latch lets the calling thread wait for the pool task: the finally block counts it
        // down however the try ends, so await returns after success, an exception or a timeout.
        final CountDownLatch cdl = new CountDownLatch(1);
        // A one-element array, because the anonymous class cannot assign a captured local but can
        // write into an array it refers to.
        final boolean[] return_val = {false};
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    return_val[0] = false;
                    // This is a static switch on HttpURLConnection, so it turns off redirect
                    // following for every connection created afterwards in the process, not only
                    // this one.
                    HttpURLConnection.setFollowRedirects(false);
                    URL url = new URL(ConnectionTemplate.address("http://192.168.100.1/?page=modemStatusData"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // With one-second connect and read timeouts, each stage of the probe gives up
                    // after a second when the modem does not answer.
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(1000);
                    // Only 200 counts; since redirects are not followed, a redirect response reads
                    // as unavailable.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return_val[0] = true;
                        // startPolling is called from the pool thread and returns at once if
                        // polling is already on.
                        startPolling();
                    }
                } catch (UnknownHostException ex) {
                    Log.d("HTTP::", "unknown host exception!");
                } catch (Exception e) {
                    E.func.log(TAG, e);
                } finally {
                    cdl.countDown();
                }
            }
        });
        try {
            // Blocks the caller until the probe task finishes; if interrupted, it stops waiting
            // and returns whatever the array holds, false if the task has not set it yet.
            cdl.await();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        if(!return_val[0])
            Log.d("HTTP::", "NOT Available!!!");
        return return_val[0];
    }


    // code for polling...
    public synchronized void startPolling(){


        // The flag is set to true before the task is submitted (below), and the loop exits as
        // soon as it reads false, so stopPolling() and the third failed fetch both end the loop at
        // its next check.
        if(polling==false){
            // Because the method is synchronized, the check and the set below happen as one step
            // among startPolling callers, so two calls cannot both submit a loop; stopPolling is
            // not synchronized and simply writes the flag.
            try{
                // Set before the loop is submitted, which reads it at once.
                polling = true;
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {

                        String url = "http://192.168.100.1/?page=modemStatusData";

                        // failed fetches in a row; the third one ends polling
                        int gone = 0;

                        // Each pass fetches the status page, then either counts a failure, or
                        // sends updates; either way it sleeps 1000 ms.
                        while(polling==true){

                            // This first fetch is the liveness test; only null counts as a
                            // failure, and an empty page resets the counter like any other page.
                            String guiStatus = ManagerUtils.getPageAsString(url);


                            if(guiStatus==null){
                                gone = gone + 1;
                                // Example: null, null, page, null leaves gone at 1 because the
                                // page reset it; only three nulls with no page between them end
                                // the loop.
                                if(gone==3){
                                    Log.d("HTTP", "Modem is gone!");
                                    polling = false;

                                    // report an empty modem to the reachable listener
                                    Long requestId = listeners.mRequestIdMap.get(listeners.mOnModemReachableListener);
                                    // With no request id the reachable listener gets no empty
                                    // ModemInfo, but the listeners below are still told.
                                    if (requestId != null) {
                                        Message msg = Message.obtain(mHandler, MESSAGE_MODEM_REACHABLE);
                                        ModemInfo result = new ModemInfo();

                                        // All three fields are empty, unlike the success path,
                                        // where modem is "1" or "2".
                                        result.setMacAddress("");
                                        result.setModem("");
                                        result.setModel("");
                                        msg.obj = result;
                                        Bundle b = new Bundle();
                                        b.putLong(KEY_REQUEST_ID, requestId);
                                        msg.setData(b);
                                        mHandler.sendMessage(msg);
                                    }


                                    // These callbacks run on the polling thread, not through
                                    // mHandler; each listener that is set hears onPageNotLoaded
                                    // once.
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


                                    // Called after every listener has been told, still on the
                                    // polling thread.
                                    ResetModemInterface();

                                    // leave at once; any other failure retries after the pause below
                                    continue;
                                }
                            }
                            else
                            {
                                // A page resets the failure count, and two more pages are fetched
                                // in the same pass: the status page a second time and the tria
                                // page.
                                gone = 0;
                                String modemStatusPage = ManagerUtils.getPageAsString("http://192.168.100.1/?page=modemStatusData");
                                String triaStatus = ManagerUtils.getPageAsString("http://192.168.100.1/?page=triaStatusData");

                                // Both status fetches must be non-blank; the tria page is checked
                                // separately below, so a blank tria page skips only the tria
                                // message.
                                if (guiStatus.trim().length() > 0 && modemStatusPage != null && modemStatusPage.trim().length() > 0) {
                                    try {
                                        // Basic status is parsed from the first fetch and Ifl
                                        // status from the second, though both come from the same
                                        // URL.
                                        ModemBasicStatus modemBasicStatus = ModemPageParser.parseModemBasicStatus(guiStatus);
                                        if (modemBasicStatus != null) {

                                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_BASIC_STATUS);
                                            msg.obj = modemBasicStatus;
                                            // The empty Bundle carries no listener class name,
                                            // unlike the message from the one-shot request.
                                            msg.setData(new Bundle());
                                            mHandler.sendMessage(msg);
                                        }

                                        ModemIflStatus result = ModemPageParser.parseModemIflStatus(modemStatusPage);
                                        if (result != null) {
                                            result.setInterfaceType("interface: HTTP  ");

                                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_IFL_STATUS);
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                            //TODO Duplication of onModemReachable
                                            String macAddress = result.getMacAddress();
                                            String moduleSoftwareVersion = result.getSoftwareVersion();
                                            // Repeated on each pass while a request id is
                                            // registered, so the reachable listener gets a fresh
                                            // ModemInfo every second and setModem is re-run from
                                            // the current version.
                                            Long requestId = listeners.mRequestIdMap.get(listeners.mOnModemReachableListener);
                                            if (requestId != null) {
                                                msg = Message.obtain(mHandler, MESSAGE_MODEM_REACHABLE);
                                                ModemInfo result2 = new ModemInfo();
                                                String model = moduleSoftwareVersion.split("_")[0];

                                                result2.setMacAddress(macAddress);
                                                if (moduleSoftwareVersion.indexOf("SPOCK") != -1 || moduleSoftwareVersion.indexOf("DATA") != -1) {
                                                    result2.setModem("2");
                                                    setModem(ModemType.AB);
                                                } else {
                                                    result2.setModem("1");
                                                    setModem(ModemType.UT);
                                                }

                                                result2.setModel(model);
                                                msg.obj = result2;
                                                Bundle b = new Bundle();
                                                b.putLong(KEY_REQUEST_ID, requestId);
                                                msg.setData(b);
                                                mHandler.sendMessage(msg);
                                            }
                                        }

                                        //TriaStatus
                                        if (triaStatus != null && triaStatus.trim().length() > 0) {
                                            TriaStatus triaResult = ModemPageParser.parseTriaStatus(triaStatus);
                                            if (triaResult != null) {
                                                Message msg = Message.obtain(mHandler, MESSAGE_TRIA_STATUS);
                                                msg.obj = triaResult;
                                                mHandler.sendMessage(msg);
                                            }
                                        }
                                    } catch (Exception e) {

                                        // A parse exception skips the rest of this block for this
                                        // pass only; the install check and the sleep still run.
                                        Log.d("HTTP-Polling", "Error in HTTP polling loop. " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }

                                // Install status and SNR are fetched only while an install
                                // listener is set.
                                if (listeners.mOnModemInstallStatusListener != null) {
                                    String installStatus = ManagerUtils.getPageAsString("http://192.168.100.1/install/?page=installStatusData");
                                    if (installStatus != null && installStatus.trim().length() > 0) {
                                        try {
                                            SnrStatus snrstatus;
                                            Boolean isActive2;
                                            isActive2 = ModemPageParser.parseModemInstallStatus(installStatus);
                                            // Boolean.TRUE.equals treats null like false, so a
                                            // null parse still builds the SNR from the status
                                            // page.
                                            if(Boolean.TRUE.equals(isActive2)){
                                                // install running: take the SNR from the install page
                                                snrstatus =  new SnrStatus(ModemPageParser.parseFullModemInstallStatus(installStatus));
                                            }
                                            else{
                                                // otherwise take it from the modem status page
                                                snrstatus = new SnrStatus(ModemPageParser.parseModemIflStatus(modemStatusPage));

                                            }
                                            // A null install state sends no install message, but
                                            // the SNR message below is sent either way.
                                            if (isActive2 != null) {

                                                Message msg = Message.obtain(mHandler, MESSAGE_MODEM_INSTALL_STATUS);
                                                msg.obj = isActive2;
                                                msg.setData(new Bundle());
                                                mHandler.sendMessage(msg);
                                            }

                                            Message msg2 = Message.obtain(mHandler, MESSAGE_SNR_STATUS);
                                            msg2.obj = snrstatus;
                                            mHandler.sendMessage(msg2);

                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }


                            try {
                                // Sleeps after each pass except the one that ends on the third
                                // failure; an interrupt only prints a trace, and the loop keeps
                                // going while the flag holds.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("POLLING", "Finished polling loop!");
                    }
                });
            }
            catch(Exception e){
                // a failed submit leaves the flag false, so a later call can try again
                polling = false;

                E.func.log(TAG, e);
            }

        }

    }

    /**
     * Only clears the flag; a pass already under way finishes its fetches and sleep before the
     * loop sees it, so updates can still arrive for up to about one more pass.
     */
    public void stopPolling(){
        polling = false;
    }
}
