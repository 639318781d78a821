package com.valnovia.mite.android.model;

/**
 * A newer version of this application that the update service offers for download.
 */
public class ApplicationUpdate {

    final String mUrl;

    /**
     * @param url the absolute http(s) address of the installable package
     */
    public ApplicationUpdate(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
