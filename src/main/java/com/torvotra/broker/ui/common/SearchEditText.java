/*
 * Extends EditText so that one listener gets the whole current text as a String on every change,
 * through a TextWatcher that both constructors install.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框: 文本每次变化时回调当前文本
 */
public class SearchEditText extends EditText {

    public interface OnTextChangedListener {
        void textChanged(String text);
    }

    /**
     * Only one listener is kept: setting another replaces it, and setting null stops the
     * callbacks.
     */
    private OnTextChangedListener mListener;

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This check runs on every change, because the watcher exists from construction,
                // before any listener can be set.
                if (mListener != null) {
                    mListener.textChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setTextChangedListener(OnTextChangedListener listener) {
        mListener = listener;
    }
}
