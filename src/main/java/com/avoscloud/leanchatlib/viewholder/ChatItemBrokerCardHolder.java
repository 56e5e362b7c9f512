/*
 * Renders a message as a card with a title, body text and an avatar image, using a left- or
 * right-aligned layout chosen by isLeft. initView adds the card layout and finds its views.
 * bindData copies the title, content, url and iconUrl attributes of a text message into fields and
 * views. A tap opens the stored url in WebViewActivity, and a long-press opens the message
 * operations menu.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.common.webview.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class ChatItemBrokerCardHolder extends ChatItemHolder {

    private ImageView avatar;
    private String title;
    private TextView titleTv;

    private String content;
    private TextView contentTv;
    /**
     * Stored by bindData so that onItemClick can open it later. It stays null until a text message
     * has been bound.
     */
    private String url;

    private String iconUrl;

    public ChatItemBrokerCardHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        // The views below are looked up from itemView after the card is added, so those lookups
        // only work once this inflation has run.
        if (isLeft) {
            conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_left_broker_card_layout, null));
        } else {
            conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_right_broker_card_layout, null));
        }
        titleTv = (TextView) itemView.findViewById(com.torvotra.commonlib.R.id.title);
        contentTv = (TextView) itemView.findViewById(R.id.content);
        avatar = (ImageView) itemView.findViewById(R.id.broker_avatar);
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        // A non-text message leaves the fields and views as the previous binding set them.
        if (message instanceof AVIMTextMessage) {
            AVIMTextMessage msg = (AVIMTextMessage) message;
            Map<String, Object> attrs = msg.getAttrs();
            title = (String) attrs.get("title");
            content = (String) attrs.get("content");
            url = (String) attrs.get("url");
            iconUrl = (String) attrs.get("iconUrl");
            titleTv.setText(title);
            contentTv.setText(content);
            // The image loads asynchronously into avatar, with display options built around a
            // fixed drawable resource.
            ImageLoader.getInstance().displayImage(iconUrl, avatar,
                    PhotoUtils.getIconDisplayImageOptions(R.drawable.icon_recommend_kingbroker));
        }
    }

    @Override
    protected void onItemClick() {
        WebViewActivity.start(getContext(), url, "");
    }

    @Override
    protected void onItemLongClick() {
        showMessageOperate(2);
    }
}
