/*
 * Opens the last front-facing camera found, or camera 0 if there is none, shows its preview on
 * this surface and sends every preview frame to the callback given at construction. The surface
 * callbacks set the order. surfaceCreated opens and wires the camera, surfaceChanged publishes the
 * rotated preview size to tools and starts the preview, and surfaceDestroyed unhooks and releases
 * it. After a failed open mCamera stays null, so the other two callbacks do nothing.
 */
package com.welvario.welvario;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Front camera preview in portrait; every preview frame goes to the processing view.
 */
class Preview extends SurfaceView implements SurfaceHolder.Callback {
    Camera mCamera;
    private final Camera.PreviewCallback mDraw;

    Preview(Context context, Camera.PreviewCallback draw) {
        super(context);
        mDraw = draw;
        getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Stays 0 when no camera faces front; with several front cameras the last one wins.
        int id_camara = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                id_camara = i;
        }
        try {
            mCamera = Camera.open(id_camara);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(mDraw);
        } catch (Exception e) {
            // A failure while opening or wiring releases whatever was opened and leaves mCamera
            // null.
            if (mCamera != null)
                mCamera.release();
            mCamera = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mCamera == null)
            return;
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        // en vertical la imagen queda girada: su ancho es el alto de la vista previa
        tools.widthCamera = size.height;
        tools.heightCamera = size.width;
        // Only the displayed preview is rotated to portrait; the callback bytes keep their
        // landscape layout, which buscaRostro transposes using the swapped sizes above.
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera == null)
            return;
        // The callback is cleared before stopping, so no frame reaches the view after release.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }
}
