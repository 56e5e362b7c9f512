/*
 * A contact used when creating a group or changing its members, extending IMContact with a friend
 * alias and a nickname display setting.
 */
package com.torvotra.broker.im.group.contacts.beans;

import com.torvotra.broker.im.contacts.beans.IMContact;

/**
 * 建群、加减群成员时的联系人
 */
public class GroupContact extends IMContact {
    private String commitName; // 好友备注
    private int nickType; // 昵称显示控制

    public String getCommitName() {
        return commitName;
    }

    public void setCommitName(String commitName) {
        this.commitName = commitName;
    }

    public void setNickType(int nickType) {
        this.nickType = nickType;
    }
}
