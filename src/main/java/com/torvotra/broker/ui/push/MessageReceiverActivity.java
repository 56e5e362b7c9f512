/*
 * Trampoline screen for a tapped push notification: initView parses the launching intent into a
 * PushMessage, dispatches on its type to open either the follow-up to-do page of the main screen
 * or a web page, then finishes itself immediately.
 */
package com.torvotra.broker.ui.push;

import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.webview.WebViewActivity;
import com.torvotra.broker.util.Zlog;

/**
 * 点击推送消息后处理界面
 */
public class MessageReceiverActivity extends OldBaseActivity {
    private static final boolean DEBUG = true;
    private static final String TAG = MessageReceiverActivity.class.getSimpleName();

    private PushMessage mPushMessage = null;

    @Override
    public void initView() {
        mPushMessage = PushMessage.generate(getIntent());
        handlePushMessage(mPushMessage);

        // Finishing right after dispatch means this screen shows nothing of its own; the screen
        // started above takes its place.
        finish();
    }

    private void handlePushMessage(PushMessage pushMessage) {
        loge("zp>>>handlePushMessage = " + pushMessage);
        if (pushMessage != null) {
            // getMsgType maps unknown type codes to TYPE_TEXT, so only TYPE_DOC and TYPE_PDF reach
            // this switch with no matching case and do nothing.
            switch (pushMessage.getMsgType()) {
                case TYPE_TEXT:
                    handleTextMessage(pushMessage);
                    break;
                case TYPE_URL:
                    handleUrlMessage(pushMessage);
                    break;
            }
        } else {
            loge("PushMessage消息为空!");
        }
    }

    private void handleTextMessage(PushMessage pushMessage) {
        MainActivity.startMe(this, ForwardToPage.PAGE_FOLLOW_TODO);
    }

    private void handleUrlMessage(PushMessage pushMessage) {
        // 根据推送的URL，进行跳转
        String title = pushMessage.getTitle();
        WebViewActivity.startForReport(this, pushMessage.getUrl(), title, title, pushMessage.getAlert());
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }

    private static void log(String msg) {
        Zlog.et(TAG, msg);
    }
}
