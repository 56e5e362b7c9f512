/*
 * A contact bean that adds instant-messaging fields to the inherited Contact data: a client id,
 * photo data held as a String, an int type, an invite reason, an acceptance flag and a nickname.
 * It has no logic beyond plain getters and setters.
 */
package com.torvotra.broker.im.contacts.beans;

import com.torvotra.broker.bean.Contact;

public class IMContact extends Contact {
    private String clientID;

    public String getPhotoData() {
        return photoData;
    }

    public void setPhotoData(String photoData) {
        this.photoData = photoData;
    }

    private String photoData;

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    private int type;
    //邀请理由
    private String inviteReason = "";
    //标识是否接受邀请，默认false
    private boolean isAccept;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInviteReason() {
        return inviteReason;
    }

    public void setInviteReason(String inviteReason) {
        this.inviteReason = inviteReason;
    }

    public boolean isAccept() {
        return isAccept;
    }

    public void setAccept(boolean isAccept) {
        this.isAccept = isAccept;
    }

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
