/*
 * Singleton that owns one android.hardware.Camera. It opens the camera facing getFacing() (the
 * front camera here) and sets preview and picture sizes to match the surface's aspect ratio. It
 * takes pictures, saves them to disk and reports each save through EventBus. Calls follow the
 * order doOpenCamera, doStartPreview, taking pictures, doStopCamera, and every step checks the
 * shared state mCamera, mCameraId and isPreviewing. Subclasses change the facing, add parameters
 * through setParameters, and reuse takePicture, restartPreview, saveData and saveCenter with their
 * own callbacks.
 */
package com.torvotra.broker.ui.auth.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.avoscloud.leanchatlib.event.CameraOpenFailEvent;
import com.avoscloud.leanchatlib.event.FaceAuthRawSaveEvent;
import com.avoscloud.leanchatlib.event.FaceAuthSaveEvent;
import com.torvotra.broker.util.FileUtil;
import com.torvotra.broker.util.XLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 摄像头操作: 打开(人脸认证用前置摄像头)、预览、拍照并保存
 */
public class CameraInterface {
    private static final String TAG = "CameraInterface";

    /**
     * Both files are written under FileUtil.initPath(), and each new picture overwrites the
     * previous file.
     */
    public static final String FACE_PIC_NAME_RAW = "broker_face_auth_daily_raw.jpg";
    public static final String FACE_PIC_NAME = "broker_face_auth_daily.jpg";

    private static CameraInterface mCameraInterface;

    protected Camera mCamera;
    /**
     * Stays 0 when no camera matches getFacing, so camera 0 is opened instead.
     */
    protected int mCameraId = 0;
    /**
     * Set true by a successful preview start and cleared when a picture is taken or the camera is
     * stopped. takePicture does nothing while it is false.
     */
    protected boolean isPreviewing = false;

    public interface CamOpenOverCallback {
        void cameraHasOpened();
    }

    protected CameraInterface() {
    }

