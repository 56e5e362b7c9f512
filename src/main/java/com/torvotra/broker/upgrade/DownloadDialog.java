/*
 * Shows download progress in a full-screen dialog with a percentage bar, a text label and one
 * optional button. Pressing that button cancels the dialog and posts a CheckEvent on the default
 * EventBus. If the dialog was built with an Activity, it also finishes that activity. Callers push
 * progress through setProgress and choose whether the button shows through setButton.
 */
package com.torvotra.broker.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.service.CheckEvent;

import de.greenrobot.event.EventBus;

public class DownloadDialog extends Dialog implements
        View.OnClickListener {
	
	/**
	 * Only the Activity constructor sets this; the themed Context constructor leaves it null, so
	 * the button then skips finishing.
	 */
	private Activity activity;
	private Button rightBtn;
	private ProgressBar progressBar;
	private TextView progressTv;
	private View buttonUpDivider;


	public DownloadDialog(Activity context) {
		super(context, R.style.full_screen_dialog);
		activity = context;
		inflateViews();
	}


	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		inflateViews();

	}

	/**
	 * Both constructors call this, so the view fields are bound before any setter can run.
	 */
	private void inflateViews() {
		setContentView(R.layout.dialog_download_progress);
		rightBtn = (Button) this.findViewById(R.id.dialog_right_btn);
		progressBar = (ProgressBar) this.findViewById(R.id.dialog_progress_bar);
		progressTv = (TextView) this.findViewById(R.id.dialog_progress);
		buttonUpDivider = findViewById(R.id.dialog_button_divider);
		rightBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.dialog_right_btn:
			cancel();
			EventBus.getDefault().post(new CheckEvent(0,1));
			if (activity != null) {
				activity.finish();
			}
			break;

		}
	}

	/**
	 * Writes the same value to the bar and the label; for example 42 moves the bar to 42 and sets
	 * the label to "42%".
	 */
	public void setProgress(int progress){
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}

		if (progressTv != null) {
			progressTv.setText(progress +"%");
		}

	}

	/**
	 * A null or empty text hides both the button and the divider above it; any other text shows
	 * the button with that label.
	 */
	public void setButton(String text) {
		if(TextUtils.isEmpty(text)){
			rightBtn.setVisibility(View.GONE);
			buttonUpDivider.setVisibility(View.GONE);
		}else {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(text);
		}
	}

}
