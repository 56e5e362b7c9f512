/*
 * Chat list row that shows a single line of text in the trading-volume layout and opens
 * GainedThisMonthActivity when its clickable area is tapped. initView inflates the layout and
 * wires the click, and bindData fills in the text. For a text message, the "content" attribute is
 * used if it is a String; otherwise the message's own text is shown.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.withdraw.GainedThisMonthActivity;

import java.util.Map;

public class ChatItemTradingAmountHolder extends ChatItemHolder {

    private TextView contentTv;
    private View clickableLay;

    public ChatItemTradingAmountHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_trading_volume, null));
        contentTv = (TextView) itemView.findViewById(R.id.content);
        clickableLay = itemView.findViewById(R.id.clickable_lay);
        clickableLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), GainedThisMonthActivity.class);
                // The activity receives this extra under the key "extra_selected_item" with the
                // value 1.
                intent.putExtra("extra_selected_item", 1);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        AVIMMessage messageObj = (AVIMMessage) o;
        // Messages that are not AVIMTextMessage leave contentTv untouched, so it keeps whatever
        // text it had before.
        if (messageObj instanceof AVIMTextMessage) {
            AVIMTextMessage message = (AVIMTextMessage) messageObj;
            Map<String, Object> attrs = message.getAttrs();
            if (null != attrs) {
                Object obj = attrs.get("content");
                // A missing or non-String "content" attribute falls through to the plain text
                // below instead of failing the cast.
                if (obj instanceof String) {
                    String content = (String) obj;
                    contentTv.setText(content);
                    return;
                }
            }
            // Reached when attrs is null or has no String "content" entry.
            contentTv.setText(message.getText());
        }
    }
}
