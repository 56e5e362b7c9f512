/*
 * Holds one entry of a verification history as parsed from a server JSON array, and exposes its
 * string fields through read-only getters.
 */
package com.torvotra.broker.ui.login.attach;

import com.torvotra.broker.bean.BaseBean;

import java.io.Serializable;

public class VerifyRecord extends BaseBean implements Serializable {

    /**
     * Gson fills these fields reflectively and matches each JSON key to the field name exactly, so
     * renaming a field leaves it null.
     */
    private String id ;
    private String bid;
    private String operate_by;
    private String relation_id;
    private String operate_type;
    private String reason;
    private String create_time;
    private String update_time;

    public String getId() {
        return id;
    }

    public String getBid() {
        return bid;
    }

    public String getOperate_by() {
        return operate_by;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public String getOperate_type() {
        return operate_type;
    }

    public String getReason() {
        return reason;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
