package com.avoscloud.leanchatlib.event;

/**
 * 消息 tab 的新消息提示
 */
public class MessageShowTipEvent {
    /**
     * true shows the tip on the messages tab, false hides it.
     */
    public boolean isShowTip;
}
