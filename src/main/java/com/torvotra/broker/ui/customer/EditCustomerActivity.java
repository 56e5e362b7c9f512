/*
 * Lets the user edit or delete one customer, loaded from the local database by the id passed in
 * the launching intent. initViews loads the customer and fills the name field and the
 * contact-extension edit view. Saving checks the name and the extensions, writes each extension
 * and then the customer row to the local store, and asks BrokerIntentService to upload the
 * changes. Picking a contact type opens ChooseContactTypeActivity with request code 2 to add a
 * contact or 4 to change one, and onActivityResult passes the chosen type back to the edit view.
 */
package com.torvotra.broker.ui.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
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
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.customer.view.CustomerExtendEditView;
import com.torvotra.broker.ui.followup.FollowSync;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.Zlog;

import java.util.List;

public class EditCustomerActivity extends BaseTitleActivity implements CustomerExtendEditView.ChooseContactTypeCallBack {

    private static final String TAG = "EditCustomerActivity";

    private static final boolean DEBUG = true;

    /**
     * The same key names the customer id in the launching intent and in the result returned after
     * a save.
     */
    public static final String EXTRA_KEY_CUSTOMER_ID = "key_customer_id";

    private EditText etName;
    private CustomerExtendEditView editExtendContainer;
    private Button btnSave;


    @Override
    public void initTitle() {
        setTitleContent(R.string.edit_customer_edit_customer_contact);
        setRightButton(getString(R.string.edit_customer_delete_customer));
    }

