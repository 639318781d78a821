package com.valnovia.mite.android.app.support;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * SurfaceView that shows the preview of the camera passed in; the preview starts once the surface
 * exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    // SurfaceHolder for the display of the camera preview.
    private SurfaceHolder mHolder;

    // Camera instance
    private Camera mCamera;
    private Context mContext;

    private static final String TAG = " MitECameraPreview";
    public boolean autofocus = false;

    public Camera getCamera() {
        return mCamera;
    }

    public CameraPreview(Context context, final Camera camera) {
        super(context);
        mCamera = camera;
        mContext = context;

        // instantiate SurfaceHolder and add a callback for this class, so we can receive events
        // surfaceCreated, surfaceChanged, etc.
        mHolder = getHolder();
        mHolder.addCallback(this);

        // Push buffers surface type for the camera preview.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        try {

            // With no camera the surface stays empty and no exception is raised.
            if (mCamera == null) {
                return;
            }

            // Setting the display for the preview and explicitly start previewing
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // autoFocus needs a running preview, so it is posted 100 ms after startPreview. The
            // null callback means the focus result is ignored.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCamera.autoFocus(null);
                }
            }, 100);

        } catch (final IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        } catch (final RuntimeException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * Nothing is stopped or released here.
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
    }
}
