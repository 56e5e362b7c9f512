/*
 * Logs in as the second broker, opens settings from the mine tab and unticks the group-message
 * box, then checks the box against a freshly built SettingActivity. It then types feedback into
 * FeedBackActivity: a short text draws a toast and keeps the screen open, and a longer one lets it
 * finish.
 */
package com.torvotra.broker.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The group-message switch (querystatus/setmuteall) and feedback of 15 to 500 characters. */
public class SettingsJobTest extends JobHost {

    @Test
    public void theGroupSwitchIsKeptByTheServerAndShortFeedbackIsRefused() throws Exception {
        MainActivity main = login("13800000002", "kb2016b");
        click(main, R.id.tab_mine);
        click(main, R.id.img_mine_settings);
        SettingActivity settings = open(SettingActivity.class);
        settle();
        CheckBox groupMessages = (CheckBox) settings.findViewById(R.id.my_settings_system_notify);
        assertTrue(groupMessages.isChecked());
        groupMessages.performClick();
        settle();
        // A second activity built from scratch must read the state anew, whereas asserting on the
        // first CheckBox would only prove that the click toggled it.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        assertFalse(((CheckBox) again.findViewById(R.id.my_settings_system_notify)).isChecked());

        click(again, R.id.settings_items_feedback);
        FeedBackActivity feedback = open(FeedBackActivity.class);
        // Five characters, below the fifteen the class comment names, so confirm is refused and
        // the activity is not finishing.
        type(feedback, R.id.et_feedback_info, "界面很好用");
        click(feedback, R.id.btn_feedback_confirm);
        assertEquals("您输入的文字内容过短", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // This sentence is well past fifteen characters, so confirm is accepted and the screen is
        // finishing after settle().
        type(feedback, R.id.et_feedback_info, "希望客户列表可以按最近跟进时间排序，方便每天安排回访。");
        click(feedback, R.id.btn_feedback_confirm);
        settle();
        assertTrue(feedback.isFinishing());
    }
}
