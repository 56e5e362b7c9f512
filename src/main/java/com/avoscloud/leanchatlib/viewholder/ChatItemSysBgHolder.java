/*
 * Shows the content attribute of a text message in the chat_item_sys_bg_layout row, with emoticon
 * codes replaced through EmotionHelper. tvMsg is protected so that subclasses such as
 * ChatItemNotFriendHolder can set their own text.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.EmotionHelper;
import com.obdatro.kingbroker.R;

public class ChatItemSysBgHolder extends CommonViewHolder {
    protected TextView tvMsg;

    public ChatItemSysBgHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.chat_item_sys_bg_layout);
        tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
    }

    @Override
    public void bindData(Object o) {
        AVIMMessage message = (AVIMMessage) o;
        if (message instanceof AVIMTextMessage) {
            AVIMTextMessage textMessage = (AVIMTextMessage) message;
            // A message with no attributes, or a non-text message, leaves tvMsg with its previous
            // text. A null content value is passed to EmotionHelper as it is.
            if (textMessage.getAttrs() != null) {
                String msg = (String) ((AVIMTextMessage) message).getAttrs().get("content");
                tvMsg.setText(EmotionHelper.replace(ChatManager.getContext(), msg));
            }
        }
    }
}
