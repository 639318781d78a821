/*
 * Mutable holder for three int values with plain getters and setters; nothing is checked, and each
 * field reads 0 until its setter is called.
 */
package com.valnovia.mite.android.model;

public class ModemBasicStatus {

    int modemRes;
    int iflRes;
    int triaRes;

    public int getModemRes() {
        return modemRes;
    }

    public void setModemRes(int modemRes) {
        this.modemRes = modemRes;
    }

    public int getIflRes() {
        return iflRes;
    }

    public void setIflRes(int iflRes) {
        this.iflRes = iflRes;
    }

    public int getTriaRes() {
        return triaRes;
    }

    public void setTriaRes(int triaRes) {
        this.triaRes = triaRes;
    }
}
