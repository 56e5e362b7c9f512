/*
 * Form for a new customer: it creates a Customer, seeds its contact list with the phone passed
 * through setPhoneNum, and saves it when the user taps next. Contact types come from
 * ChooseContactTypeActivity: request code 2 adds a contact and 4 changes an existing contact's
 * type. A save needs a non-blank name and a passing contact check; it writes the contacts and then
 * the customer locally when there are contacts, starts the upload service and finishes the host
 * activity.
 */
package com.torvotra.broker.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.ContactType;
import com.torvotra.broker.db.dbhelper.CustomerExtendHelper;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.service.BrokerIntentService;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.customer.view.CustomerExtendEditView;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.Zlog;

import java.util.List;

public class AddCustomerFragment extends BaseFragment implements CustomerExtendEditView.ChooseContactTypeCallBack{
    private static final String TAG = "AddCustomerFragment";

    private EditText etName;
    private Button btnNext;

    private Context mContext;
    private CustomerExtendEditView addExtendEditView;//客户联系方式和备注

    /**
     * Customer being built; initView creates it and shares it with addExtendEditView, which holds
     * its contacts.
     */
    private Customer mCustomer;

    /**
     * Set through setPhoneNum before the view is built; initView uses it as the first mobile
     * contact.
     */
    private String phone;//手机号码


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent=inflater.inflate(R.layout.add_customer_fragment_layout2,container,false);
        return mParent;
    }

    @Override
    public void initView() {
        mContext = getActivity();
        etName = (EditText) findView(R.id.add_customer_et_customer_name);

        btnNext = (Button)findView(R.id.add_customer_btn_next);
        btnNext.setOnClickListener(this);

        addExtendEditView = (CustomerExtendEditView) findView(R.id.add_customer_container);

        // A fresh Customer each time the view is built, so a rebuilt view discards earlier input.
        mCustomer = Customer.generateCustomer();
        mCustomer.setFromwhichsys(1020);
        addExtendEditView.setCustomer(mCustomer);
        // Seeds the contact editor with the number typed in AddCustomerActivity; setPhoneNum must
        // have been called first.
        addExtendEditView.addNewMobileExtend(this.phone);
        addExtendEditView.setChooseContactTypeCallBack(this);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_customer_btn_next://保存
                saveCustomer();
                break;
        }
    }

    /**
     * 保存客户
     */
    private void saveCustomer() {
        String name = etName.getText().toString();
        // A blank or whitespace-only name stops the save with both a toast and a dialog, and
        // nothing is written.
        if (StringUtil.isTrimEmpty(name)) {
            Toast.makeText(getActivity(), R.string.change_customer_truename_not_null, Toast.LENGTH_SHORT).show();
            UIUtil.showToastDialog(getActivity(), R.string.change_customer_truename_not_null);
        } else {
            mCustomer.setTruename(etName.getText().toString());
            // Contact entries must pass the editor's own check before anything is saved.
            boolean saveRight = addExtendEditView.verifyCustomerExtend();
            if (saveRight) {
                //保存所有操作
                List<CustomerExtend> extendList = addExtendEditView.acquireCustomer().getCustomerExtendList();
                if (extendList != null && !extendList.isEmpty()) {
                    for (CustomerExtend extend : extendList) {
                        // Stored entries are deleted or updated according to their deleted flag;
                        // new entries are inserted and take the returned row id, so each entry in
                        // memory matches its database row.
                        if (extend.isPersistence()) {
                            Zlog.d(TAG, "addExtendEditView extend="+extend);
                            if (extend.isDeleted()) {
                                CustomerExtendHelper.getInstance().deleteByLocal(extend);
                            } else {
                                CustomerExtendHelper.getInstance().updateByLocal(extend);
                            }
                        } else {
                            long id = CustomerExtendHelper.getInstance().insertByLocal(extend);
                            extend.setId(id);
                        }
                    }
                    // The customer row is inserted after its contacts, inside the non-empty check.
                    CustomerHelper.getInstance().insertByLocal(mCustomer);
                }
                // Once validation passes, the upload service is started and the host activity is
                // closed.
                BrokerIntentService.uploadCustomerChangedToServer(getActivity());//保存客户后调接口
                getActivity().finish();

            }

        }
    }

    @Override
    public void chooseNewContactType() {
        Intent intent = new Intent(mContext, ChooseContactTypeActivity.class);
        // Request code 2 means a new contact of the chosen type, which onActivityResult adds.
        startActivityForResult(intent, 2);
    }

    @Override
    public void changeContactType(byte oldContactType) {
        Intent intent = new Intent(mContext, ChooseContactTypeActivity.class);
        intent.putExtra("EXTRA_KEY_CONTACT_TYPE_CODE", oldContactType);
        // Request code 4 sends the current type code as an extra; the result updates the entry
        // being edited.
        startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data, nothing changes.
        if (data != null) {
            switch (requestCode) {
                case 2:
                    data.getStringExtra("EXTRA_KEY_CONTACT_TYPE_NAME");
                    // A missing code falls back to TYPE_INVALID, which fails isValid and shows the
                    // error toast instead of adding an entry.
                    byte typecode = data.getByteExtra("EXTRA_KEY_CONTACT_TYPE_CODE", ContactType.TYPE_INVALID.getType());
                    ContactType type = ContactType.valueOf(typecode);
                    if(type.isValid()){
                        addExtendEditView.addNewExtend(type);
                    }else{
                        UIUtil.toastShort(mContext, "错误的类型");
                    }
                    break;
                case 4:
                    data.getStringExtra("EXTRA_KEY_CONTACT_TYPE_NAME");
                    typecode = data.getByteExtra("EXTRA_KEY_CONTACT_TYPE_CODE", ContactType.TYPE_INVALID.getType());
                    type = ContactType.valueOf(typecode);
                    if(type.isValid()){
                        addExtendEditView.updateCustomerExtend(type);
                    }else{
                        UIUtil.toastShort(mContext, "错误的类型");
                    }
                    break;
            }
        }
    }

    /**
     * Must be called before the fragment's view is created, because initView reads phone.
     */
    public void setPhoneNum(String phoneNum){
        this.phone = phoneNum;
    }
}
