// Stand-in for Umeng social SDK (com.umeng.socialize, not served by any registry): an image to share
// (a resource, a Bitmap or a web address).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {
    private final Context context;
    private int resId;
    private Bitmap bitmap;
    private String url;
    private String title;

    public UMImage(Context context, int resId) {
        this.context = context.getApplicationContext();
        this.resId = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
    }

    public UMImage(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String toUrl() {
        return url;
    }

    /** the image as a Bitmap; null for a web image */
    public Bitmap asBitmap() {
        if (bitmap == null && resId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }
}
