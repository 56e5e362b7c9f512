// Stand-in for PhotoCropper (org.hybridsquad.android.library, not served by any registry): builds the camera,
// gallery and crop intents and turns their results into CropHandler calls with the photo's Uri.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds camera, gallery and crop intents, and the camera and crop ones write their image to the
 * file behind the params' Uri. Each activity result is then routed by request code and by whether
 * that file already holds data. A camera shot or picked image goes on to the crop step when
 * cropping is enabled. A finished photo is reported to the handler and, if compression is set,
 * decoded at a power-of-two sample size until its longest side is at most 1280 pixels. That
 * smaller image is saved as a new JPEG in the external "cropper" folder.
 */
public class CropHelper {

    /** result of the gallery pick and of the crop */
    public static final int REQUEST_CROP = 127;
    /** result of the camera */
    public static final int REQUEST_CAMERA = 128;

    private static final int CROP_SIZE = 300;
    private static final int COMPRESS_MAX_SIDE = 1280;

    static File getCacheDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "cropper");
        dir.mkdirs();
        return dir;
    }

    public static Uri generateUri() {
        return Uri.fromFile(new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    public static void clearCacheDir() {
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static Intent buildCameraIntent(CropParams params) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (params.enable) {
            putCropExtras(intent, params);
        }
        return intent;
    }

    static Intent buildCropFromUriIntent(CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(params.uri, "image/*");
        putCropExtras(intent, params);
        return intent;
    }

    private static void putCropExtras(Intent intent, CropParams params) {
        intent.putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra("outputX", CROP_SIZE)
                .putExtra("outputY", CROP_SIZE)
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("CropHandler's params MUST NOT be null!");
            return;
        }
        File photo = new File(params.uri.getPath());
        if (requestCode == REQUEST_CAMERA) {
            if (params.enable) {
                handler.handleIntent(buildCropFromUriIntent(params), REQUEST_CROP);
            } else {
                onPhoto(handler, params);
            }
        } else if (requestCode == REQUEST_CROP) {
            if (photo.length() > 0) {
                // the crop (or the gallery's crop) wrote the photo
                onPhoto(handler, params);
            } else if (data != null && data.getData() != null) {
                // a picked image: copy it to params.uri, then crop it
                if (!copy(params, data.getData(), photo)) {
                    handler.onFailed("Failed to read the picked image");
                } else if (params.enable) {
                    handler.handleIntent(buildCropFromUriIntent(params), REQUEST_CROP);
                } else {
                    onPhoto(handler, params);
                }
            } else {
                handler.onFailed("No photo returned");
            }
        }
    }

    private static void onPhoto(CropHandler handler, CropParams params) {
        handler.onPhotoCropped(params.uri);
        if (params.compress) {
            Uri compressed = compress(params);
            if (compressed != null) {
                handler.onCompressed(compressed);
            } else {
                handler.onFailed("Failed to compress the photo");
            }
        }
    }

    private static Uri compress(CropParams params) {
        String path = params.uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > COMPRESS_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Uri uri = generateUri();
        OutputStream out = null;
        try {
            out = new FileOutputStream(uri.getPath());
            return bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out) ? uri : null;
        } catch (Exception e) {
            return null;
        } finally {
            close(out);
        }
    }

    private static boolean copy(CropParams params, Uri from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = params.context.getContentResolver().openInputStream(from);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
