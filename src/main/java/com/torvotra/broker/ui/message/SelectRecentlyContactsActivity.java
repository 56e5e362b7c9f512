/*
 * Lets the user pick a chat target, either from recent conversations or from a keyword search over
 * friends and groups, then sends shared content there according to the integer "from" extra that
 * the static open helpers set. initView wires both list views and loads cached rooms through
 * ConversationManager into the recent list, sorted newest first. It also fires two Volley requests
 * that fill friendList and groupList for later searching. Typing swaps the recent list for a
 * combined friend-then-group result list built from those in-memory lists. A tap resolves an
 * AVIMConversation and hands it to share, which dispatches on from; in group QR mode the tap is
 * held in a field until a confirm popup is accepted.
 */
package com.torvotra.broker.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.avoscloud.leanchatlib.controller.ConversationManager;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.ChatHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.IMFriend;
import com.torvotra.broker.im.group.GroupQrcodeConfirmPopWindow;
import com.torvotra.broker.im.group.beans.IMGroup;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.common.IOSSearchView;
import com.torvotra.broker.ui.message.beans.FriendAndGroup;
import com.torvotra.broker.util.ImageUtils;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own search-box TextWatcher and as the click listener for the QR confirm popup; the
 * selection fields below carry state between a list tap and that popup's confirm click.
 */
public class SelectRecentlyContactsActivity extends OldBaseActivity implements TextWatcher, View.OnClickListener {

    private TextView titleBackTv;
    private IOSSearchView searchEt;
    private TextView noDataTv;
    private TextView noDataTv1;
    private ListView contactsLv;
    private contactsAdatper adatper;
    /**
     * Mode selector read by share; this initial value is always replaced in initView, where a
     * missing extra yields 9.
     */
    private int from = 5;
    private String url;
    private String title;
    private String content;
    private String iconurl;
    private String shareLocalPath;
    private String shareNetPath;
    /**
     * Set only in mode 7; it makes both list taps open the confirm popup instead of sharing at
     * once.
     */
    private boolean isShareGroupQrcode;
    /**
     * Tells onClick which pending selection to use: true for friendAndGroupItem from the search
     * list, false for roomItem from the recent list.
     */
    private boolean isFriendsList;
    /**
     * Last tapped recent-list row, kept so the popup's confirm button can share to it.
     */
    private Room roomItem;
    /**
     * Filled by requestFriendList and requestGroupList; they stay null until a request succeeds,
     * so searches made earlier match nothing.
     */
    private List<IMFriend> friendList;
    private List<IMGroup> groupList;
    private FriendAndGroup friendAndGroupItem;
    private ListView friendAndGroupLv;
    private LinearLayout emptyLayout;
    private LinearLayout recentChatItem;
    private friendAndGroupAdapter searchAdapter;
    private ConversationManager conversationManager;
    /**
     * Own IM client id, used to tell the current user's entry in a conversation's user_infos from
     * the other members' entries.
     */
    private String myClientId;
    /**
     * Most recently built confirm popup; onClick dismisses it on cancel.
     */
    private GroupQrcodeConfirmPopWindow qrWindow;

    /**
     * Starts the picker in mode 5, where a pick asks for confirmation and then shares the url,
     * title and content through ChatHelper.shareReport.
     */
    public static void open(Context context, String url, String title, String content){
        Intent i = new Intent(context, SelectRecentlyContactsActivity.class);
        i.putExtra("from", 5);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("content", content);
        context.startActivity(i);
    }

