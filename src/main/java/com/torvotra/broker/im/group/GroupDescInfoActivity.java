/*
 * Displays the group notice text passed in the "desc" extra, under a title bar with a back action.
 */
package com.torvotra.broker.im.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitle;
import com.torvotra.broker.ui.base.OldBaseActivity;

public class GroupDescInfoActivity extends OldBaseActivity {
	private TextView noticeInfo;
	private String desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so its views are already present during the base
		// class's own onCreate.
		setContentView(R.layout.activity_group_desc_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		noticeInfo = (TextView) findView(R.id.tv_notice_info);

		desc = getIntent().getStringExtra("desc");
		// A missing or empty extra leaves the text view showing whatever the layout defines.
		if (!TextUtils.isEmpty(desc)){
			noticeInfo.setText(desc);
		}
	}


	@Override
	public void initTitle() {
		BaseTitle baseTitle = (BaseTitle) findView(R.id.group_notice_title);
		baseTitle.setTitleContent("群组公告");
		registerTitleBack();
	}


	/**
	 * 群组公告
	 */
	public static void open(GroupDetailActivity from,String desc){
		Intent it = new Intent(from,GroupDescInfoActivity.class);
		it.putExtra("desc", desc);
		// Started for a result, so the caller's onActivityResult receives it under request code
		// 258.
		from.startActivityForResult(it, 258);
	}
}
