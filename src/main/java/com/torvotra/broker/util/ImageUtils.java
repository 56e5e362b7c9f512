/*
 * Builds Universal Image Loader display options, resolves picture URIs from the gallery or the
 * document picker into file paths, and decodes and saves local bitmaps. The avatar and group
 * option methods all delegate to getDefaultImageOptions(int), which uses one drawable for the
 * loading, empty and failed states. Both path methods end in getDataColumn, which reads the DATA
 * column through the content resolver. getimage and saveBitmap work apart from the rest: one
 * decodes with a power-of-two sample size, the other writes JPEG.
 */
package com.torvotra.broker.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obdatro.kingbroker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片：UIL 显示选项（头像、群头像的默认图），相册图片路径，压缩与保存
 */
public class ImageUtils {

    /**
     * Bounds for getimage: the smaller side is compared with MAX_WIDTH and the larger with
     * MAX_HEIGHT, so portrait and landscape images are treated alike.
     */
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;

    /**
     * 加载中、地址为空、失败时都显示 resId
     */
    public static DisplayImageOptions getDefaultImageOptions(int resId) {
        // Memory and disk caching are on and EXIF orientation is honoured; RGB_565 stores two
        // bytes per pixel without alpha, half the memory of ARGB_8888.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 上传的证件等图片
     */
    public static DisplayImageOptions getDefaultImageOptions() {
        // Unlike the resId variant, a failed load shows its own failure drawable instead of the
        // placeholder.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_common_empty_photo)
                .showImageForEmptyUri(R.drawable.chat_common_empty_photo)
                .showImageOnFail(R.drawable.chat_common_image_load_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 无默认图的网络图片
     */
    public static DisplayImageOptions getImageOption() {
        // No image is set for the loading, empty or failed states, and EXIF orientation is not
        // considered.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 个人头像
     */
    public static DisplayImageOptions getPersonalImageOptions() {
        return getDefaultImageOptions(R.drawable.default_avatar);
    }

    /**
     * 自建群头像
     */
    public static DisplayImageOptions getSelfGroupImageOptions() {
        return getDefaultImageOptions(R.drawable.head_group_blue);
    }

    /**
     * 默认群（团队群）头像
     */
    public static DisplayImageOptions getDefaultGroupImageOptions() {
        return getDefaultImageOptions(R.drawable.head_group_orange);
    }

    /**
     * 相册返回的 Intent 中图片的文件路径（4.4 以下）
     */
    public static String selectImage(Context context, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        // A file URI already carries the path; other schemes are looked up through the content
        // resolver.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Uri 对应的文件路径（4.4 及以上，含 DocumentProvider 的 Uri）
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document IDs have the form type:value, such as "primary:DCIM/a.jpg" or "image:42",
            // so split[0] is the volume or media type and split[1] the relative path or row id.
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped; other volumes fall through to the final
                // return null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // IDs prefixed "raw:" already hold an absolute path after the four-character
                // prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // Other download IDs must be numeric row ids; a non-numeric id raises
                    // NumberFormatException and yields null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // An unknown media type leaves contentUri null, which getDataColumn turns into
                // null; otherwise the row is chosen by _id, so "image:42" queries the images table
                // with _id = 42.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Reads the DATA column of the first matching row; a null URI, a null cursor or no rows give
     * null, and the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 按2的倍数缩小读取本地图片，缩到再减半就小于 720x1280 为止
     */
    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight without allocating pixels; a file that
        // cannot be decoded reports -1 sizes, leaving sample size 1, and the second decode then
        // returns null.
        BitmapFactory.decodeFile(srcPath, options);
        int w = Math.min(options.outWidth, options.outHeight);
        int h = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles the sample size while one more halving would still leave a side at or above its
        // limit: for 3000x4000, 1500 ≥ 720 gives 2, 750 ≥ 720 gives 4, then 375 and 500 are below,
        // so 4 is used and the result is about 750x1000.
        while (w / (sampleSize * 2) >= MAX_WIDTH || h / (sampleSize * 2) >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * 以 JPEG 保存图片，所在目录不存在时创建
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) throws IOException {
        // A null bitmap returns false before any file or directory is created.
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(file);
        // JPEG at quality 90 drops any alpha channel; the boolean from compress is returned, while
        // stream errors propagate as IOException.
        boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.flush();
        fos.close();
        return saved;
    }
}
