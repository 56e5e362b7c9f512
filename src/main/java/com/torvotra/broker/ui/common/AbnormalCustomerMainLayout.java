/*
 * Empty-state layout for the customer list that inflates a friend-list header, a reload image and
 * a forward button into itself. The reload image and forward button get their content and
 * listener, and are made visible, only when reLoadCustomer or setForwardTo is called;
 * setNewFriendNum passes the count through to the header.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdatro.kingbroker.R;

/**
 * 客户列表为空时的页面: 联系人头部(新的朋友/群组)、重新加载按钮、跳转按钮(如"从通讯录导入")
 */
public class AbnormalCustomerMainLayout extends LinearLayout {

    private FriendListHeadView headView;
    private ImageView imgReload;
    private Button btnForward;

    public AbnormalCustomerMainLayout(Context context) {
        super(context);
        initView();
    }

    public AbnormalCustomerMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Inflated with this view as an attached root, so the layout's children become children of
        // this LinearLayout and the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_abnormal_customer_main, this);
        headView = (FriendListHeadView) findViewById(R.id.abnormal_customer_head);
        imgReload = (ImageView) findViewById(R.id.img_abnormal_customer_reload);
        btnForward = (Button) findViewById(R.id.btn_abnormal_customer_forward);
    }

    public void setNewFriendNum(int num) {
        headView.setNewFriendsNum(num);
    }

    /**
     * Each call replaces the text and listener set before.
     */
    public void setForwardTo(String text, View.OnClickListener listener) {
        btnForward.setText(text);
        btnForward.setVisibility(View.VISIBLE);
        btnForward.setOnClickListener(listener);
    }

    public void reLoadCustomer(int imgResId, View.OnClickListener listener) {
        imgReload.setImageResource(imgResId);
        imgReload.setVisibility(View.VISIBLE);
        imgReload.setOnClickListener(listener);
    }
}
