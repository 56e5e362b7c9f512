/*
 * Chat item that shows the content attribute followed by a fixed suffix. On tap it posts a
 * PortfolioDetailEvent carrying the portfolioId captured while parsing.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.event.PortfolioDetailEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ChatItemChangePortfolioHolder extends ChatItemClickableHolder {

    private String portfolioId;

    public ChatItemChangePortfolioHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    protected void onItemClick() {
        PortfolioDetailEvent event = new PortfolioDetailEvent(portfolioId);
        EventBus.getDefault().post(event);
    }

    @Override
    protected String parserAttributes(Map<String, Object> attrs) {
        // This value comes from the holder's current message rather than the attrs argument, so it
        // assumes message is an AVIMTextMessage. onItemClick posts whatever this line last stored.
        portfolioId = (String) ( (AVIMTextMessage) message).getAttrs().get("portfolioId");
        String title = (String) attrs.get("content");
        return title + " 请查看";
    }
}
