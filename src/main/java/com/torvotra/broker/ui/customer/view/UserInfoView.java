/*
 * Vertical list of label/value rows built from a user, ending with an optional tappable commission
 * row. Setting a user or a customer calls initView, which inflates one row per field and appends
 * it. refrashUi then gives every label the width of the widest one so that the values line up.
 * initView removes no existing children, so each call appends another set of rows. The commission
 * row opens ChangeCommisionActivity with the user as a serializable extra.
 */
package com.torvotra.broker.ui.customer.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.ContactType;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.db.model.Fund;
import com.torvotra.broker.db.model.User;
import com.torvotra.broker.ui.customer.ChangeCommisionActivity;

import java.util.List;

public class UserInfoView extends LinearLayout {
    private LayoutInflater inflater;
    private Customer customer;
    private User user;

    public UserInfoView(Context context) {
        super(context);
        this.setBackgroundColor(getResources().getColor(R.color.bg_color));
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(getResources().getColor(R.color.bg_color));
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundColor(getResources().getColor(R.color.bg_color));
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
        initView();
    }

    public void setUser(User user) {
        this.user = user;
        initView();
    }

    public void initView() {
        // With no user nothing is added and refrashUi is skipped, so setting only a customer
        // leaves the view unchanged.
        if (user != null) {
            // Mobile and department rows are added only when non-empty, while the name row is
            // added even if blank.
            if (!TextUtils.isEmpty(user.getMobilephone())) {
                addExtendView("手机", user.getMobilephone());
            }
            addExtendView("姓名", user.getTruename());
            if (!TextUtils.isEmpty(user.getDepartment())) {
                addExtendView("营业部", user.getDepartment());
            }
        } else {
            return;
        }
        List<Fund> userFund = user.getFundList();// 获取资产列表
        // Integer division keeps the hundreds digit of the status, so codes 400 to 499 qualify;
        // for example, 412 / 100 is 4.
        if ((user.getStatus()) / 100 == 4 && !userFund.isEmpty()) {
            View creatView = inflater.inflate(
                    R.layout.item_act_view_customer_extend, null);
            TextView key = (TextView) creatView
                    .findViewById(R.id.item_act_add_customer_extend_key_textView);
            key.setText("佣金调节");
            double commission = 0.00;
            // Only the first fund's commission is shown; with no funds it stays 0.
            if (userFund != null && userFund.size() != 0) {
                Fund userFund1 = userFund.get(0);
                commission = userFund1.getCommission();
            }
            TextView value = (TextView) creatView
                    .findViewById(R.id.item_act_add_customer_extend_value_tabEditText);
            // The rate is scaled by 10000 to match the per-ten-thousand prefix, so a stored 0.0003
            // is formatted from 3.0.
            value.setText("万分之"
                    + ChangeCommisionActivity.getExactStringValue(
                    commission * 10000, 1));
            creatView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(),
                            ChangeCommisionActivity.class);
                    Bundle b = new Bundle();
                    // The whole user object is passed under the key cuser rather than an id.
                    b.putSerializable("cuser", user);
                    i.putExtras(b);
                    getContext().startActivity(i);
                }
            });
            creatView.findViewById(R.id.img_right).setVisibility(View.VISIBLE);
            addView(creatView);
        }

        // Runs after every row, including the commission row, has been added, so each of their
        // labels is counted in the width pass.
        refrashUi();
    }

    /**
     * Builds a row from a CustomerExtend: the label is the type's name from ContactType and the
     * value is the extend's value.
     */
    private void addExtendView(CustomerExtend extend, boolean isNotNull) {
        String val = extend.getValue();
        String key = ContactType.getTypeName(extend.getType());
        // Inflated with a null parent, so the row gets its layout params when addView attaches it.
        View creatView = inflater.inflate(R.layout.item_act_view_customer_extend, null);
        TextView tv = (TextView) creatView
                .findViewById(R.id.item_act_add_customer_extend_key_textView);
        tv.setText(key);
        TextView tv2 = (TextView) creatView
                .findViewById(R.id.item_act_add_customer_extend_value_tabEditText);
        tv2.setText(val);
        addView(creatView);
    }

    private void addExtendView(String key, String val) {
        View creatView = inflater.inflate(R.layout.item_act_view_customer_extend, null);
        TextView tv = (TextView) creatView
                .findViewById(R.id.item_act_add_customer_extend_key_textView);
        tv.setText(key);
        TextView tv2 = (TextView) creatView
                .findViewById(R.id.item_act_add_customer_extend_value_tabEditText);
        tv2.setText(val);
        addView(creatView);
    }

    /**
     * Two passes: the first measures each label's width, and the second sets every label to the
     * maximum, so labels of 60 and 90 pixels both become 90.
     */
    private void refrashUi() {
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            TextView key = (TextView) (child)
                    .findViewById(R.id.item_act_add_customer_extend_key_textView);
            // Children without the key view are skipped in both passes.
            if (key != null) {
                // Passing 0 for both specs means UNSPECIFIED mode with no size limit.
                key.measure(0, 0);
                maxWidth = Math.max(maxWidth, key.getMeasuredWidth());
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            TextView key = (TextView) (child)
                    .findViewById(R.id.item_act_add_customer_extend_key_textView);
            if (key != null) {
                key.setWidth(maxWidth);
            }
        }
    }
}
