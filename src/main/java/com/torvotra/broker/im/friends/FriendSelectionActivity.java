/*
 * Shows the user's friends with checkboxes and keeps track of which ones are ticked. onCreate sets
 * up the adapter and calls requestFriendList. That method posts the token to the friend-list
 * endpoint, turns each entry of data.friends into an IMContact and gives the list to the adapter.
 * Each row's ViewHolder adds its contact to the shared mSelectContacts set when ticked and removes
 * it when unticked. After every change, the title's right text is refreshed with the count. The
 * url, title and content values come from the Intent that open builds.
 */
package com.torvotra.broker.im.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.im.contacts.beans.IMContact;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSelectionActivity extends OldBaseActivity implements View.OnClickListener {

    /**
     * This set holds the ticked contacts and is shared by every row and by the title button.
     * HashSet membership uses IMContact's equals and hashCode, which decide whether two contact
     * objects count as the same entry.
     */
    private Set<IMContact> mSelectContacts;
    private ListView friendsListView;
    private RecycleBaseAdapter<IMContact> importContactAdapter;
    /**
     * A new list is built each time a response contains at least one friend.
     */
    private List<IMContact> friendsList;
    private String url;
    private String title;
    private String content;

    public static void open(Context context, String url, String title, String content){
        Intent i = new Intent(context, FriendSelectionActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("content", content);
        context.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_list);
        registerTitleBack();
        setScreenTitle(getString(R.string.select_friends));
        // 标题栏右侧按钮
        TextView titleAdd = (TextView) findViewById(R.id.title_right_text);
        titleAdd.setOnClickListener(this);

        friendsListView = (ListView) findViewById(R.id.list_group_listview);
        // The set must exist before the first count is shown, so the title starts at "0".
        mSelectContacts = new HashSet<IMContact>();
        updateScreenNum(String.valueOf(mSelectContacts.size()));

        importContactAdapter = new RecycleBaseAdapter<IMContact>() {

            @Override
            protected RecycleBaseAdapter.RecycleViewHolder onCreateViewHolder(
                    ViewGroup parent) {
                View view = LayoutInflater.from(FriendSelectionActivity.this).inflate(R.layout.item_selection_friends_list,
                        parent, false);
                return new ViewHolder(view, this);
            }

        };
        friendsListView.setAdapter(importContactAdapter);
        requestFriendList();

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
    }

    private void updateScreenNum(String num) {
        // The count is formatted through the send_num string resource, and this activity becomes
        // the click listener of that text.
        setScreenRightText(getString(R.string.send_num, num), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_text:
                // If no friend is ticked, a toast asks the user to choose at least one.
                if(mSelectContacts == null || mSelectContacts.size() <= 0){
                    UIUtil.toastShort(this, "请选择好友");
                } else {
                    int size = mSelectContacts.size();
                    for (int i = 0; i < size; i++){

                    }
                }
                break;
        }
    }

    /**
     * Holds one row's views. onCreateViewHolder creates it, and update rebinds it to a contact.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<IMContact>{
        CheckBox cbSelect;
        ImageView imgHeadIcon;
        TextView tvName;

        public ViewHolder(View parent,RecycleBaseAdapter<IMContact> adapter) {
            super(parent,adapter);
            cbSelect = (CheckBox)findView(R.id.cb_import_contact_item_select);
            imgHeadIcon = (ImageView)findView(R.id.img_import_contact_item_headicon);
            tvName = (TextView)findView(R.id.tv_import_contact_item_name);
        }

        @Override
        protected void update(final IMContact record, int position){
            // An empty name clears the text instead of leaving it alone, so a row never shows text
            // left from an earlier bind.
            if(!StringUtil.isEmpty(record.getDisplayName())){
                tvName.setText(record.getDisplayName());
            }else{
                tvName.setText("");
            }
            String photoData = record.getPhotoData();
            // A non-empty photo value is loaded through the activity's loadImage with the default
            // avatar as the fallback image. Otherwise the default avatar is set directly.
            if(!StringUtil.isEmpty(photoData)){
                FriendSelectionActivity.this.loadImage(imgHeadIcon, photoData, R.drawable.default_avatar);
            }else{
                imgHeadIcon.setImageResource(R.drawable.default_avatar);
            }
            cbSelect.setVisibility(View.VISIBLE);
            // The new listener replaces any earlier one, so toggles affect only the current
            // record. It is attached before the setChecked call below, which fires it whenever the
            // state changes. That call only re-adds or re-removes the same record and refreshes
            // the count, so it changes nothing.
            cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        mSelectContacts.add(record);
                    }else {
                        mSelectContacts.remove(record);
                    }
                    updateScreenNum(String.valueOf(mSelectContacts.size()));
                }
            });

            // The tick state comes from the shared set, so a contact's selection is shown again
            // each time its row is rebound.
            if (mSelectContacts.contains(record)){
                cbSelect.setChecked(true);
            } else {
                cbSelect.setChecked(false);
            }
        }
    }

    public void requestFriendList() {
        // The loading dialog is dismissed in both the success and the failure callback.
        showLoadingDialog();
        JSONObject jo = new JSONObject();
        try {
            // If adding the token throws, the error is only logged and the request is still sent.
            NetUtil.addToken(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.IM_URL + "namelist/getfriendlist", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                dismissLoadingDialog();
                if (code == 0) {
                    if (resultJObj != null) {
                        JSONObject dataObject = resultJObj.optJSONObject("data");
                        if (dataObject != null && code == 0) {
                            try {
                                JSONArray allData = dataObject.optJSONArray("friends");
                                // A missing or empty friends array leaves friendsList as it was.
                                if (allData != null && allData.length() > 0) {
                                    friendsList = new ArrayList<IMContact>();
                                    for (int i = 0; i < allData.length(); i++) {
                                        JSONObject allObject = allData.optJSONObject(i);
                                        if (allObject != null) {
                                            IMContact contact = new IMContact();
                                            // optString returns an empty string for a missing key,
                                            // so no contact field is ever null.
                                            String displayName = allObject.optString("nickname");
                                            contact.setDisplayName(displayName);
                                            String clientId = allObject.optString("t_user_client_id");
                                            contact.setClientID(clientId);
                                            contact.setPhotoData(allObject.optString("avater"));
                                            friendsList.add(contact);
                                        }
                                    }
                                }
                                // The adapter gets new data only when at least one contact exists.
                                // Otherwise the rows already shown stay on screen.
                                if (friendsList != null && friendsList.size() > 0) {
                                    importContactAdapter.setDataList(friendsList);
                                    importContactAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // A non-zero code shows the server's message, or the generic network error
                    // text when the message is empty.
                    if (!StringUtil.isEmpty(msg)) {
                        UIUtil.toastShort(FriendSelectionActivity.this, msg);
                    } else {
                        UIUtil.toastShort(FriendSelectionActivity.this, getString(R.string.network_internet_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.toastShort(FriendSelectionActivity.this, getString(R.string.network_internet_error));
                dismissLoadingDialog();
            }
        });
    }
}
