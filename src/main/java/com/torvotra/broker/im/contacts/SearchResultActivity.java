/*
 * Shows the server's answer to a phone-number search. The number arrives in the "searchPhone"
 * extra and is posted with the session token to friend/sfbyphone. Each object in the reply's data
 * array becomes an IMContact, whose display name comes from the nickname field. The list is sorted
 * and shown, and the empty-result layout is shown instead when there are no matches, when the
 * server reports an error, or when the request fails. Tapping a contact with a client id opens
 * FriendDetailActivity.
 */
package com.torvotra.broker.im.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.im.contacts.beans.IMContact;
import com.torvotra.broker.im.friends.FriendDetailActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends OldBaseActivity {

    private ListView resultListView;
    private LinearLayout noResultLayout;
    private RecycleBaseAdapter<IMContact> phoneAdapter;
    /**
     * Assigned only when the reply holds a non-empty array. It is the same list given to the
     * adapter, so item positions index into it directly.
     */
    private ArrayList<IMContact> contactList;

    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_result);

        registerTitleBack();
        setScreenTitle(getString(R.string.search_result));

        resultListView = findViewById(R.id.list_result_listview);
        noResultLayout = findViewById(R.id.no_contact_layout);
        TextView title = findViewById(R.id.no_contact_title);
        // The empty layout is reused from a shared contact layout. Its title is replaced with the
        // no-result text and its subtitle hidden.
        title.setText(getString(R.string.no_search_result));

        TextView subTitle = findViewById(R.id.no_contact_subtitle);
        subTitle.setVisibility(View.GONE);

        // The search runs once, from onCreate, with this value. A null extra is sent as-is in the
        // request.
        phoneNumber = getIntent().getStringExtra("searchPhone");

        phoneAdapter = new RecycleBaseAdapter<IMContact>() {

            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.item_new_friends_contacts_list, parent, false);
                return new ViewHolder(view, this);
            }
        };

        resultListView.setAdapter(phoneAdapter);

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list click listener and the row's own root listener both lead to
                // FriendDetailActivity. This path requires a non-null client id, while the row
                // listener requires a non-empty one.
                if (contactList.get(position) != null) {
                    IMContact searchContact = contactList.get(position);

                    if (searchContact.getClientID() != null) {
                        FriendDetailActivity.open(SearchResultActivity.this, searchContact.getClientID());
                    }
                }
            }
        });

        requestData();
    }

    private void requestData() {

        showLoadingDialog();
        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);
        try {
            jo.put("searchphone", phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(App.IM_URL + "friend/sfbyphone", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {

                // The dialog is dismissed before parsing, so it closes on every server reply,
                // whatever the code.
                dismissLoadingDialog();
                if (code == 0) {
                    try {
                        if (resultJObj != null) {
                            JSONArray phoneArray = resultJObj.optJSONArray("data");
                            if (phoneArray != null && phoneArray.length() > 0) {
                                contactList = new ArrayList<IMContact>();
                                for (int j = 0; j < phoneArray.length(); j++) {
                                    JSONObject contactObject = phoneArray.optJSONObject(j);
                                    if (contactObject != null) {
                                        IMContact contact = new IMContact();
                                        contact.addPhoneNumber(contactObject.optString("mobilephone"));
                                        contact.setDisplayName(contactObject.optString("nickname"));
                                        contact.setPhotoData(contactObject.optString("avater"));
                                        contact.setType(contactObject.optInt("type"));
                                        String clientId = contactObject.optString("client_id");
                                        contact.setClientID(clientId);

                                        contactList.add(contact);
                                    }
                                }
                            }
                        }

                        // A reply without a usable array leaves contactList as it was, null on the
                        // first request, which falls through to the empty layout.
                        if (contactList != null && contactList.size() > 0) {
                            resultListView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                            // The results are sorted by IMContact's natural order, the same order
                            // the phone-book search uses.
                            Collections.sort(contactList);
                            phoneAdapter.setDataList(contactList);
                            phoneAdapter.notifyDataSetChanged();
                        } else {
                            resultListView.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // On a non-zero code the list is hidden and the server's message, or a generic
                    // network error when it is empty, is shown as a toast.
                    resultListView.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);

                    if (!StringUtil.isEmpty(msgStr)) {
                        UIUtil.toastShort(SearchResultActivity.this, msgStr);
                    } else {
                        UIUtil.toastShort(SearchResultActivity.this, getString(R.string.network_net_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {

                // A failed request shows the empty layout, so the screen never stays blank.
                resultListView.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);

                dismissLoadingDialog();
                UIUtil.toastShort(SearchResultActivity.this, getString(R.string.network_net_error));
            }
        });
    }

    /**
     * Same row binding as in SearchPhoneActivity. Types 1 and 4 show the tv_broker_user label, a
     * missing avatar falls back to default_avatar, and tapping opens the friend detail only when a
     * client id is present.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<IMContact> {
        View root = findView(R.id.item_root);
        ImageView imgHeadIcon = findView(R.id.iv_contact_avatar);
        TextView tvName = findView(R.id.tv_contact_name);
        TextView tvStatus = findView(R.id.text_contact_status);
        TextView tvPhone = findView(R.id.tv_contact_phone);
        TextView tvSource = findView(R.id.tv_broker_user);

        public ViewHolder(View parent, RecycleBaseAdapter<IMContact> adapter) {
            super(parent, adapter);
        }

        @Override
        protected void update(final IMContact record, int position) {
            final String name = record.getDisplayName();
            if (!StringUtil.isEmpty(name)) {
                tvName.setText(name);
            } else {
                tvName.setText("");
            }

            int type = record.getType();
            if (type == 1 || type == 4) {
                tvSource.setVisibility(View.VISIBLE);
            } else {
                tvSource.setVisibility(View.GONE);
            }

            if (!StringUtil.isEmpty(record.getPhoneNumbers())) {
                tvPhone.setText("手机号 " + record.getPhoneNumbers());
            } else {
                tvPhone.setText("");
            }

            imgHeadIcon.setVisibility(View.VISIBLE);
            final String photoData = record.getPhotoData();
            if (!StringUtil.isEmpty(photoData)) {
                loadImage(imgHeadIcon, photoData, R.drawable.default_avatar);
            } else {
                imgHeadIcon.setImageResource(R.drawable.default_avatar);
            }

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(record.getClientID())) {
                        FriendDetailActivity.open(SearchResultActivity.this, record.getClientID());
                    }
                }
            });
        }
    }
}
