/*
 * Shows one month's KPI score detail. The fragment reads a month string from its arguments and
 * asks WithdrawDepositHelper for that month's detail, and the reply comes back as a main-thread
 * Message to handleMainMessage. A successful JSON reply is parsed into a KPIRecordDetail: its
 * month, score and deducted score fill three text views, and its score reasons fill the list. When
 * the reply fails, is null or has no reasons, the list is hidden and a no-data prompt is shown.
 * newInstance stores the month under the key initView reads; a fragment with no arguments only
 * reveals the abnormal-state layout.
 */
package com.torvotra.broker.ui.withdraw;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.KPIRecordDetail;
import com.torvotra.broker.bean.KPIScoreReason;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONObject;

public class MonthKPIDetailFragment extends BaseFragment {
    private static final String TAG = "MonthKPIDetailFragment";
    private static final boolean DEBUG = true;

    /**
     * Bundle key written by newInstance and read by initView, so both must use this same constant.
     */
    private static final String ARGUMENT_KPI_MONTH = "argument_kpi_month_key";
    /**
     * Message what code that links the helper's reply to its case in handleMainMessage.
     */
    private static final int EVENT_REQUEST_MONTH_INCOME_RECORD_LIST = 1001;

    //打分原因列表
    private ListView lvScoreReasonRecord;
    /**
     * Stays empty until a successful reply carries score reasons; its rows are built by the inner
     * ViewHolder.
     */
    private RecycleBaseAdapter<KPIScoreReason> mAdapter;

    private String mDate;

    private TextView tvDate;
    private TextView tvScore;
    private TextView tvRule;
    private TextView tvSubtractScore;
    private NoDataPromptView noDataPromptView;

    /**
     * isSuccessed decides how msg.obj is used: on success it is cast to the JSON body, otherwise
     * it is handed to friendlyToast as the failure message and the list is swapped for the no-data
     * prompt.
     */
    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_REQUEST_MONTH_INCOME_RECORD_LIST:
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    updateMonthKPIDetail((JSONObject) msg.obj);
                } else {
                    friendlyToast(msg.obj);
                    lvScoreReasonRecord.setVisibility(View.GONE);
                    noDataPromptView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is inflated without a parent, stored in the inherited mParent field, and also
        // returned as the fragment's view.
        mParent = inflater.inflate(R.layout.fragment_month_kpi_detail, null);
        return mParent;
    }

    @Override
    public void initView() {
        Bundle args = getArguments();
        if (args != null) {
            mDate = args.getString(ARGUMENT_KPI_MONTH);
            // The request starts here, before the views are looked up. Its reply comes back later
            // through handleMainMessage, which uses the views assigned below.
            loadMonthKPIDetail(mDate);
            tvDate = (TextView) findView(R.id.tv_month_kpi_date);
            tvScore = (TextView) findView(R.id.tv_month_kpi_score);
            tvRule = (TextView) findView(R.id.tv_month_kpi_rule);
            tvSubtractScore = (TextView) findView(R.id.tv_month_kpi_score_substract);
            // The deduction line shows a red zero until a reply replaces it with the server's
            // value.
            tvSubtractScore.setText(StringUtil.htmlFormat("扣分: "+ StringUtil.redWrap("0分")));
            lvScoreReasonRecord = (ListView) findView(R.id.month_kpi_score_detail_listview);
            noDataPromptView = (NoDataPromptView) findView(R.id.withdraw_history_nodataview);

            // The shared moClickListener acts only on this rule view's id.
            tvRule.setOnClickListener(moClickListener);

            // The adapter only supplies row creation. Each row is inflated against the parent
            // without being attached to it and wrapped in ViewHolder, which binds the
            // KPIScoreReason fields.
            mAdapter = new RecycleBaseAdapter<KPIScoreReason>() {
                @Override
                protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_month_kpi_score_reason_record, parent, false);
                    return new ViewHolder(v);
                }
            };

            lvScoreReasonRecord.setAdapter(mAdapter);
        } else {
            // get arguments null exception
            findView(R.id.id_abnormallayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A request is sent only when DateUtil.isDate accepts the string. Otherwise the bad value is
     * shown in a toast and the hosting activity is finished, so the screen closes instead of
     * waiting for a reply.
     */
    private void loadMonthKPIDetail(String date) {
        if (DateUtil.isDate(date))
            WithdrawDepositHelper.getInstance().requesMonthKPIDeatilInfo(date, obtainMessage(EVENT_REQUEST_MONTH_INCOME_RECORD_LIST));
        else {
            friendlyToast("无效的日期:" + date);
            getActivity().finish();
        }
    }

    public static MonthKPIDetailFragment newInstance(String month) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_KPI_MONTH, month);
        MonthKPIDetailFragment fragment = new MonthKPIDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null body only swaps the list for the prompt. Otherwise the three header texts are always
     * set, and only the list/prompt pair depends on hasSubtractSocreReason.
     */
    private void updateMonthKPIDetail(JSONObject json) {
        if (json == null) {
            lvScoreReasonRecord.setVisibility(View.GONE);
            noDataPromptView.setVisibility(View.VISIBLE);
        } else {
            KPIRecordDetail detail = KPIRecordDetail.fromJson(json);
            tvDate.setText(detail.getMonth());
            tvScore.setText(detail.getKpiScore());
            tvSubtractScore.setText(detail.getSubtractScore());

            if (detail.hasSubtractSocreReason()) {
                lvScoreReasonRecord.setVisibility(View.VISIBLE);
                mAdapter.setDataList(detail.getKpiScoreReasons());
                noDataPromptView.setVisibility(View.GONE);
            } else {
                lvScoreReasonRecord.setVisibility(View.GONE);
                noDataPromptView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens a static web page whose title and URL both come from string resources; clicks from any
     * other view id are ignored.
     */
    private View.OnClickListener moClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_month_kpi_rule) {
               PostWebViewActivity.startStaticWebPage(getActivity(),
                       StringUtil.getString(R.string.kpi_detail_effort_rule_title),
                       StringUtil.getString(R.string.kpi_detail_effort_rule_url));
            }
        }
    };

    /**
     * The three text views are looked up once per row view. update copies the reason's creation
     * time, score change and reason text into them each time the row is bound.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<KPIScoreReason> {
        TextView tvDate, tvScore, tvReason;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tv_month_kpi_score_reason_date);
            tvScore = (TextView) itemView.findViewById(R.id.tv_month_kpi_score_reason_score);
            tvReason = (TextView) itemView.findViewById(R.id.tv_month_kpi_score_reason_info);
        }

        @Override
        public void update(KPIScoreReason data) {
            tvDate.setText(data.getCreate_time());
            tvScore.setText(data.getKpi_change());
            tvReason.setText(data.getReason());
        }
    }

    /**
     * Debug output depends on DEBUG, which is fixed to true here; loge writes unconditionally.
     */
    private static void log(String msg) {
        if (DEBUG)
            Zlog.dt(TAG, msg);
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }
}
