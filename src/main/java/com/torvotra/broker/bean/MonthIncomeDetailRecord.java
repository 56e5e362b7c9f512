/*
 * One monthly income ledger entry. A Kind enum decoded from a numeric code selects the icon, the
 * default text, the sign and which JSON amount field is read. fromJson decodes kind first because
 * the amount and broker-name fields depend on it. The getters then format the date, amount and
 * description for display. The constructor starts description, date and brokerName empty and money
 * at zero.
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

public class MonthIncomeDetailRecord extends BaseBean {

    public String description;
    public String date;
    /**
     * Null until fromJson assigns it. getKindImgResId, getAmt and getDetail all dereference it.
     */
    public Kind kind;
    public double money;
    // 发展收益对应的经纪人名称
    private String brokerName;

    /*台账变动种类：0风险准备金 1收益预扣 2推荐收益预扣 3交易收益 4间接推荐收益 5发展收益 6发展预扣 11: 产品运营收益预扣
    12: 经纪人个税 13: 详情站岗预扣*/
    public enum Kind {

        /**
         * Each constant holds the server code, an icon drawable and a string resource.
         * MY_RECOMMEND_DEL uses the same text resource as MY_RECOMMEND_BONUS.
         */
        RISK_RESERVE(0, R.drawable.withdraw_icon_kou, R.string.month_income_detail_kind_risk_reserve),
        COMMISSION_TAXES(1, R.drawable.withdraw_icon_kou, R.string.month_income_detail_kind_commission_taxes),
        RECOMMEND_TAXES(2, R.drawable.withdraw_icon_kou, R.string.month_income_detail_kind_recommend_taxes),
        TRADE_COMMISSION(3, R.drawable.withdraw_icon_brokerage, R.string.month_income_detail_kind_trade_commission),
        INDIRECT_RECOMMEND_BONUS(4, R.drawable.withdraw_icon_recommend, R.string.month_income_detail_kind_indirect_recommend_bonus),
        MY_RECOMMEND_BONUS(5, R.drawable.withdraw_icon_recommend, R.string.month_income_detail_kind_my_recommend_bonus),
        MY_RECOMMEND_DEL(6, R.drawable.withdraw_icon_kou, R.string.month_income_detail_kind_my_recommend_bonus),
        BUSINESS_TAXES(11, R.drawable.withdraw_icon_kou, R.string.month_income_detail_kind_business_taxes),
        INDIVIDUAL_TAXES(12, R.drawable.withdraw_icon_kou, R.string.month_income_detail_kind_individual_taxes),
        ZHAN_YE(13, R.drawable.withdraw_icon_kou, R.string.month_income_detail_kind_zhan_ye),
        /**
         * Catch-all for unmapped codes, with 0 for both resource ids.
         */
        INVALID(-1, 0, 0);

        private int kind;
        private int imgResId;
        private int descResId;

        Kind(int kind, int imgResId, int formatStrId) {
            this.kind = kind;
            this.imgResId = imgResId;
            this.descResId = formatStrId;
        }

        public int getKind() {
            return kind;
        }

        public int getImgResId() {
            return imgResId;
        }

        public int getDescResId() {
            return descResId;
        }

        /** 我发展的经纪人 */
        public boolean isMyRecommend() {
            // Only MY_RECOMMEND_BONUS answers true. fromJson uses this to read "prize" and
            // "brokername".
            return this == MY_RECOMMEND_BONUS;
        }

        /** 金额变动为负数的kind */
        public boolean isWithholding() {
            // Seven kinds are withholding: codes 0, 1, 2, 6, 11, 12 and 13. TRADE_COMMISSION, both
            // recommend bonuses and INVALID return false.
            switch (this) {
                case RISK_RESERVE:
                case COMMISSION_TAXES:
                case RECOMMEND_TAXES:
                case MY_RECOMMEND_DEL:
                case BUSINESS_TAXES:
                case INDIVIDUAL_TAXES:
                case ZHAN_YE:
                    return true;
            }
            return false;
        }

        /**
         * Codes 7 to 10 and any other unlisted value map to INVALID, so 9 gives INVALID.
         */
        public static Kind valueOf(int i) {
            Kind kind;
            switch (i) {
                case 0:
                    kind = RISK_RESERVE;
                    break;
                case 1:
                    kind = COMMISSION_TAXES;
                    break;
                case 2:
                    kind = RECOMMEND_TAXES;
                    break;
                case 3:
                    kind = TRADE_COMMISSION;
                    break;
                case 4:
                    kind = INDIRECT_RECOMMEND_BONUS;
                    break;
                case 5:
                    kind = MY_RECOMMEND_BONUS;
                    break;
                case 6:
                    kind = MY_RECOMMEND_DEL;
                    break;
                case 11:
                    kind = BUSINESS_TAXES;
                    break;
                case 12:
                    kind = INDIVIDUAL_TAXES;
                    break;
                case 13:
                    kind = ZHAN_YE;
                    break;
                default:
                    kind = INVALID;
                    break;
            }
            return kind;
        }
    }

    public MonthIncomeDetailRecord() {
        description = "";
        date = "";
        money = 0;
        brokerName = "";
    }

    public static MonthIncomeDetailRecord fromJson(JSONObject obj) {
        MonthIncomeDetailRecord record = new MonthIncomeDetailRecord();
        // A missing "kind" defaults to 0 through optInt, which decodes as RISK_RESERVE, not
        // INVALID.
        record.kind = Kind.valueOf(obj.optInt("kind"));
        record.description = obj.optString("description", "");
        record.date = obj.optString("date");
        // MY_RECOMMEND_BONUS takes its amount from "prize" and the broker name from "brokername".
        // All other kinds read "amt". A missing amount becomes 0.
        if (record.kind.isMyRecommend()) {
            record.money = obj.optDouble("prize", 0);
            record.brokerName = obj.optString("brokername");
        } else {
            record.money = obj.optDouble("amt", 0);
        }
        return record;
    }

    public static List<MonthIncomeDetailRecord> fromJsonArray(JSONArray jarr) {
        List<MonthIncomeDetailRecord> list = null;
        if (jarr != null && jarr.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < jarr.length(); i++) {
                list.add(fromJson(jarr.optJSONObject(i)));
            }
        }
        return list;
    }

    public int getKindImgResId() {
        return kind.getImgResId();
    }

    // 交易时间
    public String getDate() {
        return DateUtil.StringToString(date, DateUtil.DateStyle.YYYY_MM_DD_HH_MM_SS_EN);
    }

    /** 金额变动类型不同, 金额的样式也不同 */
    public CharSequence getAmt() {
        // Withholding kinds get a "-" prefix and red wrapping, rendered through htmlFormat. Other
        // kinds return the plain formatted money. money 12.5 on RISK_RESERVE shows "-" before the
        // formatted amount, in red.
        if (kind.isWithholding()) {
            return StringUtil.htmlFormat(StringUtil.redWrap("-" + Arith.valueOfMoney(Double.valueOf(money))));
        } 
        return Arith.valueOfMoney(Double.valueOf(money));
    }
    
    public String getDetail() {
        String description;
        // A server description that is not blank after trimming wins. Otherwise the text is chosen
        // by kind.
        if (!StringUtil.isTrimEmpty(this.description)) {
            description = this.description;
        } else {

            switch (kind) {
                case RISK_RESERVE:
                case COMMISSION_TAXES:
                case RECOMMEND_TAXES:
                case TRADE_COMMISSION:
                case INDIRECT_RECOMMEND_BONUS:
                case MY_RECOMMEND_DEL:
                    description = StringUtil.getString(kind.getDescResId());
                    break;
                case MY_RECOMMEND_BONUS:
                    // Formats the resource string with brokerName as its argument.
                    description = StringUtil.getString(kind.getDescResId(), brokerName);
                    break;
                // BUSINESS_TAXES, INDIVIDUAL_TAXES, ZHAN_YE and INVALID land here and yield an
                // empty string when the server sent no description.
                default:
                    description = "";
                    break;
            }
        }
        return description;
    }

    public boolean isRiskReserve() {
        return this.kind == Kind.RISK_RESERVE;
    }

}
