/*
 * Plain data holder for one conversation entry: its id, name, icon, type and title flag.
 */
package com.torvotra.broker.ui.message.beans;

import com.torvotra.broker.bean.BaseBean;

public class FriendAndGroup extends BaseBean {
    public String conversationid;

    public String name;

    public String icon;

    public int type;

    public int isTitle = 0;

}