    /**
     * synchronized guards only the lazy creation; the camera methods themselves are not
     * synchronized.
     */
    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    protected int getFacing() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 打开摄像头, 失败时发送CameraOpenFailEvent
     */
    public void doOpenCamera(CamOpenOverCallback callback) {
        XLog.d(TAG, "doOpenCamera");
        // A camera that is already open is reused, and the callback still fires.
        if (mCamera == null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == getFacing()) {
                    mCameraId = i;
                    break;
                }
            }
            try {
                // Camera.open throws RuntimeException when the camera cannot be opened. That case
                // leaves mCamera null and posts CameraOpenFailEvent, and the callback is not
                // called.
                mCamera = Camera.open(mCameraId);
            } catch (RuntimeException e) {
                XLog.e(TAG, "open camera failed: " + e);
                mCamera = null;
            }
            if (mCamera == null) {
                EventBus.getDefault().post(new CameraOpenFailEvent());
                return;
            }
        }
        if (callback != null) {
            callback.cameraHasOpened();
        }
    }

    /**
     * 开始预览, previewRate为预览区域长边与短边之比
     */
    public void doStartPreview(SurfaceHolder holder, float previewRate) {
        if (mCamera == null) {
            return;
        }
        if (isPreviewing) {
            // The running preview is stopped before new parameters such as the preview size are
            // applied.
            mCamera.stopPreview();
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            // The preview size has no width limit, while the picture size below is limited to 2048
            // wide. A null result keeps the camera's current size.
            Camera.Size previewSize = chooseSize(params.getSupportedPreviewSizes(), previewRate, Integer.MAX_VALUE);
            if (previewSize != null) {
                params.setPreviewSize(previewSize.width, previewSize.height);
            }
            Camera.Size pictureSize = chooseSize(params.getSupportedPictureSizes(), previewRate, 2048);
            if (pictureSize != null) {
                params.setPictureSize(pictureSize.width, pictureSize.height);
            }
            params.setPictureFormat(android.graphics.ImageFormat.JPEG);
            // The subclass hook runs after the sizes are set and before the parameters are
            // applied.
            setParameters(params);
            mCamera.setParameters(params);
            mCamera.setDisplayOrientation(getDisplayOrientation());
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            isPreviewing = true;
        } catch (IOException | RuntimeException e) {
            // Failures are only logged; no event is posted.
            XLog.e(TAG, "start preview failed: " + e);
        }
    }

    /** 子类可补充摄像头参数 */
    protected void setParameters(Camera.Parameters params) {
    }

    public void doStopCamera() {
        if (mCamera != null) {
            // The preview callback is cleared before release. mCamera returns to null, so
            // doOpenCamera can open the camera again later.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            isPreviewing = false;
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 拍照图片的尺寸(横向, x为长边), 摄像头未打开时返回null
     */
    public Point doGetPrictureSize() {
        if (mCamera == null) {
            return null;
        }
        Camera.Size size = mCamera.getParameters().getPictureSize();
        return new Point(size.width, size.height);
    }

    /**
     * 拍照: 保存原图, 再截取竖屏图片中央 width*height 的区域保存为认证照片
     */
    public void doTakePicture(final int width, final int height) {
        // The raw JPEG is saved and announced first, then the cropped copy, then the preview
        // restarts. Each save posts its own success flag, so a listener can see the raw save
        // succeed while the crop fails.
        takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                FaceAuthRawSaveEvent rawEvent = new FaceAuthRawSaveEvent();
                rawEvent.success = saveData(data, FileUtil.initPath() + FACE_PIC_NAME_RAW);
                EventBus.getDefault().post(rawEvent);
                FaceAuthSaveEvent event = new FaceAuthSaveEvent();
                event.success = saveCenter(data, width, height, FileUtil.initPath() + FACE_PIC_NAME);
                EventBus.getDefault().post(event);
                restartPreview();
            }
        });
    }

    protected void takePicture(Camera.PictureCallback callback) {
        // Clearing the flag before the shot also blocks a second takePicture while one is still in
        // progress.
        if (mCamera != null && isPreviewing) {
            isPreviewing = false;
            try {
                mCamera.takePicture(null, null, callback);
            } catch (RuntimeException e) {
                XLog.e(TAG, "take picture failed: " + e);
                // After a failed shot the preview is started again so that later shots still work.
                restartPreview();
            }
        }
    }

    protected void restartPreview() {
        if (mCamera != null) {
            // The camera stops its preview after takePicture, so the preview must be restarted
            // before the next shot.
            mCamera.startPreview();
            isPreviewing = true;
        }
    }

    protected boolean saveData(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // The result of mkdirs is not checked. If the folder cannot be made, the
            // FileOutputStream constructor throws and false is returned.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            XLog.e(TAG, "save picture failed: " + e);
            return false;
        } finally {
            // The stream is closed on every path, and a failure to close does not change the
            // result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 将照片转正后截取中央 width*height 的区域保存到path
     */
    protected boolean saveCenter(byte[] data, int width, int height, String path) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // A null bitmap means the bytes could not be decoded as an image.
        if (bitmap == null) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        Matrix matrix = new Matrix();
        // Rotates by the sensor orientation to make the photo upright. For example, orientation
        // 270 turns a 1920x1080 photo into 1080x1920.
        matrix.postRotate(info.orientation);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The crop is clamped to the picture. Asking for 1200x900 from a 1080x1920 image gives
        // 1080x900 at offset (0, 510).
        int w = Math.min(width, upright.getWidth());
        int h = Math.min(height, upright.getHeight());
        // A zero or negative width or height argument returns false.
        if (w <= 0 || h <= 0) {
            return false;
        }
        Bitmap center = Bitmap.createBitmap(upright, (upright.getWidth() - w) / 2, (upright.getHeight() - h) / 2, w, h);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encodes the crop as JPEG at quality 90 in memory, then writes it with saveData. The
        // result is false if either step fails.
        return center.compress(Bitmap.CompressFormat.JPEG, 90, jpeg) && saveData(jpeg.toByteArray(), path);
    }

    /** 竖屏预览时画面的旋转角度 */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's orientation is inverted, so orientation 270 gives 90. The back
            // camera uses its orientation as is, for example 90.
            return (360 - info.orientation % 360) % 360;
        }
        return info.orientation % 360;
    }

    /** 选择长宽比最接近rate、宽不超过maxWidth的最大尺寸 */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, float rate, int maxWidth) {
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (size.width > maxWidth) {
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - rate);
            if (best == null || diff < bestDiff - 0.03f
                    || (Math.abs(diff - bestDiff) <= 0.03f && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
