/*
 * Row of the FOLLOW_MESSAGE table: a message id, type, title, content, an attachment with its
 * type, two int flags, and create and update times. It is Serializable, so the chat screen can
 * pass an instance it builds to the detail screen as an Intent extra; that instance has no id and
 * only type, title, content and create time set.
 */
package com.torvotra.broker.db.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table FOLLOW_MESSAGE.
 */
public class FollowMessage implements Serializable {

    /**
     * A boxed Long, so null can stand for a row not yet stored, whereas the primitive ints below
     * default to 0 when unset.
     */
    private Long id;
    private String message_id;
    private int type;
    private String title;
    private String content;
    private String attach;
    private int attach_type;
    private int notice;
    private int is_bapp_sync;
    /**
     * Date is Serializable, so both times survive passing the object through an Intent; either may
     * be null.
     */
    private Date create_time;
    private Date update_time;

    public FollowMessage() {
    }

    public FollowMessage(Long id) {
        this.id = id;
    }

    /**
     * Assigns every column positionally; the four int arguments are easily swapped, so callers
     * must keep this exact order.
     */
    public FollowMessage(Long id, String message_id, int type, String title,
            String content, String attach, int attach_type, int notice,
            int is_bapp_sync, Date create_time, Date update_time) {
        this.id = id;
        this.message_id = message_id;
        this.type = type;
        this.title = title;
        this.content = content;
        this.attach = attach;
        this.attach_type = attach_type;
        this.notice = notice;
        this.is_bapp_sync = is_bapp_sync;
        this.create_time = create_time;
        this.update_time = update_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public int getAttach_type() {
        return attach_type;
    }

    public void setAttach_type(int attach_type) {
        this.attach_type = attach_type;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getIs_bapp_sync() {
        return is_bapp_sync;
    }

    public void setIs_bapp_sync(int is_bapp_sync) {
        this.is_bapp_sync = is_bapp_sync;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public Date getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Date update_time) {
        this.update_time = update_time;
    }
}
