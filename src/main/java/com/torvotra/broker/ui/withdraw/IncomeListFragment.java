/*
 * Shows monthly income records with a total, a risk-reserve figure, a settlement prompt and a
 * settlement-rules popup, or shows a single text message instead of the list. initView sends two
 * requests through the WithdrawDepositHelper singleton, and each reply comes back as a Message to
 * handleMainMessage, keyed by the event constants. The income reply fills the totals and the
 * adapter. The settlement reply may reveal a prompt. Each row's detail link opens either a web
 * page or MonthIncomeDetailActivity, depending on how its month compares with a fixed cutoff
 * month.
 */
package com.torvotra.broker.ui.withdraw;

import android.graphics.drawable.BitmapDrawable;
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
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.common.ZPopupWindow;
import com.torvotra.broker.ui.common.webview.WebViewActivity;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeListFragment extends BaseFragment {

	/**
	 * Message.what codes that handleMainMessage uses to route the two replies; they must differ
	 * from each other.
	 */
	private static final int EVENT_REQUEST_MY_INCOME_RECORD_LIST = 1001;
	private static final int EVENT_REQUEST_CHECK_MONTH_SETTLEMENT = 1002;

	TextView tvCaptain;

	LinearLayout incomeListLayout;

	private ListView lvHistoryPerformanceList;
	private NoDataPromptView noDataPromptView;
	private TextView tvTotalMoney;
	private TextView tvMoneyInfo;
	private TextView tvRiskReserve;
	private TextView tvSettlementPrompt;
	private TextView tvSettlementRules;
	private RecycleBaseAdapter<JSONObject> mAdapter;

	/**
	 * Last totalearnamt and fundsg strings from the income reply; each is written only when the
	 * reply carries its key.
	 */
	private String mTotoalMyIncomeMoney;
	private String mTotoalRiskReserve;

	/**
	 * Built lazily in setSettlementRules, which initView calls only after the click listener is
	 * attached, so the listener checks for null.
	 */
	private ZPopupWindow<String> settlementRulesPopupWindows;

	public IncomeListFragment() {
	}


	@Override
	protected void handleMainMessage(Message msg) {
		switch (msg.what) {
		case EVENT_REQUEST_MY_INCOME_RECORD_LIST:
			if (WithdrawDepositHelper.isSuccessed(msg)) {
				updateMyIncomeRecordList((JSONObject) msg.obj);
			} else {
				// A failed reply with arg1 of 1 carries a String that replaces the whole list area
				// via setCaptainInfo; any other failure is only toasted. The cast fails unless
				// msg.obj is a String in that case.
				if (msg.arg1 == 1) {
					setCaptainInfo((String) msg.obj);
				} else {
					friendlyToast(msg.obj);
				}
			}
			break;
		// A failed settlement check is ignored, so the settlement prompt stays hidden.
		case EVENT_REQUEST_CHECK_MONTH_SETTLEMENT:
			if (WithdrawDepositHelper.isSuccessed(msg)) {
				updateCheckMonthSettlementRsult((JSONObject) msg.obj);
			}
			break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the layout's root are not applied; the
		// view is kept in mParent and returned.
		mParent = inflater.inflate(R.layout.fragment_withdraw_income_list, null);
		return mParent;
	}

	@Override
	public void initView() {
		tvCaptain = findView(R.id.tv_captain_prompt_info);
		incomeListLayout = findView(R.id.layout_income_list);
		lvHistoryPerformanceList = findView(R.id.list_withdraw_history_performance);
		noDataPromptView = findView(R.id.withdraw_history_nodataview);
		tvTotalMoney = findView(R.id.tv_withdraw_history_total_money);
		tvMoneyInfo = findView(R.id.tv_withdraw_history_total_money_info);
		tvRiskReserve = findView(R.id.tv_withdraw_history_total_risk_reserve);
		tvSettlementPrompt = findView(R.id.tv_settlement_prompt);
		tvSettlementRules = findView(R.id.tv_settlement_rules);

		// Shows a zero amount until a reply carrying fundsg overwrites it.
		tvRiskReserve.setText(StringUtil.getString(R.string.myincome_detail_total_risk_reserve, "0.00"));
		// Hidden until updateCheckMonthSettlementRsult sees status 0 with non-blank text.
		tvSettlementPrompt.setVisibility(View.GONE);

		tvSettlementRules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (settlementRulesPopupWindows != null) {
					settlementRulesPopupWindows.showPopupWindow(view);
				}
			}
		});

		tvRiskReserve.setVisibility(View.VISIBLE);
		tvMoneyInfo.setText(R.string.history_effort_total_income_unit);

		// Rows are the raw JSONObjects from the reply's detail array; the ViewHolder reads their
		// fields itself.
		mAdapter = new RecycleBaseAdapter<JSONObject>() {
			@Override
			protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_income_record2, parent, false);
				return new ViewHolder(view);
			}
		};
		lvHistoryPerformanceList.setAdapter(mAdapter);

		// Both requests go out together; their replies are handled independently and may arrive in
		// either order.
		WithdrawDepositHelper.getInstance().requesMyIncomeList(obtainMessage(EVENT_REQUEST_MY_INCOME_RECORD_LIST));
		WithdrawDepositHelper.getInstance().requesCheckMonthSettlement(obtainMessage(EVENT_REQUEST_CHECK_MONTH_SETTLEMENT));

		// Blank text only creates the popup, since setSettlementRules skips refreshView for blank
		// input, so the popup keeps its layout's default content.
		setSettlementRules("");
	}


	/**
	 * Creates the popup on the first call only; later calls reuse it and just replace the text
	 * when rulesStr is not blank after trimming.
	 */
	private void setSettlementRules(String rulesStr) {
		if (settlementRulesPopupWindows == null) {
			settlementRulesPopupWindows = new ZPopupWindow<String>(getActivity()) {
				@Override
				protected View onCreatePopupView(LayoutInflater inflater) {
					return inflater.inflate(R.layout.popup_settlement_rules, null);
				}

				@Override
				public void refreshView(String s) {
					setText(R.id.tv_content, s);
				}
			};

			// Focusable plus outside-touchable with a background drawable lets a tap outside the
			// popup dismiss it.
			settlementRulesPopupWindows.setFocusable(true);
			settlementRulesPopupWindows.setOutsideTouchable(true);
			settlementRulesPopupWindows.setBackgroundDrawable(new BitmapDrawable());

		}

		if (!StringUtil.isTrimEmpty(rulesStr)) {
			settlementRulesPopupWindows.refreshView(rulesStr);
		}
	}


	/**
	 * Shows the prompt only when status is 0 and the remind text is non-blank. A missing status
	 * defaults to -1, which never matches. Nothing here hides the prompt again once it is shown.
	 */
	private void updateCheckMonthSettlementRsult(JSONObject obj) {

		if (obj == null) {
			return;
		}

		int status = obj.optInt("month_clear_status", -1);
		String msg = obj.optString("month_clear_remind", "");


		if (status == 0 && !StringUtil.isTrimEmpty(msg)) {
			tvSettlementPrompt.setText(msg);
			tvSettlementPrompt.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Switches from the message view back to the list area before the null check, so even a null
	 * reply restores the list. Totals change only for keys that are present, and the risk-reserve
	 * click listener is reattached on every call.
	 */
	private void updateMyIncomeRecordList(JSONObject obj) {
		incomeListLayout.setVisibility(View.VISIBLE);
		tvCaptain.setVisibility(View.GONE);
		if (obj == null) {
			return;
		}
		if (obj.has("totalearnamt")) {
			mTotoalMyIncomeMoney = obj.optString("totalearnamt");
			tvTotalMoney.setText(mTotoalMyIncomeMoney);
		}
		if (obj.has("fundsg")) {
			mTotoalRiskReserve = obj.optString("fundsg");
			tvRiskReserve.setText(StringUtil.getString(R.string.myincome_detail_total_risk_reserve, mTotoalRiskReserve));
		}

		tvRiskReserve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TotalRiskReserveActivity.startMe(getActivity());
			}
		});

		JSONArray jarr = obj.optJSONArray("detail");
		// A missing or empty detail array shows the no-data view; setDataList is not called in
		// that case.
		if (jarr != null && jarr.length() > 0) {
			mAdapter.setDataList(jarr);
			lvHistoryPerformanceList.setVisibility(View.VISIBLE);
			noDataPromptView.setVisibility(View.GONE);
		} else {
			lvHistoryPerformanceList.setVisibility(View.GONE);
			noDataPromptView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reverse of the visibility switch in updateMyIncomeRecordList: hides the list area and shows
	 * the given text.
	 */
	public void setCaptainInfo(String captainInfo) {

		incomeListLayout.setVisibility(View.GONE);
		tvCaptain.setVisibility(View.VISIBLE);
		tvCaptain.setText(captainInfo);
	}

	private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<JSONObject> {

		TextView tvDate;
		TextView tvIncome;
		TextView tvTax;
		TextView tvTotal;
		TextView tvDetail;

		public ViewHolder(View parent) {
			super(parent);
			tvDate = (TextView) parent.findViewById(R.id.tv_myincome_date);
			tvIncome = (TextView) parent.findViewById(R.id.tv_myincome_income);
			tvTax = (TextView) parent.findViewById(R.id.tv_myincome_tax);
			tvTotal = (TextView) parent.findViewById(R.id.tv_myincome_total);
			tvDetail = (TextView) parent.findViewById(R.id.tv_myincome_detail);
		}

		@Override
		protected void update(final JSONObject obj) {
			// The record's date is reformatted into the YYYY_MM_CN year-month display style.
			tvDate.setText(DateUtil.StringToString(obj.optString("date"), DateUtil.DateStyle.YYYY_MM_CN));
			// optDouble falls back to 0 for a missing or non-numeric field, so a row without
			// income shows Arith.valueOfMoney(0.0).
			tvIncome.setText(Arith.valueOfMoney(Double.valueOf(obj.optDouble("income", 0))));
			tvTax.setText(Arith.valueOfMoney(Double.valueOf(obj.optDouble("deduct", 0))));
			// The net amount gets a yuan sign prefix, is wrapped in red markup and is rendered as
			// HTML.
			tvTotal.setText(StringUtil.htmlFormat(StringUtil.redWrap("￥" + Arith.valueOfMoney(Double.valueOf(obj.optDouble("earnamt", 0))))));
			tvDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The date is converted to the YYYY_MM_MY1 style, which both destinations
					// receive. When getIntervalDays2 against the fixed cutoff month returns 0 or
					// more, a web page under App.BASE_URL opens; otherwise the native
					// MonthIncomeDetailActivity opens.
					String date = DateUtil.StringToString(obj.optString("date"), DateUtil.DateStyle.YYYY_MM_MY1);
					if (DateUtil.getIntervalDays2(date, "2016-07") >= 0) {
						WebViewActivity.start(getActivity(), App.BASE_URL + "finance/monthearndetail?date=" + date, "月收入详情");
					} else {
						MonthIncomeDetailActivity.startMe(getActivity(), date);
					}
				}
			});
		}
	}
}
