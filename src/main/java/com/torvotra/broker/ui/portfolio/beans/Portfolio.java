/*
 * Models a portfolio summary and turns its gains into display text. formJSONObject fills some of
 * the public fields from a JSON object. The getters format the gain fields as percentages through
 * one shared helper: red with a plus sign when positive, green when negative, and plain when zero.
 * The coloured results pass through StringUtil.htmlFormat so they can be shown as rich text.
 */
package com.torvotra.broker.ui.portfolio.beans;

import com.torvotra.broker.bean.BaseBean;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Portfolio extends BaseBean implements Serializable {
    public double daily_gain;
    public String portfolioId;
    public String net_value;
    public String view_rebalancing;
    public String name;
    public String style;
    public String rank_percent;
    public String favourite_count;
    public String gnick;
    public String follower_count;
    public String last_rb_id;
    public String bb_rate;
    public String last_success_rb;
    public String initial_capital;
    public boolean favourited;
    public String created_at;
    public String active_flag;
    public String id;
    public String symbol;
    public String sale_flag;
    public String updated_at;
    public String last_user_rb_gid;
    public String following;
    public String tag;
    public String owner;
    public String performance;
    public String listed_flag;
    public String contractor_id;
    public String recommend_reason;
    public double total_gain;
    public String last_rb;
    public String description;
    public String closed_at;
    public double monthly_gain;
    public String contractor_name;
    public int comments_count;
    public String annualized_gain_rate;
    public String sell_flag;
    public String commission;
    public String badges_exist;
    public String stars;

    /**
     * Always returns a new Portfolio, never null, and a null data leaves every field at its
     * default. For a missing key, org.json's optString gives an empty string and optDouble gives
     * NaN. Fields not read here, such as style, tag and description, stay null.
     */
    public static Portfolio formJSONObject(JSONObject data) {
        Portfolio portfolio = new Portfolio();
        if (data != null) {
            portfolio.id = data.optString("id");
            portfolio.symbol = data.optString("symbol");
            portfolio.name = data.optString("name");
            portfolio.owner = data.optString("owner");
            portfolio.total_gain = data.optDouble("total_gain");
            portfolio.annualized_gain_rate = data.optString("annualized_gain_rate");
            portfolio.monthly_gain = data.optDouble("monthly_gain");
            portfolio.daily_gain = data.optDouble("daily_gain");
            portfolio.bb_rate = data.optString("bb_rate");
            portfolio.commission = data.optString("commission");
            portfolio.initial_capital = data.optString("initial_capital");
            portfolio.net_value = data.optString("net_value");
            portfolio.performance = data.optString("performance");
            portfolio.rank_percent = data.optString("rank_percent");
            portfolio.created_at = data.optString("created_at");
            portfolio.updated_at = data.optString("updated_at");
            portfolio.closed_at = data.optString("closed_at");
            portfolio.comments_count = data.optInt("comments_count");
            portfolio.follower_count = data.optString("follower_count");
            portfolio.favourite_count = data.optString("favourite_count");
            portfolio.favourited = data.optBoolean("favourited");
            portfolio.gnick = data.optString("gnick");
            portfolio.portfolioId = data.optString("portfolioId");
            // Falls back to portfolioId when StringUtil.isTrimEmpty reports the symbol empty. For
            // example, symbol "" with portfolioId "P1" ends with symbol "P1", which getNameSymbol
            // then shows.
            if (StringUtil.isTrimEmpty(portfolio.symbol)) {
                portfolio.symbol = portfolio.portfolioId;
            }
        }
        return portfolio;
    }

    public CharSequence getProfitLoss() {
        return valueOf100PercentageAndColour(total_gain);
    }

    /**
     * Plain-text variant of getProfitLoss with no colour markup; "+" is prefixed only when
     * total_gain is strictly above zero.
     */
    public String getProfitLoss2() {
        return total_gain > 0 ? "+" + Arith.valueOf100Percentage(total_gain)
                : Arith.valueOf100Percentage(total_gain);
    }

    public CharSequence getTotalGain() {
        return valueOf100PercentageAndColour(total_gain);
    }

    public CharSequence getMonthGain() {
        return valueOf100PercentageAndColour(monthly_gain);
    }

    public CharSequence getDayGain() {
        return valueOf100PercentageAndColour(daily_gain);
    }

    private CharSequence valueOf100PercentageAndColour(double num) {
        double ret = Arith.toDouble(Arith.valueOf100(num));
        if (ret > 0) {
            return StringUtil
                    .htmlFormat(StringUtil.redWrap("+" + Arith.valueOf100Percentage(num)));
        }
        if (ret == 0) {
            return Arith.valueOf100Percentage(num);
        }
        return StringUtil.htmlFormat(StringUtil.greenWrap(Arith.valueOf100Percentage(num)));
    }

    /**
     * Example: name "Alpha" and symbol "ZH01" give "[Alpha ZH01]"; a null field appears as "null".
     */
    public String getNameSymbol() {
        return "[" + name + " " + symbol + "]";
    }
}
