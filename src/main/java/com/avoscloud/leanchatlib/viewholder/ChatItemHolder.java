/*
 * Base chat bubble. It inflates the left layout for the other party's messages or the right layout
 * for one's own. It then fills the time, the avatar, and, depending on side, either the sender
 * name or the failed-send marker. Sender details come from ChatCacheUtils, and the avatar loads
 * through ImageLoader with the shared avatar options. A tap on the content area calls onItemClick,
 * which is empty here. A long press opens an operations dialog whose forward choice hands the
 * message to ChatHelper and starts the forward screen by class name.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.utils.ChatCacheUtils;
import com.avoscloud.leanchatlib.utils.ChatHelper;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.avoscloud.leanchatlib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.model.ChatUser;

/**
 * 聊天消息 holder：时间、头像、昵称（对方）、发送失败标记（自己），消息内容由子类加到 conventLayout
 */
public class ChatItemHolder extends CommonViewHolder {
    /** 选择转发对象的页面（库不直接引用应用的类），from = 6 为转发 */
    private static final String FORWARD_ACTIVITY = "com.torvotra.broker.ui.message.SelectRecentlyContactsActivity";

    /**
     * Chooses the layout, and decides whether bindData updates nameView or failedView.
     */
    protected boolean isLeft;
    protected AVIMMessage message;
    protected TextView timeView;
    protected ImageView avatarView;
    protected TextView nameView;
    protected LinearLayout conventLayout;
    protected View failedView;

    public ChatItemHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft ? R.layout.chat_item_left_layout : R.layout.chat_item_right_layout);
        this.isLeft = isLeft;
        // initView runs inside the constructor, before a subclass's own field initializers and
        // constructor body. So an override must not rely on anything those set.
        initView();
    }

    public void initView() {
        timeView = (TextView) itemView.findViewById(R.id.chat_time);
        avatarView = (ImageView) itemView.findViewById(R.id.chat_avatar);
        nameView = (TextView) itemView.findViewById(R.id.chat_name);
        conventLayout = (LinearLayout) itemView.findViewById(R.id.chat_content_layout);
        failedView = itemView.findViewById(R.id.chat_status_failed);
        conventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        conventLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick();
                // Returning true consumes the long press, so the ordinary click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void bindData(Object o) {
        message = (AVIMMessage) o;
        timeView.setText(Utils.millisecsToDateString(message.getTimestamp()));
        // Looks the sender up by conversation id and from id. A member missing from user_infos
        // gets a null name and a null avatar link, and the null link shows the default avatar.
        ChatUser user = ChatCacheUtils.getCachedUser(message.getConversationId(), message.getFrom());
        ImageLoader.getInstance().displayImage(user.getAvater(), avatarView, PhotoUtils.avatarImageOptions);
        if (isLeft) {
            nameView.setText(user.getDisplay_name());
        } else {
            // Only outgoing bubbles show the failure marker, visible exactly when the message
            // status is failed.
            failedView.setVisibility(message.getMessageStatus() == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed
                    ? View.VISIBLE : View.GONE);
        }
    }

    protected void onItemClick() {
    }

    protected void onItemLongClick() {
        showMessageOperate(1);
    }

    /**
     * 长按消息的操作：1 文本消息（复制、转发），2 其它消息（转发）
     */
    protected void showMessageOperate(int type) {
        // Type 1 offers copy and forward; any other value offers only forward. which indexes into
        // this same array, so choices are matched by their label.
        final String[] items = type == 1 ? new String[]{"复制", "转发"} : new String[]{"转发"};
        new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("复制".equals(items[which])) {
                    // Copy acts only on text messages; for other messages the choice does nothing.
                    if (message instanceof AVIMTextMessage) {
                        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, ((AVIMTextMessage) message).getText()));
                    }
                } else {
                    // The message goes to ChatHelper before the forward screen starts. The cast
                    // assumes a typed message.
                    ChatHelper.prepareForward((AVIMTypedMessage) message);
                    Intent intent = new Intent();
                    intent.setClassName(getContext(), FORWARD_ACTIVITY);
                    intent.putExtra("from", 6);
                    getContext().startActivity(intent);
                }
            }
        }).show();
    }
}
