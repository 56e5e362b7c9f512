/*
 * Shows a letter-indexed checklist of contacts and sends the checked ones to the IM server in one
 * of three modes, chosen by the contactType extra: build a new group from the friend list, invite
 * friends into an existing group, or remove members from it. initValue picks the mode and fires
 * one of three requests. Each request parses its reply into mContactList and hands it to
 * loadedSysContacts, which fills the shared adapter. An AlphabetIndexer over that adapter drives
 * the row letter headers, the pinned top letter and the side bar. Check boxes add records to and
 * remove them from mSelectContacts, which the right title button counts and onRightClick submits.
 */
package com.torvotra.broker.im.group.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.im.chat.activity.GroupChatActivity;
import com.torvotra.broker.im.group.contacts.beans.GroupContact;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.AlphabetIndexer;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.common.LetterListView;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportGroupContactActivity extends BaseTitleActivity {
    private String groupID="";//群组id
    private int contactType;//联系人类型 0：创建升群,1:成员添加,2:群成员删除
    /**
     * Client id passed in through open(); loadedSysContacts pre-checks the contact with this id
     * once and then clears it.
     */
    private String t_clientID="";
    private Context mContext;
    /**
     * Checked contacts across searches and reloads; a HashSet, so membership and duplicates depend
     * on GroupContact's equals and hashCode, and iteration order is not defined.
     */
    private Set<GroupContact> mSelectContacts;

    private RecycleBaseAdapter<GroupContact> importContactAdapter;

    private FrameLayout mContainerLayout;
    private EditText searchContactView;
    private ListView contactListView;
    private LinearLayout topLetterLayout;
    private TextView tvTopLetter;
    private TextView tvToastLetter;
    private LetterListView letterSideBar;
    private LinearLayout riskLayout;


    /**
     * Full list from the last successful load; search always filters from this list, while the
     * adapter may show only a filtered subset.
     */
    private List<GroupContact> mContactList;
    /**
     * Built over the adapter, so section lookups follow whatever list the adapter currently holds,
     * including a filtered one.
     */
    private SectionIndexer mSectionIndexer;

    /**
     * Sets only the client id extra, so initValue reads contactType as its default 0 and groupID
     * as null, giving create-group mode with that client pre-checked.
     */
    public static void open(Context context,String clientID) {
        Intent i = new Intent(context, ImportGroupContactActivity.class);
        i.putExtra(ChatConstants.CLIENT_ID,clientID);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // initValue uses riskLayout, contactListView and the other views that initViews assigns,
        // so those views must already be bound when this runs.
        initValue();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_import_group_contacts);

        mContainerLayout = (FrameLayout) findViewById(R.id.import_contact_container);
        searchContactView = (EditText) findViewById(R.id.act_choose_group_search);
        topLetterLayout = (LinearLayout) findViewById(R.id.import_contact_letter_layout);
        tvTopLetter = (TextView) findViewById(R.id.tv_import_contact_top_letter);
        tvToastLetter = (TextView) findViewById(R.id.tv_import_contact_toast_letter);
        contactListView = (ListView) findViewById(R.id.list_import_contact_listview);
        letterSideBar = (LetterListView) findViewById(R.id.list_import_contact_letter_sidebar);
        riskLayout=(LinearLayout)findViewById(R.id.ll_group_risk);
    }

    @Override
    protected void initTitle() {
    }

    /**
     * Formats the count into the right button label, using the delete string in mode 2 and the add
     * string otherwise; for example "3" gives the add_num text filled with 3.
     */
    private void updateScreenNum(String selectNum) {
        if(contactType==2){
            setRightButton(getString(R.string.del_num,selectNum));
        }else{
            setRightButton(getString(R.string.add_num,selectNum));
        }
    }

    /**
     * With nothing checked it only shows a toast; otherwise it dispatches by mode, and mode 2 asks
     * for confirmation before removing; any other contactType value does nothing.
     */
    @Override
    protected void onRightClick() {
        if(mSelectContacts != null && mSelectContacts.size() > 0) {
            if(contactType==0){
                addGroupRequest();
            }else if(contactType==1){
                addGroupMembers();
            }else if(contactType==2){
                popRemoveDialog();
            }
        }else{
            UIUtil.toastShort(this,"请勾选联系人");
        }
    }

    private void initValue()
    {
        // If there is no intent, groupID stays "" and contactType stays 0; getStringExtra returns
        // null for an absent extra, so a present intent without groupID sets it to null.
        Intent groupIntent=getIntent();
        if(groupIntent!=null){
           groupID=groupIntent.getStringExtra("groupID");
           contactType=groupIntent.getIntExtra("contactType",0);
           t_clientID=groupIntent.getStringExtra(ChatConstants.CLIENT_ID);
        }

        // Each mode sets the title, starts its own load request and shows or hides the risk
        // notice; an unknown value starts no request and sets no title.
        switch (contactType)
        {
            case 0:
                setTitleContent(getString(R.string.add_group_members));
                // Request callbacks call loadedSysContacts, which needs mSelectContacts and the
                // adapter created further down, so replies must be handled after this method has
                // finished.
                requestFriendList();
                riskLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                setTitleContent(getString(R.string.add_group_members));
                requestFriendGroupList();
                riskLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                setTitleContent(getString(R.string.del_group_members));
                requestGroupList();
                riskLayout.setVisibility(View.GONE);
                break;
        }

        // Shows a zero count in the button until something is checked.
        updateScreenNum("0");
        mSelectContacts = new HashSet<GroupContact>();
        // One adapter serves all three modes; each row is bound by the ViewHolder below.
        importContactAdapter = new RecycleBaseAdapter<GroupContact>() {
            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_import_group_contact_list, parent, false);
                return new ViewHolder(view, this);
            }
        };

        contactListView.setAdapter(importContactAdapter);

        // Sections come from the adapter's items, so this must be created after the adapter and
        // reads its current data on every call.
        mSectionIndexer = new AlphabetIndexer<GroupContact>(importContactAdapter);

        letterSideBar.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int s, String sortKey, int action) {
                // s is the touched section index on the side bar; the list jumps to the first row
                // of that section.
                int position = mSectionIndexer.getPositionForSection(s);
                // -3 shows the letter toast, -2 updates it, -1 hides it
                switch (action) {
                    case -3:
                        tvToastLetter.setVisibility(View.VISIBLE);
                        tvToastLetter.setText(sortKey);
                        contactListView.setSelection(position);
                        break;
                    case -2:
                        tvToastLetter.setText(sortKey);
                        contactListView.setSelection(position);
                        break;
                    case -1:
                        tvToastLetter.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
        // Pinned-header behaviour: the top letter shows the section of the first visible row and
        // is pushed up as the next section's first row arrives.
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at -1 so the very first onScroll always sets the header letter.
            private int lastFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int arg2, int arg3) {
                // With no rows there is no item to read a sort key from for the header.
                if (importContactAdapter.getCount() == 0) {
                    return;
                }
                int section = mSectionIndexer.getSectionForPosition(firstVisibleItem);
                // Margin reset and text update run only when the first visible row changes, not on
                // every pixel of scroll.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLetterLayout.getLayoutParams();
                    params.topMargin = 0;
                    topLetterLayout.setLayoutParams(params);
                    // Header text is the sort key of the section's first item, the same value
                    // ViewHolder.update prints on that row.
                    tvTopLetter.setText(((GroupContact) importContactAdapter.getItem(mSectionIndexer.getPositionForSection(section))).getSortKey());
                }

                // nextSection > 0 plus the position check below means the row after the first
                // visible one starts a new section.
                int nextSection = mSectionIndexer.getSectionForPosition(firstVisibleItem + 1);
                if (nextSection > 0) {
                    int nextSecPosition = mSectionIndexer.getPositionForSection(nextSection);
                    if (nextSecPosition == firstVisibleItem + 1) {
                        // Child 0 is the first visible row; its bottom edge is where the next
                        // section starts on screen.
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = topLetterLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLetterLayout.getLayoutParams();
                            // Example: header height 40 and row bottom 25 give topMargin -15, so
                            // the old letter slides up as the new section rises.
                            if (bottom < titleHeight) {
                                float pushedDistance = bottom - titleHeight;
                                params.topMargin = (int) pushedDistance;
                                topLetterLayout.setLayoutParams(params);
                            } else {
                                // Layout params are reapplied only when a push offset is still
                                // set, avoiding a relayout on every scroll event.
                                if (params.topMargin != 0) {
                                    params.topMargin = 0;
                                    topLetterLayout.setLayoutParams(params);
                                }
                            }
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        searchContactView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pinned letter is hidden while searching.
                topLetterLayout.setVisibility(View.GONE);
                // A blank query returns mContactList itself, so clearing the field restores the
                // full list.
                List<GroupContact> contactList=searchContactListByName(s.toString());
                // With no matches the adapter keeps its previous rows and only the container is
                // hidden.
                if (contactList == null || contactList.isEmpty()) {
                    mContainerLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                // Filtered rows are sorted again so the indexer sees contiguous sections; the
                // selection set survives, so checks persist across searches.
                Collections.sort(contactList);
                importContactAdapter.setDataList(contactList);
                setSelectStatus();
                mContainerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Mode 2: loads the members of groupID for removal.
     */
    public void requestGroupList(){
        UIUtil.showLoadingDialog(this);
        JSONObject jo = new JSONObject();
        try {
            NetUtil.addToken(jo);
            jo.put("gid",groupID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(App.IM_URL + "group/groupmemberlist", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                // A nonzero code shows the server's message, or the generic network error text
                // when the message is empty.
                if(code == 0) {
                    if (resultJObj != null) {
                        JSONArray dataObject = resultJObj.optJSONArray("data");
                        if (dataObject != null && code==0) {
                            try {
                               // Replaces any earlier list before parsing.
                               mContactList = new ArrayList<GroupContact>();
                                for (int i = 0; i < dataObject.length(); i++) {
                                    JSONObject allObject = dataObject.optJSONObject(i);
                                    // Members with can_delete equal to -1 are left out; optInt
                                    // returns 0 for a missing key, so an entry without the flag is
                                    // kept.
                                    if (allObject != null&&allObject.optInt("can_delete") != -1) {
                                        GroupContact groupContact = new GroupContact();
                                        String displayName = allObject.optString("name");
                                        groupContact.setDisplayName(displayName);
                                        // Sort key and display name are the same string; the
                                        // bucket is derived from its first letter by
                                        // StringUtil.convertFirstLetter.
                                        groupContact.setSortKey(displayName);
                                        String firstLetter = groupContact.getSortKey();
                                        groupContact.setBucket(StringUtil.convertFirstLetter(firstLetter));
                                        groupContact.setPhotoData(allObject.optString("avater"));
                                        String clientId = allObject.optString("client_id");
                                        groupContact.setClientID(clientId);
                                        String ownClientID = UserInfoHelper.getImClientId();
                                        // Leaves out the current user's own entry; entries with an
                                        // empty client id are kept.
                                        if (StringUtil.isEmpty(clientId) || !ownClientID.equals(clientId)) {
                                            mContactList.add(groupContact);
                                        }
                                    }
                                }
                                // An empty result leaves the container untouched and the adapter
                                // empty.
                                if(mContactList!=null&&mContactList.size()>0){
                                    loadedSysContacts(mContactList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    if (!StringUtil.isEmpty(msgStr)) {
                        UIUtil.toastShort(ImportGroupContactActivity.this, msgStr);
                    } else {
                        UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError errorStr) {
                // Transport failure: shows the network error toast and closes the loading dialog.
                UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Mode 1: loads friends together with whether each is already in groupID.
     */
    public void requestFriendGroupList(){
        UIUtil.showLoadingDialog(this);
        JSONObject jo = new JSONObject();
        try {
            NetUtil.addToken(jo);
            jo.put("group_id", groupID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(App.IM_URL + "namelist/groupfriendlist", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                if(code == 0) {
                    if (resultJObj != null) {
                        JSONObject dataObject = resultJObj.optJSONObject("data");
                        if (dataObject != null && code==0) {
                            try {
                                // Friends sit in a "friends" array inside the data object, unlike
                                // the group member reply, which is a top-level data array.
                                JSONArray	allData=dataObject.optJSONArray("friends");
                                // mContactList is replaced only when the array is non-empty;
                                // otherwise the earlier value, null on the first load, is kept.
                                if(allData!=null&&allData.length()>0){
                                    mContactList = new ArrayList<GroupContact>();
                                    for (int i = 0; i < allData.length(); i++) {
                                        JSONObject allObject = allData.optJSONObject(i);
                                        if (allObject != null) {
                                            GroupContact groupContact = new GroupContact();
                                            String displayName = allObject.optString("display_name");
                                            groupContact.setDisplayName(displayName);
                                            groupContact.setSortKey(displayName);
                                            String firstLetter = groupContact.getSortKey();
                                            groupContact.setBucket(StringUtil.convertFirstLetter(firstLetter));
                                            String clientId=allObject.optString("t_user_client_id");
                                            groupContact.setClientID(clientId);
                                            groupContact.setPhotoData(allObject.optString("avater"));
                                            // Type is sent back as t_user_type when inviting, and
                                            // nickname and comment are the fields searched in this
                                            // mode.
                                            groupContact.setType(allObject.optInt("t_user_type"));
                                            groupContact.setNickType(allObject.optInt("display_nick"));
                                            groupContact.setNickName(allObject.optString("nickname"));
                                            groupContact.setCommitName(allObject.optString("comment"));
                                            // 1 marks a friend already in the group, shown as
                                            // added and not checkable; 0 is selectable; other
                                            // values leave isImport unchanged.
                                            int isInGroup=allObject.optInt("is_in_group");
                                            if(isInGroup==0){
                                                groupContact.setIsImport(false);
                                            }else if(isInGroup==1){
                                                groupContact.setIsImport(true);
                                            }
                                            String ownClientID = UserInfoHelper.getImClientId();
                                            if (StringUtil.isEmpty(clientId) || !ownClientID.equals(clientId)) {
                                                mContactList.add(groupContact);
                                            }
                                        }
                                    }
                                }
                                if(mContactList!=null&&mContactList.size()>0){
                                    loadedSysContacts(mContactList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    if (!StringUtil.isEmpty(msgStr)) {
                        UIUtil.toastShort(ImportGroupContactActivity.this, msgStr);
                    } else {
                        UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError errorStr) {
                UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Mode 0: loads the whole friend list with no group id; parsing matches mode 1 except there is
     * no in-group flag, so every friend is selectable.
     */
    public void requestFriendList(){
        UIUtil.showLoadingDialog(this);
        JSONObject jo = new JSONObject();
        try {
            NetUtil.addToken(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(App.IM_URL + "namelist/getfriendlist", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                if(code == 0) {
                    if (resultJObj != null) {
                        JSONObject dataObject = resultJObj.optJSONObject("data");
                        if (dataObject != null && code==0) {
                            try {
                                JSONArray	allData=dataObject.optJSONArray("friends");
                                if(allData!=null&&allData.length()>0){
                                    mContactList = new ArrayList<GroupContact>();
                                    for (int i = 0; i < allData.length(); i++) {
                                        JSONObject allObject = allData.optJSONObject(i);
                                        if (allObject != null) {
                                            GroupContact groupContact = new GroupContact();
                                            String displayName = allObject.optString("display_name");
                                            groupContact.setDisplayName(displayName);
                                            groupContact.setSortKey(displayName);
                                            String firstLetter = groupContact.getSortKey();
                                            groupContact.setBucket(StringUtil.convertFirstLetter(firstLetter));
                                            String clientId=allObject.optString("t_user_client_id");
                                            groupContact.setClientID(clientId);
                                            groupContact.setPhotoData(allObject.optString("avater"));
                                            groupContact.setType(allObject.optInt("t_user_type"));
                                            groupContact.setNickType(allObject.optInt("display_nick"));
                                            groupContact.setNickName(allObject.optString("nickname"));
                                            groupContact.setCommitName(allObject.optString("comment"));
                                            String ownClientID = UserInfoHelper.getImClientId();
                                            if (StringUtil.isEmpty(clientId) || !ownClientID.equals(clientId)) {
                                                mContactList.add(groupContact);
                                            }
                                        }
                                    }
                                }
                                if(mContactList!=null&&mContactList.size()>0){
                                    loadedSysContacts(mContactList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    if (!StringUtil.isEmpty(msgStr)) {
                        UIUtil.toastShort(ImportGroupContactActivity.this, msgStr);
                    } else {
                        UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError errorStr) {
                UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Mode 0 submit: creates a group from the checked client ids and, on success, opens its chat.
     */
    private void addGroupRequest(){
        UIUtil.showLoadingDialog(this);

        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);

        try {
            JSONArray jsonArray=new JSONArray();
            // Null records are skipped; the ids follow HashSet order, which is unspecified.
            for(Iterator iterator= mSelectContacts.iterator(); iterator.hasNext();){
                GroupContact contact = (GroupContact)iterator.next();
                if(contact!=null){
                    jsonArray.put(contact.getClientID());
                }
            }
            jo.put("client_ids", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(App.IM_URL + "group/creategroup", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                if(code == 0) {
                    if (resultJObj != null) {
                        try {
                            JSONObject dataObject=resultJObj.optJSONObject("data");
                            if(dataObject!=null){
                                // The new group's conversation id is read from the reply and
                                // passed to GroupChatActivity; the chat is opened before this
                                // screen finishes.
                                String convId=dataObject.optString("group_conv_id");
                                GroupChatActivity.open(ImportGroupContactActivity.this,convId);
                                ImportGroupContactActivity.this.finish();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (!StringUtil.isEmpty(msgStr)) {
                                UIUtil.toastShort(ImportGroupContactActivity.this, msgStr);
                            } else {
                                UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    if (!StringUtil.isEmpty(msgStr)) {
                        UIUtil.toastShort(ImportGroupContactActivity.this, msgStr);
                    } else {
                        UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError errorStr) {
                UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Mode 1 submit: invites the checked friends into groupID, sending the inviter's nickname and
     * one object per friend.
     */
    private void addGroupMembers(){
        UIUtil.showLoadingDialog(this);

        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);

        try {
            jo.put("gid", groupID);
            // user_name falls back to an empty string when no user info is stored.
            JSONObject mUserInfo = UserInfoHelper.getUserInfo();
            String nickName ="";
            if(mUserInfo!=null){
                nickName=mUserInfo.optString("nickname");
            }
            if (null != nickName) {
                jo.put("user_name", nickName);
            } else {
                jo.put("user_name", "");
            }
            JSONArray jsonArray=new JSONArray();
            for(Iterator iterator= mSelectContacts.iterator(); iterator.hasNext();){
                GroupContact contact = (GroupContact)iterator.next();
                if(contact!=null){
                    JSONObject friendObject=new JSONObject();
                    friendObject.put("tclient_id",contact.getClientID());
                    friendObject.put("display_name",contact.getDisplayName());
                    friendObject.put("t_user_type",contact.getType());
                    // Each invitation goes out with an empty reason.
                    friendObject.put("inv_reason","");
                    jsonArray.put(friendObject);
                }
            }
            jo.put("tclient_ids",jsonArray);

        } catch (Exception e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(App.IM_URL + "group/addmember", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                if(code == 0) {
                    if (resultJObj != null) {
                        try {
                            // The activity finishes first; the confirmation toast is still shown
                            // using its context.
                            ImportGroupContactActivity.this.finish();
                            UIUtil.toastShort(ImportGroupContactActivity.this, "已发送邀请，等待对方接受");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (!StringUtil.isEmpty(msgStr)) {
                                UIUtil.toastShort(ImportGroupContactActivity.this, msgStr);
                            } else {
                                UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    if (!StringUtil.isEmpty(msgStr)) {
                        UIUtil.toastShort(ImportGroupContactActivity.this, msgStr);
                    } else {
                        UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError errorStr) {
                UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Left button just dismisses; only the right button goes on to removeGroupMembers.
     */
    private void popRemoveDialog()
    {
        CustomAlertDialog.buildBy(this, getString(R.string.group_remove_members_toast),
                new CustomAlertDialog.CustomAlertDialogCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        removeGroupMembers();
                    }
                }).show();
    }

    /**
     * Mode 2 submit: sends the checked client ids as clientids with status "1" for groupID; on
     * success it toasts and closes.
     */
    private void removeGroupMembers()
    {
        UIUtil.showLoadingDialog(this);
        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);
        try {
            jo.put("group_id",groupID);
            // status is sent as the string "1", not a number.
            jo.put("status","1");
            JSONArray jsonArray=new JSONArray();
            for(Iterator iterator= mSelectContacts.iterator(); iterator.hasNext();){
                GroupContact contact = (GroupContact)iterator.next();
                if(contact!=null){
                    jsonArray.put(contact.getClientID());
                }
            }
            jo.put("clientids", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.IM_URL + "group/removefromgroup", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                if(code == 0) {
                    if (resultJObj != null) {
                        try {
                            UIUtil.toastShort(ImportGroupContactActivity.this, "删除成功");
                            ImportGroupContactActivity.this.finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (!StringUtil.isEmpty(msgStr)) {
                                UIUtil.toastShort(ImportGroupContactActivity.this, msgStr);
                            } else {
                                UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    if (!StringUtil.isEmpty(msgStr)) {
                        UIUtil.toastShort(ImportGroupContactActivity.this, msgStr);
                    } else {
                        UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError errorStr) {
                UIUtil.toastShort(ImportGroupContactActivity.this, getString(R.string.network_internet_error));
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Shared sink for all three loaders: sorts in place, pre-checks the contact from open(), fills
     * the adapter and refreshes the count.
     */
    private void loadedSysContacts(List<GroupContact> sysContactList) {
        if (sysContactList == null || sysContactList.isEmpty()) {
            mContainerLayout.setVisibility(View.INVISIBLE);
            return;
        }
        // Sorting relies on GroupContact's natural order and keeps each letter's rows together,
        // which the indexer and pinned header need.
        Collections.sort(sysContactList);
        for (GroupContact contact : sysContactList) {
            // Example: open(ctx, "abc") puts the contact with client id "abc" into
            // mSelectContacts, so its box shows checked when the row binds.
            if (!StringUtil.isEmpty(t_clientID) && t_clientID.equals(contact.getClientID())) {
                mSelectContacts.add(contact);
            }
        }
        // Cleared so a later reload does not check that contact again after the user unchecks it.
        t_clientID = "";
        importContactAdapter.setDataList(sysContactList);
        setSelectStatus();
        mContainerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until a list has loaded; after that it shows the size of mSelectContacts in the
     * button.
     */
    private void setSelectStatus() {
        if (mContactList == null || mContactList.isEmpty()) {
            return;
        }
        updateScreenNum(String.valueOf(mSelectContacts.size()));
    }


    /**
     * Blank or whitespace-only input returns mContactList itself, possibly null; otherwise it does
     * a case-sensitive substring match on the trimmed text.
     */
    private List<GroupContact> searchContactListByName(String inputkey) {
        List<GroupContact> searchedList = new ArrayList<GroupContact>();
        if(StringUtil.isTrimEmpty(inputkey)) {
            searchedList = mContactList;
        }else if(!StringUtil.isTrimEmpty(inputkey) && mContactList != null && !mContactList.isEmpty()) {
            String s=inputkey.trim();
            // Friend modes match nickname or comment, and the else-if adds a contact matching both
            // only once; mode 2 matches display name.
            if(contactType==0||contactType==1){
                for (GroupContact contact : mContactList) {
                    if (contact.getNickName().contains(s)) {
                        searchedList.add(contact);
                    }else if(contact.getCommitName().contains(s)){
                        searchedList.add(contact);
                    }
                }
            }else{
                for (GroupContact contact : mContactList) {
                    if (contact.getDisplayName().contains(s)) {
                        searchedList.add(contact);
                    }
                }
            }

        }
        return searchedList;
    }

    /**
     * Binds one contact row: letter header, name, avatar, check box and the added label, and keeps
     * the check box tied to mSelectContacts.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<GroupContact> {
        TextView tvLetter;
        CheckBox cbSelect;
        ImageView imgHeadIcon;
        TextView tvName;
        TextView tvPhoneNumbers;
        TextView textAdd;

        public ViewHolder(View parent, RecycleBaseAdapter<GroupContact> adapter) {
            super(parent, adapter);
            tvLetter = (TextView) findView(R.id.tv_import_contact_item_letter);
            cbSelect = (CheckBox) findView(R.id.cb_import_contact_item_select);
            imgHeadIcon = (ImageView) findView(R.id.img_import_contact_item_headicon);
            tvName = (TextView) findView(R.id.tv_import_contact_item_name);
            tvPhoneNumbers = (TextView) findView(R.id.tv_import_contact_item_phonenumbers);
            textAdd = (TextView) findView(R.id.text_import_contact_item_add);
        }

        @Override
        protected void update(final GroupContact record, int position) {
            // The phone-number line is always hidden on this screen.
            tvPhoneNumbers.setVisibility(View.GONE);
            int section = mSectionIndexer.getSectionForPosition(position);
            // The letter shows only on the first row of a section; for Alice, Amy, Bob at
            // positions 0, 1, 2, only rows 0 and 2 show a letter.
            if (position == mSectionIndexer.getPositionForSection(section)) {
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(record.getSortKey());
            } else {
                tvLetter.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(record.getDisplayName())) {
                tvName.setText(record.getDisplayName());
            } else {
                tvName.setText("");
            }
            String photoData = record.getPhotoData();
            // Loads the avatar URL asynchronously, using the default avatar drawable in the
            // display options.
            ImageLoader.getInstance().displayImage(photoData, imgHeadIcon, PhotoUtils.getIconDisplayImageOptions(R.drawable.default_avatar));
            // In add modes a tap anywhere on the row toggles the box; in mode 2 only the check box
            // itself responds.
            if(contactType==0||contactType==1){
                mParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows already in the group ignore taps.
                        if(!record.isImport()) {
                        boolean isCheck=cbSelect.isChecked();
                        cbSelect.setChecked(!isCheck);
                        }
                    }
                });
            }
            // Rows already in the group get a hidden box and a disabled, grey "added" label
            // instead.
            if (record.isImport())
            {
                cbSelect.setVisibility(View.INVISIBLE);
                setAddBtnDisabled();
            }
            else
            {
                cbSelect.setVisibility(View.VISIBLE);
                setAddBtnEnabled();
                // The listener is replaced before setChecked below, so a recycled row's old
                // listener cannot change the previous record's selection when the state is
                // restored.
                cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // setChecked below also runs this; adding a record already in the set or
                        // removing one that is absent changes nothing.
                        if (isChecked) {
                            mSelectContacts.add(record);
                        } else {
                            mSelectContacts.remove(record);
                        }
                        // Refreshes the count on the right button after every toggle.
                        setSelectStatus();
                    }
                });
                if (mSelectContacts.contains(record)) {
                    cbSelect.setChecked(true);
                } else {
                    cbSelect.setChecked(false);
                }
            }
        }

        /**
         * Selectable rows show no label at all.
         */
        private void setAddBtnEnabled()
        {
            textAdd.setVisibility(View.INVISIBLE);
        }

        /**
         * Shows a grey, disabled "added" label with its background removed, so it looks like plain
         * text.
         */
        private void setAddBtnDisabled()
        {
            textAdd.setVisibility(View.VISIBLE);
            textAdd.setEnabled(false);
            textAdd.setText(R.string.added);
            textAdd.setBackgroundResource(0);
            textAdd.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_9));
        }

    }
}
