/*
 * Shows a customer's saved contact entries read-only, one row per entry with its type name and
 * value, or an empty prompt when there are none. setCustomer only adds rows, so
 * clearExtendListView must run before showing a customer again, or the new rows follow the old
 * ones.
 */
package com.torvotra.broker.ui.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.ContactType;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;

public class CustomerExtendView extends LinearLayout {

    private LinearLayout extendListContainer;
    private LinearLayout emptyPrompt;

    private LayoutInflater mInflater;

    public CustomerExtendView(Context context) {
        super(context);
        initView();
    }

    public CustomerExtendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomerExtendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        mInflater = LayoutInflater.from(getContext());
        View root = mInflater.inflate(R.layout.view_customer_extend_list, this);
        extendListContainer = (LinearLayout) root.findViewById(R.id.view_customer_extend_list_container);
        emptyPrompt = (LinearLayout) root.findViewById(R.id.view_customer_extend_list_empty);
    }

    public void setCustomer(Customer customer) {
        // A null customer or a null or empty list swaps in the empty prompt; rows already in the
        // container are not removed.
        if (customer == null || customer.getCustomerExtendList() == null || customer.getCustomerExtendList().isEmpty()) {
            extendListContainer.setVisibility(View.GONE);
            emptyPrompt.setVisibility(View.VISIBLE);
        } else {
            // A list holding only unsaved or deleted entries still shows the container, with no
            // rows and no empty prompt.
            emptyPrompt.setVisibility(View.GONE);
            extendListContainer.setVisibility(View.VISIBLE);
            for (CustomerExtend extend : customer.getCustomerExtendList()) {
                if (extend.isPersistence() && !extend.isDeleted()) {
                    View view = createExtendView(extend);
                    extendListContainer.addView(view);
                }
            }
        }
    }

    public void clearExtendListView() {
        // The visibility of the container and of the prompt is left as it is.
        extendListContainer.removeAllViews();
    }

    private View createExtendView(CustomerExtend extend) {
        // Inflated without a parent; the row is attached by the caller through addView.
        View parent = mInflater.inflate(R.layout.view_customer_extend_list_item, null);
        TextView tvTypeName = (TextView) parent.findViewById(R.id.view_customer_extend_item_typename);
        tvTypeName.setText(ContactType.getTypeName(extend.getType()));
        TextView tvValue = (TextView) parent.findViewById(R.id.view_customer_extend_item_value);
        tvValue.setText(extend.getValue());
        return parent;
    }

}
