/*
 * Shows the income detail lines for one month. startMe passes a year-month string under
 * INTENT_EXTRA_KEY. initView reformats it, requests that month's details and attaches the adapter.
 * updateMonthIncomeList then fills the header date, the total and the list. A missing extra or a
 * failed request shows the abnormal layout.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.MonthIncomeDetailRecord;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthIncomeDetailActivity extends OldBaseActivity {
	/**
	 * Gates log only; loge always writes.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "MonthIncomeDetailActivity";

	public static final String INTENT_EXTRA_KEY = "which_month_income_detail";

	private static final int EVENT_REQUEST_MONTH_INCOME_RECORD_LIST = 1001;

	private String mDate;
	private ListView lvMonthIncomeDetail;
	private RecycleBaseAdapter<MonthIncomeDetailRecord> mAdapter;

	private TextView tvDate;
	private TextView tvHowMoney;

	/**
	 * IncomeListFragment passes a date already in the YYYY_MM_MY1 style; initView converts it to
	 * that style again before use.
	 */
	public static void startMe(Context context, String yyyy_MM) {
		Intent intent = new Intent(context, MonthIncomeDetailActivity.class);
		intent.putExtra(INTENT_EXTRA_KEY, yyyy_MM);
		context.startActivity(intent);
	}

	@Override
	protected void handleMainMessage(Message msg) {
		switch (msg.what) {
		case EVENT_REQUEST_MONTH_INCOME_RECORD_LIST:
			if (WithdrawDepositHelper.isSuccessed(msg)) {
				updateMonthIncomeList((JSONObject) msg.obj);
			} else {
				// The failure path shows the abnormal layout and a toast; the list is left empty.
				findView(R.id.id_abnormallayout).setVisibility(View.VISIBLE);
				friendlyToast(msg.obj);
			}
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.act_month_income_detail);
		if (getIntent().hasExtra(INTENT_EXTRA_KEY)) {
			// The request goes out before the adapter, tvDate and tvHowMoney are assigned, and
			// updateMonthIncomeList dereferences all three, so the reply must be handled after
			// initView finishes.
			mDate = DateUtil.StringToString(getIntent().getStringExtra(INTENT_EXTRA_KEY), DateUtil.DateStyle.YYYY_MM_MY1);
			WithdrawDepositHelper.getInstance().requestMonthIncomeDeatilList(mDate, obtainMessage(EVENT_REQUEST_MONTH_INCOME_RECORD_LIST));
			lvMonthIncomeDetail = (ListView) findViewById(R.id.list_month_income_detail);
			mAdapter = new RecycleBaseAdapter<MonthIncomeDetailRecord>() {
				@Override
				protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
					View view = LayoutInflater.from(MonthIncomeDetailActivity.this).inflate(R.layout.item_month_income_detail_record, parent, false);
					return new ViewHolder(view);
				}
			};
			lvMonthIncomeDetail.setAdapter(mAdapter);
			tvDate = (TextView) findViewById(R.id.tv_month_income_date);
			tvHowMoney = (TextView) findViewById(R.id.tv_month_income_how_money);

		} else {
			// Without the extra, no request is sent and the list and header fields stay null.
			findView(R.id.id_abnormallayout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initTitle() {
		super.initTitle();
		setScreenTitle(R.string.withdraw_title_month_income_detail);
		registerTitleBack();
	}

	private void updateMonthIncomeList(JSONObject obj) {
		if (obj == null) {
			return;
		}
		// mDate is formatted back into the YYYY_MM_CN display style for the header.
		tvDate.setText(DateUtil.StringToString(mDate, DateUtil.DateStyle.YYYY_MM_CN));
		// The total is only written when the reply has a totalearn key.
		if (obj.has("totalearn")) {
			tvHowMoney.setText(obj.optString("totalearn"));
		}
		JSONArray jarr = obj.optJSONArray("detail");
		// An empty or missing detail array leaves the adapter unset, and no separate no-data view
		// is shown here.
		if (jarr != null && jarr.length() > 0) {
			mAdapter.setDataList(MonthIncomeDetailRecord.fromJsonArray(jarr));
		}
	}

	private static void log(String msg) {
		if (DEBUG) {
			Zlog.dt(TAG, msg);
		}
	}

	/**
	 * Error logging, not gated by DEBUG.
	 */
	private static void loge(String msg) {
		Zlog.et(TAG, msg);
	}

	private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<MonthIncomeDetailRecord> {
		ImageView imgKind;
		TextView tvDetail;
		TextView tvDate;
		TextView tvMoney;
		ImageView imgRiskReserve;

		public ViewHolder(View parent) {
			super(parent);
			imgKind = (ImageView) parent.findViewById(R.id.img_myincome_record_kind);
			tvDetail = (TextView) parent.findViewById(R.id.tv_myincome_record_content);
			tvDate = (TextView) parent.findViewById(R.id.tv_myincome_record_date);
			tvMoney = (TextView) parent.findViewById(R.id.tv_myincome_record_money);
			imgRiskReserve = (ImageView) parent.findViewById(R.id.img_myincome_record_risk_reserve);
		}

		@Override
		public void update(MonthIncomeDetailRecord detail) {
			imgKind.setImageResource(detail.getKindImgResId());
			// The risk-reserve icon is visible and clickable only on risk-reserve rows. Other rows
			// set it to GONE, which also clears it on recycled views.
			if (detail.isRiskReserve()) {
				imgRiskReserve.setVisibility(View.VISIBLE);
				imgRiskReserve.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens a static page whose title and address both come from string
						// resources.
						PostWebViewActivity.startStaticWebPage(MonthIncomeDetailActivity.this, StringUtil.getString(R.string.myincome_detail_risk_reserve_title), StringUtil
								.getString(R.string.myincome_detail_risk_reserve_url));
					}
				});
			} else {
				imgRiskReserve.setVisibility(View.GONE);
			}
			tvDetail.setText(detail.getDetail());
			tvDate.setText(detail.getDate());
			tvMoney.setText(detail.getAmt());
		}
	}
}
