/*
 * Builds month trade records from server JSON and formats them for a list: money as text, a
 * reformatted date, an icon and a description chosen by business type. fromJsonArray parses each
 * element and drops any record whose amount is not positive. Type 0 is a normal trade, 1 a fund
 * subscription and 2 a redemption; any other value is shown like a normal trade.
 */
package com.torvotra.broker.bean;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrMonthTradeDetail extends BaseBean {

    private String date; // 时间
    private String cusername; // 交易客户名称
    private String commission; // 佣金
    private String stkcode; // 证券代码：用作基金代码
    private double matchamt; // 发生金额
    private int biztype; // 交易类型：0 普通交易 ，1 基金认购，2 基金赎回

    public static CurrMonthTradeDetail fromJson(JSONObject data) {
        CurrMonthTradeDetail record = new CurrMonthTradeDetail();
        // With org.json, optString gives "" when the key is missing.
        record.date = data.optString("date");
        record.cusername = data.optString("custname");
        // A blank name becomes "", and any other name is trimmed.
        if (StringUtil.isTrimEmpty(record.cusername)) {
            record.cusername = "";
        } else {
            record.cusername = record.cusername.trim();
        }
        record.commission = data.optString("commission");
        // A missing or non-numeric amount reads as 0, which fromJsonArray then drops.
        record.matchamt = data.optDouble("matchamt", 0);
        // A missing type reads as 0, so the record counts as a normal trade.
        record.biztype = data.optInt("biztype");
        record.stkcode = data.optString("stkcode");
        return record;
    }

    public static List<CurrMonthTradeDetail> fromJsonArray(JSONArray data) {
        // Returns null, not an empty list, for a null or empty array; the list may still end up
        // empty when every record is dropped.
        List<CurrMonthTradeDetail> list = null;
        if (data != null && data.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                CurrMonthTradeDetail item = fromJson(data.optJSONObject(i));

                // Zero and negative amounts are left out of the list.
                if (item == null || item.getmatchamt() <= 0) {
                    continue;
                }

                list.add(item);
            }
        }
        return list;
    }

    public boolean isNormalTrade() {
        return biztype == 0;
    }

    public int getTypeDrawIcon() {
        // Subscriptions (1) and unknown types return -1, so the caller must handle a missing icon.
        switch (biztype) {
            case 0 /*BIZTYPE_TRADE*/:
                return R.drawable.customer_zh;
            case 2 /*BIZTYPE_REDEEM*/:
                return R.drawable.huan_kuan;
        }
        return -1;
    }

    public String getTradeRecordDesc() {
        // The default branch covers both type 0 and any unknown type.
        switch (biztype) {
            case 1 /*BIZTYPE_SUBSCRIPTION*/:
                return StringUtil.getString(R.string.trade_detail_record_fund, cusername, stkcode);
            case 2 /*BIZTYPE_REDEEM*/:
                return StringUtil.getString(R.string.withdraw_deposit_customer_month_jier, cusername);
            default:
                return StringUtil.getString(R.string.trade_detail_record_desc, cusername);
        }
    }

    public String getMatchamt() {
        // The formatted form of the raw amount that getmatchamt returns.
        return Arith.valueOfMoney(getmatchamt());
    }

    public double getmatchamt() {
        return matchamt;
    }

    public String getDate() {
        // Reformats the raw date string into the display style.
        return DateUtil.StringToString(date, DateUtil.DateStyle.YYYY_MM_DD_MY2);
    }

}
