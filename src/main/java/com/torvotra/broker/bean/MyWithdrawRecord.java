/*
 * One withdrawal entry read from JSON: date, amount string and numeric state. Each getter formats
 * its field for display.
 */
package com.torvotra.broker.bean;

import com.torvotra.broker.ui.withdraw.WithdrawConfig;
import com.torvotra.broker.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWithdrawRecord extends BaseBean {

    public String date;
    public String withdrawamt;
    public int withdrawstate;

    public static MyWithdrawRecord fromJson(JSONObject obj) {
        MyWithdrawRecord record = new MyWithdrawRecord();
        record.date = obj.optString("date");
        record.withdrawamt = obj.optString("withdrawamt");
        record.withdrawstate = obj.optInt("withdrawstate");
        return record;
    }

    /**
     * Returns null for a null or empty array.
     */
    public static List<MyWithdrawRecord> fromJsonArray(JSONArray jarr) {
        List<MyWithdrawRecord> list = null;
        if (jarr != null && jarr.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < jarr.length(); i++) {
                list.add(fromJson(jarr.optJSONObject(i)));
            }
        }
        return list;
    }

    public String getDate() {
        return DateUtil.StringToString(date, DateUtil.DateStyle.YYYY_MM_DD_HH_MM_SS_EN);
    }

    public String getWithdrawamt() {
        // Prepends the yuan sign to the raw string with no numeric formatting, so "100.5" gives
        // "￥100.5".
        return "￥" + withdrawamt;
    }

    public String getWithdrawstateStrCN() {
        // The label is the toString of the WithdrawStatus for this state. A missing state reads as
        // 0 through optInt.
        return WithdrawConfig.WithdrawStatus.valueOf(withdrawstate).toString();
    }

}
