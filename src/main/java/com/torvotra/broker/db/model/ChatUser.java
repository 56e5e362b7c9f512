/*
 * Serializable holder for a chat peer's client id, display name and avatar, so it can be put in an
 * Intent or Bundle; no field is validated.
 */
package com.torvotra.broker.db.model;

import java.io.Serializable;

/**
 * 聊天对象的信息（与 bean.IMFriend 同样的数据）
 */
public class ChatUser implements Serializable {

    private String client_id;
    private String display_name;
    private String avater;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getAvater() {
        return avater;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }
}
