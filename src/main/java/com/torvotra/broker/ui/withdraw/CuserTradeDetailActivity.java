/*
 * Shows one client's trade amounts for one month, one row per entry in the response's detail
 * array, with the total in a title view. startMe puts the client id and the date into the Intent,
 * and initViews reads them back. It sends the request only when the date passes DateUtil.isDate
 * and the client id is not blank; otherwise it shows the no-data prompt at once. On success
 * handleMainMessage hands the reply to updateTradeRecordList, which sets the sum and fills either
 * the list or the prompt. A failed reply changes nothing on screen.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.common.TopTotalTitleView;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户月交易明细
 */

public class CuserTradeDetailActivity extends BaseTitleActivity {
    private static final String TAG = "CuserTradeDetailActivity";
    private static final boolean DEBUG = true;

    private static final String INTENT_PARAMS_CUSER_CLIENT_ID = "intent_params_cuser_client_id";
    /**
     * Public, unlike the client-id key, so callers outside the class can read the month extra; the
     * client-id key has the same string value as the one in CuserTradeListActivity.
     */
    public static final String INTENT_PARAMS_CUSER_TRADE_MONTH = "intent_params_cuser_trade_month";

    /**
     * The request tag that handleMainMessage matches to route the detail reply.
     */
    private static final int EVENT_REQUEST_CUSER_MONTH_TRADE_DETAIL = 1001;

    private RecycleBaseAdapter<JSONObject> mAdapter;
    private NoDataPromptView noDataPromptView;
    private TopTotalTitleView mTitleView;
    private ListView mListView;
    /**
     * This default is replaced in initViews by getStringExtra, which returns null when the extra
     * is absent.
     */
    private String mClientId = "";
    private String mDate;

    public static void startMe(Context context, String clientId, String date) {
        Intent intent = new Intent(context, CuserTradeDetailActivity.class);
        intent.putExtra(INTENT_PARAMS_CUSER_TRADE_MONTH, date);
        intent.putExtra(INTENT_PARAMS_CUSER_CLIENT_ID, clientId);
        context.startActivity(intent);
    }

    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_REQUEST_CUSER_MONTH_TRADE_DETAIL:
                // Failed replies are dropped without a toast, so the screen keeps whatever it
                // showed before.
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    updateTradeRecordList((JSONObject) msg.obj);
                }
                break;
        }
    }

    @Override
    protected void initTitle() {
        setTitleContent(R.string.withdraw_title_month_trade_detail);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_history_list);
        mTitleView = (TopTotalTitleView) findView(R.id.id_title_layout);
        mListView = (ListView) findView(R.id.id_history_list);
        noDataPromptView = (NoDataPromptView) findView(R.id.id_no_data_view);

        mTitleView.setUnit("总交易额(元)");

        mAdapter = new RecycleBaseAdapter<JSONObject>() {
            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater
                        .from(CuserTradeDetailActivity.this)
                        .inflate(R.layout.item_cuser_trade_detail, parent, false);
                return new ViewHolder(view);
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setBackgroundResource(R.color.color_white);

        //从Intent恢复参数
        mClientId = getIntent().getStringExtra(INTENT_PARAMS_CUSER_CLIENT_ID);
        mDate = getIntent().getStringExtra(INTENT_PARAMS_CUSER_TRADE_MONTH);

        // Both checks must pass before any request is sent; with a bad date or a blank id, the
        // title keeps no month and the prompt replaces the list.
        if (DateUtil.isDate(mDate) && !StringUtil.isTrimEmpty(mClientId)) {
            mTitleView.setLeft(DateUtil.StringToString(mDate, DateUtil.DateStyle.YYYY_MM_CN));
            // The date is reformatted with YYYY_MM_CN for the title, and the same raw string is
            // sent in the request.
            WithdrawDepositHelper.getInstance().requestCuserMonthTradeDetailInfo(mDate, mClientId, obtainMessage(EVENT_REQUEST_CUSER_MONTH_TRADE_DETAIL));
        } else {
            mListView.setVisibility(View.GONE);
            noDataPromptView.setVisibility(View.VISIBLE);
        }
    }

    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<JSONObject> {
        TextView tvDesc;
        TextView tvMoney;
        TextView tvDate;

        public ViewHolder(View parent) {
            super(parent);
            tvDate = (TextView) parent.findViewById(R.id.tv_cuser_trade_date);
            tvMoney = (TextView) parent.findViewById(R.id.tv_cuser_trade_money);
            tvDesc = (TextView) parent.findViewById(R.id.tv_cuser_trade_desc);
        }

        @Override
        protected void update(JSONObject detail) {
            // Each row's date is reformatted with YYYY_MM_DD_MY2; a missing tradeamt is shown as a
            // zero amount because optDouble falls back to 0.
            tvDate.setText(DateUtil.StringToString(detail.optString("date"), DateUtil.DateStyle.YYYY_MM_DD_MY2));
            tvMoney.setText(Arith.valueOfMoney(detail.optDouble("tradeamt", 0d)));
            // The label is the same fixed text on every row.
            tvDesc.setText("交易额(元)");
        }
    }

    private void updateTradeRecordList(JSONObject obj) {
        if (obj != null) {
            // The sum is set only when totalamt is present, and a non-numeric value shows as 0.
            if (obj.has("totalamt")) {
                double totalamt = obj.optDouble("totalamt", 0.0);
                mTitleView.setSum(Arith.valueOfMoney(totalamt));
            }

            JSONArray jarr = obj.optJSONArray("detail");
            // The whole array goes to setDataList; a missing or empty array shows the prompt
            // instead. A null obj leaves both views as they were.
            if (jarr != null && jarr.length() > 0) {
                mAdapter.setDataList(jarr);
                noDataPromptView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.GONE);
                noDataPromptView.setVisibility(View.VISIBLE);
            }
        }
    }
}
