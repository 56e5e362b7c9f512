/*
 * Displays a PDF that is downloaded from a URL passed in the launching intent, under a title also
 * taken from the intent. start packs both values as extras. onCreate reads them and then runs
 * FileUtil's download-and-cache on a background thread. That thread's callback does not touch
 * views; it sends either the cached file path or a failure code to handler. handler then loads the
 * file into pdfView or reports the error. A loading dialog covers the screen from the start of the
 * download until one of those two outcomes.
 */
package com.torvotra.broker.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.FileDownloadCallback;
import com.torvotra.broker.util.FileUtil;
import com.torvotra.broker.util.UIUtil;

import java.io.File;

public class PDFActivity extends BaseTitleActivity{

    private PDFView pdfView;
    private String url;
    private String title;
    /**
     * Message codes sent by the download callback, so handler can tell a cached file path from a
     * failure.
     */
    private final int MSG_DOWNLOAD_SUC = 1;
    private final int MSG_DOWNLOAD_FAIL = 2;

    public static void start(Context context, String url, String title) {
        Intent i = new Intent(context, PDFActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the intent has no extras, url and title stay null and no download is started.
        if (getIntent() != null && getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");
            // A null or empty url closes the screen at once, so FileUtil never receives an empty
            // address.
            if (TextUtils.isEmpty(url))
                finish();
            else {
                downloadFile(url);
            }
        }
        super.onCreate(savedInstanceState);
    }

    private void downloadFile(final String url) {
        // This dialog is dismissed in only two places: when the PDF finishes loading, or when the
        // failure message is handled.
        UIUtil.showLoadingDialog(this, "文件加载中");
        // The download runs off the thread that created handler, and results come back only as
        // messages, because the view work has to happen in handleMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.downloadAndCacheFile(url, new FileDownloadCallback() {
                    @Override
                    public void onDownloadSuccess() {

                    }

                    @Override
                    public void onDownloadSuccessAndCached(String filePath) {
                        // The cached path travels in msg.obj, and handleMessage casts it back to
                        // String before opening it as a File.
                        Message msg = new Message();
                        msg.what = MSG_DOWNLOAD_SUC;
                        msg.obj = filePath;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onDownloadFail() {
                        handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                    }
                });
            }
        }).start();
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it. This
     * field is initialised while the activity is constructed, so messages are handled on that
     * thread, where pdfView is updated.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_SUC:
                    String filePath = (String) msg.obj;
                    // Opens the cached file at page 1 with vertical swiping and no minimap. The
                    // loading dialog stays up until loadComplete, not just until the load call
                    // returns.
                    pdfView.fromFile(new File(filePath))
                            .defaultPage(1)
                            .showMinimap(false)
                            .enableSwipe(true)
                            .swipeVertical(true)
                            .onDraw(new OnDrawListener(){
                                @Override
                                public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {}
                            })
                            .onLoad(new OnLoadCompleteListener(){
                                @Override
                                public void loadComplete(int nbPages) {
                                    UIUtil.dismissLoadingDialog();
                                }
                            })
                            .load();
                    break;
                case MSG_DOWNLOAD_FAIL:
                    // The loading dialog is dismissed before the failure toast so that both are
                    // not shown at once.
                    UIUtil.dismissLoadingDialog();
                    UIUtil.showToastDialog(PDFActivity.this, "文件下载失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initTitle() {
        // Uses the title read from the intent in onCreate; it is null when the intent carried no
        // extras.
        setTitleContent(title);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_pdf);
        pdfView = (PDFView)findView(R.id.pdf_view);
    }
}
