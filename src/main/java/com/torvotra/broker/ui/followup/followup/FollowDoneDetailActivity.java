/*
 * Read-only detail screen for one completed follow-up passed in as a serializable extra. It shows
 * the name, time and content, and closes itself at once when the extra is missing.
 */
package com.torvotra.broker.ui.followup.followup;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.TimeUtil;

/**
 * 跟进详情页面
 *
 */
public class FollowDoneDetailActivity extends BaseTitleActivity {
    public static final String EXTRA_FOLLOW_OBJECT = "follow_obj";
    private ImageView header;
    private TextView name, createDate, detail;
    private FollowDoneSync followSync;
    private FollowDone follow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupView reads the views and the follow-up assigned in initViews, so it must run after
        // initViews.
        setupView();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_follow_detail);
        header = (ImageView) findViewById(R.id.item_follow_customer_header);
        name = (TextView) findViewById(R.id.item_follow_customer_name);
        createDate = (TextView) findViewById(R.id.item_follow_time);
        detail = (TextView) findViewById(R.id.item_follow_content);
        followSync = new FollowDoneSync();
        // Null when the extra is missing or is not serializable data; setupView then finishes the
        // screen.
        follow = (FollowDone) getIntent().getSerializableExtra(EXTRA_FOLLOW_OBJECT);
    }

    @Override
    protected void onRightClick() {

    }

    @Override
    public void initTitle() {
        setTitleContent("跟进详情");
    }

    private void setupView() {
        // Without a follow-up there is nothing to show, so the screen closes.
        if (follow == null) {
            finish();
        } else {
            name.setText(follow.getTruename());
            createDate.setText("跟进时间：" + TimeUtil.getDateToString(follow.getFollow_done_time()));
            detail.setText(follow.getContent());
        }
    }

    private void delete() {

    }
}
