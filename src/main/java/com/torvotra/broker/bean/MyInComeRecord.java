/*
 * Monthly income summary whose amounts are kept as the raw strings from JSON. Only the deduction
 * and the date are reformatted when read.
 */
package com.torvotra.broker.bean;

import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInComeRecord extends BaseBean {

    /**
     * Raw month string. getDateZH and getDateMY render it in two DateUtil styles.
     */
    public String date;
    public String commissionamt;
    public String recomamt;
    public String continueamt;
    public String deductamt;
    public String total;

    public static MyInComeRecord fromJson(JSONObject obj) {
        MyInComeRecord record = new MyInComeRecord();
        
        record.date = obj.optString("date");
        record.commissionamt = obj.optString("commissionamt");
        record.recomamt = obj.optString("recomamt");
        record.continueamt = obj.optString("continueamt");
        record.deductamt = obj.optString("deductamt");
        record.total = obj.optString("total");
        return record;
    }

    /**
     * Returns null rather than an empty list when the array is null or empty.
     */
    public static List<MyInComeRecord> fromJsonArray(JSONArray jarr) {
        List<MyInComeRecord> list = null;
        if (jarr != null && jarr.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < jarr.length(); i++) {
                list.add(fromJson(jarr.optJSONObject(i)));
            }
        }
        return list;
    }

    public String getDateZH() {
        return DateUtil.StringToString(date, DateUtil.DateStyle.YYYY_MM_CN);
    }
    
    public String getDateMY() {
        return DateUtil.StringToString(date, DateUtil.DateStyle.YYYY_MM_MY1);
    }

    public String getCommissionamt() {
        return commissionamt;
    }

    public String getRecomamt() {
        return recomamt;
    }

    public String getContinueamt() {
        return continueamt;
    }

    public CharSequence getDeductamt() {
        // Prefixes "-" to the formatted deduction and wraps it in red HTML, so a deductamt of "20"
        // shows as a negative red amount. The other amount getters return their strings untouched.
        return StringUtil.htmlFormat(StringUtil.redWrap("-" + Arith.valueOfMoney(deductamt)));
    }

    public String getTotal() {
        return total;
    }

}
