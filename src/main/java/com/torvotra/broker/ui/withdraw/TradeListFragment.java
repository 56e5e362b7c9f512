/*
 * Shows the customer trade amount for each month. initView sets up the list adapter and sends the
 * month-list request. The reply comes back through handleMainMessage under
 * EVENT_REQUEST_TRADE_MONTH_LIST. updateTradeMonthList then writes the running total and either
 * fills the list or swaps it for the no-data view. Each row formats one "detail" entry and, when
 * its amount is positive, shows a link to that month's customer trade details.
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
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史业绩: 客户交易额(按月)
 */
public class TradeListFragment extends BaseFragment {

	/**
	 * Message code that ties the request sent in initView to its reply in handleMainMessage.
	 */
	private static final int EVENT_REQUEST_TRADE_MONTH_LIST = 1001;

	private ListView lvTradeList;
	private NoDataPromptView noDataPromptView;
	private TextView tvTotalMoney;
	private TextView tvMoneyInfo;
	private RecycleBaseAdapter<JSONObject> mAdapter;

	@Override
	protected void handleMainMessage(Message msg) {
		switch (msg.what) {
		case EVENT_REQUEST_TRADE_MONTH_LIST:
			// On failure msg.obj goes to friendlyToast unchanged, and the list keeps whatever it
			// showed before.
			if (WithdrawDepositHelper.isSuccessed(msg)) {
				updateTradeMonthList((JSONObject) msg.obj);
			} else {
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
		lvTradeList = findView(R.id.list_withdraw_history_performance);
		noDataPromptView = findView(R.id.withdraw_history_nodataview);
		tvTotalMoney = findView(R.id.tv_withdraw_history_total_money);
		tvMoneyInfo = findView(R.id.tv_withdraw_history_total_money_info);
		tvMoneyInfo.setText("累计交易额(元)");

		mAdapter = new RecycleBaseAdapter<JSONObject>() {
			@Override
			protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_trade_history_list_record, parent, false);
				return new ViewHolder(view);
			}
		};
		lvTradeList.setAdapter(mAdapter);

		// Sent last, after the adapter is attached, so the reply finds mAdapter and all views
		// already set.
		WithdrawDepositHelper.getInstance().requestTradeMonthList(obtainMessage(EVENT_REQUEST_TRADE_MONTH_LIST));
	}

	private void updateTradeMonthList(JSONObject obj) {
		if (obj == null) {
			return;
		}
		// Without "totalamt" the total text stays as it was. A non-numeric value shows as 0.00,
		// and 1234.5 shows as 1234.50.
		if (obj.has("totalamt")) {
			tvTotalMoney.setText(Arith.valueOfMoney(obj.optDouble("totalamt", 0.0)));
		}
		JSONArray jarr = obj.optJSONArray("detail");
		// A missing or empty "detail" array hides the list and shows the no-data view instead.
		if (jarr != null && jarr.length() > 0) {
			mAdapter.setDataList(jarr);
			lvTradeList.setVisibility(View.VISIBLE);
			noDataPromptView.setVisibility(View.GONE);
		} else {
			lvTradeList.setVisibility(View.GONE);
			noDataPromptView.setVisibility(View.VISIBLE);
		}
	}

	private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<JSONObject> {
		TextView tvDate;
		TextView tvTotal;
		TextView tvDetail;

		public ViewHolder(View parent) {
			super(parent);
			tvDate = (TextView) parent.findViewById(R.id.tv_trade_date);
			tvTotal = (TextView) parent.findViewById(R.id.tv_trade_money);
			tvDetail = (TextView) parent.findViewById(R.id.tv_trade_detail);
		}

		@Override
		protected void update(JSONObject detail) {
			final String date = detail.optString("date");
			// A value in yyyy-MM form is shown as yyyy年MM月. A string in no known DateStyle gives
			// null, so the text is empty.
			tvDate.setText(DateUtil.StringToString(date, DateUtil.DateStyle.YYYY_MM_CN));
			double tradeamt = detail.optDouble("tradeamt", 0d);
			tvTotal.setText(Arith.valueOfMoney(tradeamt));
			// Both branches set the visibility, so the link's state never depends on what the row
			// showed before. INVISIBLE keeps the link's space, so columns stay aligned. The raw
			// server date, not the formatted text, is passed to the detail screen.
			if (0 < tradeamt) {
				tvDetail.setVisibility(View.VISIBLE);
				tvDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看当月客户交易明细
						MonthTradeDetailActivity.startMe(getActivity(), date);
					}
				});
			} else {
				tvDetail.setVisibility(View.INVISIBLE);
			}
		}
	}
}
