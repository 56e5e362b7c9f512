/*
 * Search box that inflates its icon and text field into itself and exposes only the field's
 * text-change events.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdatro.kingbroker.R;

/**
 * iOS 风格搜索框: 搜索图标 + 输入框
 */
public class IOSSearchView extends LinearLayout {

    private EditText etSearch;

    public IOSSearchView(Context context) {
        super(context);
        initView();
    }

    public IOSSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_ios_search, this);
        etSearch = (EditText) findViewById(R.id.et_ios_search);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        // Watchers accumulate on the EditText, so each call adds one more rather than replacing
        // the last.
        etSearch.addTextChangedListener(watcher);
    }
}
