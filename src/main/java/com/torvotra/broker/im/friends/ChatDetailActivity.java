/*
 * Chat-details screen for a one-to-one conversation. open() packs the chat user and conversation
 * id into the intent. initViews binds the views, reads those extras, asks the IM server for the
 * conversation's mute setting, and fills the avatar and name from the user. The silent toggle
 * forwards each change to ChatMuteHelper for that conversation. Taps on the avatar or the add
 * control open other screens. The activity stays registered on EventBus from create to destroy, so
 * a DeleteFriendEvent closes it even while another screen covers it.
 */
package com.torvotra.broker.im.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.event.DeleteFriendEvent;
import com.avoscloud.leanchatlib.utils.ChatMuteHelper;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.db.model.ChatUser;
import com.torvotra.broker.im.group.contacts.ImportGroupContactActivity;
import com.torvotra.broker.im.group.views.toggle.ToggleButton;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.ImageUtils;
import com.torvotra.broker.util.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailActivity extends BaseTitleActivity implements ToggleButton.OnToggleChanged, View.OnClickListener {
    private ImageView header;
    private TextView name;
    private View addBtn;
    private ToggleButton silentBtn;
    private String conversationId;
    private ChatUser user;

    /**
     * The ChatUser is stored as a Serializable extra, so it must be serializable. initIntentData
     * reads it back under the same "chatuser" and "conv_id" keys.
     */
    public static void open(Context context, ChatUser mUser, String conversationId) {
        Intent i = new Intent(context, ChatDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("chatuser", mUser);
        i.putExtras(b);
        i.putExtra("conv_id", conversationId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, not just while visible, so onEvent can finish this
        // screen after a friend is deleted on a screen opened above it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_chat_detail);
        header = (ImageView) findView(R.id.chat_detail_avatar);
        name = (TextView) findView(R.id.chat_detail_name);
        addBtn = findView(R.id.chat_detail_add);
        silentBtn = (ToggleButton) findView(R.id.chat_detail_silent);
        header.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        silentBtn.setOnToggleChanged(this);
        // initIntentData runs before setupViews because setupViews reads the user field that
        // initIntentData fills.
        initIntentData();
        setupViews();
    }

    @Override
    public void initTitle() {
        setTitleContent("聊天详情");
    }

    public void initIntentData() {
        conversationId = getIntent().getStringExtra("conv_id");
        user = (ChatUser) getIntent().getSerializableExtra("chatuser");

        JSONObject params = new JSONObject();
        try {
            // A JSONException is only logged, and the request is still sent with whatever params
            // hold.
            params.put("room_id", conversationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(params);

        String requestUrl = App.IM_URL + "namelist/persondetail";
        App.doVolleyRequest(requestUrl, params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr,
                                     JSONObject resultJObj) {
                // Only a zero result code with a non-null data object changes the toggle. A failed
                // request leaves it in its layout state.
                if (code == 0) {
                    JSONObject data = resultJObj.optJSONObject("data");
                    if (data != null) {
                        // A missing "mute" key defaults to 1, which sets the toggle off. Only an
                        // explicit 0 sets it on.
                        int mute = data.optInt("mute", 1);
                        if (mute == 0) {
                            silentBtn.setToggleOn();
                        } else {
                            silentBtn.setToggleOff();
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError errorObj) {
            }
        });
    }


    private void setupViews() {
        // With no user extra, the avatar and name keep their layout defaults.
        if (user != null) {
            ImageLoader.getInstance().displayImage(user.getAvater(), header,
                    ImageUtils.getPersonalImageOptions());
            name.setText(user.getDisplay_name());

        }
    }

    @Override
    public void onToggle(boolean on) {
        // Each toggle change is pushed straight to ChatMuteHelper for this conversation id. No
        // server request is made here.
        if (on) {
            ChatMuteHelper.mute(conversationId);
        } else {
            ChatMuteHelper.unmute(conversationId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_detail_avatar://点击，查看好友详情
                // Opens the friend detail only when there is a user with a non-empty client id.
                // Otherwise the tap does nothing.
                if (user != null && !TextUtils.isEmpty(user.getClient_id())) {
                    FriendDetailActivity.open(this, user.getClient_id());
                }
                break;
            case R.id.chat_detail_add:
                ImportGroupContactActivity.open(this, user.getClient_id());
                break;

            default:
                break;
        }
    }

    /**
     * EventBus calls this when a friend is deleted elsewhere, and the screen closes.
     */
    public void onEvent(DeleteFriendEvent event){
        finish();
    }
}
