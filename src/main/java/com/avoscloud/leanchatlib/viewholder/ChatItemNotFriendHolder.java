/*
 * Shows the plain text of a text message in the background layout inherited from
 * ChatItemSysBgHolder. A fixed range of characters in that text is turned into a link, and tapping
 * the range posts an AddFriendRequestEvent on the default EventBus.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.event.AddFriendRequestEvent;

import de.greenrobot.event.EventBus;

public class ChatItemNotFriendHolder extends ChatItemSysBgHolder {

    public ChatItemNotFriendHolder(Context context, ViewGroup root) {
        super(context, root);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan that
        // bindData sets.
        tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bindData(Object o) {
        // This replaces the parent's bindData entirely, so the text comes from getText rather than
        // from the content attribute.
        AVIMMessage message = (AVIMMessage) o;
        if (message instanceof AVIMTextMessage) {
            AVIMTextMessage textMessage = (AVIMTextMessage) message;
            String msg = textMessage.getText();
            SpannableString sp = new SpannableString(msg);
            ClickableSpan click = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AddFriendRequestEvent event = new AddFriendRequestEvent();
                    EventBus.getDefault().post(event);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// 重写此方法可以去除下划线
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }; // 显示该String对象的点击事件
            // The span covers the characters at indexes 20 to 23, so the text must be at least 24
            // characters long for setSpan to accept it.
            sp.setSpan(click, 20, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMsg.setText(sp);
        }
    }
}
