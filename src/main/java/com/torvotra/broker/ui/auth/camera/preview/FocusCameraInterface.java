/*
 * Back-camera variant of CameraInterface for identity card photos, with its own singleton separate
 * from the base one. It sets auto focus mode when the camera supports it and runs a single
 * autofocus when onTouchFocus is called. Each shot's centre crop is saved to a file chosen by
 * type: handheld, opposite or positive. The result is posted as HandheldPhotoSaveEvent or
 * PhotoSaveEvent, and then the preview restarts.
 */
package com.torvotra.broker.ui.auth.camera.preview;

import android.hardware.Camera;

import com.avoscloud.leanchatlib.event.HandheldPhotoSaveEvent;
import com.avoscloud.leanchatlib.event.PhotoSaveEvent;
import com.torvotra.broker.ui.auth.camera.CameraInterface;
import com.torvotra.broker.util.FileUtil;
import com.torvotra.broker.util.XLog;

import de.greenrobot.event.EventBus;

/**
 * 身份证拍照用的后置摄像头: 支持点击对焦, 按照片类型保存
 */
public class FocusCameraInterface extends CameraInterface {
    private static final String TAG = "FocusCameraInterface";

    public static final String TYPE_POSITIVE = "type_positive";
    public static final String TYPE_OPPOSITE = "type_opposite";
    public static final String TYPE_HANDHELD = "type_handheld";

    /**
     * Kept apart from the base class's instance, so front-camera and back-camera state never share
     * fields.
     */
    private static FocusCameraInterface mFocusCameraInterface;

    /**
     * Declares no members beyond the base callback.
     */
    public interface CamOpenOverCallback extends CameraInterface.CamOpenOverCallback {
    }

    private FocusCameraInterface() {
    }

    public static synchronized FocusCameraInterface getInstance() {
        if (mFocusCameraInterface == null) {
            mFocusCameraInterface = new FocusCameraInterface();
        }
        return mFocusCameraInterface;
    }

    @Override
    protected int getFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    protected void setParameters(Camera.Parameters params) {
        // The focus mode is set only when FOCUS_MODE_AUTO is listed; otherwise the camera keeps
        // its default mode.
        if (params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    /** 点击对焦 */
    public void onTouchFocus() {
        // Runs only while previewing. The focus result is only logged, and nothing waits for it.
        if (mCamera != null && isPreviewing) {
            try {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        XLog.d(TAG, "onAutoFocus " + success);
                    }
                });
            } catch (RuntimeException e) {
                XLog.e(TAG, "autoFocus failed: " + e);
            }
        }
    }

    /**
     * 拍照并截取中央 width*height 的区域, 按type保存为正面/反面/手持身份证照片
     */
    public void doTakePicture(final int width, final int height, final String type) {
        // Unlike the base doTakePicture, no raw copy is saved here.
        takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (TYPE_HANDHELD.equals(type)) {
                    HandheldPhotoSaveEvent event = new HandheldPhotoSaveEvent();
                    event.success = saveCenter(data, width, height, FileUtil.initPath() + "temp_handheld_identity_card.jpg");
                    EventBus.getDefault().post(event);
                } else {
                    // Any type other than handheld or opposite, including null, is saved as the
                    // positive side.
                    String name = TYPE_OPPOSITE.equals(type) ? "temp_opposite_identity_card.jpg" : "temp_positive_identity_card.jpg";
                    PhotoSaveEvent event = new PhotoSaveEvent();
                    event.success = saveCenter(data, width, height, FileUtil.initPath() + name);
                    EventBus.getDefault().post(event);
                }
                // The preview restarts after the event is posted so that the next shot can be
                // taken.
                restartPreview();
            }
        });
    }
}
