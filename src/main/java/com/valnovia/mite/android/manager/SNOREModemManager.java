/*
 * Talks to a SNORE modem's HTTPS management pages through one shared singleton. Status requests
 * run on mThreadPool and hand parsed results to mHandler as Messages, while failures go straight
 * to the listeners' onPageNotLoaded. isAvailable probes the config page and, on HTTP 200, starts a
 * poller that sends IFL, reachability, basic, tria, SNR and install-mode results about once a
 * second until three config reads in a row fail or stopPolling clears the flag. The config page's
 * software version drives shared state: the ModemType set on ModemManager and the
 * snoreVersion/useLegacyPnP pair. Install mode is driven by posting a state of start, finish or
 * cancel to the install key endpoint.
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
import com.valnovia.mite.android.manager.support.ModemType;
import com.valnovia.mite.android.manager.support.OnModemInstallStatusListener;
import com.valnovia.mite.android.manager.support.SnoreModemPageParser;
import com.valnovia.mite.android.manager.support.httpWrongStateException;
import com.valnovia.mite.android.model.ModemBasicStatus;
import com.valnovia.mite.android.model.ModemIflStatus;
import com.valnovia.mite.android.model.ModemInfo;
import com.valnovia.mite.android.model.SnrStatus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modem manager for the SNORE interface. It reads status pages over HTTPS, posts install-key
 * state, and reports results through mHandler messages: 1 is reachability/ModemInfo, 2 basic
 * status, 3 IFL status, 4 install mode, 5 SNR, 6 tria status.
 */
public class SNOREModemManager extends ModemManager {

    /**
     * Class-wide interface tag shared by every instance.
     */
    static final InterfaceType staticType = InterfaceType.SNORE;
    /**
     * Last version text taken from the software version (the part after the first underscore); it
     * starts empty, so the first non-empty version read always counts as a change.
     */
    private static String snoreVersion = "";
    private static int snoreVersionInt = 0;
    /**
     * Starts true, so the legacy protocol is reported until a version has been read and compared
     * with E.constants.SNORE.snoreLegacyVersion; being static, it is shared by all callers.
     */
    private static boolean useLegacyPnP = true;

    /**
     * Eager singleton built when the class is first initialized, so MitEApplication.getInstance()
     * must already return the application at that moment; getInstance and checkAvailable both use
     * this one object.
     */
    private static final SNOREModemManager ourInstance = new SNOREModemManager(MitEApplication.getInstance());

    /**
     * Per-instance copy of staticType, so it is SNORE here as well.
     */
    final InterfaceType type = staticType;

    /**
     * Protected, so outside code obtains the object through getInstance.
     */
    protected SNOREModemManager(Context context) {
        super(context);
    }

    public static SNOREModemManager getInstance() {
        return ourInstance;
    } 
    
    /**
     * Reflects the last version compared in requestModemReachable or the poller; before either has
     * parsed a version it returns true.
     */
    public boolean isLegacyPnP()
    {
    	return useLegacyPnP;
    }
    
    /**
     * Makes a dotted version comparable as one number by zero-padding each part to three digits
     * and concatenating: "1.2.30" gives "001002030", i.e. 1002030, so "1.10.0" (1010000) ranks
     * above "1.9.9" (1009009). A part above 999 adds digits and breaks that ordering; seven or
     * more parts overflow long and throw NumberFormatException, as do non-numeric parts and the
     * single empty part from "".
     */
    private long getSnoreVersionInt(String snoreVersion){

        String numArray[] = snoreVersion.split("\\.");	   
    	String retValString = "";  // make num string, each number 0 left padded to 3 positions 
    	for (int i=0;i<numArray.length;i++)
    	{
    		retValString += String.format("%03d", Integer.parseInt(numArray[i]));    		
    	}
    	return Long.parseLong(retValString);
    	
    }


