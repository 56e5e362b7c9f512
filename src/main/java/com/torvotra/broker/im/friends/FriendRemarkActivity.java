/*
 * Lets the user edit the remark (alias) shown for a friend. open passes the current remark, the
 * friend's client id and the conversation id, and initView loads them and pre-fills the field. As
 * a TextWatcher, the activity keeps a length counter up to date while the user types. Saving
 * starts from the title's right button or from the confirmation shown on back. It sends the
 * trimmed text through FriendServerInterface.setFriendRemark and, on success, updates the cached
 * display name for the conversation.
 */
package com.torvotra.broker.im.friends;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.AVIMConversationCacheUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.network.parser.BaseBrokerParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.UIUtil;

/***
 * 好友列表设置备注
 */
public class FriendRemarkActivity extends BaseTitleActivity implements TextWatcher{

    private EditText remarkTv;
    private TextView lengthTv;
    private String remark;
    private String clientId;
    private String conversationId;

    public static void open(Context context, String defaultRemark, String clientID, String conversationId){
        Intent i = new Intent(context, FriendRemarkActivity.class);
        i.putExtra("default_remark", defaultRemark);
        i.putExtra("client_id", clientID);
        i.putExtra("conversation_id", conversationId);
        context.startActivity(i);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_friend_remark);
        initView();
    }

    public void initView(){
        remarkTv = (EditText) findView(R.id.friend_remark_name);
        lengthTv = (TextView) findView(R.id.friend_remark_name_length);
        remarkTv.addTextChangedListener(this);
        // The intent data must be read before the pre-fill below, because the pre-fill uses
        // remark.
        getIntentData();
        if(!TextUtils.isEmpty(remark)){
            remarkTv.setText(remark);
            // Setting the text also fires afterTextChanged, so the counter starts at the remark's
            // length, and the cursor is moved to the end.
            remarkTv.setSelection(remark.length());
        }
    }

    private void getIntentData(){
        remark = getIntent().getStringExtra("default_remark");
        clientId = getIntent().getStringExtra("client_id");
        conversationId = getIntent().getStringExtra("conversation_id");
    }


    @Override
    public void initTitle() {
        setTitleContent("备注信息");
        setRightButton("保存");
    }

    @Override
    protected void onRightClick() {
        addRemark();
    }

    /**
     * 保存备注，成功后同步会话里的显示名
     */
    private void addRemark(){
        UIUtil.showLoadingDialog(this);
        // The text is trimmed before it is sent and cached, so "  Bob " is saved as "Bob".
        final String rmk = remarkTv.getText().toString().trim();
        FriendServerInterface.setFriendRemark(this, new BrokerRequestUiCallback<BaseBrokerParser>() {
            @Override
            public void onRequestSuccessful(BaseBrokerParser response) {
                // A non-zero code means the server refused, and its msg is shown. The activity
                // finishes after either kind of reply.
                if(response.code != 0){
                    UIUtil.toastShort(FriendRemarkActivity.this,response.msg);
                }else{
                    // The cached name is keyed by conversationId, so screens for that conversation
                    // can show the new remark.
                    AVIMConversationCacheUtils.setPersonDisplayName(conversationId, rmk);
                    UIUtil.toastShort(FriendRemarkActivity.this, "设置备注成功");
                }
                finish();
            }
            @Override
            public void onRequestFailed(ErrorMsg error) {
            }

        }, clientId, rmk);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s != null){
            // The counter shows the raw length over 15, spaces included. For example, typing seven
            // characters shows "7/15".
            lengthTv.setText(s.length()+"/15");
        }else {
            lengthTv.setText("0/15");
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack(){
        String content = remarkTv.getText().toString();
        // The screen closes without asking when the text matches the starting remark or is blank
        // after trimming. If remark is null, equals is false, so only blank text closes directly.
        if(content.equals(remark) || TextUtils.isEmpty(content.trim())){
            finish();
        }else {
            // The left button discards the edit and closes. The right button saves through
            // addRemark, which closes the screen once the server replies.
            CustomAlertDialog.buildBy(this, "保存本次编辑?", new CustomAlertDialog.CustomAlertDialogCallback() {
                @Override
                public void onLeftClick() {
                    finish();
                }

                @Override
                public void onRightClick() {
                    addRemark();
                }
            }).show();
        }
    }
}
