/*
 * Chat item whose text is the title attribute followed by the url_text attribute, with that
 * trailing part colored. Its tap either opens a native screen or posts a WebMessageEvent.
 * parserAttributes fills action, nativeAction, url and blueSize, and getSpan colors the last
 * blueSize characters.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import com.avoscloud.leanchatlib.event.WebMessageEvent;
import com.torvotra.broker.ui.withdraw.GainedThisMonthActivity;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ChatItemQAHolder extends ChatItemClickableHolder {

    private String url;
    /**
     * Length of the url_text suffix, set by parserAttributes and used by getSpan to find where the
     * colored part starts.
     */
    private int blueSize;
    private int action;
    private int nativeAction;

    public ChatItemQAHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    protected void onItemClick() {
        // Action 1 with nativeAction 1 opens GainedThisMonthActivity with extra_selected_item set
        // to 1. Other native actions, and any action besides 1 and 2, do nothing.
        if (action == 1) {
            switch (nativeAction) {
                case 1:
                    Intent i = new Intent(getContext(), GainedThisMonthActivity.class);
                    i.putExtra("extra_selected_item", 1);
                    getContext().startActivity(i);
                    break;
                default:
                    break;
            }
        } else if (action == 2) {// 跳转到webview
            EventBus.getDefault().post(new WebMessageEvent(url, ""));
        }
    }

    @Override
    protected String parserAttributes(Map<String, Object> attrs) {
        Object ac = attrs.get("action");
        action = getIntValue(ac);
        Object nativeAc = attrs.get("native_action");
        nativeAction = getIntValue(nativeAc);
        String title = (String) attrs.get("title");
        String urlText = (String) attrs.get("url_text");
        blueSize = TextUtils.isEmpty(urlText) ? 0 : urlText.length();
        url = (String) attrs.get("url");
        return title + urlText;
    }

    @Override
    protected SpannableString getSpan(String msg) {
        SpannableString sp = new SpannableString(msg);
        // For example, title "Ask" and url_text "here" give "Askhere" with blueSize 4, so indexes
        // 3 to 6 are colored, while a blueSize of 0 gives an empty span. getSpan therefore needs
        // parserAttributes to have run for the same message.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#4377bf")),
                msg.length() - blueSize, msg.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Integers pass through and digit-only strings are parsed, so "12" gives 12. Null, "-3", ""
     * and any other type all give 0.
     */
    private int getIntValue(Object o) {
        int value = 0;
        if (o != null) {
            if (o instanceof Integer) {
                value = (int) o;
            } else if (o instanceof String) {
                String oStr = (String) o;
                if (!oStr.isEmpty() && TextUtils.isDigitsOnly(oStr)) {
                    value = Integer.valueOf(oStr);
                }
            }
        }
        return value;
    }
}
