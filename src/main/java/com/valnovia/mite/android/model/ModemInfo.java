/*
 * Identity and status of a modem, where setModel translates known model codes to display names
 * through a per-instance lookup built in the constructor and keeps any other code unchanged.
 */
package com.valnovia.mite.android.model;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class ModemInfo {
    public String macAddress;
    public String model;
    public String status;
    public String modem;
    public Map<String,String> modemName;

    public ModemInfo() {
        // Starts as an empty string, so getStatus returns non-null until setStatus is given null.
        this.status = "";
        modemName = new HashMap<>();
        // TODO: move to resources
        modemName.put("UT","SB2");
        modemName.put("UT2","SB2+");
        modemName.put("DATA","VS-2 Gateway");
        modemName.put("SPOCK","VS-2 Wireless Gateway");
    }

    public String getMacAddress() {
        return macAddress;
    }
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    public String getModem() {
        return modem;
    }
    public void setModem(String modem) {
        this.modem = modem;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        // Both branches give the same result; getOrDefault needs API 24, so older devices use
        // containsKey and get instead. For example, setModel("UT2") stores "SB2+", while
        // setModel("X") stores "X".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // API 24
            this.model = modemName.getOrDefault(model, model);
        } else {
            if(modemName.containsKey(model)){
                this.model = modemName.get(model);
            } else {
                this.model = model;
            }

        }
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

}
