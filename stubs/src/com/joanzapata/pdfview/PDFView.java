// Stand-in for android-pdfview 1.0.x (com.joanzapata.pdfview, not served by any registry): a View that opens
// the file with Android's PdfRenderer, draws the pages one after the other at the view's width (or height
// when swiping sideways), scrolls them by dragging, and calls the listeners with the page count and the
// displayed page. No minimap and no zoom.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.IOException;

/**
 * Pages are rendered at the view's width into a three-bitmap LruCache, and one offset along the
 * swipe axis, clamped while dragging, decides which pages onDraw places. The page reported as
 * displayed is the last visible one whose start lies in the first half of the view.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";

    private PdfRenderer renderer;
    private float[] pageRatios = new float[0];
    private boolean swipeEnabled = true;
    private boolean swipeVertical;
    private OnDrawListener onDrawListener;
    private float offset;
    private float lastTouch;
    private int defaultPageIndex;
    private final LruCache<Integer, Bitmap> pages = new LruCache<>(3);

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private boolean enableSwipe = true;
        private boolean swipeVertical;
        private OnDrawListener onDrawListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        /** the page shown first, counted from 1 */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** no minimap in the stand-in */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            swipeVertical = vertical;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDrawListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    /**
     * Opens the file and reads every page's size on the calling thread, so loadComplete fires
     * before load returns; the library decodes in a background task and reports completion later.
     */
    private void load(Configurator c) {
        recycle();
        swipeEnabled = c.enableSwipe;
        swipeVertical = c.swipeVertical;
        onDrawListener = c.onDrawListener;
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(c.file, ParcelFileDescriptor.MODE_READ_ONLY));
            pageRatios = new float[renderer.getPageCount()];
            for (int i = 0; i < pageRatios.length; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                pageRatios[i] = (float) page.getHeight() / page.getWidth();
                page.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + c.file + ": " + e);
            recycle();
        }
        defaultPageIndex = Math.max(0, Math.min(c.defaultPage - 1, pageRatios.length));
        scrollToDefaultPage();
        invalidate();
        if (c.onLoadCompleteListener != null) {
            c.onLoadCompleteListener.loadComplete(pageRatios.length);
        }
    }

    private void scrollToDefaultPage() {
        offset = 0;
        for (int i = 0; i < defaultPageIndex; i++) {
            offset += pageLength(i);
        }
    }

    /** the page's length along the swipe direction */
    private float pageLength(int index) {
        return swipeVertical ? getWidth() * pageRatios[index] : getWidth();
    }

    private float totalLength() {
        float total = 0;
        for (int i = 0; i < pageRatios.length; i++) {
            total += pageLength(i);
        }
        return total;
    }

    private Bitmap pageBitmap(int index) {
        Bitmap bitmap = pages.get(index);
        if (bitmap == null) {
            int width = getWidth();
            int height = swipeVertical ? Math.max(1, (int) (width * pageRatios[index]))
                    : Math.max(1, Math.min(getHeight(), (int) (width * pageRatios[index])));
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            PdfRenderer.Page page = renderer.openPage(index);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pages.put(index, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewLength = swipeVertical ? getHeight() : getWidth();
        float start = 0;
        int displayed = 0;
        for (int i = 0; i < pageRatios.length; i++) {
            float length = pageLength(i);
            float pos = start - offset;
            if (pos + length > 0 && pos < viewLength) {
                Bitmap bitmap = pageBitmap(i);
                if (swipeVertical) {
                    canvas.drawBitmap(bitmap, 0, pos, null);
                } else {
                    canvas.drawBitmap(bitmap, pos, (getHeight() - bitmap.getHeight()) / 2f, null);
                }
                if (pos <= viewLength / 2) {
                    displayed = i;
                }
            }
            start += length;
        }
        if (onDrawListener != null) {
            onDrawListener.onLayerDrawn(canvas, getWidth(), getWidth() * pageRatios[displayed], displayed + 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || renderer == null) {
            return super.onTouchEvent(event);
        }
        float position = swipeVertical ? event.getY() : event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = position;
                break;
            case MotionEvent.ACTION_MOVE:
                float max = Math.max(0, totalLength() - (swipeVertical ? getHeight() : getWidth()));
                offset = Math.max(0, Math.min(max, offset + lastTouch - position));
                lastTouch = position;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pages.evictAll();
        scrollToDefaultPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    private void recycle() {
        pages.evictAll();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        pageRatios = new float[0];
    }
}
