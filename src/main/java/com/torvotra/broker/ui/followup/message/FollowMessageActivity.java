/*
 * Shows one follow-up message taken from the launching intent's serializable extra, filling the
 * title, formatted creation time and content views, and closes the screen when no message is
 * supplied. The title bar text depends on the type stored by initViews, so initTitle only picks
 * the right text if initViews has already run; otherwise type is still 0 and the second title is
 * shown.
 */
package com.torvotra.broker.ui.followup.message;

import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.model.FollowMessage;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.TimeUtil;

public class FollowMessageActivity extends BaseTitleActivity {
    public static final String EXTRA_FOLLOW_MESSAGE = "follow_message";

    private TextView title; //消息类型
    private TextView date; //消息时间
    private TextView content;//消息内容

    private FollowMessage message;

    private int type;

    @Override
    protected void initViews() {
        setContentView(R.layout.act_follow_message);
        title = (TextView) findViewById(R.id.message_type);
        date = (TextView) findViewById(R.id.message_date);
        content = (TextView) findViewById(R.id.message_content);
        message = (FollowMessage) getIntent().getSerializableExtra(EXTRA_FOLLOW_MESSAGE);

        if (message == null) {
            finish();
        } else {
            type = message.getType();
            if (message != null) {
                title.setText(message.getTitle());
                String dateString = TimeUtil.getDateToString(message.getCreate_time());
                date.setText(dateString);
                // The regex matches either a real newline or a literal backslash followed by n,
                // and turns both into a newline, then strips any remaining backslashes; for
                // example the text a\nb with a literal backslash becomes a, a line break, then b.
                String msg = message.getContent().replaceAll("\\n|\\\\n", "\n").replaceAll("\\\\","");
                content.setText(msg);
            }
        }
    }

    @Override
    public void initTitle() {
        // Only type 1 gets the message-detail title; every other value, including the default 0,
        // gets the report-detail title.
        if (type == 1) {
            setTitleContent("消息详情");
        } else {
            setTitleContent("研报详情");
        }

    }

}