    /**
     * Mode 8: a pick shares a web card with the icon url, using a fixed label as the last shareWeb
     * argument.
     */
    public static void open(Context context, String url, String title, String content, String iconurl){
        Intent i = new Intent(context, SelectRecentlyContactsActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("content", content);
        i.putExtra("iconurl", iconurl);
        i.putExtra("from", 8);
        context.startActivity(i);
    }

    /**
     * Lets the caller choose the mode; 8, 9 and 10 read all four text extras, 5 reads only url,
     * title and content, and other values read none of them.
     */
    public static void open(Context context, String url, String title, String content, String iconurl, int from){
        Intent i = new Intent(context, SelectRecentlyContactsActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("content", content);
        i.putExtra("iconurl", iconurl);
        i.putExtra("from", from);
        context.startActivity(i);
    }

    /**
     * Mode 7: shares a group QR image; the local path is what gets sent, and the network path is
     * given to the confirm popup.
     */
    public static void open(Context context, String localPath, String netPath){
        Intent i = new Intent(context, SelectRecentlyContactsActivity.class);
        i.putExtra("from", 7);
        i.putExtra("localPath", localPath);
        i.putExtra("netPath", netPath);
        context.startActivity(i);
    }

    /**
     * Mode 6 passes no payload; the chosen conversation is handed to ChatHelper.forward.
     */
    public static void openForForward(Context context){
        Intent i = new Intent(context, SelectRecentlyContactsActivity.class);
        i.putExtra("from", 6);
        context.startActivity(i);
    }

    @Override
    public void initTitle() {
        setScreenTitle(R.string.sel_contact);
        registerTitleBack();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Both values must be set before updateConversationList runs below, since its filter
        // compares user_infos keys against myClientId.
        conversationManager = ConversationManager.getInstance();
        myClientId = UserInfoHelper.getImClientId();
        setContentView(R.layout.act_select_recently_contacts);
        titleBackTv = (TextView) findView(R.id.title_back);
        titleBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recentChatItem = (LinearLayout) findView(R.id.ll_recently_chat_item);
        contactsLv = (ListView) findView(R.id.lv_recently_contacts);
        noDataTv = (TextView) findView(R.id.no_contact_title);
        noDataTv.setText("暂无结果");
        noDataTv1 = (TextView) findView(R.id.no_contact_subtitle);
        noDataTv1.setVisibility(View.GONE);
        friendAndGroupLv = (ListView) findView(R.id.lv_friend_group);
        searchEt = (IOSSearchView) findView(R.id.et_contacts_search);
        emptyLayout = (LinearLayout) findViewById(R.id.no_contact_layout);
        searchEt.addTextChangedListener(this);
        searchAdapter = new friendAndGroupAdapter(this);
        friendAndGroupLv.setAdapter(searchAdapter);
        friendAndGroupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in a field rather than shared at once because in QR mode the share
                // happens later from onClick, after the popup is confirmed.
                friendAndGroupItem = searchAdapter.getItem(position);
                if(isShareGroupQrcode){
                    isFriendsList = true;
                    popConfirmWindow();
                }else{
                    if(friendAndGroupItem != null){
                        // Search results keep only an id, so the conversation is looked up through
                        // ChatManager; a null result makes share do nothing.
                        AVIMConversation conversation = ChatManager.getInstance().getConversation(friendAndGroupItem.conversationid);
                        share(conversation);
                    }
                }

            }
        });
        adatper = new contactsAdatper(this);
        contactsLv.setAdapter(adatper);
        contactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null when the position is past the adapter's data; the null check below then
                // skips the share.
                roomItem = adatper.getItem(position);

