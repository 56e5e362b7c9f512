/*
 * Owns the one camera used for scanning codes. It opens the camera and shows a portrait preview on
 * a SurfaceHolder, then hands single frames to a PreviewCallback as they are requested. The
 * previewing flag guards start and stop. nextFrameCallback remembers the last requested callback
 * so that restarting the preview re-arms it. getBoundingRect maps the on-screen scan box into
 * preview-frame pixels, and buildLuminanceSource crops a frame to that area for ZXing.
 */
package com.torvotra.broker.ui.me.zxing;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.me.zxing.view.BoundingView;
import com.torvotra.broker.util.XLog;

import java.io.IOException;

/**
 * 扫码用的摄像头: 打开、预览、逐帧交给PreviewCallback解码
 */
public class CameraManager {
    private static final String TAG = "CameraManager";

    private Camera camera;
    private boolean previewing;
    private BoundingView boundingView;
    private PreviewCallback nextFrameCallback;

    public void setBoundingView(BoundingView boundingView) {
        this.boundingView = boundingView;
    }

    /**
     * 打开摄像头并在holder上开始预览
     */
    public void openDriver(SurfaceHolder holder) {
        // The camera is opened and set up only once. Later calls, for example after the surface is
        // created again, only rebind the display and restart the preview.
        try {
            if (camera == null) {
                camera = Camera.open();
                if (camera == null) {
                    return;
                }
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
                camera.setDisplayOrientation(90);
            }
            camera.setPreviewDisplay(holder);
            startPreview();
        } catch (IOException | RuntimeException e) {
            XLog.e(TAG, "open camera failed: " + e);
        }
    }

    public boolean hasCamera() {
        return camera != null;
    }

    private void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            // One-shot callbacks are cleared when the preview stops, so the last requested
            // callback is set again here.
            if (nextFrameCallback != null) {
                camera.setOneShotPreviewCallback(nextFrameCallback);
            }
            if (boundingView != null) {
                boundingView.starScan();
            }
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // The scan view is stopped even when no preview was running.
        if (boundingView != null) {
            boundingView.stopScan();
        }
    }

    /**
     * 下一帧预览数据交给callback, 摄像头未预览时等到开始预览
     */
    public void requestNextFrame(PreviewCallback callback) {
        nextFrameCallback = callback;
        // With no running preview, the callback is only stored, and startPreview hands it to the
        // camera later.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public void release() {
        // The preview is stopped before release. Setting camera to null makes the next openDriver
        // open it again.
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        nextFrameCallback = null;
    }

    /**
     * 扫描框在预览帧中的区域(预览帧为横向, 画面顺时针旋转90度显示), 未知时返回null
     */
    public Rect getBoundingRect() {
        if (camera == null || boundingView == null) {
            return null;
        }
        View rectView = boundingView.findViewById(R.id.iv_rect);
        if (rectView == null || rectView.getWidth() == 0 || boundingView.getWidth() == 0) {
            return null;
        }
        int[] parent = new int[2];
        int[] child = new int[2];
        boundingView.getLocationOnScreen(parent);
        rectView.getLocationOnScreen(child);
        int left = child[0] - parent[0];
        int top = child[1] - parent[1];
        int right = left + rectView.getWidth();
        int bottom = top + rectView.getHeight();

        Camera.Size size = camera.getParameters().getPreviewSize();
        // Frames are landscape while the view is portrait, so view height maps to frame width. For
        // example, take a 1080x1920 view, a 1920x1080 frame, and a box at left 240, top 600, size
        // 600. That gives scale 1 and frame rect (600, 240, 1200, 840).
        float scaleX = (float) size.width / boundingView.getHeight();
        float scaleY = (float) size.height / boundingView.getWidth();
        return new Rect((int) (top * scaleX), (int) ((boundingView.getWidth() - right) * scaleY),
                (int) (bottom * scaleX), (int) ((boundingView.getWidth() - left) * scaleY));
    }

    /**
     * 取预览帧中rect区域的亮度数据, rect为null时取整帧
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
        Rect area = new Rect(0, 0, width, height);
        // intersect clips the area to the frame. For example, rect (1800,900,2000,1200) on a
        // 1920x1080 frame becomes (1800,900,1920,1080). No overlap returns null.
        if (rect != null && !area.intersect(rect)) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, area.left, area.top,
                area.width(), area.height(), false);
    }
}