    /**
     * If the app already knows the modem is unreachable, the listener is told at once on the
     * calling thread; otherwise both pages are fetched on mThreadPool and the result comes back
     * later through mHandler.
     */
    @Override
    public void requestModemBasicStatus() {
        if (!MitEApplication.getInstance().isModemReachable()) {
            if (listeners.mOnModemBasicStatusListener != null) {
                listeners.mOnModemBasicStatusListener.onPageNotLoaded();
            }
            return;
        }

        // Captured at request time: the success message is tagged with this class name, and the
        // failure callback fires only if a listener of the same class is still registered when the
        // work finishes. With no listener set it falls back to the OnModemInstallStatusListener
        // class name.
        String classname = listeners.mOnModemBasicStatusListener != null ? listeners.mOnModemBasicStatusListener.getClass().getName() : OnModemInstallStatusListener.class.getName();

        Runnable updateBasicStatus = new Runnable() {
            @Override
            public void run() {
                ModemBasicStatus modemBasicStatus = null;
                try {
                    // Runs synchronously, so ModemManager's modem type is refreshed from the
                    // config page before the status pages are read.
                    detectModem(); //TODO: make getting the second page conditional for UT or AB

                    String snore_modem_status = ManagerUtils.getPageAsString("https://device.example:9882/snore/termmgmt/ModemStatus");
                    String tria_status = ManagerUtils.getPageAsString("https://device.example:9882/snore/utmgmt/TriaStatus");

                    // Both pages must be non-null and non-blank; otherwise modemBasicStatus stays
                    // null and the else branch reports page-not-loaded.
                    if (snore_modem_status != null && snore_modem_status.trim().length() > 0 && tria_status != null && tria_status.trim().length() > 0) {
                        modemBasicStatus = SnoreModemPageParser.parseModemBasicStatus(snore_modem_status, tria_status);
                    }

                    if (modemBasicStatus != null) {
                        Message msg = Message.obtain(mHandler, MESSAGE_MODEM_BASIC_STATUS);
                        msg.obj = modemBasicStatus;
                        Bundle data = new Bundle();
                        data.putString(KEY_LISTENER_CLASS, classname);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    } else {
                        if (listeners.mOnModemBasicStatusListener != null && classname.equals(listeners.mOnModemBasicStatusListener.getClass().getName())) {
                            listeners.mOnModemBasicStatusListener.onPageNotLoaded();
                        }
                    }
                } catch (Exception ignore) {
                    // Any exception, a parse error included, is only logged, so the listener then
                    // gets neither a message nor onPageNotLoaded.
                    E.func.log(TAG, ignore);
                }
            }
        };

        mThreadPool.execute(updateBasicStatus);

    }

