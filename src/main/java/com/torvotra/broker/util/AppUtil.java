/*
 * Static helpers that each take the Context they need and keep no state between calls. They copy
 * text to the clipboard, turn on StrictMode logging in debug builds and read the screen width.
 * They also show and hide the soft keyboard for an EditText, and write a Bitmap as a JPEG before
 * registering it with the media store.
 */
package com.torvotra.broker.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torvotra.broker.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用级工具：剪贴板、软键盘、屏幕宽度、保存图片到相册、调试模式下的 StrictMode
 */
public class AppUtil {

    /**
     * 复制文本到剪贴板
     */
    public static void copy(String content, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label, and the content replaces any previous primary clip.
        cm.setPrimaryClip(ClipData.newPlainText("text", content));
    }

    /**
     * 调试模式下开启 StrictMode，记录主线程磁盘/网络操作和泄漏
     */
    public static void enableStrictMode() {
        if (App.IS_DEBUG) {
            // detectAll with penaltyLog only writes violations to the log and never stops the app.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }

    public static int getScreenWidth(Context context) {
        // Pixel width from the current display metrics, so the value follows orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        // The input method shows the keyboard only for a focused view, so focus is requested
        // first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 把图片保存到 SD 卡图片目录，插入系统相册并通知媒体库
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // Named by the current time in milliseconds, inside the directory FileUtil.initPath
        // returns.
        File file = new File(FileUtil.initPath(), System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // insertImage adds a copy of the file to the system image store.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException makes the result false, and the scan broadcast is sent only
            // after a successful write.
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
