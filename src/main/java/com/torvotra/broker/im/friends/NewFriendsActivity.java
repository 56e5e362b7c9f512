/*
 * Shows the friend invitations other users have sent to the current user, loaded from the
 * "namelist/invmelist" endpoint. Each row lets the user accept with a button, and a swipe menu
 * deletes the invitation. Both actions call `FriendServerInterface.applyFriend`, with action code
 * 1 for accept and 2 for delete. The parsed invitations live in `addList`, which the loader fills,
 * the row holder marks as accepted and `delRequest` shrinks. After each change the code shows
 * either the list or `emptyLayout`, never both. Pressing back posts a `RequestFriendListEvent`
 * before the screen closes.
 */
package com.torvotra.broker.im.friends;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.event.RequestFriendListEvent;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.im.contacts.AddFriendsActivity;
import com.torvotra.broker.im.contacts.beans.IMContact;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitle;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.bridelix.SwipeMenu;
import com.bridelix.SwipeMenuCreator;
import com.bridelix.SwipeMenuItem;
import com.bridelix.SwipeMenuListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendsActivity extends OldBaseActivity implements
        View.OnClickListener {

    private SwipeMenuListView addFriendsListView;
    private RecycleBaseAdapter<IMContact> addFriendsAdapter;
    private LinearLayout emptyLayout;

    /**
     * Null until a response with at least one invitation is parsed; the adapter is handed this
     * same list, so adapter positions index into it.
     */
    private ArrayList<IMContact> addList;
    private ImageView titleAddImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_friends);

        BaseTitle baseTitle = (BaseTitle) findViewById(com.torvotra.commonlib.R.id.title);
        baseTitle.setTitleContent(getString(R.string.new_friends));
        baseTitle.setRightImg(R.drawable.right_add);
        titleAddImg = (ImageView) findViewById(R.id.title_right_img);
        titleAddImg.setOnClickListener(this);
        registerTitleBack();

        addFriendsListView = (SwipeMenuListView) findViewById(R.id.list_add_friends_listview);
        emptyLayout = (LinearLayout) findViewById(R.id.no_contact_layout);
        // Each row is inflated from `item_new_friends_contacts_list` and bound by the inner
        // `ViewHolder`.
        addFriendsAdapter = new RecycleBaseAdapter<IMContact>() {

            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup viewGroup) {
                LayoutInflater inflater = LayoutInflater
                        .from(NewFriendsActivity.this);
                View view = inflater.inflate(
                        R.layout.item_new_friends_contacts_list, viewGroup,
                        false);
                return new ViewHolder(view, this);
            }
        };
        addFriendsListView.setAdapter(addFriendsAdapter);

        // `creator` is an instance field initializer, so it is already built by the time
        // `onCreate` runs.
        addFriendsListView.setMenuCreator(creator);

        addFriendsListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        // The menu's data is treated as the row's `IMContact`; a null value makes
                        // the click do nothing.
                        IMContact contactBean = (IMContact) menu.getData();
                        if (contactBean != null) {
                            // Accepted invitations cannot be deleted from here; a toast reports
                            // that the contact is already a friend.
                            if(!contactBean.isAccept()) {
                                delRequest(contactBean);
                            }else{
                                UIUtil.toastShort(NewFriendsActivity.this,"已添加为好友");
                            }
                        }
                        return false;
                    }
                });
        initValue();
    }

    /**
     * Fetches the invitation list once; the request body carries only what `NetUtil.addToken`
     * adds.
     */
    private void initValue() {
        showLoadingDialog();
        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);
        App.doVolleyRequest(App.IM_URL + "namelist/invmelist", jo,
                new BaseRequestListener() {

                    @Override
                    public void onRequestSuc(int code, String msgStr,
                                             JSONObject resultJObj) {
                        dismissLoadingDialog();
                        // Only code 0 is parsed; any other code takes the empty-state branch
                        // below.
                        if (code == 0) {
                            try {
                                if (resultJObj != null) {
                                    JSONObject dataObject = resultJObj
                                            .optJSONObject("data");
                                    if (dataObject != null) {
                                        JSONArray invArray = dataObject
                                                .optJSONArray("inv_me");
                                        // A missing or empty "inv_me" array leaves `addList` as it
                                        // was, null on the first load, so the empty layout is
                                        // shown.
                                        if (invArray != null
                                                && invArray.length() > 0) {
                                            addList = new ArrayList<IMContact>();
                                            for (int j = 0; j < invArray
                                                    .length(); j++) {
                                                JSONObject contactObject = invArray
                                                        .optJSONObject(j);
                                                if (contactObject != null) {
                                                    // Maps the server keys "name", "user_type",
                                                    // "client_id", "avater" and "inv_reason" onto the
                                                    // contact; entries that are not JSON objects are
                                                    // skipped.
                                                    IMContact contact = new IMContact();
                                                    contact.setDisplayName(contactObject.optString("name"));
                                                    contact.setType(contactObject.optInt("user_type"));
                                                    contact.setClientID(contactObject.optString("client_id"));
                                                    contact.setPhotoData(contactObject.optString("avater"));
                                                    contact.setInviteReason(contactObject.optString("inv_reason"));
                                                    addList.add(contact);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Chooses between list and empty layout by whether any invitation
                                // was parsed.
                                if (addList != null && addList.size() > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    addFriendsListView
                                            .setVisibility(View.VISIBLE);
                                    addFriendsAdapter.setDataList(addList);
                                    addFriendsAdapter.notifyDataSetChanged();
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    addFriendsListView.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                // A parsing or view error here is only logged and leaves the views
                                // as they were.
                                e.printStackTrace();
                            }

                        } else {
                            // A rejected request shows the empty state, with the server message if
                            // present and otherwise the network error string.
                            emptyLayout.setVisibility(View.VISIBLE);
                            addFriendsListView.setVisibility(View.GONE);
                            if (!StringUtil.isEmpty(msgStr)) {
                                UIUtil.toastShort(NewFriendsActivity.this,
                                        msgStr);
                            } else {
                                UIUtil.toastShort(
                                        NewFriendsActivity.this,
                                        getString(R.string.network_internet_error));
                            }
                        }

                    }

                    @Override
                    public void onRequestFail(VolleyError error) {
                        // A transport failure also shows the empty state and the network error
                        // string.
                        emptyLayout.setVisibility(View.VISIBLE);
                        addFriendsListView.setVisibility(View.GONE);
                        UIUtil.toastShort(NewFriendsActivity.this,
                                getString(R.string.network_internet_error));
                        dismissLoadingDialog();
                    }
                });

    }

    /**
     * Binds one invitation row; the `findView` lookups below are field initializers, which Java
     * runs after the `super(parent, adapter)` call returns.
     */
    private class ViewHolder extends
            RecycleBaseAdapter.RecycleViewHolder<IMContact> {

        ImageView imgHeadIcon = findView(R.id.iv_contact_avatar);
        TextView tvName = findView(R.id.tv_contact_name);
        TextView brokerName = findView(R.id.tv_broker_user);
        TextView tvSource = findView(R.id.tv_contact_source);
        Button btnOperation = findView(R.id.btn_contact_operation);
        TextView tvStatus = findView(R.id.text_contact_status);
        TextView tvPhone = findView(R.id.tv_contact_phone);


        public ViewHolder(View parent, RecycleBaseAdapter<IMContact> adapter) {
            super(parent, adapter);
        }

        @Override
        protected void update(IMContact record, int position) {
            if (!StringUtil.isEmpty(record.getDisplayName())) {
                tvName.setText(record.getDisplayName());
            } else {
                tvName.setText("");
            }
            // The invitation reason is shown in the view named for the phone number.
            tvPhone.setText(record.getInviteReason());
            // A user type of 1 shows the broker label; every other type hides it.
            if (record.getType() == 1) {
                brokerName.setVisibility(View.VISIBLE);
            } else {
                brokerName.setVisibility(View.GONE);
            }
            String photoUrl = record.getPhotoData();
            if (!StringUtil.isEmpty(photoUrl)) {
                loadImage(imgHeadIcon, photoUrl, R.drawable.default_avatar);
            } else {
                imgHeadIcon.setImageResource(R.drawable.default_avatar);
            }

            // Accepted rows show the status text in place of the button, so the button is only
            // visible for pending invitations.
            if (record.isAccept()) {
                tvStatus.setVisibility(View.VISIBLE);
                btnOperation.setVisibility(View.GONE);
                tvStatus.setText("已添加");
            } else {
                tvStatus.setVisibility(View.GONE);
                btnOperation.setVisibility(View.VISIBLE);
            }

            btnOperation.setText("接受");
            // The listener captures this bind's record and position, and the position is later
            // used to mark the matching `addList` entry.
            btnOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptRequest(record.getClientID(), position);
                }
            });

        }

        /**
         * Sends action code 1; on code 0 it updates this holder's views directly and sets
         * `isAccept` on the list entry, so `update` shows the accepted state on later rebinds.
         */
        private void acceptRequest(String clientID,final  int position) {
            showLoadingDialog();
            FriendServerInterface.applyFriend(clientID, 1, new BrokerRequestUiCallback<FriendApplyParser>() {
                @Override
                public void onRequestSuccessful(FriendApplyParser data) {
                    dismissLoadingDialog();
                    if (data.getCode() == 0) {
                        tvStatus.setVisibility(View.VISIBLE);
                        btnOperation.setVisibility(View.GONE);
                        tvStatus.setText("已添加");
                        addList.get(position).setAccept(true);
                    } else {
                        // Non-zero codes show the server message, or the network error string when
                        // that message is empty.
                        String msgStr = data.getMsg();
                        if (!StringUtil.isEmpty(msgStr)) {
                            UIUtil.toastShort(NewFriendsActivity.this, msgStr);
                        } else {
                            UIUtil.toastShort(NewFriendsActivity.this, getString(R.string.network_internet_error));
                        }
                    }
                }

                @Override
                public void onRequestFailed(ErrorMsg error) {
                    // A transport failure only hides the dialog and leaves the row unchanged.
                    dismissLoadingDialog();
                }
            }, NewFriendsActivity.this);
        }
    }


    /**
     * Builds one menu item with id 0 and width 150, shown with a light blue background on every
     * row the list creates.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {

            // create "delete" item
            SwipeMenuItem addItem = new SwipeMenuItem(NewFriendsActivity.this);
            // set item background
            addItem.setBackground(new ColorDrawable(Color.rgb(65, 192, 255)));
            // set item title
            addItem.setTitleColor(getResources().getColor(
                    R.color.text_color_gray_3));
            addItem.setTitle("删除");
            // set item title fontsize
            addItem.setTitleSize(14);
            // set item id
            addItem.setId(0);
            addItem.setWidth(150);
            // add to menu
            menu.addMenuItem(addItem);
        }
    };

    /**
     * Sends action code 2 to delete the invitation; on code 0 the contact is removed from
     * `addList` and the list or the empty layout is shown.
     */
    private void delRequest(final IMContact contact) {
        showLoadingDialog();
        FriendServerInterface.applyFriend(contact.getClientID(), 2, new BrokerRequestUiCallback<FriendApplyParser>() {
            @Override
            public void onRequestSuccessful(FriendApplyParser data) {
                dismissLoadingDialog();
                if (data.getCode() == 0) {//删除请求成功
                    // `ArrayList.remove(Object)` drops the first element equal to `contact`; here
                    // that is the object taken from the swipe menu's data.
                    addList.remove(contact);
                    if (addList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        addFriendsListView.setVisibility(View.VISIBLE);
                        addFriendsAdapter.setDataList(addList);
                        addFriendsAdapter.notifyDataSetChanged();
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        addFriendsListView.setVisibility(View.GONE);
                    }
                } else {
                    // A rejection leaves the list untouched and shows the server message or the
                    // network error string.
                    String msgStr = data.getMsg();
                    if (!StringUtil.isEmpty(msgStr)) {
                        UIUtil.toastShort(NewFriendsActivity.this, msgStr);
                    } else {
                        UIUtil.toastShort(NewFriendsActivity.this, getString(R.string.network_internet_error));
                    }
                }
            }

            @Override
            public void onRequestFailed(ErrorMsg error) {
                dismissLoadingDialog();
            }
        }, NewFriendsActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img:// 添加联系人
                Intent intent = new Intent(this, AddFriendsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 更新联系人分组
        EventBus.getDefault().post(new RequestFriendListEvent());
        // The event is posted before `super.onBackPressed()`, so it goes out before this activity
        // starts to finish.
        super.onBackPressed();
    }
}
