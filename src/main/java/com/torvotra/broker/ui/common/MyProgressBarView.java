/*
 * Progress bar with start and end icons and captions whose state methods all finish in show.
 * initProgressBarStyle sets the icons and drawable, setProgressBarData sets the captions and
 * range, and setStarting, setCompleted and setFailed then pick the bar value, end icon and end
 * caption, make the view visible and set its click handling. The range is shifted so that min maps
 * to 0 on the ProgressBar.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

/**
 * 挂靠步骤的进度条: 起点图标 + 进度 + 终点图标，下方起点/终点文字。
 * 状态: 进行中(setStarting)、已完成(setCompleted，进度满、终点显示完成图标)、未通过(setFailed)。
 */
public class MyProgressBarView extends LinearLayout {

    private ImageView imgStart;
    private ImageView imgEnd;
    private ProgressBar progressBar;
    private TextView tvStart;
    private TextView tvEnd;

    /**
     * Both stay 0 until initProgressBarStyle runs, so that call belongs before any state method.
     */
    private int completedPointRes;
    private int endPointRes;
    private int endTextRes = R.string.broker_attach_progress_status_3; // 未设置样式时的终点文字
    /**
     * Until setProgressBarData runs, the range is 0 to 100 with progress 0.
     */
    private int min;
    private int max = 100;
    private int progress;

    public MyProgressBarView(Context context) {
        super(context);
        initView();
    }

    public MyProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_my_progress_bar, this);
        imgStart = (ImageView) findViewById(R.id.img_progress_start);
        imgEnd = (ImageView) findViewById(R.id.img_progress_end);
        progressBar = (ProgressBar) findViewById(R.id.my_progress_bar);
        tvStart = (TextView) findViewById(R.id.tv_progress_start);
        tvEnd = (TextView) findViewById(R.id.tv_progress_end);
    }

    /**
     * @param startPointRes 起点图标
     * @param completedPointRes 完成时终点图标
     * @param progressDrawableRes 进度条背景
     * @param endPointRes 未完成时终点图标
     */
    public void initProgressBarStyle(int startPointRes, int completedPointRes, int progressDrawableRes, int endPointRes) {
        this.completedPointRes = completedPointRes;
        this.endPointRes = endPointRes;
        imgStart.setImageResource(startPointRes);
        imgEnd.setImageResource(endPointRes);
        progressBar.setProgressDrawable(getResources().getDrawable(progressDrawableRes));
    }

    public void setProgressBarData(int startTextRes, int endTextRes, int min, int max, int progress) {
        this.endTextRes = endTextRes;
        this.min = min;
        this.max = max;
        this.progress = progress;
        tvStart.setText(startTextRes);
        tvEnd.setText(endTextRes);
        // The ProgressBar counts from 0, so the range is shifted: min 20, max 80 and progress 50
        // become a bar max of 60 and a bar progress of 30.
        progressBar.setMax(max - min);
        progressBar.setProgress(progress - min);
    }

    public void setStarting(OnClickListener listener) {
        setStarting(listener, false);
    }

    /**
     * @param isWaiting 已提交、等待审核
     */
    public void setStarting(OnClickListener listener, boolean isWaiting) {
        if (isWaiting) {
            // Waiting swaps only the caption; the value and end icon are the same as in the normal
            // case.
            show(progress, endPointRes, "审核中", listener);
        } else {
            show(progress, endPointRes, getResources().getString(endTextRes), listener);
        }
    }

    public void setCompleted(OnClickListener listener) {
        // Uses max, not the stored progress, so the bar shows full and the completed icon replaces
        // the end icon; the stored progress itself is unchanged.
        show(max, completedPointRes, getResources().getString(endTextRes), listener);
    }

    public void setFailed(OnClickListener listener) {
        // The bar keeps the stored progress; only the caption differs from the normal case.
        show(progress, endPointRes, "未通过", listener);
    }

    private void show(int value, int endImgRes, String endText, OnClickListener listener) {
        setVisibility(VISIBLE);
        // value - min applies the same shift as setProgressBarData.
        progressBar.setProgress(value - min);
        imgEnd.setImageResource(endImgRes);
        tvEnd.setText(endText);
        setOnClickListener(listener);
        // A null listener also leaves the view unclickable, since setOnClickListener(null) does
        // not reset clickability by itself.
        setClickable(listener != null);
    }
}