    /**
     * A customer whose status says it is my customer is never deleted; only a notice is shown. Any
     * other customer is deleted only after the user confirms.
     */
    @Override
    protected void onRightClick() {
        if(mCustomer!=null){
            if(mCustomer.getCustomerStatus().isMyCustomer()){  //我自己的客户是不允许删除的
                // Both callbacks are empty because this dialog only informs the user.
                CustomAlertDialog.build(this).setMessageContent("我的客户无法删除").setMessageContentIsCenter(true).setRightButton("确认").
                        setLeftButton("").setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                    }
                }).show();
            }else{
                CustomAlertDialog.buildBy(this, "确定删除该联系人?", new CustomAlertDialog.CustomAlertDialogCallback() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        // The local row and the customer's follow-ups are removed before the
                        // upload, so the service sends the deletion to the server.
                        CustomerHelper.getInstance().deleteByLocal(mCustomer);
                        FollowSync.deleteCustomerFollow(mCustomer.getCid()); //删除客户的跟进
                        //更新数据到服务器
                        BrokerIntentService.uploadCustomerChangedToServer(EditCustomerActivity.this);

                        Intent i = new Intent(EditCustomerActivity.this, MainActivity.class);
                        // CLEAR_TOP makes an existing MainActivity in the task come to the front
                        // and closes the activities above it, this screen included.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }).show();
            }
        }
    }


    /**
     * Set once in initViews. It stays null only when loading failed, and in that case the activity
     * finishes.
     */
    private Customer mCustomer;

    @Override
    public void initViews() {
        // A missing extra gives -1. If no customer comes back, the activity shows a toast and
        // finishes before any layout is set.
        long customerId = getIntent().getLongExtra(EXTRA_KEY_CUSTOMER_ID, -1);
        mCustomer = CustomerHelper.getInstance().getCustomerById(customerId);

        if (mCustomer == null) {
            UIUtil.toastShort(this, "无法加载客户");
            finish();
        } else {
            setContentView(R.layout.act_edit_cutstomer);
            etName = (EditText) findView(R.id.et_edit_customer_name);
            editExtendContainer = (CustomerExtendEditView) findView(R.id.edit_customer_container);
            btnSave = (Button) findView(R.id.btn_edit_customer_save);

            //设置客户名字等信息
            etName.setText(mCustomer.getTruename2());
            editExtendContainer = (CustomerExtendEditView) findView(R.id.edit_customer_container);
            editExtendContainer.setChooseContactTypeCallBack(this);
            // The callback is registered before the customer is handed over, so the view can
            // already ask this activity for a contact type.
            editExtendContainer.setCustomer(mCustomer);

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCustomer();
                }
            });
        }
    }

    /**
     * Rejects a name that is empty after trimming. Otherwise it saves only when the extension view
     * passes its checks; if they fail, nothing is written and the screen stays open.
     */
    private void saveCustomer() {
        String name = etName.getText().toString();
        if (StringUtil.isTrimEmpty(name)) {
            Toast.makeText(this, R.string.change_customer_truename_not_null, Toast.LENGTH_SHORT).show();
        } else {
            // The name is copied only when it differs, and the untrimmed text is stored.
            if (!mCustomer.getTruename().equals(name)) {
                mCustomer.setTruename(etName.getText().toString());
            }

            if (editExtendContainer.verifyCustomerExtend()) {
                Customer customer = editExtendContainer.acquireCustomer();
                List<CustomerExtend> customerExtendList = customer.getCustomerExtendList();
                if (customerExtendList != null && !customerExtendList.isEmpty()) {
                    // Extensions that were saved before are deleted when marked deleted and
                    // updated otherwise. Extensions never saved are inserted, and the returned row
                    // id is stored on the object.
                    for (CustomerExtend extend : customerExtendList) {
                        //已保存的更新或删除，未保存的插入
                        if (extend.isPersistence()) {
                            if (extend.isDeleted()) {
                                //强制删除
                                CustomerExtendHelper.getInstance().deleteByLocal(extend);
                            } else {
                                CustomerExtendHelper.getInstance().updateByLocal(extend);
                            }
                        } else {
                            long id = CustomerExtendHelper.getInstance().insertByLocal(extend);
                            extend.setId(id);
                        }

                    }
                }
                // The customer row is written after its extensions, and then one upload request
                // covers both.
                CustomerHelper.getInstance().updateByLocal(mCustomer);
                //更新数据到服务器
                BrokerIntentService.uploadCustomerChangedToServer(this);

                // The caller gets RESULT_OK and the customer's id so it can reload that customer.
                Intent i = new Intent();
                i.putExtra(EXTRA_KEY_CUSTOMER_ID, mCustomer.getId());
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public void chooseNewContactType() {
        Intent intent = new Intent(this, ChooseContactTypeActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    public void changeContactType(byte oldContactType) {
        Intent intent = new Intent(this, ChooseContactTypeActivity.class);
        intent.putExtra("EXTRA_KEY_CONTACT_TYPE_CODE", oldContactType);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, for example when the chooser is closed without a
        // choice. Only the presence of data and the request code decide what happens; resultCode
        // is not checked.
        if (data != null) {
            if (requestCode == 2) {

                String contactTypeName = data.getStringExtra("EXTRA_KEY_CONTACT_TYPE_NAME");
                // The type is read as a byte and widened to int. When it is absent, the
                // TYPE_INVALID code is used, which leads to the "wrong type" toast.
                int type = data.getByteExtra("EXTRA_KEY_CONTACT_TYPE_CODE",
                        ContactType.TYPE_INVALID.getType());
                ContactType gotType = ContactType.valueOf(type);
                if (gotType.isValid()) {
                    editExtendContainer.addNewExtend(gotType);
                } else {
                    UIUtil.toastShort(this, "错误的类型");
                }
            } else if (requestCode == 4) {
                String contactTypeName = data.getStringExtra("EXTRA_KEY_CONTACT_TYPE_NAME");
                int type = data.getByteExtra("EXTRA_KEY_CONTACT_TYPE_CODE",
                        ContactType.TYPE_INVALID.getType());
                ContactType gotType = ContactType.valueOf(type);
                if (gotType.isValid()) {
                    editExtendContainer.updateCustomerExtend(gotType);
                } else {
                    UIUtil.toastShort(this, "错误的类型");
                }
            }
        }
    }


    /**
     * True if the name field text differs from the stored name, compared untrimmed, or if the
     * extension view reports edits of its own.
     */
    private boolean hasChanged() {
        return !mCustomer.getTruename().equals(etName.getText().toString()) ||
                editExtendContainer.hasChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits raise a dialog. "确定" closes the screen and drops the edits, and "保存" runs
        // saveCustomer, which closes the screen only if validation passes. With no edits, back
        // behaves normally.
        if (hasChanged()) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(R.string.tip_edit_not_save)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setNegativeButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            saveCustomer();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Debug and error log helpers that tag each message with this activity's TAG through Zlog.
     */
    private static void log(String msg) {
        Zlog.dt(TAG, msg);
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }
}
