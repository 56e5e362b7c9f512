/*
 * Chat bubble for a web notice, showing a title, a body and an icon. Tapping it posts a
 * WebMessageClickEvent on the default EventBus. initView picks the left or right layout from
 * isLeft, then looks up the three views. bindData copies the title, content, url and imgUrl
 * attributes into fields, so the click handler later sends the values from the most recent bind.
 * Before any bind, those fields are still null.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.event.WebMessageClickEvent;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.obdatro.kingbroker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * WEB通知
 */
public class ChatItemtNormalWebHolder extends ChatItemHolder {

    private TextView titleTv;
    private TextView contentTv;
    private ImageView iconImageView;
    protected String url;
    protected String title;
    protected String content;
    protected String iconUrl;

    public ChatItemtNormalWebHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        if (isLeft) {
            conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_left_normal_extend_message_layout, null));
        } else {
            conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_right_normal_extend_message_layout, null));
        }
        // The title id comes from the common library's R class, unlike the other two ids, so the
        // inflated layouts must contain that id.
        titleTv = (TextView) itemView.findViewById(com.torvotra.commonlib.R.id.title);
        contentTv = (TextView) itemView.findViewById(R.id.content);
        iconImageView = (ImageView) itemView.findViewById(R.id.img_icon);
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        if (message instanceof AVIMTextMessage) {
            AVIMTextMessage textMessage = (AVIMTextMessage) message;
            Map<String, Object> attrs = textMessage.getAttrs();
            // Each value is cast to String, so attrs must be non-null and hold only Strings or
            // nulls under these keys, or bindData throws.
            title = (String) attrs.get("title");
            content = (String) attrs.get("content");
            url = (String) attrs.get("url");
            iconUrl = (String) attrs.get("imgUrl");
            titleTv.setText(title);
            contentTv.setText(content);
            //显示icon
            ImageLoader.getInstance().displayImage(iconUrl, iconImageView, PhotoUtils.getIconDisplayImageOptions(R.drawable.im_report));
        }
    }

    @Override
    protected void onItemClick() {
        // Sends whatever the last bindData stored, so each tap reflects the currently bound
        // message.
        EventBus.getDefault().post(new WebMessageClickEvent(url, title, content, iconUrl));
    }

    @Override
    protected void onItemLongClick() {
        showMessageOperate(2);
    }
}
