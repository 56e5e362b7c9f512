/*
 * Downloads an app package to external storage on a worker thread and then opens the system
 * installer for it. onStartCommand starts one download at a time, guarded by the isDownloading
 * flag that download resets in its finally block. Progress goes out as ACTION_UPDATE_PROGRESS
 * broadcasts with an int percentage under "data". The install, or the failure toast, is posted to
 * the main thread through mHandler together with stopSelf.
 */
package com.torvotra.broker.upgrade;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包(UpgradeHelper 启动：app_name, down_url)，
 * 下载进度以广播 com.obdatro.kingbroker.update.progress 发出(data: 百分比)，下载完成后打开安装
 */
public class AppUpdateService extends Service {
    public static final String ACTION_UPDATE_PROGRESS = "com.obdatro.kingbroker.update.progress";
    public static final String EXTRA_APP_NAME = "app_name";
    public static final String EXTRA_DOWN_URL = "down_url";

    private boolean isDownloading = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a start while a download runs, is ignored. START_NOT_STICKY keeps the
        // system from restarting the service after it is killed.
        if (intent != null && !isDownloading) {
            isDownloading = true;
            final String appName = intent.getStringExtra(EXTRA_APP_NAME);
            final String downUrl = intent.getStringExtra(EXTRA_DOWN_URL);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(appName, downUrl);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    private void download(String appName, String downUrl) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Broker");
        dir.mkdirs();
        // The file name comes from the app_name extra, and an existing file of that name is
        // overwritten.
        final File apkFile = new File(dir, appName + ".apk");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(downUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // This is -1 when the server sends no length; then no percentages are sent until the
            // final 100.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apkFile);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                if (total > 0) {
                    // Computed in long so large files cannot overflow. With total 2,000,000 and
                    // 20,480 bytes done, 2,048,000 / 2,000,000 gives 1.
                    int progress = (int) (done * 100 / total);
                    // Each percentage is sent once, and 100 is held back so it is sent only after
                    // the streams are closed.
                    if (progress != lastProgress && progress < 100) {
                        lastProgress = progress;
                        sendProgress(progress);
                    }
                }
            }
            out.close();
            in.close();
            sendProgress(100);
            // Runs on the main thread, and the service stops only after the installer activity has
            // been started.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    install(apkFile);
                    stopSelf();
                }
            });
        } catch (Exception e) {
            XLog.e("AppUpdateService download failed: " + e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.toastCenter("下载失败！");
                    stopSelf();
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Cleared on success and failure alike, so a later start can download again.
            isDownloading = false;
        }
    }

    private void sendProgress(int progress) {
        Intent intent = new Intent(ACTION_UPDATE_PROGRESS);
        intent.putExtra("data", progress);
        sendBroadcast(intent);
    }

    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Needed because the activity is started from a Service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
