/*
 * Edits the contact entries (CustomerExtend) of a Customer, one row per entry with a type label, a
 * value field and a delete button. Rows are built from the customer's saved, non-deleted entries
 * and from new entries added through addNewExtend, which also appends them to the customer's own
 * list, so that list is edited in place. Choosing a type is left to ChooseContactTypeCallBack, and
 * updateCustomerExtend applies a chosen type to the row whose label was tapped last.
 * acquireCustomer returns the customer only when the last verifyCustomerExtend call succeeded, so
 * the two must be called in that order.
 */
package com.torvotra.broker.ui.customer.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.ContactType;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public class CustomerExtendEditView extends LinearLayout {

    /**
     * Customer being edited; adds, deletes and cleanups change its extend list directly, and
     * addNewExtend needs it to be set first.
     */
    private Customer mCustomer;
    private LinearLayout extendListContainer;
    private Button btnAddExtend;
    private LayoutInflater mInflater;
    /**
     * Result of the last verifyCustomerExtend; acquireCustomer returns null while it is false.
     */
    private boolean mExtendDataIsValid = false;
    private ChooseContactTypeCallBack mChooseContactTypeCB;
    /**
     * Type label of the row whose type was tapped last, tagged with that row's extend;
     * updateCustomerExtend edits this row.
     */
    private TextView tvCurrentTypeName;
    /**
     * Set by adding an entry, changing a type or entering a new non-blank value.
     */
    private boolean mHasChanged = false;

    public CustomerExtendEditView(Context context) {
        super(context);
        initView();
    }

    public CustomerExtendEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomerExtendEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setChooseContactTypeCallBack(ChooseContactTypeCallBack mChooseContactTypeCB) {
        this.mChooseContactTypeCB = mChooseContactTypeCB;
    }

    public interface ChooseContactTypeCallBack {
        public void chooseNewContactType();
        public void changeContactType(byte currentType);
    }

    public void initView() {
        mInflater = LayoutInflater.from(getContext());
        View root = mInflater.inflate(R.layout.view_customer_extend_edit_list, this);
        extendListContainer = (LinearLayout) root.findViewById(R.id.view_customer_extend_edit_list_container);
        btnAddExtend = (Button) root.findViewById(R.id.view_customer_extend_edit_button);
        btnAddExtend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only asks the callback; nothing is added here, and with no callback
                // set the tap is ignored.
                if(mChooseContactTypeCB != null){

                    mChooseContactTypeCB.chooseNewContactType();
                }
            }
        });
    }

    public void setCustomer(Customer customer) {
        this.mCustomer = customer;
        if (mCustomer != null) {
            List<CustomerExtend> extendList = mCustomer.getCustomerExtendList();
            if (extendList != null && !extendList.isEmpty()) {
                for (CustomerExtend extend : extendList) {
                    // Only saved, non-deleted entries get rows; the others stay in the customer's
                    // list without a view.
                    if (extend.isPersistence() && !extend.isDeleted()) {
                        addExtend(extend);
                    }
                }
            }
        }
    }

    public boolean hasChanged(){
        return mHasChanged;
    }

    public void updateCustomerExtend(ContactType contactType){
        if(tvCurrentTypeName != null && contactType != null){
            // The tag is set when the label is tapped, so this is that row's extend; with no label
            // tapped yet the call does nothing.
            CustomerExtend extend = (CustomerExtend)tvCurrentTypeName.getTag();
            if(extend != null){
                if(!contactType.equals(extend.getType())){
                    // The flag, the label and the extend's stored type code change together, so
                    // the row shows what will be saved.
                    mHasChanged = true;
                    tvCurrentTypeName.setText(contactType.getTypeName());
                    extend.setType(contactType.getType());
                }
            }
        }
    }

    private void addExtend(CustomerExtend extend) {
        if (ContactType.isValidType(extend.getType())) { // 如果是一个已知的类型
            final View extendView = createExtendView(extend);
            if (extendView != null) {
                // The row is tagged with its extend so removeExtend can find the entry from the
                // view.
                extendView.setTag(extend);
                extendListContainer.addView(extendView);
            }
        }
    }

    private void removeExtend(View extendView) {
        CustomerExtend extend = (CustomerExtend) extendView.getTag();
        // A saved entry is kept and marked with status 0 so the deletion can be saved; an unsaved
        // one is simply dropped from the list.
        if (extend.isPersistence()) {
            extend.setStatus((byte) 0);
        } else {
            mCustomer.getCustomerExtendList().remove(extend);
        }
        extendListContainer.removeView(extendView);
    }

    public void addNewMobileExtend(String value) {
        addNewExtend(ContactType.TYPE_MOBILE, value);
    }

    public void addNewExtend(ContactType contactType) {
        addNewExtend(contactType, "");
    }

    public void addNewExtend(ContactType contactType, String value) {
        if (contactType.isValid()) {
            mHasChanged = true;
            CustomerExtend extend = createCustomerExtend(contactType, value);
            mCustomer.getCustomerExtendList().add(extend);
            addExtend(extend);
        }
    }

    private CustomerExtend createCustomerExtend(ContactType contactType, String value) {
        // The new extend is bound to the customer's cid with the type code and initial value.
        return CustomerExtend.generateExtend(mCustomer.getCid(), contactType.getType(), value);
    }

    private View createExtendView(final CustomerExtend extend) {
        final View extendView = mInflater.inflate(R.layout.view_customer_extend_edit_list_item, null);
        ImageView imgDelBtn = (ImageView) extendView.findViewById(R.id.view_customer_extend_item_edit_delbtn);
        imgDelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeExtend(extendView);
            }
        });
        final TextView tvTypeName = (TextView) extendView.findViewById(R.id.view_customer_extend_item_edit_typename);
        tvTypeName.setText(ContactType.getTypeName(extend.getType()));
        tvTypeName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembering this label and tagging it lets updateCustomerExtend find the row
                // once a new type is chosen.
                tvCurrentTypeName = tvTypeName;
                tvCurrentTypeName.setTag(extend);
                if (mChooseContactTypeCB != null ){
                    mChooseContactTypeCB.changeContactType(extend.getType());
                }

            }
        });
        EditText tvValue = (EditText) extendView.findViewById(R.id.view_customer_extend_item_edit_value);
        tvValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the trimmed text back into the extend, so the entry holds what
                // the field shows minus surrounding spaces.
                String value = s.toString().trim();
                // Clearing a field or retyping the same value does not count as a change. The
                // watcher is attached before the initial setText below, so filling a saved entry
                // runs through here too; the flag stays false unless the stored value had
                // surrounding spaces, e.g. " 138 " becomes "138" and marks a change.
                if (!"".equals(value) && !value.equals(extend.getValue())) {
                    mHasChanged = true;
                }
                extend.setValue(value);
            }
        });
        // New entries with a preset value are filled in, and blank new ones take focus so the user
        // can type at once. Saved entries are always filled.
        if (!extend.isPersistence()) {
            if(!StringUtil.isTrimEmpty(extend.getValue())){
                tvValue.setText(extend.getValue());
            } else {
                tvValue.setFocusable(true);
                tvValue.setFocusableInTouchMode(true);
                tvValue.requestFocus();
            }
        } else {
            tvValue.setText(extend.getValue());
        }
        return extendView;
    }

    public boolean verifyCustomerExtend() {
        // The flag is reset first so a failed or empty check blocks acquireCustomer.
        mExtendDataIsValid = false;
        if (mCustomer != null) {
            List<CustomerExtend> extendList = mCustomer.getCustomerExtendList();
            // A null customer or an empty list leaves the result false, so a customer with no
            // entries cannot be acquired.
            if (extendList != null && !extendList.isEmpty()) {
                // Duplicate mobiles are checked before the per-entry rules; a conflict stops
                // verification with its prompt already shown.
                if(!CheckConflictWithOriginalExtends()) {
                    mExtendDataIsValid = false;
                    return mExtendDataIsValid;
                }
                CustomerExtend extend;
                ContactType.VerifyType verifyType;
                for (Iterator<CustomerExtend> it = extendList.iterator(); it.hasNext(); ) {
                    extend = it.next();
                    // The first entry that fails its type's rule shows that rule's prompt and ends
                    // verification; later entries are not checked.
                    verifyType = ContactType.verify(extend);
                    if (!verifyType.isOk()) {
                        Toast.makeText(getContext(), verifyType.getErrPromptInfo(extend.getType()), Toast.LENGTH_SHORT).show();
                        mExtendDataIsValid = false;
                        return mExtendDataIsValid;
                    }
                }
                mExtendDataIsValid = true;
            }
        }
        return mExtendDataIsValid;
    }

    /**
     * Checks each new mobile entry against every mobile entry in the same list. A saved, deleted
     * match is restored with status 2 and the new entry gets status 0. A saved live match, or
     * another new entry with a different bappceid and the same value, shows the exists prompt and
     * returns false. Saved entries cannot match the new entry itself, and the bappceid comparison
     * keeps a new entry from matching itself.
     */
    private boolean CheckConflictWithOriginalExtends() {
        boolean ret = true;
        if (mCustomer == null || mCustomer.getCustomerExtendList() == null || mCustomer.getCustomerExtendList().isEmpty()) {
            return ret;
        }
        List<CustomerExtend> extendList = mCustomer.getCustomerExtendList();
        for (Iterator<CustomerExtend> extendIterator = extendList.iterator(); extendIterator.hasNext(); ) {
            CustomerExtend extend = extendIterator.next();
            if (extend.isMobile() && !extend.isPersistence()) {
                for (CustomerExtend innerExtend : mCustomer.getCustomerExtendList()) {
                    if (!innerExtend.isMobile()) {
                        continue;
                    }
                    if (innerExtend.isPersistence() && innerExtend.isDeleted() && innerExtend.isSame(extend)) {
                        //恢复原有数据
                        innerExtend.setStatus((byte) 2);
                        extend.setStatus((byte) 0);
                    } else if (innerExtend.isPersistence() && !innerExtend.isDeleted() && innerExtend.isSame(extend)) {
                        Toast.makeText(getContext(),
                                StringUtil.getString(R.string.change_customer_extend_exist_prompt, ContactType.getTypeName(extend.getType())),
                                Toast.LENGTH_SHORT).show();
                        ret = false;
                        break;
                    } else if (!innerExtend.isPersistence() && !innerExtend.getBappceid().equals(extend.getBappceid())
                            && innerExtend.isSame(extend)) {
                        Toast.makeText(getContext(),
                                StringUtil.getString(R.string.change_customer_extend_exist_prompt, ContactType.getTypeName(extend.getType())),
                                Toast.LENGTH_SHORT).show();
                        ret = false;
                        break;
                    }
                }
                if (!ret) {
                    break;
                }
                // 如果新的数据发现和已被逻辑性删除的数据一致 则删除 改新的
                if (extend.isDeleted()) {
                    // Removing through the outer iterator, after the inner loop has finished,
                    // keeps the list edit from breaking the iteration; a new entry that now
                    // reports deleted is dropped instead of saved.
                    extendIterator.remove();
                }
            }
        }
        return ret;
    }

    public Customer acquireCustomer() {
        if (mCustomer != null && mExtendDataIsValid) {
            List<CustomerExtend> extendList = mCustomer.getCustomerExtendList();
            if (extendList != null && !extendList.isEmpty()) {
                CustomerExtend extend;
                for (Iterator<CustomerExtend> it = extendList.iterator(); it.hasNext(); ) {
                    extend = it.next();
                    // Entries of an unknown type or with a blank value are removed from the
                    // customer's list in place, and then the same customer object is returned.
                    if (!ContactType.isValidType(extend.getType()) || StringUtil.isTrimEmpty(extend.getValue())) {
                        it.remove(); // 清除无效的联系方式
                    }
                }
            }
            return mCustomer;
        }
        return null;
    }
}
