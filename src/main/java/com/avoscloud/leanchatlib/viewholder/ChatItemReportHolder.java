/*
 * Renders a chat card with a title and content, left- or right-aligned by isLeft. bindData copies
 * the title, content and url attributes of a text message into fields and views. A tap posts a
 * ReportMessageClickEvent with those three values, and a long-press opens the message operations
 * menu with argument 2.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.event.ReportMessageClickEvent;
import com.obdatro.kingbroker.R;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ChatItemReportHolder extends ChatItemHolder {

    private String title;
    private TextView titleTv;
    private String content;
    private TextView contentTv;

    /**
     * url is never displayed; it is stored only so it can be passed on with the click event.
     */
    private String url;


    public ChatItemReportHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        if (isLeft) {
            conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_left_report_layout, null));
        } else {
            conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_right_report_layout, null));
        }
        titleTv = (TextView) itemView.findViewById(com.torvotra.commonlib.R.id.title);
        contentTv = (TextView) itemView.findViewById(R.id.content);
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        // A non-text message leaves the fields from the previous bind, so a tap would post that
        // earlier message's values.
        if (message instanceof AVIMTextMessage) {
            AVIMTextMessage msg = (AVIMTextMessage) message;
            Map<String, Object> attrs = msg.getAttrs();
            title = (String) attrs.get("title");
            content = (String) attrs.get("content");
            url = (String) attrs.get("url");
            titleTv.setText(title);
            contentTv.setText(content);
        }
    }

    @Override
    protected void onItemClick() {
        EventBus.getDefault().post(new ReportMessageClickEvent(url, title, content));
    }

    @Override
    protected void onItemLongClick() {
        showMessageOperate(2);
    }
}
