/*
 * A LinearLayout that inflates view_mine_no_data into itself and lets callers replace the prompt
 * text through setTitle.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

public class NoDataPromptView extends LinearLayout {

	private LayoutInflater mInflater;
	private LinearLayout mainContainer;
	private TextView title;

	public NoDataPromptView(Context context) {
		super(context);
		init(context, null);
	}

	public NoDataPromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public NoDataPromptView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mInflater = LayoutInflater.from(context);

		// With this view passed as root, the inflated layout is attached as its child, and the
		// lookup finds the title inside it.
		View parent = mInflater.inflate(R.layout.view_mine_no_data, NoDataPromptView.this);
		title = (TextView)parent.findViewById(R.id.tv_mine_no_data_title);
		
	}

	public void setTitle(String text) {
		// A null text is ignored, so the title keeps whatever it showed before.
		if (text != null) {
			title.setText(text);
		}
	}
}
