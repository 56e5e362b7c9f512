/*
 * Monthly KPI summary parsed from JSON as a month string and an integer score. Helpers format the
 * month in two DateUtil styles and choose text by score thresholds.
 */
package com.torvotra.broker.bean;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KPIRecord extends BaseBean {
    private String month;
    private int kpi_point;

    public static KPIRecord fromJson(JSONObject obj) {
        KPIRecord record = new KPIRecord();
        record.month = obj.optString("month");
        record.setKpi_point(obj.optInt("kpi_point"));
        return record;
    }

    /**
     * Returns null rather than an empty list when the array is null or empty, so callers must
     * check for null.
     */
    public static List<KPIRecord> fromJsonArray(JSONArray jarr) {
        List<KPIRecord> list = null;
        if (jarr != null && jarr.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < jarr.length(); i++) {
                list.add(fromJson(jarr.optJSONObject(i)));
            }
        }
        return list;
    }

    public void setKpi_point(int kpi_point) {
        this.kpi_point = kpi_point;
    }

    /**
     * The pass threshold of 60 is inclusive: 60 passes and 59 does not.
     */
    public boolean isPass() {
        return kpi_point >= 60;
    }

    /**
     * A score at or above 100 counts as full, and getKpiScoreDesc uses this to choose the
     * full-commission text.
     */
    public boolean is100() {
        return kpi_point >= 100;
    }

    public String getDateZH() {
        return DateUtil.StringToString(month, DateUtil.DateStyle.YYYY_MM_CN);
    }

    public String getDateEN() {
        return DateUtil.StringToString(month, DateUtil.DateStyle.YYYY_MM_MY1);
    }

    public String getKpiScore() {
        return String.valueOf(kpi_point);
    }

    public String getKpiScoreDesc() {
        String desc;
        if (is100()) {
            desc = StringUtil.getString(R.string.kpi_detail_acquire_full_commission);
        } else {
            desc = StringUtil.getString(R.string.kpi_detail_not_acquire_full_commission);
        }
        return desc;
    }

}
