/*
 * Chat bubble for clickable notice messages. It adds one TextView to the content area and fills it
 * from the text message's attrs. Subclasses override parserAttributes to choose the text, getSpan
 * to style it, and the click hooks to act on it.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.Map;

/**
 * 可点击的通知类消息：文字由子类从消息 attrs 解析，点击由子类处理
 */
public class ChatItemClickableHolder extends ChatItemHolder {
    protected long timestamp;
    private TextView contentView;

    public ChatItemClickableHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        // super.initView has to run first because it finds conventLayout. Since the base
        // constructor calls initView, contentView exists before any bindData.
        super.initView();
        contentView = new TextView(getContext());
        conventLayout.addView(contentView);
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        timestamp = message.getTimestamp();
        if (message instanceof AVIMTextMessage) {
            Map<String, Object> attrs = ((AVIMTextMessage) message).getAttrs();
            if (attrs != null) {
                // A non-text message or null attrs leave contentView's text unchanged.
                contentView.setText(getSpan(parserAttributes(attrs)));
            }
        }
    }

    protected String parserAttributes(Map<String, Object> attrs) {
        return (String) attrs.get("content");
    }

    protected SpannableString getSpan(String msg) {
        return new SpannableString(msg);
    }
}
