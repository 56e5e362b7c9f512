/*
 * Ties the camera to the surface lifecycle. Creating the surface opens the camera from
 * getCameraInterface(), and each size change restarts the preview with the surface's long-side to
 * short-side ratio. Destroying the surface stops and releases the camera. Subclasses use a
 * different camera instance by overriding getCameraInterface.
 */
package com.torvotra.broker.ui.auth.camera.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torvotra.broker.ui.auth.camera.CameraInterface;

/**
 * 摄像头预览: 界面创建时打开摄像头(通知实现了CamOpenOverCallback的页面), 销毁时关闭
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    protected CameraInterface getCameraInterface() {
        return CameraInterface.getInstance();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Context context = getContext();
        // The hosting Context receives the open callback only if it implements
        // CamOpenOverCallback.
        getCameraInterface().doOpenCamera(context instanceof CameraInterface.CamOpenOverCallback
                ? (CameraInterface.CamOpenOverCallback) context : null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // For example, a 1080x1920 surface gives 1920/1080 ≈ 1.78. The max(1, ...) avoids dividing
        // by zero for a surface with a zero side.
        getCameraInterface().doStartPreview(holder, (float) Math.max(width, height) / Math.max(1, Math.min(width, height)));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        getCameraInterface().doStopCamera();
    }
}
