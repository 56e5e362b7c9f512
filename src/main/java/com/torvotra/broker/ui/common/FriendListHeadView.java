/*
 * Header for the contact list that inflates a new-friend row and a group row into itself.
 * setNewFriendsNum passes the count on to the NewFriendItem row, and a tap on the group row starts
 * GroupListActivity from this view's context.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.im.group.GroupListActivity;

/**
 * 联系人列表头部: "新的朋友"(带新申请数) 与 "群组" 入口
 */
public class FriendListHeadView extends LinearLayout implements View.OnClickListener {

    private NewFriendItem newFriendItem;

    public FriendListHeadView(Context context) {
        super(context);
        initView();
    }

    public FriendListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_friend_list_head, this);
        newFriendItem = (NewFriendItem) findViewById(R.id.friend_list_head_new_friend);
        // Only the group row gets this listener, which is why onClick does not check the view id.
        findViewById(R.id.friend_list_head_group).setOnClickListener(this);
    }

    public void setNewFriendsNum(int num) {
        newFriendItem.setNewFriendsNum(num);
    }

    @Override
    public void onClick(View v) {
        // Started without extras, from whatever context the view was created with.
        getContext().startActivity(new Intent(getContext(), GroupListActivity.class));
    }
}
