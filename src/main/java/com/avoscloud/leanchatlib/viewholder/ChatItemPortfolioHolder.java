/*
 * Renders a shared portfolio as a chat card with two sections in the same layout. The creation
 * section shows the first constituent stock; the change section shows a total-return line and a
 * title chosen by shareType. bindData shows one section, hides the other and stores portfolioId in
 * portfolioSymbol. The detail buttons in both sections post a PortfolioDetailEvent with that id,
 * and long-press is overridden to do nothing.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.event.PortfolioDetailEvent;
import com.obdatro.kingbroker.R;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.Map;

public class ChatItemPortfolioHolder extends ChatItemHolder {

    private TextView createTitle;
    /**
     * createView and details belong to the creation section, and changeView and changeDetail to
     * the change section. bindData toggles the visibility of the two section views only.
     */
    private View createView, details, changeView, changeDetail;
    private TextView stocks;
    private TextView changeTitle;
    private ImageView image;
    private TextView profitTv;

    /**
     * Holds the id from the latest bind, which the click listeners read through
     * gotoPortfolioDetail.
     */
    private String portfolioSymbol;

    public ChatItemPortfolioHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        // Both left and right layouts must contain the ids of both sections, because all the
        // lookups below run against the chosen one.
        if (isLeft) {
            conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_left_portfolio_layout, null));
        } else {
            conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_right_portfolio_layout, null));
        }

        createView = itemView.findViewById(R.id.portfolio_create_view);
        createTitle = (TextView) itemView.findViewById(R.id.portfolio_create_title);
        stocks = (TextView) itemView.findViewById(R.id.portfolio_stocks);
        details = itemView.findViewById(R.id.portfolio_create_details);

        changeView = itemView.findViewById(R.id.portfolio_change_view);
        changeTitle = (TextView) itemView.findViewById(R.id.portfolio_change_title);
        image = (ImageView) itemView.findViewById(R.id.portfolio_image);
        profitTv = (TextView) itemView.findViewById(R.id.portfolio_profit);
        changeDetail = itemView.findViewById(R.id.portfolio_change_details);
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        AVIMMessage msg1 = (AVIMMessage) o;
        if (msg1 instanceof AVIMTextMessage) {
            AVIMTextMessage msg = (AVIMTextMessage) msg1;
            Map<String, Object> attrs = msg.getAttrs();
            // shareType defaults to 3 when the attribute is missing, has another type, or is a
            // string that does not parse, and 3 falls through to the change section with the
            // generic title. For example, "2" parses to 2, while "x" keeps 3.
            int shareType = 3;
            Object type = attrs.get("shareType");
            if (type instanceof Integer) {
                shareType = (int) type;
            } else if (type instanceof String) {
                try {
                    shareType = Integer.parseInt((String) type);
                } catch (Exception e) {
                }
            }

            String name = (String) attrs.get("portfolioName");
            String symbol = (String) attrs.get("portfolioId");
            portfolioSymbol = (String) attrs.get("portfolioId");

            if (shareType == 1) {
                createView.setVisibility(View.VISIBLE);
                changeView.setVisibility(View.GONE);
                // Here name and symbol are joined with no space, unlike the change-section titles
                // below.
                createTitle.setText("我刚创建的组合[" + name + symbol + "]，欢迎关注。组合成分股：");
                // stocks may be a fastjson JSONArray or an org.json JSONArray, and any other type
                // sets no stock text.
                Object stocksObj = attrs.get("stocks");
                if (stocksObj != null) {
                    if (stocksObj instanceof JSONArray) {
                        JSONArray stocks_ = (JSONArray) stocksObj;
                        // Any exception thrown while reading the first entry is swallowed, which
                        // leaves the stock text as it was.
                        try {
                            int len = 0;
                            if (stocks_ == null) {
                                len = 0;
                            } else {
                                len = stocks_.size();
                            }
                            // Only the first stock is shown, as "name (marketcode)", with "\n..."
                            // appended when there are more entries; an empty array sets no text.
                            // For example, stkName Alpha, stkMarket XX and stkCode 123 give "Alpha
                            // (XX123)".
                            if (len > 1) {
                                JSONObject e = stocks_.getJSONObject(0);
                                stocks.setText(e.getString("stkName") + " (" + e.getString("stkMarket") + e.getString
                                        ("stkCode") + ")" + "\n...");
                            } else if (len == 1) {
                                JSONObject e = stocks_.getJSONObject(0);
                                stocks.setText(e.getString("stkName") + " (" + e.getString("stkMarket") + e.getString
                                        ("stkCode") + ")");
                            }
                        } catch (Exception e) {
                        }
                    } else if (stocksObj instanceof org.json.JSONArray) {
                        org.json.JSONArray stocks_ = (org.json.JSONArray) stocksObj;
                        int len;
                        if (stocks_ == null) {
                            len = 0;
                        } else {
                            len = stocks_.length();
                        }
                        if (len > 1) {
                            // The org.json path uses opt accessors, which return empty strings for
                            // missing keys instead of throwing.
                            org.json.JSONObject e = stocks_.optJSONObject(0);
                            stocks.setText(e.optString("stkName") + " (" + e.optString("stkMarket") + e.optString
                                    ("stkCode") + ")" + "\n...");
                        } else if (len == 1) {
                            org.json.JSONObject e = stocks_.optJSONObject(0);
                            stocks.setText(e.optString("stkName") + " (" + e.optString("stkMarket") + e.optString
                                    ("stkCode") + ")");
                        }
                    }
                }

                // The listener is set again on every bind and reads portfolioSymbol when tapped,
                // so a recycled holder opens the portfolio it currently shows.
                details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPortfolioDetail();
                    }
                });
            } else {
                createView.setVisibility(View.GONE);
                changeView.setVisibility(View.VISIBLE);
                // A String profit is shown as given, while a BigDecimal or Double is treated as a
                // fraction and multiplied by 100; for example, 0.125 becomes "12.5%". A null or
                // any other type shows the zero-percent text.
                Object p = attrs.get("profit");
                if (p != null) {
                    if (p instanceof String) {
                        String profit = (String) p;
                        profitTv.setText("总收益：" + profit);
                    } else if (p instanceof BigDecimal) {
                        double profit = ((BigDecimal) p).doubleValue();
                        profitTv.setText("总收益：" + profit * 100d + "%");
                    } else if (p instanceof Double) {
                        double profit = ((Double) p).doubleValue();
                        profitTv.setText("总收益：" + profit * 100d + "%");
                    } else {
                        profitTv.setText("总收益：0%");
                    }
                } else {
                    profitTv.setText("总收益：0%");
                }

                // Values 2 and 4 get their own titles, and 3 or any other value besides 1 uses the
                // generic one.
                if (shareType == 2) {
                    changeTitle.setText("我刚调整了组合[" + name + " " + symbol + "]的仓位，欢迎关注。");
                } else if (shareType == 4) {
                    changeTitle.setText("我发现了个不错的组合[" + name + " " + symbol + "]。");
                } else {
                    changeTitle.setText("我的组合[" + name + " " + symbol + "]，欢迎关注。");
                }
                changeDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPortfolioDetail();
                    }
                });
            }
        }
    }

    /**
     * Uses the field, so it sends whichever id the most recent bindData stored.
     */
    private void gotoPortfolioDetail() {
        EventBus.getDefault().post(new PortfolioDetailEvent(portfolioSymbol));
    }

    @Override
    protected void onItemLongClick() {
    }
}
