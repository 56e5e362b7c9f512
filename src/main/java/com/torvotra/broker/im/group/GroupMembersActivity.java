/*
 * Lists the members of one chat group and links each to a profile screen. onCreate builds the
 * title bar, the add button and the list, takes the group id from the launching intent and then
 * calls requestGroupList, which posts the token and that id to the IM server. A successful
 * response is turned into IMFriend objects that become memberDataList, update the member count in
 * the title and are handed to MembersListAdapter for display. Tapping a row reads memberDataList
 * at the same position and opens either the user's own info screen or the friend's detail screen.
 * The add button opens the contact import screen for the same group.
 */
package com.torvotra.broker.im.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.IMFriend;
import com.torvotra.broker.im.friends.FriendDetailActivity;
import com.torvotra.broker.im.group.contacts.ImportGroupContactActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.me.PersonalInfoActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群聊成员列表
 */
public class GroupMembersActivity extends OldBaseActivity implements View.OnClickListener {
    private ListView memberList;
    private MembersListAdapter memberListAdapter;
    /**
     * Built fresh by each successful response that holds at least one member; after setData the
     * adapter shows this same list object, which is why a row position can index it directly.
     */
    private List<IMFriend> memberDataList;
    /**
     * Taken from the "groupID" intent extra, sent as "gid" in the member request and forwarded to
     * the import screen; stays null when the extra is missing.
     */
    private String groupID; // 群id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_member_list);
        registerTitleBack(); // 返回按钮
        // The count starts at "0" and is replaced only when a response brings at least one member.
        setScreenTitle(getString(R.string.invite_groups_member_num, "0")); // 标题
        setScreenRightText(getString(R.string.add), this);
        // The right title text is the add button; its clicks reach onClick, which matches it by
        // the id title_right_text.
        TextView titleAdd = (TextView) findViewById(R.id.title_right_text);
        titleAdd.setOnClickListener(this);
        memberList = (ListView) findViewById(R.id.list_group_listview);
        memberListAdapter = new MembersListAdapter(this);
        memberList.setAdapter(memberListAdapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position lines up with memberDataList because the adapter displays that same
                // list.
                IMFriend friend = memberDataList.get(position);
                if (friend != null) {
                    // 判断是否是当前用户
                    if (UserInfoHelper.isMyself(friend.user_client_id)) {
                        startActivity(new Intent(GroupMembersActivity.this, PersonalInfoActivity.class));
                    } else {
                        FriendDetailActivity.open(GroupMembersActivity.this, friend.user_client_id);
                    }
                }
            }
        });
        // The group id must be read before requestGroupList, since the request body is built from
        // it.
        Intent intent = getIntent();
        if (intent != null) {
            groupID = intent.getStringExtra("groupID");
        }
        requestGroupList();
    }

    /**
     * Only delegates; the member list is requested once, from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    // 获取群成员列表
    public void requestGroupList() {
        // The loading dialog opened here is closed by both onRequestSuc and onRequestFail.
        showLoadingDialog();
        JSONObject jo = new JSONObject();
        try {
            NetUtil.addToken(jo);
            jo.put("gid", groupID);
        } catch (Exception e) {
            // A failure while filling the body is only printed; the request is still sent with
            // whatever was added.
            e.printStackTrace();
        }
        App.doVolleyRequest(App.IM_URL + "group/groupmemberlist", jo, new BaseRequestListener() {

            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                dismissLoadingDialog();
                // Code 0 marks success; any other code shows the server's message, or a generic
                // network error when that message is empty.
                if (code == 0) {
                    if (resultJObj != null) {
                        JSONArray dataObject = resultJObj.optJSONArray("data");
                        if (dataObject != null && code == 0) {
                            // An empty data array leaves the title, memberDataList and the adapter
                            // as they were.
                            if (dataObject.length() > 0) {
                                try {
                                    // A new list per response, so calling this again replaces the
                                    // members instead of appending duplicates.
                                    memberDataList = new ArrayList<IMFriend>();
                                    for (int i = 0; i < dataObject.length(); i++) {
                                        JSONObject friendObject = dataObject.optJSONObject(i);
                                        // Entries that are not JSON objects are skipped; optString
                                        // yields an empty string for a missing key.
                                        if (friendObject != null) {
                                            IMFriend imFriend = new IMFriend();
                                            imFriend.name = friendObject.optString("name");
                                            imFriend.user_client_id = friendObject.optString("client_id");
                                            imFriend.avater = friendObject.optString("avater");
                                            memberDataList.add(imFriend);
                                        }
                                    }

                                    if (memberDataList != null && memberDataList.size() > 0) {
                                        // Example: three member objects give a size of 3, so the
                                        // title is formatted with "3".
                                        setScreenTitle(getString(R.string.invite_groups_member_num, String.valueOf(memberDataList.size()))); // 标题
                                        // notifyDataSetChanged makes the ListView redraw with the
                                        // new count and rows.
                                        memberListAdapter.setData(memberDataList);
                                        memberListAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }
                } else {
                    if (!StringUtil.isEmpty(msg)) {
                        UIUtil.toastShort(GroupMembersActivity.this, msg);
                    } else {
                        UIUtil.toastShort(GroupMembersActivity.this, getString(R.string.network_internet_error));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.toastShort(GroupMembersActivity.this, getString(R.string.network_internet_error));
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Starts with an empty list, so the ListView shows no rows until setData receives members.
     */
    private class MembersListAdapter extends BaseAdapter {

        private Context context;
        private List<IMFriend> friendsList;

        public MembersListAdapter(Context context) {
            this.context = context;
            friendsList = new ArrayList<IMFriend>();
        }

        /**
         * Null or empty input is ignored and the previous list kept; otherwise the reference
         * itself is stored, so later changes to the caller's list are seen here.
         */
        public void setData(List<IMFriend> list) {
            if (list != null && list.size() > 0) {
                friendsList = list;
            }
        }

        @Override
        public int getCount() {
            return friendsList == null ? 0 : friendsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end return null instead of throwing.
            return friendsList != null && friendsList.size() > position ? friendsList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when the ListView has none to recycle; the child views
            // are looked up once and kept in a ViewHolder stored as the row's tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_group_list, null);
                viewHolder = new ViewHolder();
                viewHolder.groupAvatar = (ImageView) convertView.findViewById(R.id.iv_group_avatar);
                viewHolder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
                viewHolder.portfolioLayout = (LinearLayout) convertView.findViewById(R.id.ll_portfolio_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            IMFriend imfriend = friendsList.get(position);
            if (imfriend != null) {
                viewHolder.portfolioLayout.setVisibility(View.GONE);
                // 显示成员头像
                String groupUrl = imfriend.avater;
                // Both branches set an image, so a recycled row never keeps the avatar of the
                // member it showed before; with a URL, the default avatar is passed to loadImage
                // as the fallback.
                if (!StringUtil.isEmpty(groupUrl)) {
                    loadImage(viewHolder.groupAvatar, groupUrl, R.drawable.default_avatar);
                } else {
                    viewHolder.groupAvatar.setImageResource(R.drawable.default_avatar);
                }
                // 显示成员名字
                String groupName = imfriend.name;
                // Falls back from name to nickname and then to an empty string; setting "" clears
                // text left on a recycled row.
                if (!StringUtil.isEmpty(groupName)) {
                    viewHolder.groupName.setText(groupName);
                } else {
                    if (!StringUtil.isEmpty(imfriend.nickname)) {
                        viewHolder.groupName.setText(imfriend.nickname);
                    } else {
                        viewHolder.groupName.setText("");
                    }

                }
            }
            return convertView;
        }

        /**
         * Holds the row's child views so getView looks them up once per inflated row.
         */
        class ViewHolder {
            public ImageView groupAvatar;// 头像
            public TextView groupName;// 名字
            public LinearLayout portfolioLayout;// 组合
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_right_text: // 添加按钮
            Intent groupIntent = new Intent(this, ImportGroupContactActivity.class);
            groupIntent.putExtra("groupID", groupID);
            // The group id and a contactType of 1 go to the import screen as extras.
            groupIntent.putExtra("contactType", 1);
            startActivity(groupIntent);
            break;
        }
    }
}
