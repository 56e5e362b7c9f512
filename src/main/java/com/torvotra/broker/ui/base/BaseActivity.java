/*
 * Activity base class that keeps isAlive true from onCreate until onDestroy. When a subclass
 * returns true from isNeedHideKeyboard, a touch down outside the focused EditText hides the soft
 * keyboard.
 */
package com.torvotra.broker.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * <strong>Activity 基类</strong><br>
 * 在 BaseFragmentActivity 之上记录页面是否存活(isAlive，异步回调中判断)，并可在点击输入框以外区域时收起软键盘。
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    /**
     * 页面是否存活(onCreate 到 onDestroy 之间)
     */
    protected boolean isAlive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already true during anything the parent's onCreate
        // calls.
        isAlive = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so code run by the parent's onDestroy already sees
        // false.
        isAlive = false;
        super.onDestroy();
    }

    /**
     * 点击输入框以外区域时是否收起软键盘
     */
    protected boolean isNeedHideKeyboard() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. The event is always passed on to super, so the touch still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isNeedHideKeyboard()) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText && !isTouchInView(focus, ev)) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchInView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        // Compares screen coordinates with inclusive edges. A view at (100, 200) sized 300x50
        // counts touches with x from 100 to 400 and y from 200 to 250.
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }
}
