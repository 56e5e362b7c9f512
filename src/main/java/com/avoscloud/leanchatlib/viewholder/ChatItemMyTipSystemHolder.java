/*
 * Chat item that stores action, url, content and title from the message attributes and shows the
 * title plus a fixed suffix. On tap it posts those values with the inherited timestamp as a
 * MyTipSystemMsgEvent.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.avoscloud.leanchatlib.event.MyTipSystemMsgEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ChatItemMyTipSystemHolder extends ChatItemClickableHolder {

    private String url;
    private String content;
    private String title;
    private int action;

    public ChatItemMyTipSystemHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    protected void onItemClick() {
        EventBus.getDefault().post(new MyTipSystemMsgEvent(url, action, content, title, timestamp));
    }

    @Override
    protected String parserAttributes(Map<String, Object> attr) {
        // The action attribute must be present as an Integer, because a missing key throws when it
        // is unboxed to int.
        action = (Integer) attr.get("action");
        url = (String) attr.get("url");
        content = (String) attr.get("content");
        title = (String) attr.get("title");
        return title + " 请查看";
    }
}
