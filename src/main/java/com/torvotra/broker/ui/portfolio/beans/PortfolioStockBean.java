/*
 * Represents one stock held in a portfolio, combining holding weight and profit parsed from JSON
 * with quote fields used for display. The weight the user edits lives in target_weight, while
 * prev_weight keeps the current holding. getWeight picks between them, and both go out together in
 * toReallocateHoldingsJSONObject. The bean can also travel between Android components as a
 * Parcelable, whose write order and read order must stay identical.
 */
package com.torvotra.broker.ui.portfolio.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.torvotra.broker.bean.StockBean;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioStockBean extends StockBean implements Parcelable, Serializable {

    public double prev_weight = 0; //目前持仓百分比即实际持仓
    /**
     * -1 marks that no target has been set. Any value from 0 up counts as a target, so 0 means an
     * explicit empty position, not an unset one.
     */
    public double target_weight = -1; //目标持仓
    private double ydweight;//昨日持仓百分比
    public double total_profit;
    public String created_at;
    public double now;
    public double limitUp;
    public double limitDown;
    public boolean issuspend;//是否停牌 true为停牌
    public double lastprice;
    public double changes;
    public double uppercent;

    public PortfolioStockBean() {
    }

    /**
     * Returns null for a null input, unlike Portfolio.formJSONObject. The JSON key "weight"
     * becomes prev_weight, and target_weight keeps its -1 default. Missing numeric keys become NaN
     * through optDouble.
     */
    public static PortfolioStockBean formJSONObject(JSONObject jsonObject) {
        PortfolioStockBean stock = null;
        if (jsonObject != null) {
            stock = new PortfolioStockBean();
            stock.stkMarket = jsonObject.optString("stock_market");
            stock.stkCode = jsonObject.optString("stock_symbol");
            stock.stkName = jsonObject.optString("stock_name");
            stock.total_profit = jsonObject.optDouble("total_profit");
            stock.prev_weight = jsonObject.optDouble("weight");
            stock.ydweight = jsonObject.optDouble("ydweight");
            stock.created_at = jsonObject.optString("created_at");
            stock.lastprice = jsonObject.optDouble("lastprice");
            stock.changes = jsonObject.optDouble("changes");
        }
        return stock;
    }

    /**
     * Sends both the current weight and the effective target from getWeight. Returns null if
     * org.json rejects a value, for example a NaN weight.
     */
    public JSONObject toReallocateHoldingsJSONObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("stock_market", stkMarket);
            object.put("stock_symbol", stkCode);
            object.put("stock_name", stkName);
            object.put("prev_weight", prev_weight);
            object.put("target_weight", getWeight());
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    public String getNameMkCode() {
        return "[" + stkName + "-" + stkMarket + stkCode + "]";
    }

    /**
     * 跌停
     *
     * @return
     */
    public boolean isLimitDown() {
        // Both prices must be positive so that unset quote fields, which default to 0, never read
        // as limit-down. For example, now 9.00 with limitDown 9.00 gives true.
        return now > 0 && limitDown > 0 && now <= limitDown;
    }

    /**
     * 涨停
     *
     * @return
     */
    public boolean isLimitUp() {
        // Uses the same positive-price guard as isLimitDown, with the comparison reversed.
        return now > 0 && limitUp > 0 && now >= limitUp;
    }

    /**
     * 是否停牌 true为停牌
     *
     * @return
     */
    public boolean isSuspend() {
        return issuspend;
    }

    public String getStockMkCode() {
        return stkMarket + stkCode;
    }

    public String getHoldings() {
        // Shows a placeholder label instead of a percentage when the effective weight is zero or
        // below, which includes an unset target with a zero prev_weight.
        return getWeight() <= 0 ? "仓位%" : (Arith.valueOfPercentage(getWeight()));
    }

    public double getWeight() {
        // Example: target_weight -1 and prev_weight 12.5 give 12.5, while target_weight 0 gives 0
        // whatever prev_weight holds.
        return (target_weight >= 0) ? target_weight : prev_weight;
    }

    public double getCurrWeight() {
        return prev_weight;
    }

    public double getYdweight() {
        return ydweight;
    }

    public CharSequence getProfitLoss() {
        // Colours by the raw sign of total_profit: red with "+" above zero, plain at exactly zero,
        // and green below.
        return total_profit > 0 ? StringUtil.htmlFormat(StringUtil
                .redWrap("+" + Arith.valueOfPercentage(total_profit)))
                : (total_profit == 0 ? Arith.valueOfPercentage(total_profit) : StringUtil
                .htmlFormat(StringUtil.greenWrap(Arith.valueOfPercentage(total_profit))));
    }

    public String getCreateDate() {
        return DateUtil.StringToString(created_at, DateUtil.DateStyle.YYYY_MM_DD);
    }

    public String getNow() {
        return Arith.valueOfMoney(now);
    }

    public String getLastprice() {
        return Arith.valueOfMoney(lastprice);
    }

    public String getUppercent() {
        // The "+" follows the sign of changes, not the sign of uppercent itself.
        return (isUpOrDown() ? "+" : "") + Arith.valueOf100(uppercent);
    }

    public String getChanges() {
        // Adds "+" only for positive changes; zero and negative values get no prefix here.
        return (0 > changes ? "" : (0 < changes ? "+" : "")) + Arith.valueOf100Percentage(changes);
    }

    private boolean isUpOrDown() {
        return changes >= 0;
    }

    /**
     * A change of exactly zero is drawn red, because isUpOrDown counts zero as up. The text is the
     * market code, two spaces, then the last price with the signed change in parentheses.
     */
    public CharSequence getStockTradeInfo() {
        if (isUpOrDown()) {
            return StringUtil.htmlFormat(getStockMkCode() + "  " +
                    StringUtil.redWrap(getLastprice() + "(" + getChanges() + ")"));
        } else {
            return StringUtil.htmlFormat(getStockMkCode() + "  " +
                    StringUtil.greenWrap(getLastprice() + "(" + getChanges() + ")"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields must be written in the same order that the Parcel constructor reads them.
        // uppercent is not written, so it comes back as 0.
        dest.writeString(stkType);
        dest.writeString(stkName);
        dest.writeString(stkMarket);
        dest.writeString(stkCode);
        dest.writeString(stkPyName);
        dest.writeDouble(now);
        dest.writeDouble(limitUp);
        dest.writeDouble(limitDown);
        // The flag goes out as one byte, 1 or 0, and the constructor reads any non-zero byte back
        // as true.
        dest.writeByte((byte) (this.issuspend ? 1 : 0));
        dest.writeDouble(lastprice);
        dest.writeDouble(changes);
        dest.writeDouble(this.prev_weight);
        dest.writeDouble(this.target_weight);
        dest.writeDouble(this.ydweight);
        dest.writeDouble(this.total_profit);
        dest.writeString(this.created_at);
    }

    protected PortfolioStockBean(Parcel in) {
        this.stkType = in.readString();
        this.stkName = in.readString();
        this.stkMarket = in.readString();
        this.stkCode = in.readString();
        this.stkPyName = in.readString();
        this.now = in.readDouble();
        this.limitUp = in.readDouble();
        this.limitDown = in.readDouble();
        this.issuspend = in.readByte() != 0;
        this.lastprice = in.readDouble();
        this.changes = in.readDouble();
        this.prev_weight = in.readDouble();
        this.target_weight = in.readDouble();
        this.ydweight = in.readDouble();
        this.total_profit = in.readDouble();
        this.created_at = in.readString();
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel through the protected
     * constructor.
     */
    public static final Creator<PortfolioStockBean> CREATOR = new Creator<PortfolioStockBean>() {
        public PortfolioStockBean createFromParcel(Parcel source) {
            return new PortfolioStockBean(source);
        }

        public PortfolioStockBean[] newArray(int size) {
            return new PortfolioStockBean[size];
        }
    };
}
