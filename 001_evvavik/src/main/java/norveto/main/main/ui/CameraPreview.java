package norveto.main.main.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a camera's preview and hands its frames to a preview callback; autofocus runs once the
 * preview starts (the callback re-arms it). The owner opens and releases the camera; a null camera
 * shows nothing.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraPreview.class.getSimpleName();

    private final Camera mCamera;
    private Camera.PreviewCallback mPreviewCallback;
    private Camera.AutoFocusCallback mAutoFocusCallback;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
        if (mCamera != null)
            mCamera.setPreviewCallback(previewCallback);
    }

    public void setAutoFocusCallback(Camera.AutoFocusCallback autoFocusCallback) {
        mAutoFocusCallback = autoFocusCallback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null)
            return;
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // not previewing yet
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the owner stops and releases the camera
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null)
            return;
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            if (mAutoFocusCallback != null)
                mCamera.autoFocus(mAutoFocusCallback);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "preview not started: " + e.getMessage());
        }
    }
}
