/*
 * A row view that inflates the new-friend item layout, shows a count badge only for positive
 * counts, and opens NewFriendsActivity when its container is tapped.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.im.friends.NewFriendsActivity;

public class NewFriendItem extends LinearLayout implements View.OnClickListener {
    private TextView friendsNum;
    private LinearLayout itemContainerll;
    private Context context;

    public NewFriendItem(Context context) {
        super(context);
        init(context,null);
    }

    public NewFriendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        // Inflated without a parent, so layout params are set by hand to fill the width before the
        // view is added.
        View view = LayoutInflater.from(context).inflate(R.layout.item_investing_friend,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        friendsNum = (TextView)view.findViewById(R.id.tv_new_friend_num);
        itemContainerll = (LinearLayout)view.findViewById(R.id.item_investing_container);
        // The listener sits on the inner container, which is why onClick matches that container's
        // id.
        itemContainerll.setOnClickListener(this);
        this.addView(view);
    }

    public void setNewFriendsNum(int num){
        // A count of 3 shows "3"; zero or negative counts hide the badge with GONE so it takes no
        // space.
        if(num > 0){
            friendsNum.setVisibility(VISIBLE);
            friendsNum.setText(String.valueOf(num));
        }else{
            friendsNum.setVisibility(GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_investing_container:
                // Starts the activity from the context captured at construction.
                Intent intent = new Intent(context,NewFriendsActivity.class);
                context.startActivity(intent);
                break;
        }
    }
}
