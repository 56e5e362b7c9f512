/*
 * Chat item whose tap posts an empty ChangeCommisionEvent on the default EventBus. Its text is the
 * content attribute followed by the fixed suffix " 请查看".
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.avoscloud.leanchatlib.event.ChangeCommisionEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ChatItemChangCommisionHolder extends ChatItemClickableHolder{
    public ChatItemChangCommisionHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    protected void onItemClick() {
        ChangeCommisionEvent event = new ChangeCommisionEvent();
        EventBus.getDefault().post(event);
    }

    @Override
    protected String parserAttributes(Map<String, Object> attrs) {
        String title = (String) attrs.get("content");
        return title + " 请查看";
    }
}
