/*
 * Lets the user find phone-book contacts who are on the messaging service, or start a server
 * search for any number typed. Each time the screen resumes, it asks ImportContactHelper to load
 * the device contacts, and the result comes back through mHandler. syncContactStatus then posts
 * those numbers to the server and keeps the returned matches in asyncContactList. Each keystroke
 * filters that list in memory through searchContactList. A number of at least 11 characters can be
 * handed to SearchResultActivity, either from the keyboard's search action or by tapping the
 * echoed number.
 */
package com.torvotra.broker.im.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.Contact;
import com.torvotra.broker.im.contacts.beans.IMContact;
import com.torvotra.broker.im.friends.FriendDetailActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.customer.ImportContactHelper;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPhoneActivity extends OldBaseActivity implements View.OnClickListener {

    private EditText searchPhoneET;
    private TextView cancelTV, noPhoneTV, titleTV;
    private ListView searchListView;
    private RecycleBaseAdapter<IMContact> importContactAdapter;
    /**
     * searchContactList holds the current filtered view that the adapter shows. asyncContactList
     * is the server-annotated phone book that every search reads; it stays null until the first
     * non-empty server reply.
     */
    private List<IMContact> searchContactList, asyncContactList;

    private ImportContactHelper mImportContactHelper;

    private static final int EVENT_LOAD_SYSTEM_CONTACT = 1001;
    private static final int SHOW_LOADING_DIALOG = 1002;
    private static final int HIDE_LOADING_DIALOG = 1003;

    /**
     * Created during activity construction, so this Handler is bound to the main looper, and every
     * case below runs on the UI thread. It carries the contact-load result and the loading-dialog
     * show/hide requests.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code) {
                case EVENT_LOAD_SYSTEM_CONTACT:
                    // The unchecked cast requires whoever sends EVENT_LOAD_SYSTEM_CONTACT to put a
                    // List<Contact> in msg.obj.
                    List<Contact> mContactList = (List<Contact>) msg.obj;
                    loadedSysContacts(mContactList);
                    break;
                case SHOW_LOADING_DIALOG:
                    showLoadingDialog();
                    break;
                case HIDE_LOADING_DIALOG:
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_phone);

        searchPhoneET = findViewById(R.id.et_search_phone);

        cancelTV = findViewById(R.id.tv_cancel);
        cancelTV.setOnClickListener(this);

        noPhoneTV = findViewById(R.id.tv_no_phone);
        noPhoneTV.setOnClickListener(this);

        titleTV = findViewById(R.id.tv_listview_title);
        searchListView = findViewById(R.id.list_search_listview);

        initValue();
    }

    private void initValue() {
        mImportContactHelper = ImportContactHelper.getInstance(this);

        importContactAdapter = new RecycleBaseAdapter<IMContact>() {

            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(SearchPhoneActivity.this).inflate(R.layout.item_new_friends_contacts_list, parent, false);
                return new ViewHolder(view, this);
            }
        };

        searchListView.setAdapter(importContactAdapter);
        searchPhoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including deletions, so the list and the number row always
                // follow the current text.
                searchContactList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchPhoneET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchTxt = searchPhoneET.getText().toString();
                    // Any text of 11 or more characters passes, so the rule is "at least 11", not
                    // "exactly 11". The toast asks for an 11-digit phone number.
                    if (StringUtil.isEmpty(searchTxt) || searchTxt.length() < 11) {
                        UIUtil.toastShort(SearchPhoneActivity.this, "请输入11位手机号进行搜索！");
                    } else {
                        Intent searchIntent = new Intent(SearchPhoneActivity.this, SearchResultActivity.class);
                        searchIntent.putExtra("searchPhone", searchTxt);
                        startActivity(searchIntent);
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the search is started.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog request goes through the handler rather than a direct call, so it is queued
        // on the main thread ahead of the load result.
        mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
        // The message is obtained from mHandler with EVENT_LOAD_SYSTEM_CONTACT, so when it is
        // sent, handleMessage routes it to loadedSysContacts. This runs on every resume, so the
        // phone book is re-synced each time the user returns.
        mImportContactHelper.asyncLoadSysContacts(mHandler.obtainMessage(EVENT_LOAD_SYSTEM_CONTACT));
    }

    /**
     * The list is sorted by Contact's natural order before upload. An empty or null list skips the
     * network call, so the dialog must be dismissed here instead of in the request callbacks.
     */
    private void loadedSysContacts(List<Contact> sysContactList) {
        if (sysContactList != null && sysContactList.size() > 0) {
            Collections.sort(sysContactList);
            syncContactStatus(sysContactList);
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Flattens contacts into one JSON object per phone number. For example, a contact named N with
     * phones "A,B" yields two objects, {mobilephone:A, displayName:N} and {mobilephone:B,
     * displayName:N}. String.split drops trailing empty pieces, so "A," yields only A. Any
     * exception discards the whole array and returns null.
     */
    private JSONArray composeContactJSON(List<Contact> sysContactList) {
        JSONArray array = null;
        try {
            array = new JSONArray();

            for (int i = 0; i < sysContactList.size(); ++i) {
                Contact contact = sysContactList.get(i);
                if (contact != null) {
                    String phones = contact.getPhoneNumbers();
                    if (phones != null && phones.contains(",")) {
                        String[] phoneArr = phones.split(",");
                        if (phoneArr != null && phoneArr.length > 0)
                            for (int j = 0; j < phoneArr.length; j++) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("mobilephone", phoneArr[j]);
                                jsonObj.put("displayName", contact.getDisplayName());
                                array.put(jsonObj);
                            }
                    } else {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("mobilephone", contact.getPhoneNumbers());
                        jsonObj.put("displayName", contact.getDisplayName());
                        array.put(jsonObj);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return array;
    }

    /**
     * Sends the flattened phone book with the session token and rebuilds asyncContactList from the
     * reply. Every outcome dismisses the loading dialog shown in onResume.
     */
    private void syncContactStatus(List<Contact> sysContactList) {
        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);
        try {
            JSONArray contactArray = composeContactJSON(sysContactList);
            if (contactArray != null)
                jo.put("phone_book", contactArray);
            else
                jo.put("phone_book", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(App.IM_URL + "namelist/getimphonebook", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {

                dismissLoadingDialog();
                if (code == 0) {
                    try {
                        if (resultJObj != null) {
                            JSONObject dataObject = resultJObj.optJSONObject("data");
                            if (dataObject != null) {
                                JSONArray phoneArray = dataObject.optJSONArray("phone_book");
                                if (phoneArray != null && phoneArray.length() > 0) {
                                    // The list is replaced only when the reply has a non-empty
                                    // phone_book array. An empty reply keeps the previous list.
                                    asyncContactList = new ArrayList<IMContact>();

                                    for (int j = 0; j < phoneArray.length(); j++) {
                                        JSONObject contactObject = phoneArray.optJSONObject(j);
                                        if (contactObject != null) {

                                            int type = contactObject.optInt("type");
                                            // Entries with type -1 are dropped and never become
                                            // searchable.
                                            if (type == -1) {
                                                continue;
                                            }

                                            IMContact contact = new IMContact();
                                            contact.addPhoneNumber(contactObject.optString("mobilephone"));
                                            contact.setDisplayName(contactObject.optString("displayName"));
                                            contact.setPhotoData(contactObject.optString("avater"));

                                            contact.setType(type);

                                            // inv_status is stored on the contact for other
                                            // screens; the rows below never read it.
                                            contact.setInviteType(contactObject.optInt("inv_status"));

                                            String clientId = contactObject.optString("client_id");
                                            contact.setClientID(clientId);

                                            String nickName = contactObject.optString("nickname");
                                            contact.setNickName(nickName);

                                            asyncContactList.add(contact);
                                        }
                                    }
                                }
                            }
                        }

                        // If the user typed a full number before the sync finished, the search
                        // runs again so the new data shows without another keystroke.
                        if (asyncContactList != null && asyncContactList.size() > 0) {
                            String searchTxt = searchPhoneET.getText().toString();
                            if (!StringUtil.isEmpty(searchTxt) && searchTxt.length() >= 11) {
                                searchContactList(searchTxt);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (!StringUtil.isEmpty(msgStr)) {
                        UIUtil.toastShort(SearchPhoneActivity.this, msgStr);
                    } else {
                        UIUtil.toastShort(SearchPhoneActivity.this, getString(R.string.network_net_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                dismissLoadingDialog();
                UIUtil.toastShort(SearchPhoneActivity.this, getString(R.string.network_net_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // onBackPressed is followed by an explicit finish, so the activity finishes even
                // if back handling is overridden.
                onBackPressed();
                finish();
                break;
            case R.id.tv_no_phone:
                String searchTxt = searchPhoneET.getText().toString();
                // Same at-least-11 rule as the keyboard search action, so both entry points
                // forward only a full-length number.
                if (StringUtil.isEmpty(searchTxt) || searchTxt.length() < 11) {
                    UIUtil.toastShort(SearchPhoneActivity.this, "请输入11位手机号进行搜索！");
                } else {
                    Intent searchIntent = new Intent(SearchPhoneActivity.this, SearchResultActivity.class);
                    searchIntent.putExtra("searchPhone", searchTxt);
                    startActivity(searchIntent);
                }
                break;
        }
    }

    /**
     * Runs the in-memory filter and updates three widgets. The title and list show only when at
     * least one contact matches. The number row shows when the raw text, not the trimmed one, has
     * 11 or more characters.
     */
    private void searchContactList(String searchText) {
        searchContactList = searchContactListByPhoneNumber(searchText);
        if (searchContactList != null && searchContactList.size() > 0) {
            titleTV.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.VISIBLE);

            // The matches are sorted by IMContact's natural order before being handed to the
            // adapter.
            Collections.sort(searchContactList);
            importContactAdapter.setDataList(searchContactList);
            importContactAdapter.notifyDataSetChanged();
        } else {
            titleTV.setVisibility(View.GONE);
            searchListView.setVisibility(View.GONE);
        }

        if (searchText.length() >= 11) {
            noPhoneTV.setVisibility(View.VISIBLE);
            // The row echoes the typed text, so tapping it in onClick searches exactly what is
            // shown.
            noPhoneTV.setText(searchPhoneET.getText().toString());
        } else {
            noPhoneTV.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for blank input, and an empty list when nothing has been synced yet. Otherwise
     * it returns every contact whose phone string contains the trimmed key. For example, " 1381 "
     * becomes "1381" and matches "13812345678".
     */
    private List<IMContact> searchContactListByPhoneNumber(String inputkey) {
        List<IMContact> searchedList = new ArrayList<IMContact>();
        if (StringUtil.isTrimEmpty(inputkey)) {
            searchedList = null;
        } else {
            if (!StringUtil.isTrimEmpty(inputkey) && asyncContactList != null && !asyncContactList.isEmpty()) {
                String s = inputkey.trim();
                for (IMContact contact : asyncContactList) {
                    if (contact.getPhoneNumbers().contains(s)) {
                        searchedList.add(contact);
                    }
                }

            } else {
                // This hide can be undone at once: the caller's length check runs afterwards and
                // sets the final visibility of the number row.
                noPhoneTV.setVisibility(View.GONE);
            }
        }
        return searchedList;
    }

    /**
     * Row for one contact. Field initializers run after super(parent, adapter) returns, so each
     * findView lookup happens once the holder has its view.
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
            // Types 1 and 4 show the tv_broker_user label; all other types hide it. The reset is
            // needed because rows are recycled.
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

            // A new listener is set on each update so the click uses this row's current record.
            // Contacts without a client id do nothing when tapped.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(record.getClientID())) {
                        FriendDetailActivity.open(SearchPhoneActivity.this, record.getClientID());
                    }
                }
            });
        }
    }
}
