/*
 * A RelativeLayout that inflates view_shade_progress_bar and shows a title, a value, min and max
 * labels, and a progress bar. There are two overloads of setShadeProgressBar. The string one
 * clamps the progress into the min..max range and shows a finished icon when the bar is full. The
 * resource-id one sets the texts from resources and passes the progress through as given.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

public class ShadeProgressBarView extends RelativeLayout {

	private TextView tvTitle;
	private TextView tvValue;
	private TextView tvMin;
    private TextView tvMax;
    private ImageView imgFinished;
    private ProgressBar progressBar;

	private LayoutInflater lInflater;

	public ShadeProgressBarView(Context context) {
		super(context);
        initView();
    }

	public ShadeProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initView();
    }

    public ShadeProgressBarView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor ends here, so the child views are always bound before any setter runs.
     */
    private void initView() {
		lInflater = LayoutInflater.from(getContext());

		View root = lInflater.inflate(R.layout.view_shade_progress_bar, this);		
		tvTitle = (TextView) root.findViewById(R.id.tv_month_kpi_effort_title);
		tvValue = (TextView) root.findViewById(R.id.tv_month_kpi_effort_value);
		tvMin = (TextView) root.findViewById(R.id.tv_month_kpi_effort_min);
        tvMax = (TextView) root.findViewById(R.id.tv_month_kpi_effort_max);
        imgFinished = (ImageView) root.findViewById(R.id.img_month_kpi_effort_finished);
        progressBar = (ProgressBar) root.findViewById(R.id.month_kpi_effort_progressbar);

	}
	
	public void setShadeProgressBar(String title, String value, int min, int max, int currentProgress) {
		tvTitle.setText(title);
        tvValue.setText(value);
        tvMin.setText("" + min);
        tvMax.setText("" + max);

        progressBar.setMax(max);

        // Clamps into [min, max]. Example: with min 0 and max 100, a progress of 130 gives
        // min(130, 100) = 100, then max(0, 100) = 100; a progress of -5 gives -5, then 0.
        int realProgress = Math.max(min, Math.min(currentProgress, max));
        // The max > 0 check stops an empty range, such as min 0 and max 0, from counting as
        // finished.
        if (realProgress == max && max > 0) {
            // 已完成，要显示 Finished resource
            imgFinished.setVisibility(View.VISIBLE);
            imgFinished.setImageResource(R.drawable.month_kpi_effort_finish);
        }else {
            // INVISIBLE rather than GONE, so the icon still takes up its space and the layout does
            // not shift.
            imgFinished.setVisibility(View.INVISIBLE);
        }
        progressBar.setProgress(realProgress);
	}

    public void setShadeProgressBar(int titleResId, int valueResId, int min, int max, int currentProgress) {
        tvTitle.setText(titleResId);
        tvValue.setText(valueResId);
        tvMin.setText("" + min);
        tvMax.setText("" + max);

        progressBar.setMax(max);
        // The progress is set as given and the finished icon is left as it is.
        progressBar.setProgress(currentProgress);
    }
}
