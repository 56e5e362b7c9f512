/*
 * Hosts a camera barcode scanner in which one CameraManager is shared by the preview view, the
 * bounding overlay and a CaptureHandler. Each resume requests a preview frame through a
 * PreviewCallback tied to the capture handler. When data is decoded, OnDecoded toasts the text and
 * stops the preview, and the camera is released half a second after destroy.
 */
package com.torvotra.broker.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.me.zxing.CameraManager;
import com.torvotra.broker.ui.me.zxing.CaptureHandler;
import com.torvotra.broker.ui.me.zxing.PreviewCallback;
import com.torvotra.broker.ui.me.zxing.view.BoundingView;
import com.torvotra.broker.ui.me.zxing.view.CameraPreviewView;
import com.torvotra.broker.util.UIUtil;

public class ScanActivity extends BaseTitleActivity {

    private CameraManager cameraManager;
    private CaptureHandler captureHandler;
    private CameraPreviewView cameraPreview;
    private BoundingView boundingView;
    private TextView resultTv;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData looks up views, so the layout set in initViews must already be in place.
        initData();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_scan);
    }

    @Override
    public void initTitle() {
        setTitleContent(R.string.mine_scan_title);
    }

    public void initData() {
        cameraManager = new CameraManager();
        // The same CameraManager instance is handed to the handler and both views, so they all
        // drive one camera.
        captureHandler = new CaptureHandler(cameraManager, this, new OnDecoded());
        cameraPreview = (CameraPreviewView) findViewById(R.id.camera_preview);
        cameraPreview.setCameraManager(cameraManager);
        boundingView = (BoundingView) findViewById(R.id.bounding_view);
        boundingView.setCameraManager(cameraManager);
        cameraManager.setBoundingView(boundingView);
        // The result label is looked up inside the bounding view, not in the activity layout.
        resultTv = (TextView) boundingView.findViewById(R.id.tv_scan);
    }

    private class OnDecoded implements CaptureHandler.OnDecodedCallback {
        @Override
        public void onDecoded(String decodedData) {
            UIUtil.toastShort(ScanActivity.this, decodedData);
            // The preview stops after a decode; the next onResume requests a new frame through
            // resetScan.
            cameraManager.stopPreview();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        resetScan();
    }

    private void resetScan() {
        // A new PreviewCallback is made for each request, bound to the same handler and manager.
        cameraManager.requestNextFrame(new PreviewCallback(captureHandler, cameraManager));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release is delayed by 500 ms through a Handler on the main looper; the posted Runnable
        // keeps cameraManager reachable until it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraManager.release();
            }
        }, 500);
    }
}
