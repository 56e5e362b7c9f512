/*
 * Lists the given customers as rows with name and phone number; tapping a row opens
 * EditCustomerActivity for that customer. setCustomerList must be called before the view is
 * created, because rows are built only in onCreateView from the stored list.
 */
package com.torvotra.broker.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ExistCustomerFragment extends BaseFragment {

    private static final String TAG = "ExistCustomerFragment";
    private LinearLayout customersContainer;
    private View root;
    private List<LinearLayout> customerViews;
    private List<Customer> customers;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //这个页面是客户存在的布局
        root = inflater.inflate(R.layout.customer_exist_fragment_layout2, container, false);
        // Rows are added into this container by initCustomerView, called just below.
        customersContainer = (LinearLayout) root.findViewById(R.id.item_customer_list);

        //客户条目的容器，根据容器来构建条目
        initCustomerView(customers, inflater);
        return root;
    }

    /**
     * Only stores the list; rows already on screen are not rebuilt.
     */
    public void setCustomerList(List<Customer> customers) {
        this.customers = customers;
    }

    public void initCustomerView(List<Customer> customers,LayoutInflater inflater) {
        customerViews = new ArrayList<>();

        // A null list gives zero rows, and null entries inside it are skipped.
        int viewCount = customers == null ? 0 : customers.size();  //展示多少个客户条目
        for (int i = 0; i < viewCount; i++) {
            Customer customer = customers.get(i);
            if(customer != null){  //如果客户对象非空,则显示出来
                //加载布局文件
                LinearLayout customView = (LinearLayout) inflater.inflate(R.layout.item_customer_list, null);
                //点击条目，进入编辑页面
                customView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), EditCustomerActivity.class);
                        // The listener keeps this row's customer, so each row opens the editor for
                        // its own id.
                        intent.putExtra(EditCustomerActivity.EXTRA_KEY_CUSTOMER_ID, customer.getId());
                        startActivity(intent);
                    }
                });

                //设置客户姓名
                TextView name = (TextView) customView.findViewById(R.id.item_customer_list_name_textView);
                name.setText(customer.getTruename());

                //设置顾客的电话号码
                TextView phone = (TextView) customView.findViewById(R.id.item_customer_list_number_textView);
                phone.setText(customer.getPhoneNumberStr());

                // Rows are only appended; calling initCustomerView again without clearing the
                // container would add duplicates.
                customersContainer.addView(customView);
            }
        }


    }
}