    /**
     * Unlike the status requests, an unreachable modem produces no callback here; the method just
     * returns.
     */
    @Override
    public void requestModemInstallFinish() {
        if (!MitEApplication.getInstance().isModemReachable()) {

            return;
        }

        // Same listener-class capture as in requestModemBasicStatus, used to tag the reply
        // message.
        String classname = listeners.mOnModemInstallStatusListener != null ? listeners.mOnModemInstallStatusListener.getClass().getName() : OnModemInstallStatusListener.class.getName();
        Runnable doInstall = new Runnable() {
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("state", "finish");
                    Boolean installResp;
                    try {
                         installResp = ManagerUtils.doPost("https://device.example:9882/snore/termmgmt/install/key", new JSONObject(params));
                    } catch (httpWrongStateException e)
                    {  //if we got a wrong state exception (409)then we are already out of install mode and return success (true)
                        installResp = true;
                        Log.e("SnoreModemManager","Error, modem its already out of install mode (error 409)");

                    }
                    // Only a true result sends MESSAGE_MODEM_INSTALL_STATUS; a false one is only
                    // logged, so the listener hears nothing.
                    if (installResp)
                    {
                        Message msg = Message.obtain(mHandler, MESSAGE_MODEM_INSTALL_STATUS);
                        msg.obj = (installResp)?false:true;
                        Bundle data = new Bundle();
                        data.putString(KEY_LISTENER_CLASS, classname);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        Log.e("SnoreModemManager", "Error saving install state");
                    }



                } catch (Exception ignore) {
                    E.func.log(TAG, ignore);

                }
            }
        };

        // Returns at once; the post runs on the pool.
        mThreadPool.execute(doInstall);
    }

    @Override
    public void requestLeaveInstall() {
        if (!MitEApplication.getInstance().isModemReachable()) {

            return;
        }

         try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("state", "cancel");
            Boolean installResp = ManagerUtils.doPost("https://device.example:9882/snore/termmgmt/install/key", new JSONObject(params));
        } catch (Exception ignore) {
            E.func.log(TAG, ignore);

        }
    }

    @Override
    public void submitInstallKey(String key) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("state", "start");
        String[] key_array = key.split("-");
        for(int i=0;i<key_array.length;i++) {
            params.put("key" + (i +1), key_array[i]);
        }
        try {
            // The post's Boolean result is not used; only the 409 case is caught and logged here.
            Boolean installResp = ManagerUtils.doPost("https://device.example:9882/snore/termmgmt/install/key", new JSONObject(params));
        } catch (httpWrongStateException e)
        {
            Log.e("SnoreModemManager", "unexpected http return code (409)");
            e.printStackTrace();
        }
    }

    @Override
    public void requestModemInstallStatus() {
        if(!MitEApplication.getInstance().isModemReachable()){
            if(listeners.mOnModemInstallStatusListener != null) {
                listeners.mOnModemInstallStatusListener.onPageNotLoaded();
            }
            return;
        }

        String classname = listeners.mOnModemInstallStatusListener != null ? listeners.mOnModemInstallStatusListener.getClass().getName() : OnModemInstallStatusListener.class.getName();
        Runnable updateInstallStatus =  new Runnable() {
            public void run() {
                Boolean installStatus = null;
                try {
                    String install_key = ManagerUtils.getPageAsString("https://device.example:9882/snore/termmgmt/install/key");
                    // A null or blank page leaves installStatus null, which leads to
                    // onPageNotLoaded if the same listener class is still registered.
                    if (install_key != null && install_key.trim().length() > 0){
                        installStatus = SnoreModemPageParser.parseModemInstallStatus(install_key).isInstallMode();
                    }
                    if (installStatus != null){
                        Message msg = Message.obtain(mHandler, MESSAGE_MODEM_INSTALL_STATUS);
                        msg.obj = installStatus;
                        Bundle data = new Bundle();
                        data.putString(KEY_LISTENER_CLASS, classname);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    } else {
                        if (listeners.mOnModemInstallStatusListener != null && classname.equals(listeners.mOnModemInstallStatusListener.getClass().getName())) {
                            listeners.mOnModemInstallStatusListener.onPageNotLoaded();
                        }
                    }
                } catch (Exception ignore) {
                    E.func.log(TAG, ignore);
                }
            }
        };

        mThreadPool.execute(updateInstallStatus);
    }

    @Override
    public void requestModemReachable() {
        // The request id registered for the current reachable listener is captured before queuing.
        // When it is null, the version state below is still refreshed, but no message is sent.
        final Long requestId = listeners.mRequestIdMap.get(listeners.mOnModemReachableListener);
        Runnable updateModemReachable = new Runnable() {
            @Override
            public void run() {
                String modemMac = null;
                String modemVer = "";
                try {
                    int responseCode;
                    // The first request only reads the status code. The page is fetched again only
                    // on 200, so any other code leaves modemVer empty and nothing is sent.
                    responseCode = ConnectionTemplate.execute(
                            "https://device.example:9882/snore/termmgmt/ModemConfig",
                            new ConnectionTemplate.ConnectionTemplateCallback<Integer>() {
                                @Override
                                public Integer doInConnection(HttpURLConnection connection) throws Exception {
                                    return connection.getResponseCode();
                                }
                            });
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String modemConfigHtml = ManagerUtils.getPageAsString("https://device.example:9882/snore/termmgmt/ModemConfig");
                        if (modemConfigHtml != null && modemConfigHtml.trim().length() > 0) {
                            // Only the config page is passed; the other page arguments are null
                            // because just the MAC address and software version are read here.
                            ModemIflStatus modemIflStatus = SnoreModemPageParser.parseModemIflStatus(modemConfigHtml, null, null, null);
                            modemMac = modemIflStatus.getMacAddress();
                            modemVer = modemIflStatus.getSoftwareVersion();
                            //get the current snore version currently reported
                            String newSnoreVersion = modemVer.substring(modemVer.indexOf('_') + 1);
                            // The number is recomputed only on a change. If getSnoreVersionInt
                            // throws, snoreVersion is already updated but useLegacyPnP keeps its
                            // old value, and the same version will not be retried.
                            if (!newSnoreVersion.equals(snoreVersion) )
                            {
                                snoreVersion = newSnoreVersion;
                                useLegacyPnP = (getSnoreVersionInt(snoreVersion) < E.constants.SNORE.snoreLegacyVersion); // older versions use the legacy protocol.
                            }
                        } else {
                            modemVer = "";
                        }
                    } else {
                        modemVer = "";
                    }
                } catch (Exception ignore) {
                    // An exception before modemVer is set leaves it empty, so nothing is sent; one
                    // thrown later, such as from getSnoreVersionInt, still lets the message go
                    // out.
                    E.func.log(TAG, ignore);
                }
                try {
                    if (requestId == null) {
                        return;
                    }
                    // An empty version means the page failed or was blank; the reachable listener
                    // then gets no message, whereas the poller sends an empty ModemInfo after
                    // three failed reads.
                    if (modemVer.equals("")) {
                            return;
                    }
                    Message msg = Message.obtain(mHandler, MESSAGE_MODEM_REACHABLE);
                    //put these in a modem info object to send by Message:
                    ModemInfo modemInfo = new ModemInfo();

                    String modem = "";
                    // Model is the text before the first underscore, e.g. "ABC" from "ABC_1.2.3",
                    // or the whole string when there is none.
                    String model = modemVer.split("_")[0];
                    modem = "1";
                    modemInfo.setMacAddress(modemMac);

                    // A version containing SPOCK or DATA gives modem "2" and type AB; anything
                    // else gives "1" and UT. The same test appears in detectModem and the poller.
                    if (modemVer.indexOf("SPOCK") != -1 || modemVer.indexOf("DATA") != -1) {
                        modem = "2";
                        ModemManager.setModem(ModemType.AB);
                    } else {
                        ModemManager.setModem(ModemType.UT);
                    }
                    modemInfo.setModem(modem);
                    modemInfo.setModel(model);

                    msg.obj = modemInfo;
                    Bundle data = new Bundle();
                    // Echoes the captured id so the reply can be matched to its request.
                    data.putLong(KEY_REQUEST_ID, requestId);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } catch (Exception ignore) {
                    E.func.log(TAG, ignore);
                }
            }
        };

        mThreadPool.execute(updateModemReachable);

    }

    @Override
    public void detectModem() {
        try {

            String modemConfigHtml = ManagerUtils.getPageAsString("https://device.example:9882/snore/termmgmt/ModemConfig");
            ModemIflStatus modemIflStatus = SnoreModemPageParser.parseModemIflStatus(modemConfigHtml, null, null, null);
            String modemModel = modemIflStatus.getSoftwareVersion();

            if (modemModel.indexOf("SPOCK") != -1 || modemModel.indexOf("DATA") != -1) {
                ModemManager.setModem(ModemType.AB);
            } else {
                ModemManager.setModem(ModemType.UT);
            }

        } catch (Exception ignore) {
            E.func.log(TAG, ignore);
        }
    }

    @Override
    public boolean isAvailable() {
        //check if the modem config page is accessible
        final CountDownLatch latch = new CountDownLatch(1);
        // One-element array so the Runnable can write the result; the latch's countDown/await pair
        // makes that write visible to this thread.
        final boolean [] returnValue={false};

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try{

                    returnValue[0] = false;
                    // setFollowRedirects is a static HttpURLConnection setting, so it also applies
                    // to later connections in the process; here a redirect leaves a 3xx code,
                    // which counts as not available.
                    HttpURLConnection.setFollowRedirects(false);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) (new URL(ConnectionTemplate.address("https://device.example:9882/snore/termmgmt/ModemConfig")).openConnection());
                    httpURLConnection.setRequestProperty("X_Auth_Token", "SNORE_AUTH_TOKEN_PLACEHOLDER");
                    httpURLConnection.setConnectTimeout(1000);
                    httpURLConnection.setReadTimeout(1000);
                    if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                        returnValue[0] = true;
                        // A 200 also starts the poller; startPolling does nothing when polling is
                        // already on, so repeated checks do not add loops.
                        startPolling();
                    }
                }  catch(UnknownHostException e) {
                    Log.d("SNORE::","unknown host exception!");
                } catch (Exception ignore){
                    E.func.log(TAG, ignore);
                }
                finally {
                    // In finally, so the waiting caller is released on every path, exceptions
                    // included.
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(!returnValue[0]){
            Log.d("SNORE::","NOT Available!!!");
        }

        return returnValue[0];
    }


    /**
     * Static shortcut that runs the blocking availability check on the singleton.
     */
    public static boolean checkAvailable() {
        return ourInstance.isAvailable();
    }

    /**
     * Synchronized, so two callers of startPolling cannot both see polling false and queue two
     * loops.
     */
    public synchronized void startPolling() {
        if(!polling) {
            try {
                Runnable modemPoller = new Runnable() {
                    @Override
                    public void run() {
                        // Counts consecutive null reads of the config page.
                        int count = 0;
                        while (polling) {
                            String modemConfigHtml = ManagerUtils.getPageAsString("https://device.example:9882/snore/termmgmt/ModemConfig");
                            if (modemConfigHtml == null) {
                                // count is reset by every good read, so the third null read of
                                // the config page in a row ends polling. The continue then
                                // returns to the while check, which now exits.
                                if(++count == 3){
                                    Log.d("SNORE","Modem is gone!");
                                    polling = false;

                                    //if reachable mark false
                                    Long requestId = listeners.mRequestIdMap.get(listeners.mOnModemReachableListener);
                                    if (requestId != null) {
                                        Message msg = Message.obtain(mHandler, MESSAGE_MODEM_REACHABLE);
                                        ModemInfo modemInfo = new ModemInfo();
                                        modemInfo.setMacAddress("");
                                        modemInfo.setModem("");
                                        modemInfo.setModel("");
                                        msg.obj = modemInfo;
                                        Bundle data = new Bundle();
                                        data.putLong(KEY_REQUEST_ID, requestId);
                                        msg.setData(data);
                                        mHandler.sendMessage(msg);
                                    }

                                    //tell the listeners that the pages could not be loaded
                                    if(listeners.mOnModemIflStatusListener != null) {
                                        listeners.mOnModemIflStatusListener.onPageNotLoaded();
                                    }
                                    if(listeners.mOnModemSnrStatusListener != null) {
                                        listeners.mOnModemSnrStatusListener.onPageNotLoaded();
                                    }
                                    if(listeners.mOnTriaStatusListener != null) {
                                        listeners.mOnTriaStatusListener.onPageNotLoaded();
                                    }
                                    if(listeners.mOnModemBasicStatusListener != null) {
                                        listeners.mOnModemBasicStatusListener.onPageNotLoaded();
                                    }
                                    if(listeners.mOnModemInstallStatusListener != null) {
                                        listeners.mOnModemInstallStatusListener.onPageNotLoaded();
                                    }

                                    // Called once the modem is considered gone, after every
                                    // listener has been told.
                                    ResetModemInterface();
                                } else {
                                    try {
                                        // the same pause as after a good round
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                continue;
                            }
                            count = 0;

                            // These three pages are fetched every round, even when the config page
                            // came back blank.
                            String snore_modem_status = ManagerUtils.getPageAsString("https://device.example:9882/snore/termmgmt/ModemStatus");
                            String tria_status = ManagerUtils.getPageAsString("https://device.example:9882/snore/utmgmt/TriaStatus");
                            String accel_status = ManagerUtils.getPageAsString("https://device.example:9882/snore/accelmgmt/AccelStatus");

                            // The config, modem status and accel pages must all be non-blank
                            // before any status is sent; tria may be null or blank here and is
                            // passed to parseModemIflStatus as is.
                            if (modemConfigHtml != null && modemConfigHtml.trim().length() > 0 && snore_modem_status != null && snore_modem_status.trim().length() > 0 && accel_status != null && accel_status.trim().length() > 0) {

                                try {
                                    ModemIflStatus modemIflStatus = SnoreModemPageParser.parseModemIflStatus(modemConfigHtml, snore_modem_status, tria_status, accel_status);
                                    if (modemIflStatus != null) {
                                        //send real data
                                        modemIflStatus.setInterfaceType("interface: API  ");
                                        Message msg = Message.obtain(mHandler, MESSAGE_MODEM_IFL_STATUS);
                                        msg.obj = modemIflStatus;
                                        mHandler.sendMessage(msg);

                                        String macAddress = modemIflStatus.getMacAddress();
                                        String modemVer = modemIflStatus.getSoftwareVersion();

                                        //get the current snore version currently reported
                                        String newSnoreVersion = modemVer.substring(modemVer.indexOf('_') + 1);

                                        // Same version handling as requestModemReachable: only a
                                        // changed version is recomputed.
                                        if (!newSnoreVersion.equals(snoreVersion) )
                                        {
                                            snoreVersion = newSnoreVersion;
                                            useLegacyPnP = (getSnoreVersionInt(snoreVersion) < E.constants.SNORE.snoreLegacyVersion); // older versions use the legacy protocol.
                                        }


                                        //if reachable mark true
                                        final Long requestId = listeners.mRequestIdMap.get(listeners.mOnModemReachableListener);
                                        if (requestId != null) {
                                            Message msg2 = Message.obtain(mHandler, MESSAGE_MODEM_REACHABLE);
                                            //put these in a modem info object to send by Message:
                                            ModemInfo modemInfo = new ModemInfo();

                                            String modem = "";
                                            String model = modemVer.split("_")[0];
                                            modem = "1";
                                            modemInfo.setMacAddress(macAddress);

                                            if (modemVer.indexOf("SPOCK") != -1 || modemVer.indexOf("DATA") != -1) {
                                                modem = "2";
                                                ModemManager.setModem(ModemType.AB);
                                            } else {
                                                ModemManager.setModem(ModemType.UT);
                                            }

                                            modemInfo.setModem(modem);
                                            modemInfo.setModel(model);

                                            msg2.obj = modemInfo;
                                            Bundle data = new Bundle();
                                            data.putLong(KEY_REQUEST_ID, requestId);
                                            msg2.setData(data);
                                            mHandler.sendMessage(msg2);
                                        }
                                    }




                                    // Basic status (what 2) and the tria status (what 6) go out
                                    // only when the tria page is non-empty. Messages from the
                                    // poller carry no listenerClass.
                                    if (tria_status != null && tria_status.trim().length() > 0) {

                                        ModemBasicStatus modemBasicStatus = SnoreModemPageParser.parseModemBasicStatus(snore_modem_status, tria_status);
                                        if (modemBasicStatus != null) {
                                            //send real data
                                            Message msg = Message.obtain(mHandler, MESSAGE_MODEM_BASIC_STATUS);
                                            msg.obj = modemBasicStatus;
                                            msg.setData(new Bundle());
                                            mHandler.sendMessage(msg);
                                        }

                                        Message msg = Message.obtain(mHandler, MESSAGE_TRIA_STATUS);
                                        msg.obj = SnoreModemPageParser.parseTriaStatus(tria_status);
                                        mHandler.sendMessage(msg);
                                    }

                                } catch (JSONException | NumberFormatException e) {
                                    Log.d("SNORE-Polling", "Error in SNORE polling loop. " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            // The install page is read only while an install listener is
                            // registered. It is parsed twice: the first parse gives the mode flag,
                            // the second feeds SnrStatus, and the SNR message is sent before the
                            // install-mode one.
                            if (listeners.mOnModemInstallStatusListener != null) {
                                String install_key = ManagerUtils.getPageAsString("https://device.example:9882/snore/termmgmt/install/key");
                                if (install_key != null && install_key.trim().length() > 0) {
                                    try {
                                        Boolean installStatus = SnoreModemPageParser.parseModemInstallStatus(install_key).isInstallMode();
                                        SnrStatus snrStatus = new SnrStatus(SnoreModemPageParser.parseModemInstallStatus(install_key));
                                        Message msg = Message.obtain(mHandler, MESSAGE_SNR_STATUS);
                                        msg.obj = snrStatus;
                                        mHandler.sendMessage(msg);
                                        if (installStatus != null){
                                            Message msg2 = Message.obtain(mHandler, MESSAGE_MODEM_INSTALL_STATUS);
                                            msg2.obj = installStatus;
                                            // The Bundle is empty, so this reply carries no
                                            // listener class, unlike the one from
                                            // requestModemInstallStatus.
                                            msg2.setData(new Bundle());
                                            mHandler.sendMessage(msg2);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            try {
                                // One-second pause per round, so pages refresh about once a second
                                // plus request time.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached after three failed config reads or after stopPolling.
                        Log.d("POLLING", "Finished polling loop!");
                    }
                };
                // Set before the poller is queued, which reads it at once.
                polling = true;
                mThreadPool.execute(modemPoller);
            } catch (Exception ignore) {
                // If queuing throws, the flag is cleared so a later call can try again.
                polling = false;
                E.func.log(TAG, ignore);
            }
        }
    }

    /**
     * Only clears the flag: the loop notices at its next while check, so up to one more round,
     * sleep included, may run, and no listeners are told.
     */
    public void stopPolling() {
        polling = false;
    }
}
