/*
 * Opens a titled web page through PostWebViewActivity from any Context. When the page is closed,
 * it posts NextCheckEvent on the default EventBus.
 */
package com.torvotra.broker.ui.home;

import android.content.Context;
import android.content.Intent;

import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.common.event.NextCheckEvent;

import de.greenrobot.event.EventBus;

/**
 * 投诉奖励通知(例行检查 action 6)：网页，关闭后显示下一条通知
 */
public class ComplaintRewordNoticeActivity extends PostWebViewActivity {

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ComplaintRewordNoticeActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // This runs on any call to finish, so each way of closing the page sends the event once
        // its own finish has run.
        EventBus.getDefault().post(new NextCheckEvent());
    }
}
