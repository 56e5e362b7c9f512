/*
 * Rotates a bitmap that Glide is loading upright, using the EXIF orientation tag of the photo file
 * at the given path. Each time transform runs, it reads the tag through getRotateDegrees. For a
 * nonzero angle it returns a rotated copy; otherwise it returns the input bitmap itself. getId
 * puts the path into the cache key, so results for different files are cached apart.
 */
package com.torvotra.commonlib.photoutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.IOException;

/**
 * Glide 变换: 按照片文件 EXIF 中的方向信息把图片转正
 */
public class AutoRotateTransformation extends BitmapTransformation {

    private String path;

    /**
     * @param path 照片文件路径(读取其 EXIF 方向)
     */
    public AutoRotateTransformation(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // An unreadable file gives 0, so the bitmap passes through unchanged.
        int degrees = getRotateDegrees(path);
        if (degrees == 0) {
            return toTransform;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The copy covers the whole source and is filtered. For 90 or 270 degrees the width and
        // height swap, so a 400x300 bitmap becomes 300x400.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    private static int getRotateDegrees(String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return 0;
        }
        // Only the three pure rotations map to an angle. Any other tag value, including the
        // mirrored orientations, gives 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    @Override
    public String getId() {
        return "AutoRotateTransformation:" + path;
    }
}
