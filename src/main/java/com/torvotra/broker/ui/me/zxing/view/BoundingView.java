/*
 * A FrameLayout overlay for the scanner that inflates a layout with a frame rectangle and a
 * scan-line view, then moves the line up and down inside the rectangle. The animator is built on
 * the first layout pass, when view positions are known. Until then starScan and stopScan do
 * nothing. Setting the CameraManager only stores it and requests a redraw.
 */
package com.torvotra.broker.ui.me.zxing.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.me.zxing.CameraManager;

/**
 * 二维码扫描框
 */
public class BoundingView extends FrameLayout {
    private CameraManager cameraManager;
    private View rectView;
    private View scanView;
    private ValueAnimator scanAnimation;

    public BoundingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    private void initial() {
        View.inflate(getContext(), R.layout.view_camera_bounding, this);
        scanView =  findViewById(R.id.iv_scan);
        rectView =  findViewById(R.id.iv_rect);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    /**
     * Does nothing if no layout pass has run yet, because the animator does not exist until then.
     */
    public void starScan() {
        if (scanAnimation != null) scanAnimation.start();
    }

    public void stopScan() {
        if (scanAnimation != null) scanAnimation.cancel();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (scanAnimation == null) {
            // The line moves from its laid-out y to the rectangle's bottom minus its own height,
            // so its lower edge stops on the rectangle's bottom. For example, a bottom of 800 and
            // a line height of 4 give an end y of 796. The endpoints are fixed on the first
            // layout; later layouts keep them.
            scanAnimation = ObjectAnimator.ofFloat(scanView, "y", scanView.getY(), rectView.getBottom() - scanView.getHeight());
            scanAnimation.setDuration(1500);
            // With infinite repeats in reverse mode, the line bounces between both ends, taking
            // 1500 ms per pass.
            scanAnimation.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimation.setRepeatMode(ValueAnimator.REVERSE);
        }
    }

}
