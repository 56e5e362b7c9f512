/*
 * A list screen for the total risk reserve, built on the BaseT3ListActivity hooks. initAdapter
 * supplies a RecycleBaseAdapter of raw JSONObjects, and initData sets the total's unit and
 * requests the data. updateData writes the total into mTopTotalTitleView and either fills the list
 * or switches to the no-data state. Each row shows one month: its date, a link to that month's
 * income detail, and a key/value list of change entries. Entries are filtered and labelled by
 * WithdrawConfig.RiskReserveChangeKind.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.common.KVListView;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 累计风险准备金明细
 */
public class TotalRiskReserveActivity extends BaseT3ListActivity {

    private static final String TAG = "TotalRiskReserveActivity";
    /**
     * DEBUG is not read anywhere in this class.
     */
    private static final boolean DEBUG = true;

    private RecycleBaseAdapter<JSONObject> mAdapter;

    public static void startMe(Context context) {
        Intent intent = new Intent(context, TotalRiskReserveActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initTitle() {
        setScreenTitle(R.string.withdraw_title_total_risk_reserve);
        registerTitleBack();
    }

    @Override
    protected ListAdapter initAdapter() {
        mAdapter = new RecycleBaseAdapter<JSONObject>() {
            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(TotalRiskReserveActivity.this)
                        .inflate(R.layout.item_total_risk_reserve, parent, false);
                return new ViewHolder(view);
            }
        };
        return mAdapter;
    }

    @Override
    public void initData() {
        mTopTotalTitleView.setUnit(StringUtil.getString(R.string.risk_reserve_unit));
        // The message from obtainRequestMsg carries the reply back to the base class, which passes
        // the response object to updateData.
        WithdrawDepositHelper.getInstance().requestTotalRiskReserveList(obtainRequestMsg());
    }

    @Override
    protected void updateData(JSONObject obj) {
        /**
         * JSON字段对应：<br/>
         * totalsg: 累计风险准备金 <br/>
         * detail： 数组  (字段有：month, detail：数组（字段有：change_kind, comment, amount_change）)<br/>
         */
        if (obj != null) {
            if (obj.has("totalsg")) {
                mTopTotalTitleView.setSum(obj.optString("totalsg"));
            }

            JSONArray jarr = obj.optJSONArray("detail");
            // An empty or missing detail array switches to the no-data state instead of keeping
            // the earlier rows; a non-empty one calls hasData before the rows are filled.
            if (jarr != null && jarr.length() > 0) {
                hasData();
                // The JSONArray is handed over as is, and each element becomes one row's
                // JSONObject.
                mAdapter.setDataList(jarr);
            } else {
                showNoData();
            }
        }
    }

    /**
     * Binds one month object: the month date, a detail link, and one KV row for each displayed
     * change entry.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<JSONObject> {

        TextView tvDate;
        TextView tvDetail;
        KVListView kvListView;

        public ViewHolder(View parent) {
            super(parent);
            
            tvDate = (TextView) parent.findViewById(R.id.tv_risk_reserve_date);
            tvDetail = (TextView) parent.findViewById(R.id.tv_risk_reserve_detail);
            // Found through the holder's findView, while the other views use parent.findViewById;
            // the divider and the small text sizes are set once for each holder.
            kvListView = (KVListView) findView(R.id.kv_risk_reserve_list);
            kvListView.setShowDividerLine(true);
            kvListView.setKeyTextSizeResId(R.dimen.text_size_small);
            kvListView.setValueTextSizeResId(R.dimen.text_size_small);
        }

        @Override
        public void update(final JSONObject detail) {
            // The month string is reformatted to the YYYY_MM_CN date style for display.
            tvDate.setText(DateUtil.StringToString(detail.optString("month"), DateUtil.DateStyle.YYYY_MM_CN));
            tvDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonthIncomeDetailActivity.startMe(TotalRiskReserveActivity.this, detail.optString("month"));
                }
            });
            // Rows are cleared first, because a recycled holder would otherwise keep the previous
            // month's entries under the new ones.
            kvListView.clearAllViews();

            if (detail.has("detail")) {
                JSONArray itemsJarr = detail.optJSONArray("detail");
                if (itemsJarr != null && itemsJarr.length() > 0) {
                    for (int i = 0; i < itemsJarr.length(); i++) {
                        JSONObject obj = itemsJarr.optJSONObject(i);
                        // Each entry's change_kind is mapped to the enum via valueOf(int); kinds
                        // whose isDisplay is false add no row.
                        WithdrawConfig.RiskReserveChangeKind kind = WithdrawConfig.RiskReserveChangeKind.valueOf(obj.optInt("change_kind"));
                        if (kind.isDisplay()) {
                            String s = "";
                            // Example: for a kind with a reason and a comment of "late", s becomes
                            // the red-wrapped "(late)" and the key becomes the kind's description
                            // followed by it; a comment that is only spaces adds nothing.
                            if (kind.hasReason() && !StringUtil.isTrimEmpty(obj.optString("comment"))) {
                                s = StringUtil.redWrap("(" + obj.optString("comment") + ")");
                            }
                            CharSequence key = StringUtil.htmlFormat(kind.getDesc() + s);
                            // The amount_change value goes through redMoneyIfNeed and then
                            // htmlFormat, so any markup it returns is rendered in the value cell.
                            CharSequence value = StringUtil.htmlFormat(StringUtil.redMoneyIfNeed(obj.optDouble("amount_change")));
                            kvListView.addKVItem(key, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Debug and error log helpers that send messages to Zlog under this class's TAG.
     */
    private static void log(String msg) {
        Zlog.dt(TAG, msg);
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }

}
