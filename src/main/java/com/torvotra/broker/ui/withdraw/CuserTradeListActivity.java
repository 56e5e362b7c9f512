/*
 * Lists one client's trade amounts month by month, with the cumulative total in a title view, and
 * lets the user open a month's daily detail. startMe puts the client id into the Intent. initViews
 * builds the list and, when that id is not blank, requests the month list through
 * WithdrawDepositHelper; otherwise it shows the no-data prompt. A successful reply reaches
 * updateTradeRecordList, which sets the total and fills either the list or the prompt. A row with
 * a positive trade amount shows a detail link that starts CuserTradeDetailActivity with the client
 * id and that row's date string.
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
import com.torvotra.broker.util.Zlog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户交易记录列表
 */

public class CuserTradeListActivity extends BaseTitleActivity {
    private static final String TAG = "CuserTradeListActivity";
    private static final boolean DEBUG = true;

    private static final String INTENT_PARAMS_CUSER_CLIENT_ID = "intent_params_cuser_client_id";
    /**
     * The tag that handleMainMessage matches to route the month-list reply.
     */
    private static final int EVENT_REQUEST_CUSER_TRADE_RECORD_LIST = 1002;

    private RecycleBaseAdapter<JSONObject> mAdapter;
    private NoDataPromptView noDataPromptView;
    private TopTotalTitleView mTitleView;
    private ListView mListView;
    /**
     * This default is replaced in initViews by getStringExtra, which returns null when the extra
     * is absent.
     */
    private String mClientId = "";

    public static void startMe(Context context, String clientId) {
        Intent intent = new Intent(context, CuserTradeListActivity.class);
        intent.putExtra(INTENT_PARAMS_CUSER_CLIENT_ID, clientId);
        context.startActivity(intent);
    }

    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_REQUEST_CUSER_TRADE_RECORD_LIST:
                // Failed replies are ignored, with no toast and no change to the views.
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    updateTradeRecordList((JSONObject) msg.obj);
                }

                break;
        }
    }

    @Override
    protected void initTitle() {
        setTitleContent("客户交易额");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_history_list);
        mTitleView = (TopTotalTitleView) findView(R.id.id_title_layout);
        mListView = (ListView) findView(R.id.id_history_list);
        noDataPromptView = (NoDataPromptView) findView(R.id.id_no_data_view);

        mTitleView.setUnit("累计交易额(元)");

        mAdapter = new RecycleBaseAdapter<JSONObject>() {
            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater
                        .from(CuserTradeListActivity.this)
                        .inflate(R.layout.item_trade_history_list_record, parent, false);
                return new ViewHolder(view);
            }
        };

        mListView.setAdapter(mAdapter);
        float density = getResources().getDisplayMetrics().density;
        // Converts a 4dp divider to pixels, truncated by the int cast: a density of 2.0 gives 8 px
        // and 2.75 gives 11 px.
        mListView.setDividerHeight((int) (density * 4));

        mClientId = getIntent().getStringExtra(INTENT_PARAMS_CUSER_CLIENT_ID);
        if (!StringUtil.isTrimEmpty(mClientId)) {
            // This request takes the message first and the client id second, which is the reverse
            // of the other helper calls in these screens.
            WithdrawDepositHelper.getInstance().requestCuserTradeMonthList(obtainMessage(EVENT_REQUEST_CUSER_TRADE_RECORD_LIST), mClientId);
        } else {
            mListView.setVisibility(View.GONE);
            noDataPromptView.setVisibility(View.VISIBLE);
        }
    }

    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<JSONObject> {
        TextView tvDetail;
        TextView tvTotal;
        TextView tvDate;

        public ViewHolder(View parent) {
            super(parent);
            tvDate = (TextView) parent.findViewById(R.id.tv_trade_date);
            tvTotal = (TextView) parent.findViewById(R.id.tv_trade_money);
            tvDetail = (TextView) parent.findViewById(R.id.tv_trade_detail);
        }

        @Override
        protected void update(JSONObject detail) {
            // The variable is final so the click listener can capture it. The raw string is passed
            // on unformatted, and CuserTradeDetailActivity checks it with DateUtil.isDate.
            final String date = detail.optString("date");
            //日期格式转换
            tvDate.setText(DateUtil.StringToString(date, DateUtil.DateStyle.YYYY_MM_CN));
            // A missing or non-numeric tradeamt becomes 0, so that row gets no detail link.
            double tradeamt = detail.optDouble("tradeamt", 0d);
            tvTotal.setText(Arith.valueOfMoney(tradeamt));

            // Only a strictly positive amount shows the link. Each update sets a new listener, so
            // a reused row opens the month it now shows. INVISIBLE keeps the link's space and
            // takes no clicks.
            if (0 < tradeamt) {
                tvDetail.setVisibility(View.VISIBLE);
                tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看月的每天交易明细
                        CuserTradeDetailActivity.startMe(CuserTradeListActivity.this, mClientId, date);
                    }
                });
            } else {
                //不可点击
                tvDetail.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateTradeRecordList(JSONObject obj) {
        if (obj != null) {
            // The total is set only when totalamt is present, and a non-numeric value shows as 0.
            if (obj.has("totalamt")) {
                double totalamt = obj.optDouble("totalamt", 0.0);
                mTitleView.setSum(Arith.valueOfMoney(totalamt));
            }

            JSONArray jarr = obj.optJSONArray("detail");
            // The whole array goes to setDataList; a missing or empty array shows the prompt
            // instead. A null obj leaves both views untouched.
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

    /**
     * Gated by DEBUG; this method uses Zlog.e, while the fragment's loge uses Zlog.et.
     */
    private static void loge(String msg) {
        if (DEBUG) Zlog.e(TAG, msg);
    }
}
