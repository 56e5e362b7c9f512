/*
 * Shows one chat group's detail screen and lets the user edit, view, mute or leave it. initView
 * reads the group id from the launching intent and starts three independent loads: group details,
 * the member list, and a portfolio lookup whose reply sets isGroupCreator. The details reply fills
 * gname, gdesc, remark and qrcode, and the member reply replaces members. refreshMembers merges
 * members with isGroupCreator, so both the member reply and the portfolio message call it, in
 * whichever order they arrive. Taps on name and notice check isGroupCreator; quitting goes through
 * a confirmation dialog, a removal request, local room deletion and a return to MainActivity.
 */
package com.torvotra.broker.im.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.avoscloud.leanchatlib.utils.ChatMuteHelper;
import com.avoscloud.leanchatlib.utils.NotificationUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.IMFriend;
import com.torvotra.broker.im.group.adapter.GroupUserAdapter;
import com.torvotra.broker.im.group.beans.IMGroup;
import com.torvotra.broker.im.group.views.toggle.ToggleButton;
import com.torvotra.broker.network.NIL;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.portfolio.PortfolioNetManager;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群详情：群头像、名称、成员、公告、群别名、二维码、消息免打扰、退群
 */
public class GroupDetailActivity extends OldBaseActivity implements ToggleButton.OnToggleChanged {

    /**
     * Message code given to the portfolio lookup; handleMainMessage checks for it to tell that
     * reply apart from other main-thread messages.
     */
    private static final int EVENT_LOAD_PORTFOLIO = 1001;
    /**
     * onActivityResult reloads the member list for this code and REQUEST_REMOVE_MEMBERS, whatever
     * the result code is.
     */
    private static final int REQUEST_ADD_MEMBERS = 256;
    private static final int REQUEST_REMOVE_MEMBERS = 257;
    /**
     * onActivityResult reloads the group details for this code only when the result is RESULT_OK.
     */
    private static final int REQUEST_EDIT = 258;

    private ImageView avatarIv;
    private TextView nameTv;
    private TextView memberCountTv;
    private TextView noticeTv;
    private TextView remarkTv;
    private ToggleButton silentBtn;
    private GroupUserAdapter userAdapter;

    private String groupId;
    /**
     * These start empty rather than null, so a tap before the details reply arrives passes empty
     * text to the next screen instead of null.
     */
    private String gname = "";
    private String gdesc = "";
    private String remark = "";
    private String qrcode = "";
    /**
     * Stays false until a successful portfolio message arrives with arg1 == 1, so a failed lookup
     * leaves the editing entry points locked.
     */
    private boolean isGroupCreator;
    /**
     * A successful member reply replaces this list with a new one; refreshMembers only reads it
     * and builds its own copy.
     */
    private List<IMFriend> members = new ArrayList<IMFriend>();

