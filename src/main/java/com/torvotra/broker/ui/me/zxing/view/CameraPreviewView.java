/*
 * A SurfaceView whose surface lifecycle drives CameraManager. Creating the surface opens the
 * camera and starts the preview, and destroying it only stops the preview. setCameraManager must
 * be called before the surface exists, or no preview starts.
 */
package com.torvotra.broker.ui.me.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torvotra.broker.ui.me.zxing.CameraManager;

/**
 * 扫码预览界面
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private CameraManager cameraManager;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (cameraManager != null) {
            cameraManager.openDriver(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (cameraManager != null) {
            // Only the preview is stopped here. The camera stays open until CameraManager.release
            // is called elsewhere.
            cameraManager.stopPreview();
        }
    }
}
