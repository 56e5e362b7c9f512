/*
 * Carries the fields read from a recognised identity card. The constructor sets each of the nine
 * string fields to "", so none is null until a caller assigns one.
 */
package com.torvotra.broker.bean;

import java.io.Serializable;

/**
 * Description：识别出来的身份证信息
 */

public class IDCardInfoBean extends BaseBean implements Serializable {
    public String name;//姓名
    public String sex;//性别
    public String people;//民族
    public String birthday;//出生年月日
    public String idcard_address;//身份证地址
    public String identity_no;//身份证号码
    public String issue_authority;//证件签发机关
    public String start_time;//号码开始时间
    public String end_time;//号码结束时间

    public IDCardInfoBean() {
        name = "";
        sex = "";
        people = "";
        birthday = "";
        idcard_address = "";
        identity_no = "";
        issue_authority = "";
        start_time = "";
        end_time = "";
    }

}