    /**
     * The id is stored under ChatConstants.CONVERSATION_ID, which is the key initView reads it
     * back from.
     */
    public static void open(Context context, String groupId) {
        Intent i = new Intent(context, GroupDetailActivity.class);
        i.putExtra(ChatConstants.CONVERSATION_ID, groupId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView looks up its views in this layout, so the content view is set before
        // super.onCreate and before anything that can run from it.
        setContentView(R.layout.activity_group_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitle() {
        setScreenTitle(getString(R.string.group_detail_title));
        registerTitleBack();
    }

    @Override
    public void initView() {
        // Every request, the mute state and the adapter are keyed by this id, so it is read before
        // any of them are set up.
        groupId = getIntent().getStringExtra(ChatConstants.CONVERSATION_ID);
        avatarIv = findView(R.id.group_detail_avatar);
        nameTv = findView(R.id.group_detail_name);
        memberCountTv = findView(R.id.group_detail_member_count);
        noticeTv = findView(R.id.group_detail_notice);
        remarkTv = findView(R.id.group_detail_remark);
        silentBtn = findView(R.id.group_detail_silent);
        GridView membersGv = findView(R.id.group_detail_members);

        findView(R.id.group_detail_name_lay).setOnClickListener(this);
        findView(R.id.group_detail_members_lay).setOnClickListener(this);
        findView(R.id.group_detail_notice_lay).setOnClickListener(this);
        findView(R.id.group_detail_remark_lay).setOnClickListener(this);
        findView(R.id.group_detail_qrcode_lay).setOnClickListener(this);
        findView(R.id.group_detail_quit).setOnClickListener(this);

        // The initial state is set before the listener is attached, and setToggleOn/setToggleOff
        // never call back, so showing the stored state never re-sends a mute or unmute.
        if (NotificationUtils.isSilent(groupId)) {
            silentBtn.setToggleOn();
        } else {
            silentBtn.setToggleOff();
        }
        silentBtn.setOnToggleChanged(this);

        // The adapter starts empty; refreshMembers fills it once the member list or the creator
        // flag arrives.
        userAdapter = new GroupUserAdapter(this, new ArrayList<IMFriend>(), groupId);
        membersGv.setAdapter(userAdapter);

        // The replies can arrive in any order. If the portfolio reply comes first, the grid shows
        // only the add tile until members load.
        requestDetail();
        requestMembers();
        // 群主才能修改群名称、公告和删除成员
        PortfolioNetManager.getInstance().loadPortfolioByGroupId(obtainMessage(EVENT_LOAD_PORTFOLIO), groupId);
    }

    @Override
    protected void handleMainMessage(Message msg) {
        // Only a successful portfolio reply changes the flag. arg1 == 1 means creator, and any
        // other value clears it.
        if (msg.what == EVENT_LOAD_PORTFOLIO && NIL.isSuccess(msg)) {
            isGroupCreator = msg.arg1 == 1;
            // Rebuilds the grid so the remove tile appears or disappears to match the new flag.
            refreshMembers();
        }
    }

    // 群信息
    private void requestDetail() {
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);
        try {
            // A JSONException here is only printed; the request is still sent without the group
            // id.
            params.put("gid", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.IM_URL + "group/showdetails", params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
                // A code of 0 means success. The server's "comment" field becomes the group alias
                // shown in remarkTv.
                if (code == 0) {
                    JSONObject data = resultJObj.optJSONObject("data");
                    if (data != null) {
                        gname = data.optString("gname");
                        gdesc = data.optString("gdesc");
                        remark = data.optString("comment");
                        qrcode = data.optString("qrcode");
                        // The avatar URL and status are used only to draw the header and are not
                        // kept in fields.
                        refreshDetail(data.optString("gimage"), data.optInt("status"));
                    }
                } else {
                    // A non-zero code shows the server's message, or the generic network error
                    // when that message is empty.
                    toastError(msgStr);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                toastError(null);
            }
        });
    }

    private void refreshDetail(String gimage, int status) {
        // The status picks the fallback image: GROUP_TYPE_DEFAULT (2) gets the orange head, and
        // any other value, such as 3, gets the blue one.
        int defaultAvatar = status == IMGroup.GROUP_TYPE_DEFAULT ? R.drawable.head_group_orange : R.drawable.head_group_blue;
        if (!StringUtil.isEmpty(gimage)) {
            // The remote image is loaded with the default as its fallback; an empty URL skips
            // loading and shows the default directly.
            loadImage(avatarIv, gimage, defaultAvatar);
        } else {
            avatarIv.setImageResource(defaultAvatar);
        }
        nameTv.setText(gname);
        // An empty notice or alias shows a fixed placeholder text instead of a blank row.
        noticeTv.setText(StringUtil.isEmpty(gdesc) ? "未设置" : gdesc);
        remarkTv.setText(StringUtil.isEmpty(remark) ? "未设置" : remark);
    }

    // 群成员
    private void requestMembers() {
        JSONObject jo = new JSONObject();
        try {
            NetUtil.addToken(jo);
            jo.put("gid", groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.IM_URL + "group/groupmemberlist", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                if (code == 0) {
                    JSONArray dataArray = resultJObj.optJSONArray("data");
                    if (dataArray != null) {
                        // A fresh list is built so a half-parsed reply never mixes with the
                        // previous members.
                        members = new ArrayList<IMFriend>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject friendObject = dataArray.optJSONObject(i);
                            // Null array entries are skipped, so the count reflects only parsed
                            // entries: 5 entries with one null show a count of 4.
                            if (friendObject != null) {
                                IMFriend imFriend = new IMFriend();
                                imFriend.gnick = friendObject.optString("name");
                                imFriend.user_client_id = friendObject.optString("client_id");
                                imFriend.avater = friendObject.optString("avater");
                                members.add(imFriend);
                            }
                        }
                        memberCountTv.setText("全部群成员(" + members.size() + ")");
                        // When data is absent the old list, count and grid stay as they were.
                        refreshMembers();
                    }
                } else {
                    toastError(msg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                toastError(null);
            }
        });
    }

    /**
     * Builds the grid contents: the real members, then an add tile (user_flag 1), then a remove
     * tile (user_flag 2) for the creator only.
     */
    private void refreshMembers() {
        List<IMFriend> list = new ArrayList<IMFriend>(members);
        IMFriend addIcon = new IMFriend();
        addIcon.user_flag = 1;
        list.add(addIcon);
        if (isGroupCreator) {
            IMFriend removeIcon = new IMFriend();
            removeIcon.user_flag = 2;
            list.add(removeIcon);
        }
        // setCount receives only the real member count. For example, 3 members with a creator give
        // a 5-item list with a count of 3, so the trailing tiles are the action tiles.
        userAdapter.setCount(members.size());
        userAdapter.setList(list);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first, such as the title back button registered in
        // initTitle.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.group_detail_name_lay:
                // For non-creators a tap on the name row does nothing.
                if (isGroupCreator) {
                    GroupRemarkActivity.open(this, gname, groupId, GroupRemarkActivity.GROUP_NAME);
                }
                break;
            case R.id.group_detail_members_lay:
                Intent membersIntent = new Intent(this, GroupMembersActivity.class);
                membersIntent.putExtra("groupID", groupId);
                startActivity(membersIntent);
                break;
            case R.id.group_detail_notice_lay:
                // The creator gets the edit screen, and everyone else gets a read-only view of the
                // notice text.
                if (isGroupCreator) {
                    GroupRemarkActivity.open(this, gdesc, groupId, GroupRemarkActivity.GROUP_NOTICE);
                } else {
                    GroupDescInfoActivity.open(this, gdesc);
                }
                break;
            case R.id.group_detail_remark_lay:
                // The alias is editable by any member, so there is no creator check here.
                GroupRemarkActivity.open(this, remark, groupId, GroupRemarkActivity.GROUP_REMARK);
                break;
            case R.id.group_detail_qrcode_lay:
                Intent qrIntent = new Intent(this, GroupQrcodeActivity.class);
                // If the details reply has not arrived yet, these extras carry the empty defaults.
                qrIntent.putExtra("group_qrcode", qrcode);
                qrIntent.putExtra("group_id", groupId);
                qrIntent.putExtra("group_name", gname);
                startActivity(qrIntent);
                break;
            case R.id.group_detail_quit:
                // The left button only closes the dialog; only the right button starts the quit
                // request.
                CustomAlertDialog.buildBy(this, "删除并退出后，将不再接收此群聊消息", new CustomAlertDialog.CustomAlertDialogCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        quitGroup();
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    // 退出群聊
    private void quitGroup() {
        // The loading dialog is dismissed in both the success and the failure callback, so it
        // never outlives the request.
        showLoadingDialog();
        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);
        try {
            jo.put("group_id", groupId);
            // The leave request sends status "1" and a one-element clientids array holding only
            // the current user's IM client id.
            jo.put("status", "1");
            JSONArray clientIds = new JSONArray();
            clientIds.put(UserInfoHelper.getImClientId());
            jo.put("clientids", clientIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.IM_URL + "group/removefromgroup", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
                dismissLoadingDialog();
                if (code == 0) {
                    // The local room record is removed only after the server confirms, so a failed
                    // request keeps the conversation.
                    ChatManager.getInstance().getRoomsTable().deleteRoom(groupId);
                    UIUtil.toastShort(GroupDetailActivity.this, "已退出该群");
                    Intent intent = new Intent(GroupDetailActivity.this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and pops
                    // the screens above it, instead of stacking a new one on this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    toastError(msgStr);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                dismissLoadingDialog();
                toastError(null);
            }
        });
    }

    /**
     * A null or empty message, such as the one from onRequestFail, falls back to the generic
     * network error string.
     */
    private void toastError(String msg) {
        if (!StringUtil.isEmpty(msg)) {
            UIUtil.toastShort(this, msg);
        } else {
            UIUtil.toastShort(this, getString(R.string.network_internet_error));
        }
    }

    @Override
    public void onToggle(boolean on) {
        // Runs only on user taps, because the programmatic state set in initView does not notify
        // the listener.
        if (on) {
            ChatMuteHelper.mute(groupId);
        } else {
            ChatMuteHelper.unmute(groupId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Members are reloaded for add and remove even when the result is not RESULT_OK, so a
        // cancelled screen still triggers a refresh.
        if (requestCode == REQUEST_ADD_MEMBERS || requestCode == REQUEST_REMOVE_MEMBERS) {
            requestMembers();
        } else if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            requestDetail();
        }
    }
}
