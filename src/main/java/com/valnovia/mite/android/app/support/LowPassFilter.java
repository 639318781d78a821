package com.valnovia.mite.android.app.support;

/**
 * Filter implementation for raw sensor signals.
 * 
 * */
public class LowPassFilter implements Filter {

    float last[] = new float[3];
    float dt;
    float alpha;
    float RC;
    float filterConstant;
    float kAccelerometerMinStep;
    float kAccelerometerNoiseAttenuation;
    float cutOffFreq;
    float updateFreq;
    int mode;

    /**
     * Defaults: 13 Hz update rate, minimum step 0.03, noise attenuation 5.5, mode 0.
     */
    public LowPassFilter() {
        this(13.0f, 0.03f, 5.5f, 0);
    }

    public float getUpdateFreq() {
        return updateFreq;
    }

    public float getCutOffFreq() {
        return cutOffFreq;
    }

    /**
     * @param updateFreq
     * @param kAccelerometerMinStep
     * @param kAccelerometerNoiseAttenuation
     * @param mode
     */
    public LowPassFilter(final float updateFreq, final float kAccelerometerMinStep,
            final float kAccelerometerNoiseAttenuation, final int mode) {
        this.updateFreq = updateFreq;
        // The cut-off is fixed at 0.9 Hz. At 13 Hz this gives RC = 1.111 and dt = 0.0769, so
        // filterConstant = 1.111 / 1.188, about 0.935.
        this.cutOffFreq = 0.9f;
        this.kAccelerometerMinStep = kAccelerometerMinStep;
        this.kAccelerometerNoiseAttenuation = kAccelerometerNoiseAttenuation;

        RC = 1.0f / this.cutOffFreq;
        // An updateFreq of 0 makes dt infinite and filterConstant 0.
        dt = 1.0f / updateFreq;
        filterConstant = RC / (dt + RC);
        this.alpha = filterConstant;
        this.mode = mode;
    }

    float clamp(final float v, final float min, final float max) {
        return Math.max(min, Math.min(max, v));
    }

    float norm(final float x, final float y, final float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Copies the input values into the output array and remembers the input
     * as the last values.
     * 
     * @param input
     *            - an array of float containing sensor values.
     * @param output
     *            - an array of float receiving the values; the last buffer is used if null.
     * @return output - the filled array of float.
     */
    @Override
    public float[] filter(final float[] input, float[] output) {
        if (output == null) {
            output = last;
        }
        // input must hold at least three values, and only the first three are copied.
        output[0] = input[0];
        output[1] = input[1];
        output[2] = input[2];
        // With a null output, the returned array is the previous last buffer. last is then
        // replaced by a fresh copy, so the returned array is no longer shared with last.
        last = input.clone();
        return output;
    }
}
