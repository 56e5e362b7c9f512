/*
 * Detector contract that consumes motion events, reports whether scaling or dragging is in
 * progress, and notifies one gesture listener.
 */
package com.torvotra.broker.ui.common.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
