/*
 * Shows one month's trade details as a paged pull-to-refresh list, with totals in a header. The
 * month string comes in through the fragment arguments. Each page load asks WithdrawDepositHelper
 * for that month and page. The reply returns as a main-thread message that fills the header
 * totals, the paging state and the list rows. Each row is a JSON object drawn by a view holder,
 * which shows a trade line and a repayment line only when their amounts are positive.
 */
package com.torvotra.broker.ui.withdraw;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.common.MyPullToRefreshListView;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.common.TopTotalTitleView;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthTradeDetailFragment extends BaseFragment {
    private static final String TAG = "MonthTradeDetailFragment";
    private static final boolean DEBUG = true;

    /**
     * Bundle key shared by newInstance, which writes the month, and initView, which reads it back.
     */
    private static final String ARGUMENT_TRADE_MONTH = "argument_trade_month_key";
    /**
     * Message code stamped on each page request and matched in handleMainMessage to route the
     * reply.
     */
    private static final int EVENT_REQUEST_MONTH_TRADE_RECORD_LIST = 1001;

    private TopTotalTitleView mTitleView;
    private MyPullToRefreshListView mListView;
    private RecycleBaseAdapter<JSONObject> mAdapter;

    private NoDataPromptView noDataPromptView;

    private TextView tvFundamt;

    private String mDate;

    @Override
    protected void handleMainMessage(Message msg) {
        // refreshComplete runs on failure as well as success, so the pull indicator always stops.
        // Data is only applied when the helper reports success.
        switch (msg.what) {
            case EVENT_REQUEST_MONTH_TRADE_RECORD_LIST:
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    updateMonthTradeDetail((JSONObject) msg.obj);
                }
                mListView.refreshComplete();
                break;
        }
    }

    /**
     * Storing the month in the arguments rather than a field lets it survive the framework
     * recreating the fragment.
     */
    public static MonthTradeDetailFragment newInstance(String date) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TRADE_MONTH, date);
        MonthTradeDetailFragment fragment = new MonthTradeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_month_trade_detail, null);
    }

    @Override
    public void initView() {
        // If there are no arguments, mDate stays null and is still passed to every page request.
        Bundle args = getArguments();
        if (args != null) {
            mDate = args.getString(ARGUMENT_TRADE_MONTH);
        }

        mTitleView = (TopTotalTitleView) findView(R.id.id_title_layout);
        mListView = (MyPullToRefreshListView) findView(R.id.id_history_list);
        noDataPromptView = (NoDataPromptView) findView(R.id.id_no_data_view);

        tvFundamt = (TextView) findView(R.id.tv_total_fundamt);

        mTitleView.setUnit("总交易额");
        // The header shows "0.00" until a response carries total_gpzyamt.
        mTitleView.setWarn(StringUtil.getString(R.string.withdraw_deposit_total_gpzyamt, "0.00"));

        mAdapter = new RecycleBaseAdapter<JSONObject>() {
            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_trade_history_month_detail, parent, false);
                return new ViewHolder(v);
            }
        };
        mListView.setAdapter(mAdapter);

        // The month label is set only when mDate passes DateUtil.isDate. Otherwise the title keeps
        // its layout default.
        if (DateUtil.isDate(mDate)) {
            mTitleView.setLeft(DateUtil.StringToString(mDate, DateUtil.DateStyle.YYYY_MM_CN));
        }

        mListView.setLoadData(new MyPullToRefreshListView.LoadData() {

            @Override
            public void noData() {
                // do nothing
            }

            @Override
            public void loadData(int pageIndex) {
                // The list supplies the page index and page size. The reply is posted back under
                // EVENT_REQUEST_MONTH_TRADE_RECORD_LIST.
                WithdrawDepositHelper.getInstance().requestMonthTradeDetailInfo(
                        mDate, pageIndex, mListView.getPageSize(),
                        obtainMessage(EVENT_REQUEST_MONTH_TRADE_RECORD_LIST));
            }
        });
    }

    /**
     * Each header value changes only when its key is present, so a page that omits a key leaves
     * the earlier value on screen. A key that is present but not numeric reads as 0.0.
     */
    private void updateMonthTradeDetail(JSONObject json) {
        if (json != null) {
            double doubleValue = 0.0;
            if (json.has("totalamt")) {
                doubleValue = json.optDouble("totalamt", 0.0);
                mTitleView.setSum(Arith.valueOfMoney(doubleValue));
            }

            if (json.has("total_gpzyamt")) {
                doubleValue = json.optDouble("total_gpzyamt", 0.0);
                mTitleView.setWarn(StringUtil.getString(R.string.withdraw_deposit_total_gpzyamt,
                        Arith.valueOfMoney(doubleValue)));
            }

            if (json.has("fundamt")) {
                doubleValue = json.optDouble("fundamt", 0.0);
                // The fund row is revealed the first time fundamt appears. Nothing here hides it
                // again.
                findView(R.id.layout_fund).setVisibility(View.VISIBLE);
                tvFundamt.setText(Arith.valueOfMoney(doubleValue));
            }

            // totalPage
            if (json.has("totalPage")) {
                // optInt falls back to 1 when totalPage cannot be read as an integer.
                int intValue = json.optInt("totalPage", 1);
                mListView.setTotalPage(intValue);
            }

            // page
            if (json.has("page")) {
                int intValue = json.optInt("page", 1);
                mListView.setCurrentPage(intValue);
            }

            JSONArray jarr = json.optJSONArray("detail");
            // A non-empty detail array hides the prompt and hands the rows to the list. An empty
            // or missing array shows the prompt only if the adapter has no rows yet, so an empty
            // later page keeps the earlier rows visible.
            if (jarr != null && jarr.length() > 0) {

                noDataPromptView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < jarr.length(); i++) {
                    list.add(jarr.optJSONObject(i));
                }
                mListView.addDataList(list);
            } else if (mAdapter.getCount() <= 0) {
                // no cache data
                mListView.setVisibility(View.GONE);
                noDataPromptView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds one customer's monthly amounts to a row that holds a trade section, a repayment
     * section and a divider between them.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<JSONObject> {
        TextView tvMonthWhoseTrade, tvMonthTotalTrade, tvMonthWhoseJier, tvMonthJierRepayment;
        View layoutTrade, viewDivider, layoutJier;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMonthWhoseTrade = (TextView) findView(R.id.tv_name_month_trade);
            tvMonthTotalTrade = (TextView) findView(R.id.tv_month_total_trade);
            tvMonthWhoseJier = (TextView) findView(R.id.tv_name_month_jier);
            tvMonthJierRepayment = (TextView) findView(R.id.tv_month_jier_reapyment);

            layoutTrade = findView(R.id.layout_xxx_trade);
            viewDivider = findView(R.id.view_divider);
            layoutJier = findView(R.id.layout_xxx_jier);
        }

        @Override
        public void update(JSONObject data) {
            // default
            viewDivider.setVisibility(View.VISIBLE);
            // The divider starts visible and is hidden when either section is hidden, so it shows
            // only when both amounts are positive. For example, tradeamt 120.5 with gpzyamt 0
            // shows the trade section and hides both the repayment section and the divider.
            double value = 0.0;

            // month trade
            value = data.optDouble("tradeamt", 0.0);
            // A zero, negative or missing tradeamt hides the trade section.
            if (value > 0.0) {
                layoutTrade.setVisibility(View.VISIBLE);
                tvMonthWhoseTrade.setText(StringUtil.getString(R.string.withdraw_deposit_customer_month_trade, data.optString("custname")));
                tvMonthTotalTrade.setText(Arith.valueOfMoney(value));
            } else {
                layoutTrade.setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
            }

            // jier month repayment
            value = data.optDouble("gpzyamt", 0.0);
            // gpzyamt follows the same rule, and its section is toggled independently of the trade
            // section.
            if (value > 0.0) {
                layoutJier.setVisibility(View.VISIBLE);
                tvMonthWhoseJier.setText(StringUtil.getString(R.string.withdraw_deposit_customer_month_jier, data.optString("custname")));
                tvMonthJierRepayment.setText(Arith.valueOfMoney(value));
            } else {
                layoutJier.setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
            }
        }
    }
}
