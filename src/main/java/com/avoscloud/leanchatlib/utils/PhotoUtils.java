/*
 * Supplies shared Universal Image Loader display options and rotates photos upright according to
 * their EXIF orientation. Both option sets cache in memory and on disk, honour EXIF orientation
 * and decode as RGB_565. The avatar set shows one placeholder for loading, empty and failed
 * states. The normal set uses separate images for an empty link and a failed load.
 */
package com.avoscloud.leanchatlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obdatro.kingbroker.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片显示选项和图片处理
 */
public class PhotoUtils {

    /**
     * Public, non-final static field, built once when the class loads, using the default avatar
     * drawable.
     */
    public static DisplayImageOptions avatarImageOptions = getIconDisplayImageOptions(R.drawable.default_avatar);

    public static DisplayImageOptions normalImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.chat_common_empty_photo)
            .showImageForEmptyUri(R.drawable.chat_common_empty_photo)
            .showImageOnFail(R.drawable.chat_common_image_load_fail)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * 加载中、地址为空、加载失败时都显示 defaultRes
     */
    public static DisplayImageOptions getIconDisplayImageOptions(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 按照片的 EXIF 方向转正，存到 dstUri
     */
    public static void autoRotateImageFile(Uri srcUri, Uri dstUri) {
        try {
            int orientation = new ExifInterface(srcUri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Maps the EXIF tag to clockwise degrees. Flipped or unknown orientations give 0, and
            // the image is written back unrotated.
            int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            Bitmap bitmap = BitmapFactory.decodeFile(srcUri.getPath());
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // Rotating by 90 or 270 swaps width and height, so a 4000x3000 image becomes
                // 3000x4000.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            FileOutputStream out = new FileOutputStream(dstUri.getPath());
            // Re-encodes as JPEG at quality 100 whatever the source format. The written file keeps
            // no EXIF orientation from the source.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