                if(isShareGroupQrcode){
                    isFriendsList = false;
                    popConfirmWindow();
                }else{
                    if(roomItem != null){
                        AVIMConversation conversation = roomItem.getConversation();
                        share(conversation);
                    }
                }
            }
        });
        // Read before any tap can be handled; with no extra the default 9 is used, which reads the
        // web-share extras below.
        from = getIntent().getIntExtra("from", 9);
        // An empty filter keeps every room whose shown name is non-null, since any string contains
        // the empty string.
        updateConversationList("");
        switch (from){
            case 5:
                url = getIntent().getStringExtra("url");
                title = getIntent().getStringExtra("title");
                content = getIntent().getStringExtra("content");
                break;
            case 6:
                break;
            case 7:
                // QR mode switches both click handlers to the confirm popup path instead of
                // sharing on tap.
                isShareGroupQrcode = true;
                shareLocalPath = getIntent().getStringExtra("localPath");
                shareNetPath = getIntent().getStringExtra("netPath");
                break;
            case 8:
            case 9:
            case 10:
                url = getIntent().getStringExtra("url");
                title = getIntent().getStringExtra("title");
                content = getIntent().getStringExtra("content");
                iconurl = getIntent().getStringExtra("iconurl");
                break;
        }
        // Both requests complete asynchronously; search results only include entries once the
        // matching list has arrived.
        requestFriendList();
        requestGroupList();
    }

    /**
     * Handles the confirm popup's cancel and confirm buttons; super.onClick runs first for any
     * click the base activity handles.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_qrcode_share_cancel:
                qrWindow.dismiss();
                break;
            case R.id.tv_qrcode_share_sure:
                // isFriendsList decides which stored selection the confirm applies to, using the
                // same lookup as the direct tap paths.
                if(isFriendsList){
                    if(friendAndGroupItem != null){
                        AVIMConversation conversation = ChatManager.getInstance().getConversation(friendAndGroupItem.conversationid);
                        share(conversation);
                    }
                }else{
                    if(roomItem != null){
                        AVIMConversation conversation = roomItem.getConversation();
                        share(conversation);
                    }
                }
                break;
        }
    }

    /**
     * Builds a new popup on each tap and replaces qrWindow, so cancel always dismisses the latest
     * one; the activity is passed in as a second argument, and onClick handles the popup's ids.
     */
    private void popConfirmWindow() {
        // This inflated view is only passed as the parent argument to showAtLocation.
        View v1 = LayoutInflater.from(this).inflate(R.layout.act_add_friends, null);
        qrWindow = new GroupQrcodeConfirmPopWindow(this, this, shareNetPath);
        qrWindow.showAtLocation(v1, Gravity.CENTER, 0, 0);
        // Focusability is set after showing, and update() makes the already shown window apply
        // that change.
        qrWindow.setFocusable(true);
        qrWindow.update();
    }

    //获取好友
    public void requestFriendList() {
        // Posts a token-only body and replaces friendList with the parsed data.friends array; a
        // non-zero status, missing data or a parse failure leaves the previous list in place.
        JSONObject jo = new JSONObject();
        try {
            NetUtil.addToken(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request goes through App.doVolleyRequest; onRequestFail is empty, so a failed
        // request leaves friendList as it was.
        App.doVolleyRequest(App.IM_URL + "namelist/getfriendlist", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int status, String info, JSONObject reJsonObj) throws JSONException {
                if (status == 0) {
                    if (reJsonObj != null) {
                        JSONObject dataObject = reJsonObj.optJSONObject("data");
                        if (dataObject == null) {
                            return;
                        }
                        JSONArray allData;
                        try {
                            allData = dataObject.getJSONArray("friends");
                            // Gson maps each element of the friends array onto IMFriend, whose
                            // name, display_name, nickname, conv_id and avater fields the search
                            // reads.
                            friendList = new Gson().fromJson(allData.toString(), new TypeToken<List<IMFriend>>() {
                            }.getType());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
            }

        });
    }

    //获取群组
    public void requestGroupList() {
        // Builds groupList by hand from the data array; an absent or empty array returns before
        // the list is replaced, so earlier results remain.
        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);
        App.doVolleyRequest(App.IM_URL + "group/grouplist", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject reJsonObj) {
                if (code == 0) {
                    if (reJsonObj != null) {
                        try {
                            JSONArray dataArray = reJsonObj.optJSONArray("data");
                            if (dataArray == null || dataArray.length() <= 0) {
                                return;
                            }
                            // A fresh list is created on each successful response, so repeated
                            // calls do not accumulate duplicates.
                            groupList = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.optJSONObject(i);
                                if (dataObject != null) {
                                    IMGroup imGroup = new IMGroup();
                                    imGroup.setGroupID(dataObject.optString("gid"));
                                    imGroup.setGroupName(dataObject.optString("gname"));
                                    imGroup.setGroupAvater(dataObject.optString("portrait"));
                                    imGroup.setCreateClientAuth(dataObject.optInt("user_auth"));
                                    imGroup.setCreateClientType(dataObject.optInt("user_type"));
                                    // status is used later both to hide some groups from search
                                    // and as the result's type, which picks the avatar image
                                    // options.
                                    imGroup.setGroupStatus(dataObject.optInt("status"));
                                    imGroup.setGroupRemark(dataObject.optString("comment"));

                                    // portfolio is optional; without it the portfolio name and
                                    // gain are left unset on the group.
                                    JSONObject portfolioObject = dataObject.optJSONObject("portfolio");
                                    if(portfolioObject != null){
                                        imGroup.setPortfolioName(portfolioObject.optString("name"));
                                        imGroup.setPortfolioRate(portfolioObject.optString("total_gain"));
                                    }
                                    groupList.add(imGroup);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
            }
        });
    }

    /**
     * Asks ConversationManager for cached rooms and keeps those whose shown name contains name.
     * Only Single, GroupSelf and GroupDefault conversations whose user_infos attribute is a
     * fastjson or org.json object can pass. The result is sorted newest first and given to the
     * recent-list adapter; an exception from the lookup leaves the list unchanged.
     */
    private void updateConversationList(final String name) {
        conversationManager.findAndCacheRooms(new Room.MultiRoomsCallback() {
            @Override
            public void done(List<Room> roomList, AVException exception) {
                if (filterException(exception)) {
                    List<Room> rooms = new ArrayList<>();
                    if (roomList != null && roomList.size() > 0) {
                        for (int i = 0, size = roomList.size(); i < size; i++) {
                            Room room = roomList.get(i);
                            AVIMConversation conversation = room.getConversation();
                            // Rooms without a loaded conversation can't be named or shared, so
                            // they are skipped.
                            if (conversation == null) {
                                continue;
                            }
                            // For groups the filter reads the current user's own entry in
                            // user_infos, where the group display name used by this screen is
                            // stored, and falls back to the conversation name.
                            if (ConversationHelper.typeOfConversation(conversation) == ConversationType.GroupSelf || ConversationHelper.typeOfConversation(conversation) == ConversationType.GroupDefault) {
                                Object userInfo = conversation.getAttribute("user_infos");
                                // user_infos is checked against both JSON types, each handled by
                                // its own branch with the same matching rule; any other type
                                // leaves the room out.
                                if(userInfo instanceof com.alibaba.fastjson.JSONObject){
                                    com.alibaba.fastjson.JSONObject user_infos = (com.alibaba.fastjson.JSONObject) userInfo;
                                    if (user_infos == null) {
                                        continue;
                                    }
                                    Set<String> keys = user_infos.keySet();
                                    for(String key : keys){
                                        com.alibaba.fastjson.JSONObject jo = user_infos.getJSONObject(key);
                                        if (jo != null) {
                                            // Other members' entries are skipped, and the break
                                            // below stops at the first entry whose key is
                                            // myClientId.
                                            if (!key.equals(myClientId)) {
                                                continue;
                                            }
                                            String rname = jo.getString("display_name");
                                            // 若当前群已设置 name
                                            if (rname != null && !StringUtil.isEmpty(rname)) {
                                                // The filter is trimmed on this path: a filter of "
                                                // ab" matches the display name "xab" through "ab".
                                                if (rname.contains(name.trim())) {
                                                    rooms.add(room);
                                                }
                                            } else if (conversation.getName() != null && conversation.getName().contains(name.trim())) {
                                                // 没有 display_name 的情况下，使用群名搜索
                                                rooms.add(room);
                                            }
                                            break;
                                        }
                                    }
                                }else if(userInfo instanceof JSONObject){
                                    // Org.json variant of the group rule, walking keys() and
                                    // reading with optString.
                                    JSONObject user_infos = (JSONObject) userInfo;
                                    if(user_infos == null){
                                        continue;
                                    }
                                    Iterator<String> keys = user_infos.keys();
                                    while (keys.hasNext()){
                                        String key = keys.next();
                                        if (key.equals(myClientId)) {
                                            try {
                                                JSONObject jo = user_infos.getJSONObject(key);
                                                if(jo != null){
                                                    String rname = jo.optString("display_name");
                                                    if (rname != null && !StringUtil.isEmpty(rname)) {
                                                        if (rname.contains(name.trim())) {
                                                            rooms.add(room);
                                                        }
                                                    } else if (rname.contains(name.trim())) {
                                                        rooms.add(room);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        }
                                    }
                                }
                            }else if(ConversationHelper.typeOfConversation(conversation) == ConversationType.Single){
                                // For one-to-one chats the filter checks the other members'
                                // display names and skips the current user's own entry; name is
                                // not trimmed on this path.
                                Object user = conversation.getAttribute("user_infos");
                                if(user instanceof com.alibaba.fastjson.JSONObject){
                                    com.alibaba.fastjson.JSONObject user_infos = (com.alibaba.fastjson.JSONObject) user;
                                    if(user_infos != null){
                                        Set<String> keys = user_infos.keySet();
                                        for(String key : keys){
                                            if(!key.equals(myClientId)){
                                                com.alibaba.fastjson.JSONObject jo = user_infos.getJSONObject(key);
                                                if (jo.getString("display_name") != null && jo.getString("display_name").contains(name)) {
                                                    rooms.add(room);
                                                }
                                            }
                                        }
                                    }
                                }else if(user instanceof JSONObject){
                                    // Org.json variant of the one-to-one rule, walking keys() and
                                    // reading with optString.
                                    JSONObject user_infos = (JSONObject) user;
                                    Iterator<String> keys = user_infos.keys();
                                    while (keys.hasNext()){
                                        String key = keys.next();
                                        if(!key.equals(myClientId)){
                                            try {
                                                JSONObject jo = user_infos.getJSONObject(key);
                                                if(jo == null){
                                                    return;
                                                }
                                                if (jo.optString("display_name") != null && jo.optString("display_name").contains(name)) {
                                                    rooms.add(room);
                                                }
                                            }catch (JSONException je){
                                                je.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This empty-view state reflects the unfiltered room list only until the user
                    // types; onTextChanged manages the view after that.
                    if(rooms != null && rooms.size() > 0){
                        emptyLayout.setVisibility(View.GONE);
                    }else{
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Sorting works on a copy, so the collected list keeps its order.
                    List<Room> sortedRooms = sortRooms(rooms);
                    adatper.setData(sortedRooms);
                    adatper.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns null for a null or empty keyword, otherwise a list, possibly empty, of friends whose
     * name, display_name or nickname contains the keyword ignoring case. Each hit carries conv_id
     * and is labelled with display_name even when another field matched.
     */
    public List<FriendAndGroup> searchFromFriendList(String keyword){
        List<FriendAndGroup> beans = null;
        if(keyword != null && !keyword.isEmpty()){
            beans = new ArrayList<FriendAndGroup>();
            if(friendList != null && friendList.size() > 0){
                int j = 0;
                for(int i = 0, size = friendList.size(); i < size; i++){
                    IMFriend friend = friendList.get(i);
                    if((friend.name != null && friend.name.toLowerCase().contains(keyword.toLowerCase()))
                            || (friend.display_name != null && friend.display_name.toLowerCase().contains(keyword.toLowerCase()))
                            || (friend.nickname != null && friend.nickname.toLowerCase().contains(keyword.toLowerCase()))){
                        FriendAndGroup bean = new FriendAndGroup();
                        bean.conversationid = friend.conv_id;
                        bean.icon = friend.avater;
                        bean.name = friend.display_name;
                        bean.type = 0;
                        // Only the first hit gets isTitle 1, so the adapter draws the friends
                        // header once above the block; for example hits A, B, C get isTitle 1, 0,
                        // 0.
                        if(j == 0){
                            bean.isTitle = 1;
                        }
                        beans.add(bean);
                        j++;
                    }
                }
            }
        }
        return beans;
    }

    /**
     * Same contract as the friend search, applied to group name and remark, with system and
     * assistant groups left out.
     */
    public List<FriendAndGroup> searchFromGroupList(String keyword){
        List<FriendAndGroup> beans = null;
        if(keyword != null && !keyword.isEmpty()){
            beans = new ArrayList<>();
            if(groupList != null && groupList.size() > 0){
                int j = 0;
                for(int i = 0, size = groupList.size(); i < size; i++){
                    IMGroup group = groupList.get(i);
                    int status = group.getGroupStatus();
                    // These groups are filtered out before matching, so they never appear in
                    // search, even on an exact name match.
                    if(status== IMGroup.GROUP_TYPE_SYS || status == IMGroup.GROUP_TYPE_ASSISTANT){
                        continue;
                    }
                    if((group.getGroupName() != null && group.getGroupName().toLowerCase().contains(keyword.toLowerCase()))
                            || (group.getGroupRemark() != null && group.getGroupRemark().toLowerCase().contains(keyword.toLowerCase()))){
                        FriendAndGroup bean = new FriendAndGroup();
                        // The group id is stored as conversationid; the click handler passes it to
                        // ChatManager.getConversation.
                        bean.conversationid = group.getGroupID();
                        bean.icon = group.getGroupAvater();
                        bean.name = group.getGroupName();
                        // type takes the group status; the search adapter uses self-group image
                        // options for 1 and default-group options for 2.
                        bean.type = status;
                        // isTitle 2 marks the first group hit so the groups header appears once;
                        // it has its own counter, so both headers can show in one result list.
                        if(j == 0){
                            bean.isTitle = 2;
                        }
                        beans.add(bean);
                        j++;
                    }
                }
            }
        }
        return beans;
    }


    /**
     * Overridable hook: the room callback goes on only when this returns true, here only when no
     * exception was reported.
     */
    protected boolean filterException(Exception e) {
        return e == null;
    }

    /**
     * Returns a new list, empty for null input, ordered by last modify time, newest first.
     */
    private List<Room> sortRooms(List<Room> roomList) {
        List<Room> sortedList = new ArrayList<>();
        if (roomList != null) {
            sortedList.addAll(roomList);
            Collections.sort(sortedList, new Comparator<Room>() {
                @Override
                public int compare(Room lhs, Room rhs) {
                    // Uses the sign of the long difference rather than casting it to int, which
                    // avoids overflow on large gaps; lhs 200 and rhs 100 give 100, so the result
                    // is -1 and lhs sorts first. Equal times give 0, and Collections.sort is
                    // stable, so such rooms keep their collected order.
                    long value = lhs.getLastModifyTime() - rhs.getLastModifyTime();
                    return value > 0 ? -1 : value < 0 ? 1 : 0;
                }
            });
        }
        return sortedList;
    }

    /**
     * Dispatches on the mode fixed in initView; a null conversation, or a mode outside 5 to 10,
     * does nothing and the activity stays open.
     */
    private void share(AVIMConversation conversation) {
        if (conversation != null) {
            switch (from) {
                case 5:
                    // Mode 5 closes only after the dialog's confirm, while the other modes finish
                    // right away.
                    shareReport(conversation);
                    break;
                case 6:
                    // 转发消息到该会话
                    ChatHelper.forward(conversation);
                    // Mode 6 closes right after forwarding and shows no toast, unlike the share
                    // modes below.
                    finish();
                    break;
                case 7:
                    ChatHelper.shareQrcode(conversation, shareLocalPath);
                    UIUtil.toastShort(this, "分享成功");
                    finish();
                    break;
                case 8:
                    // Modes 8 and 9 differ only in the last argument: a fixed label here, the
                    // share title in mode 9.
                    ChatHelper.shareWeb(conversation, title, content, url, iconurl, "[分享基金]");
                    UIUtil.toastShort(this, "分享成功");
                    finish();
                    break;
                case 9:
                    ChatHelper.shareWeb(conversation, title, content, url, iconurl, title);
                    UIUtil.toastShort(this, "分享成功");
                    finish();
                    break;
                case 10:
                    // Mode 10 sends the same four values as a broker card instead of a web card.
                    ChatHelper.shareBrokerCard(conversation, title, content, url, iconurl);
                    UIUtil.toastShort(this, "分享成功");
                    finish();
                    break;
            }
        }
    }

    /**
     * The right button sends the report and closes the picker; the left button does nothing more,
     * leaving the picker open for another choice.
     */
    private void shareReport(final AVIMConversation conversation) {
        CustomAlertDialog.buildBy(this, "确认分享该研报吗？", new CustomAlertDialog.CustomAlertDialogCallback() {
            @Override
            public void onLeftClick() {
            }
            @Override
            public void onRightClick() {
                // conversation is final and captured by the callback, so the share goes to the row
                // that was tapped when the dialog opened.
                if (conversation != null) {
                    ChatHelper.shareReport(conversation, title, content, url);
                    UIUtil.toastShort(SelectRecentlyContactsActivity.this, "分享成功");
                    finish();
                }
            }
         }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Switches between the recent list and the search list as the text becomes empty or non-empty,
     * then rebuilds the search results from the in-memory friend and group lists on every change.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(StringUtil.isEmpty(s.toString())){
            // The visibility checks mean repeated changes in the same state leave the views as
            // they are.
            if(contactsLv.getVisibility() == View.GONE){
                contactsLv.setVisibility(View.VISIBLE);
                recentChatItem.setVisibility(View.VISIBLE);
                friendAndGroupLv.setVisibility(View.GONE);
            }
            emptyLayout.setVisibility(View.GONE);
        }else{
            // Entering search mode hides the recent-chat header row as well as the recent list.
            if(contactsLv.getVisibility() == View.VISIBLE){
                contactsLv.setVisibility(View.GONE);
                recentChatItem.setVisibility(View.GONE);
                friendAndGroupLv.setVisibility(View.VISIBLE);
            }
            emptyLayout.setVisibility(View.GONE);
        }
        // For empty text both searches return null and beans stays empty, which clears the search
        // adapter.
        List<FriendAndGroup> beans = new ArrayList<>();
        List<FriendAndGroup> friendBeans = searchFromFriendList(s.toString());
        if(friendBeans != null){
            beans.addAll(friendBeans);
        }
        // Group hits are added after friend hits, so the friends header row comes before the
        // groups header row.
        List<FriendAndGroup> groupBeans = searchFromGroupList(s.toString());
        if(friendBeans != null){
            beans.addAll(groupBeans);
        }
        if(searchAdapter != null){
            searchAdapter.setData(beans);
        }
        // The empty view shows only for non-empty text with no hits; for example, typing before
        // either list has loaded gives zero hits and shows it.
        if(!StringUtil.isEmpty(s.toString())){
            if(beans.size() == 0){
                emptyLayout.setVisibility(View.VISIBLE);
            }else{
                emptyLayout.setVisibility(View.GONE);
            }
        }else{
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Adapter for the recent list; each row's name and avatar are resolved from its Room's
     * conversation attributes at bind time rather than stored ahead.
     */
    class contactsAdatper extends BaseAdapter {
        private Context context;
        private List<Room> rooms;

        public contactsAdatper(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list reference and refreshes; updateConversationList passes a new sorted
         * list each time.
         */
        public void setData(List<Room> rooms) {
            this.rooms = rooms;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rooms == null ? 0 : rooms.size();
        }

        @Override
        public Room getItem(int position) {
            // Out-of-range positions give null instead of throwing, which the click handler relies
            // on.
            return rooms != null && rooms.size() > position ? rooms.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder tag, so each bind must reset every field it
            // might change.
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_recently_contact, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            //填充数据
            Room room = rooms.get(position);
            AVIMConversation conversation = room.getConversation();
            String myClientId = UserInfoHelper.getImClientId();
            if(conversation != null){
                /*先将头像和名称设置默认值，防止闪白、闪闪情况  */
                vh.name.setText("");
                // Reset before binding so a recycled row doesn't show the previous room's name or
                // avatar, including when the bind returns early.
                vh.icon.setImageResource(R.drawable.default_avatar);
                vh.groupScale.setVisibility(View.GONE);
                // For one-to-one chats the name and avatar come from the other member's entry,
                // meaning any key other than myClientId.
                if (ConversationHelper.typeOfConversation(conversation) == ConversationType.Single) {

                    Object userInfo = conversation.getAttribute("user_infos");
                    if(userInfo instanceof com.alibaba.fastjson.JSONObject){
                        com.alibaba.fastjson.JSONObject user_infos = (com.alibaba.fastjson.JSONObject) userInfo;
                        if(user_infos == null){
                            return convertView;
                        }
                        Set<String> keys = user_infos.keySet();
                        for(String key : keys){
                            com.alibaba.fastjson.JSONObject jo = user_infos.getJSONObject(key);
                            if (jo != null && !key.equals(myClientId)) {
                                if (jo.getString("display_name") != null) {
                                    vh.name.setText(jo.getString("display_name"));
                                }

                                // A missing or empty avater value falls back to the default
                                // drawable; otherwise the image loader fetches the url with
                                // personal avatar options.
                                if (jo.getString("avater") == null || StringUtil.isEmpty(jo.getString("avater"))) {
                                    vh.icon.setImageResource(R.drawable.default_avatar);
                                } else {
                                    ImageLoader.getInstance().displayImage(jo.getString("avater"), vh.icon, ImageUtils.getPersonalImageOptions());
                                }

                            }
                        }
                    }else if(userInfo instanceof JSONObject){
                        JSONObject user_infos = (JSONObject) userInfo;
                        if(user_infos == null){
                            return convertView;
                        }
                        Iterator<String> keys = user_infos.keys();
                        while (keys.hasNext()){
                            String key = keys.next();
                            if(!key.equals(myClientId)){
                                try {
                                    JSONObject jo = user_infos.getJSONObject(key);
                                    if (jo != null) {
                                        if (jo.optString("display_name") != null) {
                                            vh.name.setText(jo.optString("display_name"));
                                        }

                                        if (jo.optString("avater") == null || StringUtil.isEmpty(jo.optString("avater"))) {
                                            vh.icon.setImageResource(R.drawable.default_avatar);
                                        } else {
                                            ImageLoader.getInstance().displayImage(jo.optString("avater"), vh.icon, ImageUtils.getPersonalImageOptions());
                                        }

                                    }
                                }catch (JSONException je){
                                    je.printStackTrace();
                                }
                            }
                        }
                    }
                }else if(ConversationHelper.typeOfConversation(conversation) == ConversationType.GroupSelf || ConversationHelper.typeOfConversation(conversation) == ConversationType.GroupDefault){
                    {
                        // For groups the name comes from the current user's own user_infos entry,
                        // falling back to the conversation name, and the avatar from the
                        // conversation's avater attribute.
                        Object userInfo = conversation.getAttribute("user_infos");
                        if(userInfo instanceof com.alibaba.fastjson.JSONObject){
                            com.alibaba.fastjson.JSONObject user_infos = (com.alibaba.fastjson.JSONObject) userInfo;
                            if (user_infos == null) {
                                return convertView;
                            }
                            Set<String> keys = user_infos.keySet();
                            for(String key : keys){
                                com.alibaba.fastjson.JSONObject jo = user_infos.getJSONObject(key);
                                if (jo != null) {
                                    if (!key.equals(myClientId)) {
                                        continue;
                                    }
                                    String rname = jo.getString("display_name");
                                    // 若当前群已设置 name
                                    if (rname != null && !StringUtil.isEmpty(rname)) {
                                        vh.name.setText(rname);
                                    } else if (conversation.getName() != null) {
                                        vh.name.setText(conversation.getName());
                                    }
                                    break;
                                }
                            }
                            // With an avater attribute the conversation type picks the image
                            // loader options; without one GroupSelf shows the blue placeholder and
                            // GroupDefault the orange one.
                            if ((conversation.getAttribute("avater") != null) && (!StringUtil.isEmpty(conversation.getAttribute("avater").toString()))) {
                                String avater = conversation.getAttribute("avater").toString();
                                if (ConversationHelper.typeOfConversation(conversation) == ConversationType.GroupSelf) {
                                    ImageLoader.getInstance().displayImage(avater, vh.icon, ImageUtils.getSelfGroupImageOptions());
                                } else {
                                    ImageLoader.getInstance().displayImage(avater, vh.icon, ImageUtils.getDefaultGroupImageOptions());
                                }
                            } else {
                                if (ConversationHelper.typeOfConversation(conversation) == ConversationType.GroupSelf) {
                                    vh.icon.setImageResource(R.drawable.head_group_blue);
                                } else if (ConversationHelper.typeOfConversation(conversation) == ConversationType.GroupDefault) {
                                    vh.icon.setImageResource(R.drawable.head_group_orange);
                                }
                            }
                        }else if(userInfo instanceof JSONObject){
                            JSONObject user_infos = (JSONObject) userInfo;
                            if(user_infos == null){
                                return convertView;
                            }
                            // The org.json branch follows the same name and avatar rules, reading
                            // with optString.
                            Iterator<String> keys = user_infos.keys();
                            while (keys.hasNext()){
                                String key = keys.next();
                                if (!key.equals(myClientId)) {
                                    continue;
                                }
                                try {
                                    JSONObject jo = user_infos.getJSONObject(key);
                                    if(jo != null){
                                        String rname = jo.optString("display_name");
                                        if (rname != null && !StringUtil.isEmpty(rname)) {
                                            vh.name.setText(rname);
                                        } else {
                                            vh.name.setText(conversation.getName());
                                        }
                                    }
                                }catch (JSONException je){
                                    je.printStackTrace();
                                }
                                break;
                            }

                            if ((conversation.getAttribute("avater") != null) && (!StringUtil.isEmpty(conversation.getAttribute("avater").toString()))) {
                                String avater = conversation.getAttribute("avater").toString();
                                if (ConversationHelper.typeOfConversation(conversation) == ConversationType.GroupSelf) {
                                    ImageLoader.getInstance().displayImage(avater, vh.icon, ImageUtils.getSelfGroupImageOptions());
                                } else {
                                    ImageLoader.getInstance().displayImage(avater, vh.icon, ImageUtils.getDefaultGroupImageOptions());
                                }
                            } else {
                                if (ConversationHelper.typeOfConversation(conversation) == ConversationType.GroupSelf) {
                                    vh.icon.setImageResource(R.drawable.head_group_blue);
                                } else if (ConversationHelper.typeOfConversation(conversation) == ConversationType.GroupDefault) {
                                    vh.icon.setImageResource(R.drawable.head_group_orange);
                                }
                            }
                        }
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            /**
             * Only hidden during binding: getView sets it GONE for every row that has a
             * conversation.
             */
            TextView groupScale;

            ViewHolder(View v) {
                icon = (ImageView) v.findViewById(R.id.iv_contact_icon);
                name = (TextView) v.findViewById(R.id.tv_contact_name);
                groupScale = (TextView) v.findViewById(R.id.tv_group_scale);
            }
        }
    }


    /**
     * Adapter for search results; rows are flat FriendAndGroup beans whose isTitle flag decides
     * whether a section header is drawn above the row.
     */
    class friendAndGroupAdapter extends BaseAdapter {
        private Context context;
        private List<FriendAndGroup> beans;

        public friendAndGroupAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<FriendAndGroup> rooms) {
            this.beans = rooms;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return beans == null ? 0 : beans.size();
        }

        @Override
        public FriendAndGroup getItem(int position) {
            return beans != null && beans.size() > position ? beans.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_recently_contact_for_search, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            //填充数据
            FriendAndGroup bean = beans.get(position);
            if(bean != null){
                // 0 hides the header, and 1 and 2 show it with the friends or groups label; hiding
                // it explicitly matters because a recycled row may still have it visible.
                if(bean.isTitle == 0){
                    vh.container.setVisibility(View.GONE);
                }else if(bean.isTitle == 1){
                    vh.container.setVisibility(View.VISIBLE);
                    vh.title.setText("好友");
                }else if(bean.isTitle == 2){
                    vh.container.setVisibility(View.VISIBLE);
                    vh.title.setText("群组");
                }
                // type 0 marks a friend, and 1 and 2 come from group status; any other value sets
                // no image on this pass.
                if(bean.type == 0){
                    ImageLoader.getInstance().displayImage(bean.icon, vh.icon, ImageUtils.getPersonalImageOptions());
                }else if(bean.type == 1){
                    ImageLoader.getInstance().displayImage(bean.icon, vh.icon, ImageUtils.getSelfGroupImageOptions());
                }else if(bean.type == 2){
                    ImageLoader.getInstance().displayImage(bean.icon, vh.icon, ImageUtils.getDefaultGroupImageOptions());
                }
                vh.name.setText(bean.name);
            }
            return convertView;
        }

        /**
         * Holds the header container and title along with the same row views the recent-list item
         * uses.
         */
        class ViewHolder {
            LinearLayout container;
            TextView title;
            ImageView icon;
            TextView name;
            TextView groupScale;

            ViewHolder(View v) {
                container = (LinearLayout) v.findViewById(R.id.ll_item_container);
                title = (TextView) v.findViewById(R.id.tv_item_title);
                icon = (ImageView) v.findViewById(R.id.iv_contact_icon);
                name = (TextView) v.findViewById(R.id.tv_contact_name);
                groupScale = (TextView) v.findViewById(R.id.tv_group_scale);
            }
        }
    }
}
