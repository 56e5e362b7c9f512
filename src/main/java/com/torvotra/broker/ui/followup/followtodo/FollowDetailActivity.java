/*
 * Shows one follow-up to-do that arrives in the Intent as a Serializable, marks it read, and
 * offers a button to mark it handled. setupView runs after super.onCreate and relies on follow
 * having been read by then; if follow is missing it closes the screen. The right button saves
 * status 2 to the stored row, starts an upload, and returns RESULT_OK with refresh set to true.
 */
package com.torvotra.broker.ui.followup.followtodo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.db.model.FollowTodo;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.TimeUtil;

/**
 * 待办详情页面
 *
 */
public class FollowDetailActivity extends BaseTitleActivity {
    public static final String EXTRA_FOLLOW_OBJECT = "follow_obj";
    private TextView name, noticeDate, detail;
    private FollowTodo follow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_follow_detail);
        name = (TextView) findViewById(R.id.item_follow_customer_name);
        noticeDate = (TextView) findViewById(R.id.item_follow_time);
        detail = (TextView) findViewById(R.id.item_follow_content);
        follow = (FollowTodo) getIntent().getSerializableExtra(EXTRA_FOLLOW_OBJECT);
    }

    @Override
    public void initTitle() {
        setTitleContent("待办详情");
    }

    private void setupView() {
        if (follow == null) {
            finish();
        } else {
            name.setText(follow.getTruename());
            noticeDate.setText("提醒时间：" + TimeUtil.getDateToString(follow.getNotice_time()));
            detail.setText(follow.getContent());
            // Status 2 marks a handled to-do; for such an item the right button is hidden, so it
            // can't be handled again.
            if (follow.getStatus() != 2) {
                setRightButton("已处理");
            } else {
                setRightButton("", View.GONE);
            }
            // 查看后待办已读
            FollowTodoHelper.getInstance().setFollowRead(follow.getServer_followtodo_id(), follow.getBapp_ftodo_id());
            // The upload runs straight after the local read flag is set, so the server gets the
            // change.
            FollowTodoSync.uploadFollow();
        }
    }

    /**
     * 标记待办已处理，并上传服务器
     */
    @Override
    protected void onRightClick() {
        // Re-reads the row by its local id instead of editing the Intent's copy. If no row is
        // found, nothing is saved, but the screen still closes with refresh.
        FollowTodo todo = FollowTodoHelper.getInstance().queryById(follow.getId());
        if (todo != null) {
            todo.setStatus(2);
            todo.setNotice(0);
            // is_web_sync is set to 0 before each upload, as delete in FollowTodoAdapter also
            // does.
            todo.setIs_web_sync(0);
            FollowTodoHelper.getInstance().update(todo);
            FollowTodoSync.uploadFollow();
        }
        Intent intent = new Intent();
        // This key matches FollowListFragment.RESULT_IS_REFRESH_KEY, which makes the list reload.
        intent.putExtra("refresh", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
