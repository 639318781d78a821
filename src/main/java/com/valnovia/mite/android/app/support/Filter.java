package com.valnovia.mite.android.app.support;

/**
 * Filter defines signal filter contract.
 *
 * */
public interface Filter {

    /**
     * Takes raw input values and returns the filtered values, possibly in output.
     */
    public float[] filter(float[] input, float[] output);
}
