/*
 * Abstract activity base that installs view_comm_title as the window's custom title and wires its
 * back and right buttons to onLeftClick and onRightClick. It then calls the subclass's initTitle.
 * Back defaults to finish(); the right button does nothing until overridden.
 */
package com.torvotra.broker.ui.base;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

public abstract class BaseTitleActivity extends BaseActivity {

    protected TextView titleTv;
    protected TextView backBtn;
    protected TextView rightBtn;
    private int titleRes = R.layout.view_comm_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom-title feature must be requested before any content is set, so it comes ahead
        // of super.onCreate; setFeatureInt afterwards supplies the layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleRes);
        // Buttons are looked up first so initTitle can use the fields.
        initCommonTitle();
        initTitle();
    }

    private void initCommonTitle() {
        backBtn = (TextView) findViewById(R.id.back);
        titleTv = (TextView) findViewById(com.torvotra.commonlib.R.id.title);
        rightBtn = (TextView) findViewById(R.id.right_button);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    protected abstract void initTitle();

    protected void onRightClick() {
    }

    protected void onLeftClick() {
        finish();
    }

    protected void setTitleContent(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }
    protected void setTitleContent(int titleResId) {
        if (titleTv != null) {
            titleTv.setText(titleResId);
        }
    }

    protected void setRightButton(String text) {
        setRightButton(text, View.VISIBLE);
    }

    /**
     * visible takes a View constant such as VISIBLE, INVISIBLE or GONE.
     */
    protected void setRightButton(String text, int visible) {
        rightBtn.setText(text);
        rightBtn.setVisibility(visible);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setRightImageButton(int image) {
        Drawable img;
        // API 21 and up use the overload with an explicit, here null, theme; older versions only
        // have the one-argument form.
        if(Build.VERSION.SDK_INT >= 21){
            img = getResources().getDrawable(image , null);
        }else{
            img = getResources().getDrawable(image);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
        // size; with empty bounds nothing would show.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        rightBtn.setCompoundDrawables(null, null, img, null);
    }

    /*设置左边默认箭头，和字体*/
    protected void setLeftButton(String text) {
        backBtn.setText(text);
    }

    /*设置自定义左边图片,和左边字体，监听*/
    protected void setLeftButton(int drawLeftResId, String text, View.OnClickListener listener) {
        backBtn.setText(text);
        backBtn.setCompoundDrawablesWithIntrinsicBounds(drawLeftResId, 0, 0, 0);
        // Replaces the default listener, so onLeftClick is no longer called for this button.
        backBtn.setOnClickListener(listener);
    }

    public void hideLeftButton() {
        backBtn.setVisibility(View.GONE);
    }

    public void invisibleLeftButton() {
        // Unlike hideLeftButton, INVISIBLE keeps the button's space in the layout.
        backBtn.setVisibility(View.INVISIBLE);
    }
}
