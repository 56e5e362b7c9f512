/*
 * Clickable chat item built from the url, title and content attributes. It shows the title with a
 * fixed suffix and, on tap, posts a ReportMessageClickEvent with the same three values, as
 * ChatItemReportHolder does but without that class's card layout.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.avoscloud.leanchatlib.event.ReportMessageClickEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ChatItemSystemReportHolder extends ChatItemClickableHolder {

    private String url;
    private String title;
    private String content;

    public ChatItemSystemReportHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    protected void onItemClick() {
        EventBus.getDefault().post(new ReportMessageClickEvent(url, title, content));
    }

    @Override
    protected String parserAttributes(Map<String, Object> attrs) {
        url = (String) attrs.get("url");
        title = (String) attrs.get("title");
        content = (String) attrs.get("content");
        return title + " 请查看";
    }
}
