/*
 * Lets the user search customers by typing a keyword into the title search box, and opens a
 * customer's detail screen from a result row. Each text change either clears and hides the result
 * panel, or runs a search through the CustomerAsyncLoadHelper from getInstance and pushes the
 * returned list into the adapter. handleMainMessage is a second path that applies a customer list
 * delivered in a message. Views are bound in initViews, and initData, called from onCreate, sets
 * listeners on them, so those views must already be bound when onCreate reaches initData.
 */
package com.torvotra.broker.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.CustomerStatus;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.ui.base.BaseActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.common.SearchEditText;
import com.torvotra.broker.util.Zlog;

import java.util.List;

public class SearchCustomerActivity extends BaseActivity {
    private static final String TAG = "SearchCustomerActivity2";
    private static final boolean DEBUG = true;
    private View titleBackBtn;
    private CheckBox title;
    private View titleSearchBtn;
    private ListView mCustomerListView;
    private SearchEditText searchKeyET;
    /**
     * Message code handled in handleMainMessage; a message with this code must carry a
     * List<Customer> in obj.
     */
    private static final int EVENT_ERQUEST_SEARCH_CUSTOMER_LIST = 101;


    private RecycleBaseAdapter<Customer> mSearchCustomerAdapt;
    private CustomerAsyncLoadHelper mCustomerAsyncLoadHelper;
    /**
     * Container of the results list; hidden when the search text is emptied and shown whenever a
     * list is applied.
     */
    private View mSearchResult;

    /**
     * Writes through Zlog only while DEBUG is on; with the constant true, every call logs.
     */
    private void log(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_search_customer2);
        titleBackBtn = (View) findViewById(R.id.title_left_text);
        titleSearchBtn = findViewById(R.id.title_seach_btn);
        searchKeyET = (SearchEditText) findViewById(R.id.title_seach_edit);
        mCustomerListView = (ListView) findViewById(R.id.lv_searched_customer_list);
        mSearchResult = findViewById(R.id.search_customer_lay);
    }


    public void initData() {
        mCustomerAsyncLoadHelper = CustomerAsyncLoadHelper.getInstance();
        titleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchKeyET.setTextChangedListener(new SearchEditText.OnTextChangedListener() {
            @Override
            public void textChanged(String prefix) {
                // An empty box clears the adapter first and only then hides the panel, because
                // updateSearchedCustomerList always makes the panel visible; swapping the two
                // calls would leave an empty panel on screen.
                if (TextUtils.isEmpty(prefix)) {
                    clearListViewBeforeSearch();
                    mSearchResult.setVisibility(View.GONE);
                } else if (prefix != null && !TextUtils.isEmpty(prefix)) {
                    // Every non-empty text starts a new search filtered by the INVALID status
                    // code. A text of only spaces reaches this call but is dropped inside it, so
                    // the previous results stay.
                    searchCustomerDataListByNameAndPhoneNumber(prefix, CustomerStatus.INVALID.getStatus());
                }
            }
        });
        initListView();
    }

    private void clearListViewBeforeSearch() {
        updateSearchedCustomerList(null);
    }

    private void initListView() {
        mSearchCustomerAdapt = new RecycleBaseAdapter<Customer>() {
            @Override
            protected RecycleBaseAdapter.RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(SearchCustomerActivity.this).inflate(R.layout.item_act_search_customer_list, parent, false);
                return new ViewHolder(view);
            }
        };
        mCustomerListView.setAdapter(mSearchCustomerAdapt);
        mCustomerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, narrowed to int, is used as the adapter index, so this lookup relies
                // on the adapter's item ids matching positions.
                Customer customer = (Customer) parent.getAdapter().getItem((int) id);
                String status = customer.getCustomerStatusDesc();
                Intent i = new Intent(SearchCustomerActivity.this, CustomerDetailActivity.class);
                // The detail screen receives the customer id and the status text under these
                // string keys.
                i.putExtra("EXTRA_KEY_CUSTOMER_ID", customer.getId());
                i.putExtra("EXTRA_KEY_CUSTOMER_STATUS_TEXT", status);
                startActivity(i);
            }

        });

    }

    private void searchCustomerDataListByNameAndPhoneNumber(String inputStr, int customerStatus) {
        if (inputStr == null || inputStr.trim().isEmpty())
            return;
        // The result comes back from the call itself and is applied at once; a null result leaves
        // the current list untouched, while an empty list replaces it.
        List<Customer> customers = mCustomerAsyncLoadHelper.searchCustomerByStatusAndKeyword(inputStr, customerStatus);
        if (customers != null) {
            updateSearchedCustomerList(customers);
        }
    }


    @Override
    protected void handleMainMessage(Message msg) {
        int event = msg.what;
        switch (event) {
            case EVENT_ERQUEST_SEARCH_CUSTOMER_LIST: {
                Log.d(TAG, "EVENT_ERQUEST_SEARCH_CUSTOMER_LIST");
                List<Customer> customerList = (List<Customer>) msg.obj;
                // Null or empty lists are ignored here, so a message never clears results shown
                // earlier.
                if (customerList != null && customerList.size() > 0) {
                    updateSearchedCustomerList(customerList);
                }
            }
        }
    }

    /**
     * Hands the list to the adapter (null when clearing) and shows the result panel in every case.
     */
    private void updateSearchedCustomerList(List<Customer> list) {
        mSearchCustomerAdapt.setDataList(list);
        mSearchResult.setVisibility(View.VISIBLE);
    }

    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<Customer> {
        public ImageView headerImg;
        public TextView nameTv;
        public TextView phoneNumbersTv;

        public ViewHolder(View parent) {
            super(parent);
            headerImg = (ImageView) parent.findViewById(R.id.img_header);
            nameTv = (TextView) parent.findViewById(R.id.tv_name);
            phoneNumbersTv = (TextView) parent.findViewById(R.id.tv_phonenumbers);
        }

        @Override
        public void update(Customer customer) {
            // A null item leaves the recycled row's previous texts in place; the header image is
            // not touched here.
            if (customer != null) {
                nameTv.setText(customer.getTruename());
                phoneNumbersTv.setText(customer.getPhoneNumberStr());
            }
        }
    }
}
