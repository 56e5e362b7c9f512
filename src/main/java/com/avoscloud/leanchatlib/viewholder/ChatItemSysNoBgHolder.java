/*
 * Shows the content attribute of a text message, after EmotionHelper substitution, together with
 * the message time formatted by Utils.millisecsToDateString, in chat_item_sys_no_bg_layout.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.EmotionHelper;
import com.avoscloud.leanchatlib.utils.Utils;
import com.obdatro.kingbroker.R;

public class ChatItemSysNoBgHolder extends CommonViewHolder {
    private TextView tvMsg;
    private TextView tvTime;

    public ChatItemSysNoBgHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.chat_item_sys_no_bg_layout);
        tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
        tvTime = (TextView) itemView.findViewById(R.id.chat_left_tv_time);
    }

    @Override
    public void bindData(Object o) {
        AVIMMessage message = (AVIMMessage) o;
        // The time is set before the type check, so every message updates it, including non-text
        // ones.
        tvTime.setText(Utils.millisecsToDateString(message.getTimestamp()));
        if (message instanceof AVIMTextMessage) {
            AVIMTextMessage textMessage = (AVIMTextMessage) message;
            // When attributes are missing, tvMsg keeps its previous text, so a recycled row keeps
            // showing an older message's content.
            if (textMessage.getAttrs() != null) {
                String msg = (String) ((AVIMTextMessage) message).getAttrs().get("content");
                tvMsg.setText(EmotionHelper.replace(ChatManager.getContext(), msg));
            }
        }
    }
}
