/*
 * Composite title bar that inflates its own layout into itself and offers setters for a left back
 * area, a checkable center title, a right action area and a bottom divider. Every constructor
 * stores the context and runs init, which inflates the layout and caches the child views, so all
 * setters work right after construction. Callers attach listeners to the left and right areas and
 * can tell them apart with the two public id constants.
 */
package com.torvotra.broker.ui.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

public class CustomerTitle extends RelativeLayout {
    /**
     * These equal the ids of the back and right containers, so one shared click listener can
     * branch on v.getId().
     */
    public static final int TITLE_LIFT_ID = R.id.title_back;
    public static final int TITLE_RIGHT_ID = R.id.title_right_layout;

    private Context context;

    private RelativeLayout titleLayout;// 根布局

    private RelativeLayout backView;// 返回
    private ImageView liftIv;
    private TextView liftTx;

    private CheckBox titleContent;// 标题

    private RelativeLayout rightLayout;// 右侧
    private TextView rightTx;

    private View line;// 底部分割线

    public CustomerTitle(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomerTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CustomerTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's views directly under this
        // RelativeLayout, so findViewById in initView can resolve them.
        LayoutInflater.from(context).inflate(R.layout.view_customer_title, this);
        initView();
    }

    private void initView() {
        liftIv = (ImageView) findViewById(R.id.title_lift_img);
        liftTx = (TextView) findViewById(R.id.title_lift_text);
        // The title is a CheckBox, so it can hold a checked state besides its text.
        titleContent = (CheckBox) findViewById(R.id.title_name);
        rightTx = (TextView) findViewById(R.id.title_right_text);
        backView = (RelativeLayout) findViewById(R.id.title_back);
        rightLayout = (RelativeLayout) findViewById(R.id.title_right_layout);
        line = findViewById(R.id.title_bottom_line);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
    }

    public void setLiftOnClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    /**
     * 隐藏返回按钮
     */
    public void hideLiftView() {
        // INVISIBLE keeps the back area's space in the layout, so the title does not shift when it
        // is hidden.
        backView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示返回按钮
     */
    public void showLiftView() {
        backView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBackgroundResource(int color) {
        // Only delegates: it colors this outer view, while setTitleBg and setTitleBgColor change
        // the inner title layout.
        super.setBackgroundResource(color);
    }

    /**
     * 设置标题文字
     */
    public void setTitleContent(String titleStr) {
        titleContent.setText(titleStr);
    }

    /**
     * 设置标题文字
     */
    public void setTitleContent(int titleStr) {
        titleContent.setText(titleStr);
    }

    /**
     * 设置左菜单文字
     */
    public void setLiftText(String str) {
        liftTx.setText(str);
    }

    /**
     * 设置左菜单文字
     */
    public void setLiftText(int str) {
        liftTx.setText(str);
    }

    /**
     * 设置右菜单文字
     */
    public void setRightText(int id) {
        rightTx.setText(id);
    }

    /**
     * 设置右菜单文字
     */
    public void setRightText(String str) {
        rightTx.setText(str);
    }

    /**
     * 设置左边图片
     */
    public void setLiftImage(int id) {
        liftIv.setImageResource(id);
    }

    /**
     * 设置右边按钮背景
     */
    public void setRightBg(int id) {
        // Applies to the right text view itself, not to the clickable right container.
        rightTx.setBackgroundResource(id);
    }

    /**
     * 设置底部线条颜色
     */
    public void setBottomLineColor(int color) {
        // Takes a color value, not a resource id.
        line.setBackgroundColor(color);
    }

    /**
     * 设置背景颜色
     */
    public void setTitleBgColor(int color) {
        titleLayout.setBackgroundColor(color);
    }

    /**
     * 设置背景
     */
    public void setTitleBg(int id) {
        titleLayout.setBackgroundResource(id);
    }
}
