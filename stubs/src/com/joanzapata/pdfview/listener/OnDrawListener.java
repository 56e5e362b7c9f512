// Stand-in for android-pdfview (com.joanzapata.pdfview, not served by any registry): called after each draw.
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
