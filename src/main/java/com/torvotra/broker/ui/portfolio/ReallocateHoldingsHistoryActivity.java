/*
 * Shows the rebalancing history of one Portfolio passed in through the intent. startMe stores the
 * portfolio as an extra, and initViews reads it back, closing the screen if it is absent.
 * initViews then starts the history request and sets up a two-level list, where each history entry
 * shows a date and a time and holds a nested list of per-stock weight changes. The request posts
 * the portfolio's symbol and owner to rebalancinghistories. A zero code with a non-empty data
 * array fills the outer list, and the loading dialog is dismissed on both success and failure.
 */
package com.torvotra.broker.ui.portfolio;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.network.NIL;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.portfolio.beans.Portfolio;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调仓历史记录Activity
 *
 */

public class ReallocateHoldingsHistoryActivity extends BaseTitleActivity {
    private static final boolean DEBUG = true;
    private static final String TAG = ReallocateHoldingsHistoryActivity.class.getSimpleName();

    private ListContainerLayout holdingsHistoryListLayout;
    /**
     * One creator for the nested per-stock rows, shared by the inner list of every history entry.
     */
    private ListContainerLayout.ItemViewCreator mReallocateHoldingsRecordCreator;
    /**
     * Extra key used both by startMe to store the Portfolio and by initViews to read it, so both
     * sides must use this constant.
     */
    public static final String INTENT_EXTRA_PORTFOLIO_BEAN = "intent_extra_stock_bean";

    private Portfolio mPortfolio;

    public static void startMe(Context context, Portfolio portfolio) {
        Intent intent = new Intent(context, ReallocateHoldingsHistoryActivity.class);
        // A null portfolio starts the activity without the extra, and initViews then finishes it.
        if (portfolio != null) {
            intent.putExtra(INTENT_EXTRA_PORTFOLIO_BEAN, portfolio);
        }
        context.startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleContent("调仓记录");
        setLeftButton(0, "  关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        if (getIntent().hasExtra(INTENT_EXTRA_PORTFOLIO_BEAN)) {
            // The extra is read back as a Serializable, so the Portfolio must survive that round
            // trip through the intent.
            mPortfolio = (Portfolio) getIntent().getSerializableExtra(INTENT_EXTRA_PORTFOLIO_BEAN);
        }

        // Without a portfolio there is nothing to query, so the activity closes before any layout
        // is set.
        if (mPortfolio == null) {
            finish();
            return;
        }

        // The request starts before the content view is set. Its listener writes to
        // holdingsHistoryListLayout, which is assigned a few lines below.
        loadReallocateHoldingsHistoryRecords();

        setContentView(R.layout.act_reallocate_holdings_history);

        holdingsHistoryListLayout = (ListContainerLayout) findView(R.id.list_holdings_history_layout);

        mReallocateHoldingsRecordCreator = new ListContainerLayout.ItemViewCreator<JSONObject>() {

            @Override
            protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
                return inflater.inflate(R.layout.view_reallocate_holdings_record, container, false);
            }

            @Override
            protected void setData(JSONObject record) {
                setText(R.id.tv_stock_name, record.optString("stock_name"));
                // Market and symbol are joined with no separator; for example, market SH and
                // symbol 600000 show as SH600000.
                setText(R.id.tv_stock_mkcode, record.optString("stock_market") + record.optString("stock_symbol"));

                // A missing weight defaults to 0 before Arith.valueOfPercentage formats it.
                setText(R.id.tv_stock_pre_weight, Arith.valueOfPercentage(record.optDouble("prev_weight_adjusted", 0)));
                setText(R.id.tv_stock_target_weight, Arith.valueOfPercentage(record.optDouble("target_weight", 0)));

                setText(R.id.tv_stock_price, Arith.valueOfMoney(record.optDouble("price")));
            }
        };

        holdingsHistoryListLayout.setItemViewCreator(new ListContainerLayout.ItemViewCreator<JSONObject>() {
            @Override
            protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
                return inflater.inflate(R.layout.view_reallocate_holdings_history, container, false);
            }

            @Override
            protected void setData(JSONObject historyRecord) {
                String dateStr = historyRecord.optString("created_at");
                // The same created_at string is formatted twice: once as a date and once as a
                // time.
                setText(R.id.tv_reallocate_date, DateUtil.StringToString(dateStr, DateUtil.DateStyle.YYYY_MM_DD));
                setText(R.id.tv_reallocate_time, DateUtil.StringToString(dateStr, DateUtil.DateStyle.HH_MM_SS));

                ListContainerLayout reallocateHoldingsRecordLayout = (ListContainerLayout) findView(R.id.list_holdings_history_record);
                // Each history row's nested list is given the shared per-stock creator before any
                // data is set on it.
                reallocateHoldingsRecordLayout.setItemViewCreator(mReallocateHoldingsRecordCreator);

                JSONArray reallocateHoldingsRecords = historyRecord.optJSONArray("details");
                // A missing or empty details array leaves the nested list without data.
                if (reallocateHoldingsRecords != null && reallocateHoldingsRecords.length() > 0) {
                    reallocateHoldingsRecordLayout.setDataList(reallocateHoldingsRecords);
                }
            }
        });
    }

    private void loadReallocateHoldingsHistoryRecords() {
        ChatManager.getInstance().getSelfId();
        JSONObject jo = new JSONObject();
        // The body carries NetUtil.addToken output plus the portfolio symbol and its owner under
        // client_id.
        NetUtil.addToken(jo);
        try {
            jo.put("symbol", mPortfolio.symbol);
            jo.put("client_id", mPortfolio.owner);
        } catch (Exception e) {
        }

        // The dialog shown here is dismissed in both listener methods, including on a non-zero
        // code.
        UIUtil.showLoadingDialog(this);
        String url = NIL.getPortfolioUrl() + "portfolio/rebalancinghistories";
        App.doVolleyRequest(url, jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                if (DEBUG) {
                    loge(resultJObj.toString());
                }
                if (code == 0) {
                    JSONArray reallocateHoldingsHistories = resultJObj.optJSONArray("data");
                    // Only a non-empty data array reaches the list, so an empty result leaves the
                    // outer list as it was.
                    if (reallocateHoldingsHistories != null && reallocateHoldingsHistories.length() > 0) {
                        holdingsHistoryListLayout.setDataList(reallocateHoldingsHistories);
                    }
                }
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Both logging helpers write through Zlog.et, and only while DEBUG is true.
     */
    private void loge(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }

    private void log(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }
}
