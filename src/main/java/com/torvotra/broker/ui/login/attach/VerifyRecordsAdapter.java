/*
 * Binds review history records into list rows. Each row shows the record's time, a label for its
 * operation type, and the reason, which is hidden when blank.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseListViewAdapter;

/**
 * 审核履历列表
 */
public class VerifyRecordsAdapter extends BaseListViewAdapter<VerifyRecord> {

	private LayoutInflater inflater;

	public VerifyRecordsAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field, including the reason's visibility, is set
		// again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_verify_record, parent, false);
		}
		TextView time = (TextView) convertView.findViewById(R.id.tv_verify_record_time);
		TextView type = (TextView) convertView.findViewById(R.id.tv_verify_record_type);
		TextView reason = (TextView) convertView.findViewById(R.id.tv_verify_record_reason);
		VerifyRecord record = getItem(position);
		time.setText(record.getCreate_time());
		type.setText(getOperateName(record.getOperate_type()));
		reason.setText(record.getReason());
		// A null or whitespace-only reason removes the line with GONE, so it takes no space in the
		// row.
		reason.setVisibility(record.getReason() == null || record.getReason().trim().length() == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private static String getOperateName(String operateType) {
		// Codes "1", "2" and "3" map to submitted, approved and rejected labels. Any other value,
		// including null, is shown as it is.
		if ("1".equals(operateType)) {
			return "提交审核";
		} else if ("2".equals(operateType)) {
			return "审核通过";
		} else if ("3".equals(operateType)) {
			return "审核未通过";
		}
		return operateType;
	}
}
