/*
 * Shows the signed-in user's withdrawal history: a running total plus one row per withdrawal.
 * onViewCreated binds the views, attaches a RecycleBaseAdapter, and sends the list request through
 * WithdrawDepositHelper with a message tagged EVENT_REQUEST_MY_WITHDRAW_RECORD_LIST. The reply
 * comes back through handleMainMessage, which passes a successful JSONObject to
 * updateMyWithdrawRecordList. That method fills the total text and the adapter's rows, and tapping
 * a row opens the withdrawal status screen for that record.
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
import com.torvotra.broker.bean.MyWithdrawRecord;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWithdrawListFragment extends BaseFragment {

	/**
	 * The request message carries this tag in what, so handleMainMessage can tell this reply apart
	 * from other messages.
	 */
	private static final int EVENT_REQUEST_MY_WITHDRAW_RECORD_LIST = 1001;

	private ListView lvHistoryPerformanceList;
	private TextView tvTotalMoney;
	private TextView tvMoneyInfo;
	
	private String mTotalMyWithdrawMoney;
	private RecycleBaseAdapter<MyWithdrawRecord> mAdapter;

	/**
     * Creates a new instance of this fragment
     */
    public static MyWithdrawListFragment newInstance() {
    	MyWithdrawListFragment fragment = new MyWithdrawListFragment();
        return fragment;
    }

	@Override
	protected void handleMainMessage(Message msg) {
		switch (msg.what) {
		case EVENT_REQUEST_MY_WITHDRAW_RECORD_LIST:
			// On success msg.obj is cast to JSONObject; on failure the same obj is passed
			// unchanged to friendlyToast.
			if (WithdrawDepositHelper.isSuccessed(msg)) {
				updateMyWithdrawRecordList((JSONObject) msg.obj);
			} else {
				friendlyToast(msg.obj);
			}
			break;
		default:
			break;
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent and stored in mParent, which is the view that findView searches
		// in onViewCreated.
		mParent = inflater.inflate(R.layout.fragment_withdraw_list, null);
		return mParent;
	}
	
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		lvHistoryPerformanceList = (ListView) findView(R.id.list_withdraw_history_performance);
		tvTotalMoney = (TextView) findView(R.id.tv_withdraw_history_total_money);
		tvMoneyInfo = (TextView) findView(R.id.tv_withdraw_history_total_money_info);
		tvMoneyInfo.setText(R.string.history_effort_total_withdraw_unit);
		
		// Rows are built from item_my_withdraw_record, with one ViewHolder per inflated row.
		mAdapter = new RecycleBaseAdapter<MyWithdrawRecord>() {
			@Override
			protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
				View view = LayoutInflater.from(getActivity())
						.inflate(R.layout.item_my_withdraw_record, parent, false);
				return new ViewHolder(view);
			}
		};
		lvHistoryPerformanceList.setAdapter(mAdapter);
		
		// Sent only after the adapter is attached, so the reply always has a list to fill.
		WithdrawDepositHelper.getInstance().requestMyWithdrewList(obtainMessage(EVENT_REQUEST_MY_WITHDRAW_RECORD_LIST));
    }
	
	private void updateMyWithdrawRecordList(JSONObject obj) {
		if (obj != null) {
			/**
			 * 返回json字段对应：<br/>
			 * totalwithdrawamt 累计提取多少<br/>
			 * detail:数组<br/>
			 */
			if (obj.has("totalwithdrawamt")) {
				// The total is set only when the key is present; otherwise the earlier text stays.
				mTotalMyWithdrawMoney = obj.optString("totalwithdrawamt");
				tvTotalMoney.setText(mTotalMyWithdrawMoney);
			}
			JSONArray jarr = obj.optJSONArray("detail");
			// A missing or empty detail array leaves the adapter's current rows as they are
			// instead of clearing them.
			if (jarr != null && jarr.length() > 0) {
				mAdapter.setDataList(MyWithdrawRecord.fromJsonArray(jarr));
			}
		}
	}

	/**
	 * Binds one MyWithdrawRecord to its row: date, amount, status text, and a tap target.
	 */
	private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<MyWithdrawRecord> {
		
		TextView tvDate;
		TextView tvWithdrawHowMoney;
		TextView tvWithdrawStatus;
		View itemMyWithdrawRecord;

		public ViewHolder(View parent) {
			super(parent);
			
			tvDate = (TextView) parent.findViewById(R.id.tv_mywithdraw_date);
			tvWithdrawHowMoney = (TextView) parent.findViewById(R.id.tv_mywithdraw_howmoney);
			tvWithdrawStatus = (TextView) parent.findViewById(R.id.tv_mywithdraw_status);
			itemMyWithdrawRecord = parent.findViewById(R.id.item_mywithdraw_record_info);
		}

		@Override
		public void update(final MyWithdrawRecord detail) {
			tvDate.setText(detail.getDate());
			tvWithdrawHowMoney.setText(detail.getWithdrawamt());
			tvWithdrawStatus.setText(detail.getWithdrawstateStrCN());
			
			// A new listener is set on every update, so a recycled row opens the record it shows
			// now, not the one it showed before.
			itemMyWithdrawRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The status screen is keyed by the record's date field, with an empty string
					// as the second argument.
					WithdrawDepositStatusActivity.startActMe(getActivity(), detail.date, "");			
				}
			});
		}

	}
}
