/*
 * Lets the user write a verification message and send a friend request to one client. Either
 * `open` overload starts the screen with extras. `initView` reads those extras into fields and
 * prefills the message with the signed-in user's nickname. The title bar's right button calls
 * `addFriend`, which sends the fields and the typed text through
 * `FriendServerInterface.addFriend`. The `TextWatcher` callbacks keep a character counter beside
 * the input in step with the text.
 */
package com.torvotra.broker.im.friends;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.im.contacts.AddFriendParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.base.BaseTitle;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.commonlib.R;

import org.json.JSONObject;

public class FriendVerificationActivity extends OldBaseActivity implements TextWatcher{
    /**
     * Target of the request, read from the "target_client_id" extra in `initView`.
     */
    private String                  clientId;
    /**
     * Falls back to `App.IM_SOURCE_TYPE` when the "client_type" extra is absent.
     */
    private int                     clientType;
    /**
     * The "" default is overwritten in `initView`, so after the three-argument `open` it becomes
     * null, as `getStringExtra` returns for a missing key.
     */
    private String                  commitName  = "";
    private TextView                messageLengthTv;
    private EditText                addFriendMessageEt;
    /**
     * Is 1 when the screen was started by the four-argument `open`, otherwise 0; it is passed
     * through unchanged to the request.
     */
    private int                     localSourceType = 0;

    /**
     * Marks the request with source type 1 and carries a `commitName` that is sent with the
     * request.
     */
    public static void open(Context context, String clientId, int clientType, String commitName) {
        Intent intent = new Intent(context, FriendVerificationActivity.class);
        intent.putExtra("target_client_id", clientId);
        intent.putExtra("client_type", clientType);
        intent.putExtra("commit_name", commitName);
        intent.putExtra("source_type", 1);
        context.startActivity(intent);
    }

    /**
     * Sets no "commit_name" or "source_type" extra, so the request later sends a null `commitName`
     * and source type 0.
     */
    public static void open(Context context, String clientId, int clientType){
        Intent intent = new Intent(context, FriendVerificationActivity.class);
        intent.putExtra("target_client_id", clientId);
        intent.putExtra("client_type", clientType);
        context.startActivity(intent);
    }

    @Override
    public void initTitle() {
        BaseTitle title = (BaseTitle) findView(R.id.title);
        title.setTitleContent(com.obdatro.kingbroker.R.string.add_friend_message_validate);
        title.setLeftOnlyText(com.obdatro.kingbroker.R.string.cancel);
        title.setRightText(getString(com.obdatro.kingbroker.R.string.chat_send));
        title.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend();
            }
        });
        registerTextBack();
    }

    @Override
    public void initView() {
        setContentView(com.obdatro.kingbroker.R.layout.activity_friend_verification);
        messageLengthTv = findView(com.obdatro.kingbroker.R.id.et_message_length);
        addFriendMessageEt = findView(com.obdatro.kingbroker.R.id.et_friend_verification);
        addFriendMessageEt.addTextChangedListener(this);
        clientId = getIntent().getStringExtra("target_client_id");
        clientType = getIntent().getIntExtra("client_type", App.IM_SOURCE_TYPE);
        commitName = getIntent().getStringExtra("commit_name");
        localSourceType = getIntent().getIntExtra("source_type", 0);
        // Nickname prefill is best effort: any exception is only logged, and the message field is
        // left as the layout defines it.
        try{
            JSONObject mUserInfo = UserInfoHelper.getUserInfo();
            String nickName = "";
            if(mUserInfo != null){
                nickName = mUserInfo.optString("nickname");
            }
            if(!StringUtil.isEmpty(nickName)) {
                String nick = getString(com.obdatro.kingbroker.R.string.add_friend_my,nickName);
                addFriendMessageEt.setText(nick);
                // Puts the caret after the prefilled text so the user types after it rather than
                // before it.
                addFriendMessageEt.setSelection(nick.length());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addFriend() {
        if(addFriendMessageEt != null){
            showLoadingDialog();
            // Sends whatever text is in the field; neither this method nor the watcher enforces a
            // length.
            FriendServerInterface.addFriend(clientId, clientType, addFriendMessageEt.getText().toString(), commitName,localSourceType, new BrokerRequestUiCallback<AddFriendParser>() {
                @Override
                public void onRequestSuccessful(AddFriendParser data) {
                    dismissLoadingDialog();
                    // Only a non-null parser with code 0 counts as success; it shows a toast and
                    // closes the screen.
                    if (data != null && data.getCode()==0) {
                        UIUtil.toastShort(FriendVerificationActivity.this, "验证发送成功");
                        finish();
                    } else {
                        // On rejection the server's message is preferred over the fixed failure
                        // text, and the screen stays open so the user can resend.
                        String msgStr = data != null ? data.getMsg() : null;
                        if (!StringUtil.isEmpty(msgStr)) {
                            UIUtil.toastShort(FriendVerificationActivity.this, msgStr);
                        } else {
                            UIUtil.toastShort(FriendVerificationActivity.this, "验证发送失败");
                        }
                    }
                }

                @Override
                public void onRequestFailed(ErrorMsg error) {
                    dismissLoadingDialog();
                    // A transport failure closes the screen after hiding the dialog, without any
                    // toast from this callback.
                    finish();
                }
            }, this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s != null) {
            int length = s.length();
            // Shows the current length against 20, for example "5/20" after typing five
            // characters; nothing here stops the text from growing past 20.
            messageLengthTv.setText(length + "/20");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
