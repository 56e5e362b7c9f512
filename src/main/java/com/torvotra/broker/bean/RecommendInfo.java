/*
 * Serializable holder of share and recommendation content: titles, descriptions, links, QR code,
 * invite code, product ids, status and an emergency notice.
 */
package com.torvotra.broker.bean;

import java.io.Serializable;

public class RecommendInfo extends BaseBean implements Serializable {

    public String app_title;
    public String app_desc;
    public String copy_link_desc;
    public String qrcode_url;
    public String invite_code;
    public String link_url;

    public String share_title;
    public String share_desc;
    public String share_icon;
    public String product_name;
    public String message_desc;
    public String product_desc;
    public String product_recommend;
    
    public String product_id;
    public String type_id;
    
    public int status;
    
    /**
     * Starts at 0 unless assigned.
     */
    public int isEmergency = 0;
    public String emergency_text;
    public String emergency_desc;
    
    public String getCopyContent() {
        // Joins the description and the link with no separator. A null part appears as "null".
        return copy_link_desc + link_url;
    }
}
