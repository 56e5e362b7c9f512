/*
 * Backs a grid of group members where each IMFriend's user_flag picks the cell: 0 is a member with
 * nickname and avatar, 1 an add button, any other value a remove button. Tapping a member opens
 * the user's own profile or that friend's detail screen. The add and remove buttons start
 * ImportGroupContactActivity for a result, with the group id and contactType 1 or 2 under request
 * codes 256 and 257. setCount supplies the member count that the add button checks before
 * inviting.
 */
package com.torvotra.broker.im.group.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.IMFriend;
import com.torvotra.broker.im.friends.FriendDetailActivity;
import com.torvotra.broker.im.group.contacts.ImportGroupContactActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.me.PersonalInfoActivity;
import com.torvotra.broker.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//群聊、设置、成员信息adapter
public class GroupUserAdapter extends BaseAdapter {
  private List<IMFriend> friendInfoList;
  private Activity context;
  private String groupId;//群id
  /**
   * Member count compared with the 2000 limit; it stays 0 until setCount is called, so the add
   * button opens the picker until then.
   */
  private int count;

  public List<IMFriend> getFriendInfoList() {
    return friendInfoList;
  }

  /**
   * The list is kept by reference, so getFriendInfoList returns the same list the caller passed
   * in.
   */
  public GroupUserAdapter(Activity context, ArrayList<IMFriend> friendInfoList, String groupId) {
    this.context = context;
    this.friendInfoList = friendInfoList;
    this.groupId = groupId;
  }

  @Override public int getCount() {
    return friendInfoList.size();
  }

  @Override public IMFriend getItem(int position) {
    return friendInfoList.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    final IMFriend item = friendInfoList.get(position);
    // A new cell and holder are inflated on every call; convertView is not reused.
    View view = View.inflate(context, R.layout.gridview_item_friend, null);
    ViewHolder holder = new ViewHolder(view);
    if (item.user_flag == 0) {//正常的群成员

      holder.friendName.setText(item.gnick);
      ImageLoader.getInstance()
          .displayImage(item.avater, holder.userAvatar, ImageUtils.getPersonalImageOptions());
      holder.userAvatar.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (UserInfoHelper.isMyself(item.user_client_id)) {
            context.startActivity(new Intent(context, PersonalInfoActivity.class));
          } else {
            FriendDetailActivity.open(context, item.user_client_id);
          }
        }
      });
    } else if (item.user_flag == 1) {//addicon
      holder.userAvatar.setImageResource(R.drawable.group_add);
      holder.userAvatar.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // The check is exact equality: a count of 2000 shows the notice dialog, while 1999 opens
          // the contact picker.
          if (count == 2000) {//达到群人数上限, 不能再加入
            CustomAlertDialog.buildBy(context, "本群人数已达上限, 无法邀请好友加入", null)
                .setMessageContentIsCenter(true)
                .setLeftButton("")
                .show();
          } else {
            Intent addMembersIntent =
                new Intent(context, ImportGroupContactActivity.class);
            addMembersIntent.putExtra("groupID", groupId);
            addMembersIntent.putExtra("contactType", 1);
            context.startActivityForResult(addMembersIntent, 256);
          }
        }
      });
    } else {//removeicon
      holder.userAvatar.setImageResource(R.drawable.group_subtract);
      holder.userAvatar.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Intent addMembersIntent = new Intent(context, ImportGroupContactActivity.class);
          addMembersIntent.putExtra("groupID", groupId);
          addMembersIntent.putExtra("contactType", 2);
          context.startActivityForResult(addMembersIntent, 257);
        }
      });
    }
    return view;
  }

  /**
   * A null or empty list is ignored, so the old rows stay and no refresh is triggered.
   */
  public void setList(List<IMFriend> list) {
    if (list != null && list.size() > 0) {
      friendInfoList = list;
      notifyDataSetChanged();
    }
  }

  public void setCount(int count) {
    this.count = count;
  }

  private class ViewHolder {
    TextView friendName;
    ImageView userAvatar;

    ViewHolder(View v) {
      friendName = (TextView) v.findViewById(R.id.txt_name);
      userAvatar = (ImageView) v.findViewById(R.id.img_user_avatar);
    }
  }
}
