/*
 * Shows the signed-in user's group notices, fetched from the IM server, and lets the user accept
 * pending invitations or join requests in the list itself. initView builds the list and adapter,
 * sends item clicks to ApplyJoinGroupActivity and clears the unread count of the conversation id
 * passed in the intent. onResume and each accept that returns code 0 call requestGroupNoticeList,
 * which posts the nickname and token and replaces the adapter data with Gson-parsed beans.
 * ViewHolder.update picks avatar options from inv_type, and uses data_type, type, user_status and
 * manager_status to show either the accept button or a status text. The button sends one of two
 * confirm calls, chosen by type.
 */
package com.torvotra.broker.ui.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.im.contacts.AddFriendParser;
import com.torvotra.broker.im.friends.FriendServerInterface;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitle;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.message.beans.GroupNoticeBean;
import com.torvotra.broker.util.ImageUtils;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.commonlib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeListActivity extends OldBaseActivity {
    /**
     * Intent extra key under which the caller passes the conversation id; it is read once in
     * initView, not on each resume.
     */
    public static final String CONV_ID = "conv_id";
    /**
     * Its whole data list is replaced by setDataList after each successful fetch, so rows are
     * never merged or appended.
     */
    private RecycleBaseAdapter<GroupNoticeBean> adapter;
    private ListView listView;
    private String convID;

    @Override
    public void initTitle() {
        BaseTitle titleBar = (BaseTitle) findView(R.id.title);
        titleBar.setTitleContent("群通知");
        registerTitleBack();
    }

    @Override
    public void initView() {
        // The layout must be set before the findView lookups below, which search this content
        // view.
        setContentView(com.obdatro.kingbroker.R.layout.activity_group_notice_list);

        listView = (ListView) findView(com.obdatro.kingbroker.R.id.lv_group_notice_list);


        // Only holder creation is supplied here; binding of each row is done in ViewHolder.update.
        adapter = new RecycleBaseAdapter<GroupNoticeBean>() {
            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(GroupNoticeListActivity.this).inflate(
                        com.obdatro.kingbroker.R.layout.item_act_group_notice_list, parent, false);
                return new ViewHolder(view,this);
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupNoticeBean item = (GroupNoticeBean) adapter.getItem(position);
                // Opens the join-application screen unless type is "3" or data_type is "1". For
                // example, type "0" with data_type "0" opens it, and type "3" does nothing. A null
                // field fails the equals check, so it does not block the click.
                if (!"3".equals(item.type)&&!"1".equals(item.data_type)) {
                    ApplyJoinGroupActivity.open(GroupNoticeListActivity.this, item, item.gid);
                }
            }
        });
        convID = getIntent().getStringExtra(CONV_ID);
        // Clears unread for this conversation once, when the screen is built; resuming later does
        // not clear it again.
        ChatManager.getInstance().getRoomsTable().clearUnread(convID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from ApplyJoinGroupActivity shows the
        // updated statuses.
        requestGroupNoticeList();
    }

    public void requestGroupNoticeList(){
        // Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
        showLoadingDialog();
        JSONObject jo = new JSONObject();
        try {
            JSONObject mUserInfo = UserInfoHelper.getUserInfo();
            // With no stored user info, the username key is left out, but the token is still added
            // and the request is still sent.
            if (mUserInfo != null) {
                String nickName = mUserInfo.optString("nickname");
                jo.put("username", nickName);
            }
            NetUtil.addToken(jo);


        } catch (Exception e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.IM_URL + "group/groupinvlist", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) throws JSONException {
                dismissLoadingDialog();
                // Any code other than 0 shows the server message, or the generic network error
                // string when the message is empty; the current list stays as it was.
                if (code == 0) {
                    if (resultJObj!=null){
                        JSONArray dataObject = resultJObj.optJSONArray("data");
                        // If the data array is missing, the adapter keeps its old rows instead of
                        // being emptied.
                        if (dataObject != null && code == 0) {
                            // The TypeToken keeps the List element type, so Gson builds
                            // GroupNoticeBean objects, filling fields whose names match the JSON
                            // keys.
                            List<GroupNoticeBean> noticeList = new Gson().fromJson(dataObject.toString(),
                                    new TypeToken<List<GroupNoticeBean>>(){}.getType());
                            adapter.setDataList(noticeList);
                        }
                    }
                } else {
                    if (!StringUtil.isEmpty(msg)) {
                        UIUtil.toastShort(GroupNoticeListActivity.this, msg);
                    } else {
                        UIUtil.toastShort(GroupNoticeListActivity.this, getString(com.obdatro.kingbroker.R.string.network_net_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                // Transport failures only close the dialog: no toast is shown, and the old rows
                // remain.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Field initializers run after the super constructor returns, so these view lookups happen
     * once the base holder has received the item view.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<GroupNoticeBean>{

        ImageView imgHeadIcon = (ImageView) findView(com.obdatro.kingbroker.R.id.iv_contact_avatar);
        TextView tvTitle = (TextView) findView(com.obdatro.kingbroker.R.id.tv_contact_name);
        TextView btnOperation = (TextView) findView(com.obdatro.kingbroker.R.id.btn_contact_operation);
        TextView tvStatus = (TextView) findView(com.obdatro.kingbroker.R.id.text_contact_status);
        TextView tvMessage = (TextView) findView(com.obdatro.kingbroker.R.id.tv_contact_phone);

        public ViewHolder(View parent, RecycleBaseAdapter<GroupNoticeBean> adapter) {
            super(parent,adapter);
        }

        @Override
        protected void update(final GroupNoticeBean notice, int position) {
            // inv_type "1" uses the self-group image options, "4" uses the default group options,
            // and any other value, including null, uses personal options.
            if ("1".equals(notice.inv_type)) {
                ImageLoader.getInstance().displayImage(notice.avater, imgHeadIcon, ImageUtils.getSelfGroupImageOptions());
            } else if ("4".equals(notice.inv_type)) {
                ImageLoader.getInstance().displayImage(notice.avater, imgHeadIcon, ImageUtils.getDefaultGroupImageOptions());
            } else {
                ImageLoader.getInstance().displayImage(notice.avater, imgHeadIcon, ImageUtils.getPersonalImageOptions());
            }

            // Holders are reused across rows, so both views are reset to hidden first. A
            // combination that matches no branch below, such as type "0" with user_status "1" and
            // manager_status "2", then shows neither view instead of the previous row's state.
            btnOperation.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            tvTitle.setText(notice.title);
            tvMessage.setText(notice.message);

            // Only data_type "0" can reveal the button or a status; data_type "1" and any other
            // value leave both hidden.
            if ("0".equals(notice.data_type)){
                if ("3".equals(notice.type) || "2".equals(notice.type)){
                    btnOperation.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.GONE);

                }else if ("0".equals(notice.type)){
                    // For type "0", the user's own answer decides the row: "0" means still
                    // pending, so the accept button shows. Once the user has agreed, a
                    // manager_status of "0" shows the waiting text, and "-1" or "1" shows nothing.
                    if ("0".equals(notice.user_status)) {
                        btnOperation.setVisibility(View.VISIBLE);
                        tvStatus.setVisibility(View.GONE);
                    } else if ("-1".equals(notice.user_status)) {
                        btnOperation.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText("已拒绝");
                    } else if ("1".equals(notice.user_status) && "0".equals(notice.manager_status)){
                        btnOperation.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText("等待群主同意");
                    }else if ("1".equals(notice.user_status) && "-1".equals(notice.manager_status)){
                        btnOperation.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.GONE);
                    }else if ("1".equals(notice.user_status) && "1".equals(notice.manager_status)){
                        btnOperation.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.GONE);
                    }
                }else if ("1".equals(notice.type)){
                    // For type "1", user_status is checked before manager_status. For example,
                    // user_status "1" with manager_status "0" falls through to the visible button,
                    // and with manager_status "1" it shows the agreed text.
                    if ("0".equals(notice.user_status)) {
                        btnOperation.setVisibility(View.VISIBLE);
                        tvStatus.setVisibility(View.GONE);
                    } else if ("-1".equals(notice.user_status)) {
                        btnOperation.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText("已拒绝");
                    }else if ("0".equals(notice.manager_status)){
                        btnOperation.setVisibility(View.VISIBLE);
                        tvStatus.setVisibility(View.GONE);
                    }else if ("-1".equals(notice.manager_status)){
                        btnOperation.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText("已拒绝");
                    }else if ("1".equals(notice.manager_status)){
                        btnOperation.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText("已同意");
                    }
                }

            }else if ("1".equals(notice.data_type)){
                btnOperation.setVisibility(View.GONE);
                tvStatus.setVisibility(View.GONE);
            }else{
                btnOperation.setVisibility(View.GONE);
                tvStatus.setVisibility(View.GONE);
            }


            // The listener is set on every bind, even when the button is hidden, and captures this
            // row's notice, so a reused holder always acts on its current item.
            btnOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button can only be visible for type "0" or "1", so the else branch
                    // serves type "1" rows, where a manager confirms for the target user with the
                    // fixed answer "1".
                    if ("0".equals(notice.type)) {
                        FriendServerInterface.confirmGroupInvitation("1", notice.user_client_id, notice.gid, notice.invid, new BrokerRequestUiCallback<AddFriendParser>() {
                            @Override
                            public void onRequestSuccessful(AddFriendParser response) {
                                if (response.getCode() == 0) {
                                    // A code of 0 triggers a full reload, so the changed statuses
                                    // come from the server rather than being edited locally.
                                    requestGroupNoticeList();
                                } else {
                                    String msgStr = response.getMsg();
                                    if (!StringUtil.isEmpty(msgStr)) {
                                        UIUtil.toastShort(GroupNoticeListActivity.this, msgStr);
                                    } else {
                                        UIUtil.toastShort(GroupNoticeListActivity.this, getString(com.obdatro.kingbroker.R.string.network_internet_error));
                                    }
                                }
                            }

                            // Request failures are ignored here; no dialog was opened for this
                            // call, so there is nothing to close.
                            @Override
                            public void onRequestFailed(ErrorMsg error) {

                            }
                        });

                    } else {
                        FriendServerInterface.managerConfirmInvitation(notice.t_user_client_id, notice.user_client_id, "1", notice.gid, notice.invid,
                                new BrokerRequestUiCallback<AddFriendParser>() {
                                    @Override
                                    public void onRequestSuccessful(AddFriendParser response) {
                                        if (response.getCode() == 0) {
                                            // Same handling as the invitation branch: a full
                                            // reload on code 0, otherwise the server message or
                                            // the fallback error string.
                                            requestGroupNoticeList();
                                        } else {
                                            String msgStr = response.getMsg();
                                            if (!StringUtil.isEmpty(msgStr)) {
                                                UIUtil.toastShort(GroupNoticeListActivity.this, msgStr);
                                            } else {
                                                UIUtil.toastShort(GroupNoticeListActivity.this, getString(com.obdatro.kingbroker.R.string.network_internet_error));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onRequestFailed(ErrorMsg error) {

                                    }
                                });
                    }
                }
            });
        }
    }

}
