/*
 * Detailed KPI for one month: targets and actual counts for new, followed-up and traded customers,
 * plus a status code. The status chooses which two of the three metrics are shown. It also holds a
 * score change count and an optional list of change reasons. Each actual count is capped by its
 * target in its setter, so parsing order matters. The effort getters come in left (1) and right
 * (2) pairs that switch on status.
 */
package com.torvotra.broker.bean;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KPIRecordDetail extends BaseBean {
    private static final String FOLLOWUP_AND_TRADE = "1002";
    /**
     * With this status the left/right pair shows new customers and follow-ups. Any other status,
     * including "1002" or empty, shows follow-ups and trades.
     */
    private static final String TUOKE_AND_FOLLOWUP = "1001";
    private static final String EFFORT_SCORT_SUBTRACT_UNIT = "分";
    private static final String EFFORT_UNIT = "名";

    private String month;
    private int inc_cust_should;
    private int inc_cust;
    private int follow_cust_should;
    private int follow_cust;
    private int trade_cust_should;
    private int trade_cust;
    private int change_count;
    private String status;
    private String kpi_point;

    private List<KPIScoreReason> kpiScoreReasons;

    /**
     * Each *_should target is read before its setter, because the setter caps the actual count
     * against the target already stored. With inc_cust_should 5 and inc_cust 8, the stored value
     * is 5.
     */
    public static KPIRecordDetail fromJson(JSONObject obj) {
        KPIRecordDetail record = new KPIRecordDetail();
        record.month = obj.optString("month");
        record.kpi_point = obj.optString("kpi_point");
        record.inc_cust_should = obj.optInt("inc_cust_should");
        record.setInc_cust(obj.optInt("inc_cust"));
        record.follow_cust_should = obj.optInt("follow_cust_should");
        record.setFollow_cust(obj.optInt("follow_cust"));
        record.trade_cust_should = obj.optInt("trade_cust_should");
        record.setTrade_cust(obj.optInt("trade_cust"));
        record.change_count = obj.optInt("change_count");
        record.status = obj.optString("status");
        // kpiScoreReasons stays null when "change" is absent, and also when it is present but
        // empty.
        if (obj.has("change")) {
            record.kpiScoreReasons = KPIScoreReason.fromJsonArray(obj.optJSONArray("change"));
        }
        return record;
    }

    /**
     * Returns null for a null or empty array.
     */
    public static List<KPIRecordDetail> fromJsonArray(JSONArray jarr) {
        List<KPIRecordDetail> list = null;
        if (jarr != null && jarr.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < jarr.length(); i++) {
                list.add(fromJson(jarr.optJSONObject(i)));
            }
        }
        return list;
    }

    public String getMonth() {
        String monthStr = DateUtil.StringToString(month, DateUtil.DateStyle.YYYY_MM_CN);
        return monthStr;
    }

    /**
     * Returned as the raw string from JSON, unlike KPIRecord, which stores the score as an int.
     */
    public String getKpiScore() {
        return kpi_point;
    }

    public void setInc_cust(int inc_cust) {
        // Keeps the count at or below its target so progress never exceeds its maximum. A negative
        // input passes through, since Math.min(-3, 5) is -3.
        this.inc_cust = Math.min(inc_cust, inc_cust_should);
    }

    public void setFollow_cust(int follow_cust) {
        this.follow_cust = Math.min(follow_cust, follow_cust_should);
    }

    public void setTrade_cust(int trade_cust) {
        this.trade_cust = Math.min(trade_cust, trade_cust_should);
    }

    // effort分位于左侧的数值
    public int getEffort1() {
        // Left value: inc_cust under status 1001, otherwise follow_cust. It pairs with
        // getEffortMax1 as value over maximum.
        return TUOKE_AND_FOLLOWUP.equals(status) ? inc_cust : follow_cust;
    }

    // effort分位于左侧的最大值
    public int getEffortMax1() {
        return TUOKE_AND_FOLLOWUP.equals(status) ? inc_cust_should : follow_cust_should;
    }

    // effort分位于左侧的标题
    public String getEffortTitle1() {
        return TUOKE_AND_FOLLOWUP.equals(status) ? StringUtil.getString(R.string.kpi_detail_effort_tuoke_title)
                : StringUtil.getString(R.string.kpi_detail_effort_followup_title);
    }

    // effort分位于左侧的描述
    public String getEffortValue1() {
        return TUOKE_AND_FOLLOWUP.equals(status) ? unitV(inc_cust) : unitV(follow_cust);
    }

    // effort分位于右侧的数值
    public int getEffort2() {
        // Right value: follow_cust under status 1001, otherwise trade_cust. It pairs with
        // getEffortMax2.
        return TUOKE_AND_FOLLOWUP.equals(status) ? follow_cust : trade_cust;
    }

    public int getEffortMax2() {
        return TUOKE_AND_FOLLOWUP.equals(status) ? follow_cust_should : trade_cust_should;
    }

    public String getEffortTitle2() {
        return TUOKE_AND_FOLLOWUP.equals(status) ? StringUtil.getString(R.string.kpi_detail_effort_followup_title)
                : StringUtil.getString(R.string.kpi_detail_effort_trade_customer_title);
    }

    public String getEffortValue2() {
        return TUOKE_AND_FOLLOWUP.equals(status) ? unitV(follow_cust) : unitV(trade_cust);
    }

    private String unitV(int value) {
        // Appends the count unit, so 3 becomes "3名".
        return value + EFFORT_UNIT;
    }

    /** 是否有加减分说明 */
    public boolean hasSubtractSocreReason() {
        return kpiScoreReasons != null && !kpiScoreReasons.isEmpty();
    }

    /** 非空调用 */
    public CharSequence getSubtractScore() {
        // A positive change_count is labelled as a reward, and zero or negative as a deduction.
        // The absolute value is shown in red, so -5 gives the deduction label with "5分".
        return change_count > 0 ? StringUtil.htmlFormat("奖励: " + StringUtil.redWrap(Math.abs(change_count) + EFFORT_SCORT_SUBTRACT_UNIT))
                : StringUtil.htmlFormat("扣分: " + StringUtil.redWrap(Math.abs(change_count) + EFFORT_SCORT_SUBTRACT_UNIT));
    }

    public List<KPIScoreReason> getKpiScoreReasons() {
        return kpiScoreReasons;
    }

}
