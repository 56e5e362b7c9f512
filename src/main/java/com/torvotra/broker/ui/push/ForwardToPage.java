/*
 * Constants naming the page a tapped push notification should open, passed as an intent extra
 * value under one key.
 */
package com.torvotra.broker.ui.push;

/** 点击推送消息后可以根据intent指定的字符串跳转到对应的页面 */
public class ForwardToPage {
    public static final String INTENT_KEY_FORWARD_TO_PAGE = "key_forward_to_page";
    public static final String PAGE_DEFAULT = "page_main";
    /** 跟进待办 */
    public static final String PAGE_FOLLOW_TODO = "page_follow_todo";
    public static final String PAGE_TO_CONTACT = "page_to_contact";
}
