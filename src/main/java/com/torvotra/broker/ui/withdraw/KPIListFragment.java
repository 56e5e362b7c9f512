/*
 * Lists monthly KPI records. initView hides the shared layout's totals area, attaches the adapter
 * and requests the list. The reply reaches handleMainMessage, which turns its "data" array into
 * KPIRecord objects for the adapter. Each row's detail link starts MonthKPIDetailActivity with the
 * record's getDateEN value under that activity's INTENT_EXTRA_KEY.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.KPIRecord;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class KPIListFragment extends BaseFragment {

	/**
	 * Message.what code for the single KPI list request.
	 */
	private static final int EVENT_REQUEST_MY_KPI_RECORD_LIST = 1001;

	private ListView lvHistoryPerformanceList;
	private NoDataPromptView noDataPromptView;
	private LinearLayout totalMoneyLayout;
	private RecycleBaseAdapter<KPIRecord> mAdapter;


	@Override
	protected void handleMainMessage(Message msg) {
		switch (msg.what) {
		case EVENT_REQUEST_MY_KPI_RECORD_LIST:
			if (WithdrawDepositHelper.isSuccessed(msg)) {
				updateMyKPIRecordList((JSONObject) msg.obj);
			} else {
				// Failed requests are only toasted; the list and no-data view keep their layout
				// defaults.
				friendlyToast(msg.obj);
			}
			break;

		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParent = inflater.inflate(R.layout.fragment_withdraw_list, null);
		return mParent;
	}

	@Override
	public void initView() {
		lvHistoryPerformanceList = findView(R.id.list_withdraw_history_performance);
		totalMoneyLayout = findView(R.id.withdraw_history_money_layout);
		noDataPromptView = findView(R.id.withdraw_history_nodataview);

		// fragment_withdraw_list also contains a totals area, which this list does not use.
		totalMoneyLayout.setVisibility(View.GONE);

		mAdapter = new RecycleBaseAdapter<KPIRecord>() {
			@Override
			protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_month_kpi_record, parent, false);
				return new ViewHolder(view);
			}
		};
		lvHistoryPerformanceList.setAdapter(mAdapter);

		WithdrawDepositHelper.getInstance().requesMyKPIList(obtainMessage(EVENT_REQUEST_MY_KPI_RECORD_LIST));
	}

	private void updateMyKPIRecordList(JSONObject obj) {
		// A null reply leaves both the list and the no-data view as they were.
		if (obj == null) {
			return;
		}
		// A missing or empty "data" array shows the no-data view instead of the list.
		JSONArray jarr = obj.optJSONArray("data");
		if (jarr != null && jarr.length() > 0) {
			mAdapter.setDataList(KPIRecord.fromJsonArray(jarr));
			lvHistoryPerformanceList.setVisibility(View.VISIBLE);
			noDataPromptView.setVisibility(View.GONE);
		} else {
			lvHistoryPerformanceList.setVisibility(View.GONE);
			noDataPromptView.setVisibility(View.VISIBLE);
		}
	}

	private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<KPIRecord> {
		TextView tvDate;
		TextView tvTitle;
		TextView tvScore;
		TextView tvDetail;

		public ViewHolder(View parent) {
			super(parent);
			tvDate = (TextView) parent.findViewById(R.id.tv_month_kpi_date);
			tvTitle = (TextView) parent.findViewById(R.id.tv_month_kpi_effort_title);
			tvScore = (TextView) parent.findViewById(R.id.tv_month_kpi_score);
			tvDetail = (TextView) parent.findViewById(R.id.tv_month_kpi_detail_info);
		}

		@Override
		protected void update(final KPIRecord detail) {
			tvDate.setText(detail.getDateZH());
			tvTitle.setText(detail.getKpiScoreDesc());
			// The title is recolored only for records where is100 is true; there is no else branch
			// here.
			if (detail.is100()) {
				tvTitle.setTextColor(getResources().getColor(R.color.text_color_red));
			}
			tvScore.setText(detail.getKpiScore());
			// Both branches set a color, so a recycled row always gets the color that matches its
			// own pass state: red when passed, yellow otherwise.
			if (detail.isPass()) {
				tvScore.setTextColor(getResources().getColor(R.color.text_color_red));
			} else {
				tvScore.setTextColor(getResources().getColor(R.color.text_color_yellow));
			}
			tvDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MonthKPIDetailActivity.class);
					// MonthKPIDetailActivity.initView reads this extra and shows its error layout
					// when it is absent.
					intent.putExtra(MonthKPIDetailActivity.INTENT_EXTRA_KEY, detail.getDateEN());
					getActivity().startActivity(intent);
				}
			});
		}
	}
}
