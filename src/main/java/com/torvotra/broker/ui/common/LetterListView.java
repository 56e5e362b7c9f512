/*
 * Vertical letter bar that draws the AlphabetIndexer SECTIONS evenly over its height and turns
 * touches into letter indexes. onTouchEvent maps the touch height to an index, stores it in choose
 * so onDraw bolds that letter, and reports it through the listener with a code that tells press,
 * move and release apart. While pressed the bar gets a translucent background, cleared on release
 * or cancel.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引栏("#", "A" ... "Z"，与 AlphabetIndexer 的分组一致)。
 * 触摸时回调当前字母的下标与文字，最后一个参数: -3 按下，-2 移动，-1 抬起。
 */
public class LetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int selectionIndex, String stringAtIndex, int letterCount);
    }

    private static final int ACTION_DOWN = -3;
    private static final int ACTION_MOVE = -2;
    private static final int ACTION_UP = -1;

    private OnTouchingLetterChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted letter, or -1 when no touch is in progress.
     */
    private int choose = -1;

    public LetterListView(Context context) {
        super(context);
        init();
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11sp converted to pixels, so the letters follow the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String[] letters = AlphabetIndexer.SECTIONS;
        // Each letter gets an equal slot: with a height of 540 px and 27 letters, itemHeight is 20
        // and letter i's baseline sits at 20 * i + 15.
        float itemHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setFakeBoldText(i == choose);
            canvas.drawText(letters[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String[] letters = AlphabetIndexer.SECTIONS;
        // Touch fraction of the height times the letter count: y = 100 on a 540 px bar gives 100 /
        // 540 * 27 = 5, which is "E".
        int index = (int) (event.getY() / getHeight() * letters.length);
        // Clamped because a finger dragged above or below the bar gives negative or too-large
        // indexes.
        index = Math.max(0, Math.min(index, letters.length - 1));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(0x22000000);
                choose = index;
                notifyLetter(index, ACTION_DOWN);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the same slot are not reported, so the listener hears each letter
                // once while dragging.
                if (index != choose) {
                    choose = index;
                    notifyLetter(index, ACTION_MOVE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                // The release reports the index under the finger, even though the highlight is
                // already cleared.
                notifyLetter(index, ACTION_UP);
                break;
        }
        invalidate();
        // Consumes every event so that the move and up events keep arriving after the down.
        return true;
    }

    private void notifyLetter(int index, int action) {
        if (listener != null) {
            listener.onTouchingLetterChanged(index, AlphabetIndexer.SECTIONS[index], action);
        }
    }
}
