/*
 * Builds the contact row of a ListContainerLayout for a User. The row shows the mobile number, a
 * status badge, and one action button chosen by the user's friend status. That button opens a
 * chat, shows a pending state, or opens the friend-verification screen.
 */
package com.torvotra.broker.ui.customer.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.IMFriendStatus;
import com.torvotra.broker.db.model.User;
import com.torvotra.broker.im.chat.activity.SingleChatActivity;
import com.torvotra.broker.im.friends.FriendVerificationActivity;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.util.StringUtil;

public class ContactInfoItemViewCreator extends ListContainerLayout.ItemViewCreator<User> {

    /**
     * Used only to launch the chat and verification screens.
     */
    private Context mContext;

    public ContactInfoItemViewCreator(Activity context) {
        mContext = context;
    }

    @Override
    protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_contact_info_message_item, container, false);
    }

    @Override
    protected void setData(final User user) {
        setText(R.id.tv_name, user.getMobilephone());
        TextView tvStatus = (TextView) findView(R.id.tv_status);
        tvStatus.setText(user.getStatusDesc());
        // The badge text and background both come from the user, so the two stay in step.
        tvStatus.setBackgroundResource(user.getStatusBgResId());
        setText(R.id.tv_tag, "手机");
        TextView tvOpt = (TextView) findView(R.id.tv_opt);
        // Unboxing the friend status means it must be non-null here.
        IMFriendStatus status = IMFriendStatus.valueOf(user.getFriend_status().intValue());
        // A friend whose conversation id is blank gets no chat button and falls through to the
        // later branches.
        if (status.isFriend() && !StringUtil.isTrimEmpty(user.getConv_id())) {
            tvOpt.setText("发消息");
            tvOpt.setBackgroundResource(R.drawable.messege);
            tvOpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SingleChatActivity.open(mContext, user.getConv_id());
                }
            });
        } else if (status.isApplying()) {
            // While the status is applying, the status text is shown but this branch sets no click
            // handler.
            tvOpt.setText(status.getStatusDesc());
            tvOpt.setBackgroundResource(R.drawable.bg_red_stroke_shape);
        } else {
            // Any other status shows its text and opens the verification screen for the user's
            // client id, with the fixed arguments 1 and an empty string.
            tvOpt.setText(status.getStatusDesc());
            tvOpt.setBackgroundResource(R.drawable.bg_red_stroke_shape);
            tvOpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendVerificationActivity.open(mContext, user.getClient_id(), 1, "");
                }
            });
        }
    }
}
