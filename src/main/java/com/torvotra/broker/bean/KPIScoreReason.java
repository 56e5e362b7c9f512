/*
 * One KPI change entry: change amount, reason text and creation time, each read as a string from
 * JSON. Missing keys become empty strings.
 */
package com.torvotra.broker.bean;

import com.torvotra.broker.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KPIScoreReason extends BaseBean {
    private String kpi_change;
    private String reason;
    private String create_time;

    public static KPIScoreReason fromJson(JSONObject obj) {
        KPIScoreReason record = new KPIScoreReason();
        record.kpi_change = obj.optString("kpi_change");
        record.reason = obj.optString("reason");
        record.create_time = obj.optString("create_time");
        return record;
    }

    /**
     * Returns null for a null or empty array. KPIRecordDetail.hasSubtractSocreReason checks for
     * that null.
     */
    public static List<KPIScoreReason> fromJsonArray(JSONArray jarr) {
        List<KPIScoreReason> list = null;
        if (jarr != null && jarr.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < jarr.length(); i++) {
                list.add(fromJson(jarr.optJSONObject(i)));
            }
        }
        return list;
    }

    /** 不为空调用 */
    public String getCreate_time() {
        // Reformats the raw create_time into year-month-day style through DateUtil on each call.
        return DateUtil.StringToString(create_time, DateUtil.DateStyle.YYYY_MM_DD);
    }

    public String getKpi_change() {
        return kpi_change;
    }

    public String getReason() {
        return reason;
    }

}
