/*
 * View holder for one row of the message or report list. It sets the icon by message type and the
 * text colors by read state. It formats the time and renders the content as HTML after unescaping
 * newlines. A click marks an unread message read, saves and uploads it, and then opens a detail
 * screen, a web page or a toast, depending on the attachment type.
 */
package com.torvotra.broker.ui.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.viewholder.CommonViewHolder;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.db.model.FollowMessage;
import com.torvotra.broker.ui.common.webview.WebViewActivity;
import com.torvotra.broker.ui.followup.message.FollowMessageActivity;
import com.torvotra.broker.ui.followup.message.MessageSync;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.UIUtil;

/**
 * 系统消息或者研报的Holder
 */
public class MessageOrReportHolder extends CommonViewHolder<FollowMessage> {
    private Context mContext;
    private TextView timeTv;
    private ImageView imageIv;
    private TextView titleTv;
    private TextView contentTv;
    private TextView detailTv;
    private View msgLay;
    public MessageOrReportHolder(Context context, ViewGroup root) {
        // The base constructor inflates item_message, so initView must run after it.
        super(context, root, R.layout.item_message);
        mContext = context;
        initView();
    }

    public void initView(){
        // The time and title ids come from the commonlib R class, while the other views use the
        // app's own R.
        timeTv = (TextView) itemView.findViewById(com.torvotra.commonlib.R.id.time);
        imageIv = (ImageView) itemView.findViewById(R.id.img);
        titleTv = (TextView) itemView.findViewById(com.torvotra.commonlib.R.id.title);
        contentTv = (TextView) itemView.findViewById(R.id.content);
        detailTv = (TextView) itemView.findViewById(R.id.detail);
        msgLay = itemView.findViewById(R.id.msg_lay);
    }

    @Override
    public void bindData(final FollowMessage message) {

        final int type = message.getType();
        // Type 1 gets the news icon and type 2 the report icon. Any other type leaves whatever
        // image the recycled row last showed.
        switch (type){
            case 1:
                imageIv.setImageResource(R.drawable.icon_news);
                break;
            case 2:
                imageIv.setImageResource(R.drawable.icon_report);
                break;
        }

        // The listener is replaced on every bind, so it always refers to the message now bound to
        // this row.
        msgLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unread message (notice 1) is changed: it is set to notice 0, flagged for
                // sync, saved and uploaded. Later clicks skip this step.
                if(message.getNotice() == 1){
                    message.setNotice(0);
                    message.setIs_bapp_sync(0);
                    FollowMessageHelper.getInstance().update(message);
                    MessageSync.upload();
                }

                // Attach type 0 opens the message detail screen, 2 opens the attachment URL in a
                // web view, and 1 only shows a toast. Any other value does nothing.
                final int attachType = message.getAttach_type();
                if(attachType == 0){
                    Intent i = new Intent(getContext(),FollowMessageActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("follow_message",message);
                    i.putExtras(b);
                    getContext().startActivity(i);
                } else if(attachType == 2) {
                    if (type == 1) {//系统消息
                        WebViewActivity.start(getContext(), message.getAttach(),
                                "消息详情");
                    } else {//研报
                        // The message title is passed as both description arguments, and the
                        // message content is passed as the title.
                        String desc = message.getTitle();
                        String title = message.getContent();
                        String attachUrl = message.getAttach();
                        WebViewActivity.startForReport(getContext(), attachUrl, desc,
                                desc, title);
                    }
                } else if(attachType == 1){
                    UIUtil.toastShort(getContext(),"附件为下载链接");
                }
            }
        });

        // Read messages (notice 0) draw title and content in text_color_gray_9. Any other notice
        // uses gray_3 for the title and gray_6 for the content.
        int notice = message.getNotice();
        if(notice == 0){
            this.titleTv.setTextColor(this.mContext.getResources().getColor(R.color.text_color_gray_9));
            this.contentTv.setTextColor(this.mContext.getResources().getColor(R.color.text_color_gray_9));
        } else {
            this.titleTv.setTextColor(this.mContext.getResources().getColor(R.color.text_color_gray_3));
            this.contentTv.setTextColor(this.mContext.getResources().getColor(R.color.text_color_gray_6));
        }

        timeTv.setText(DateUtil.DateToString(message.getCreate_time(), DateUtil.DateStyle.YYYY_MM_DD_HH_MM_SS));
        titleTv.setText(message.getTitle());
        // Escaped newlines are turned into real ones, and then every remaining backslash is
        // removed. For example, content "a\nb" written with a literal backslash becomes "a", a
        // newline and "b" before HTML parsing.
        String msg = message.getContent().replaceAll("\\n|\\\\n", "\n").replaceAll("\\\\", "");
        contentTv.setText(Html.fromHtml(msg));
    }
}
