package com.torvotra.broker.ui.followup.followup;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.db.model.FollowTodo;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.TimeDialog;
import com.torvotra.broker.ui.followup.followtodo.FollowTodoSync;
import com.torvotra.broker.util.SecureUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.TimeUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增完成跟进
 *
 */
public class AddFollowActivity extends BaseTitleActivity implements View.OnClickListener {
    // 当前已选择的客户传递给本页面所用的字段
    public static final String EXTRA_CUSTOMER = "customer";

    private EditText contentEt;
    private TextView nameText, timeText, telText;
    private CheckBox isCreateFollowTodo;
    private View addFollowTodoLay;
    /**
     * time holds the chosen date-time string; phone and cid come from the customer extra and stay
     * null without it.
     */
    private String time = null, phone, cid;
    private TimeDialog timeDialog;
    private JSONObject customerObject;
    private long currentTime;

    /**
     * 跟进待办同步
     */
    private FollowTodoSync followSync;
    private FollowDoneSync followDoneSync;

    @Override
    public void initViews() {
        setContentView(R.layout.act_add_follow);
        nameText = (TextView) findViewById(R.id.add_follow_name);
        timeText = (TextView) findViewById(R.id.add_follow_time);
        timeText.setOnClickListener(this);
        telText = (TextView) findViewById(R.id.add_follow_tel);
        contentEt = (EditText) findViewById(R.id.add_follow_content);
        isCreateFollowTodo = (CheckBox) findViewById(R.id.add_follow_todo_cb);
        followSync = new FollowTodoSync();
        followDoneSync = new FollowDoneSync();
        addFollowTodoLay = findViewById(R.id.add_follow_todo_lay);
        // Defaults to now, so an unchanged time can be saved right away as a completed follow-up.
        time = TimeUtil.getCurrentD();
        currentTime = TimeUtil.getStringToDate(time);
        timeText.setText(time);

        // Without the extra, the name and phone views stay empty and the records are saved with
        // null cid and phone.
        if (getIntent().hasExtra(EXTRA_CUSTOMER)) { // 有客户信息：直接设置客户信息
            try {
                // A malformed JSON extra is only printed; the fields keep their null values.
                customerObject = new JSONObject(getIntent().getStringExtra(EXTRA_CUSTOMER));
                cid = customerObject.optString("cid");
                phone = customerObject.optString("phone");
                nameText.setText(customerObject.optString("truename"));
                telText.setText(phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleContent("新增跟进");
        setRightButton("保存");
    }

    @Override
    protected void onRightClick() {
        if (time == null) {
            UIUtil.toastShort(this, "请选择时间");
        } else {
            String content = contentEt.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                UIUtil.toastShort(this, "请输入跟进内容");
            } else if (StringUtil.containsEmoji(content)) {
                UIUtil.toastShort(this, "跟进内容包含非法字符");
            } else {
                save();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_follow_time:
                // The dialog is built once with its listener attached; later taps reuse it through
                // showDialog.
                if (timeDialog == null) {
                    timeDialog = new TimeDialog(this);
                    timeDialog.setOnTimeListener(onTimeListener);
                } else {
                    timeDialog.showDialog();
                }
                break;
        }
    }

    private TimeDialog.OnTimeListener onTimeListener = new TimeDialog.OnTimeListener() {

        @Override
        public void onRequestTime(String str) {
            timeText.setText(time = str);
            if (currentTime >= TimeUtil.getStringToDate(time)) { // 当前时间超过新增跟进时间﹐隐藏“新增跟进待办选项”
                addFollowTodoLay.setVisibility(View.GONE);
                isCreateFollowTodo.setChecked(false);
            } else {
                addFollowTodoLay.setVisibility(View.VISIBLE);
            }
        }
    };

    private void save() {
        addFollowDone();

        if (isCreateFollowTodo.isChecked()) {
            addFollowtodo();
        }

        // Finishes right away. Uploads are started without any callback here, so success is shown
        // whatever the server later replies.
        UIUtil.toastShort(this, "新增跟进成功");
        Intent mIntent = new Intent();
        mIntent.putExtra("refresh", true);
        // 设置结果，并进行传送
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * 新增跟进：插入跟进数据库，并上传服务器
     */
    private void addFollowDone() {
        // Uses the untrimmed content, although validation checked the trimmed text.
        FollowDone done = FollowupCreater.getDoneObject(5,
                contentEt.getText().toString(), phone, cid, time);
        FollowDoneHelper.getInstance().insert(done);

        FollowDoneSync.upLoadFollowDone();
    }

    /**
     * 新增待办：插入跟进数据库，并上传服务器
     */
    private void addFollowtodo() {
        String content = contentEt.getText().toString();
        FollowTodo todo = new FollowTodo();
        todo.setCreate_time(new Date());
        todo.setBapp_ftodo_id(SecureUtil.getBappceid());
        todo.setB_userid(UserInfoHelper.getBid());
        todo.setCid(cid);
        todo.setContent(content);
        todo.setNotice_time(TimeUtil.stringToDate(time));
        // Starts with notice and status at 1 and is_web_sync at 0; the upload reply later sets the
        // sync flag to 1.
        todo.setNotice(1);
        todo.setStatus(1);
        todo.setPhone(phone);
        todo.setIs_web_sync(0);
        todo.setComefrom(1000);
        FollowTodoHelper.getInstance().insert(todo);
        FollowTodoSync.uploadFollow();
    }

}
