/*
 * Has the same preview lifecycle as CameraSurfaceView, but opens, previews and stops the back
 * camera through the FocusCameraInterface singleton.
 */
package com.torvotra.broker.ui.auth.camera.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.torvotra.broker.ui.auth.camera.CameraInterface;

/**
 * 身份证拍照的预览, 使用后置摄像头
 */
public class FocusCameraSurfaceView extends CameraSurfaceView {

    public FocusCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CameraInterface getCameraInterface() {
        return FocusCameraInterface.getInstance();
    }
}
