/*
 * Shows the trade records for one month as a pull-to-refresh paged list, with the month's total
 * trade amount and a total gpzy amount in a title view. The month comes from the argument that
 * newInstance sets, or from the current date when there are no arguments. When the list asks for a
 * page, loadData sends the request through WithdrawDepositHelper with a message tagged
 * EVENT_REQUEST_MONTH_TRADE_RECORD_LIST. handleMainMessage then either passes the JSON to
 * updateMonthTradeDetailList or toasts the failure, and ends the refresh in both cases. The
 * response's totals, page numbers and detail rows are pushed back into the title and the list
 * view.
 */
package com.torvotra.broker.ui.withdraw;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.CurrMonthTradeDetail;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.common.MyPullToRefreshListView;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.common.TopTotalTitleView;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本月明细Fragment。
 */

public class CurrentMonthTradeDetailFragment extends BaseFragment {
    private static final String TAG = "CurrentMonthTradeDetailFragment";
    /**
     * Because this is true, log and loge always forward to Zlog.
     */
    private static final boolean DEBUG = true;

    private static final String ARGUMENT_TRADE_MONTH = "argument_trade_month_key";
    /**
     * The tag that the paging request attaches to its message; handleMainMessage matches it to
     * route the reply.
     */
    private static final int EVENT_REQUEST_MONTH_TRADE_RECORD_LIST = 1001;


    private String mDate;
    private MyPullToRefreshListView mListView;
    private TopTotalTitleView mTitleView;
    private RecycleBaseAdapter<CurrMonthTradeDetail> mAdapter;

    /**
     * Stores the current date string from DateUtil under ARGUMENT_TRADE_MONTH, so a fragment made
     * here shows the period for the day it was created.
     */
    public static CurrentMonthTradeDetailFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_TRADE_MONTH, DateUtil.toNowDateString());
        CurrentMonthTradeDetailFragment monthKPIDetailFragment = new CurrentMonthTradeDetailFragment();
        monthKPIDetailFragment.setArguments(bundle);
        return monthKPIDetailFragment;
    }

    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_REQUEST_MONTH_TRADE_RECORD_LIST:
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    updateMonthTradeDetailList((JSONObject) msg.obj);
                } else {
                    friendlyToast(msg.obj);
                }

                // Runs on both the success and failure paths, so the pull indicator stops even
                // when the request fails; on success updateMonthTradeDetailList has already called
                // it once.
                mListView.refreshComplete();
                break;

            default:
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pull_to_refresh_list2, null);
    }

    @Override
    public void initView() {
        Bundle bundle = getArguments();
        // getArguments is null when the fragment was built without newInstance, so the date falls
        // back to today.
        if (bundle != null) {
            mDate = bundle.getString(ARGUMENT_TRADE_MONTH);
        } else {
            mDate = DateUtil.toNowDateString();
        }

        mListView = (MyPullToRefreshListView) findView(R.id.main_data_list_view);
        mTitleView = (TopTotalTitleView) findView(R.id.title_view);
        mTitleView.setUnit("总交易额");
        // The warn line shows "0.00" until a response carries total_gpzyamt.
        mTitleView.setWarn(StringUtil.getString(R.string.withdraw_deposit_total_gpzyamt, "0.00"));
        mTitleView.setLeft(DateUtil.StringToString(mDate, DateUtil.DateStyle.YYYY_MM_CN));

        mAdapter = new RecycleBaseAdapter<CurrMonthTradeDetail>() {

            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater
                        .from(getActivity())
                        .inflate(R.layout.item_trade_this_month_detai, parent, false);

                return new ViewHolder(view);
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setLoadData(new MyPullToRefreshListView.LoadData() {
            @Override
            public void noData() {
                //无数据时
            }

            @Override
            public void loadData(int mCurrentPage) {
                // The page number comes from the list view, the page size from the list view's
                // getPageSize, and mDate stays fixed for every page.
                WithdrawDepositHelper.getInstance().requestCurrentMonthTradeDetailInfo(mDate, mCurrentPage, mListView.getPageSize(), obtainMessage(EVENT_REQUEST_MONTH_TRADE_RECORD_LIST));
            }
        });
    }

    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<CurrMonthTradeDetail> {
        TextView tvDate;
        TextView tvMoney;
        TextView tvContent;
        ImageView imgType;

        public ViewHolder(View parent) {
            super(parent);
            imgType = (ImageView) findView(R.id.img_month_trade_type);
            tvContent = (TextView) findView(R.id.tv_month_trade_content);
            tvMoney = (TextView) findView(R.id.tv_month_trade_money);
            tvDate = (TextView) findView(R.id.tv_moth_trade_detail_date);
        }

        @Override
        public void update(CurrMonthTradeDetail detail) {
            int drawIconResId = detail.getTypeDrawIcon();
            // A resource id of 0 or less means the row has no icon; INVISIBLE keeps the icon's
            // space so the text columns stay aligned across rows.
            if (drawIconResId > 0) {
                imgType.setVisibility(View.VISIBLE);
                imgType.setImageResource(drawIconResId);
            } else {
                imgType.setVisibility(View.INVISIBLE);
            }

            tvContent.setText(detail.getTradeRecordDesc());
            tvMoney.setText(detail.getMatchamt());
            tvDate.setText(detail.getDate());
        }
    }

    private void updateMonthTradeDetailList(JSONObject obj) {
        if (obj != null) {
            // Each field is applied only when it is present, so a page that omits a total leaves
            // the earlier value on screen.
            if (obj.has("total_tradeamt")) {
                mTitleView.setSum(Arith.valueOfMoney(obj.optString("total_tradeamt")));
            }

            if (obj.has("total_gpzyamt")) {
                mTitleView.setWarn(StringUtil.getString(R.string.withdraw_deposit_total_gpzyamt,
                        Arith.valueOfMoney(obj.optDouble("total_gpzyamt", 0d),2)));
            }

            if (obj.has("totalPage")) {
                // The default of 1 applies only when the key is present but its value is not an
                // int.
                mListView.setTotalPage(obj.optInt("totalPage", 1));
            }

            if (obj.has("page")) {
                mListView.setCurrentPage(obj.optInt("page", 1));
            }

            JSONArray jarr = obj.optJSONArray("detail");
            // A missing or empty detail array adds nothing, and the rows already loaded stay as
            // they are.
            if (jarr != null && jarr.length() > 0) {
                mListView.addDataList(CurrMonthTradeDetail.fromJsonArray(jarr));
            }
        }

        // Also runs when obj is null, so the refresh still ends on an empty reply.
        mListView.refreshComplete();
    }

    /**
     * log and loge are thin wrappers around Zlog that are gated by DEBUG.
     */
    private static void log(String msg) {
        if (DEBUG) Zlog.dt(TAG, msg);
    }

    private static void loge(String msg) {
        if (DEBUG) Zlog.et(TAG, msg);
    }
}
