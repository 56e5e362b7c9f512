/*
 * Lists the phone numbers that CustomerHelper reports as conflicts, with the customers using each,
 * and lets the user keep one customer per number. loadConflict fills either the list or an
 * empty-state text from checkConflict. Each row has one radio button per customer, and its merge
 * button calls merge after a confirm dialog. merge reloads the map after every attempt and closes
 * the screen once no conflicts remain. finish then uploads customer changes and returns RESULT_OK
 * if any merge succeeded.
 */
package com.torvotra.broker.ui.customer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.service.BrokerIntentService;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.UIUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 冲突客户合并：同一手机号码属于多个客户时，选择保留的客户，其他客户合并到该客户名下
 */
public class MergeConflictActivity extends BaseTitleActivity {

    private ListView lvConflict;
    private TextView tvNoConflict;
    /**
     * Rows are keyed by phone number; each row's customers are looked up in mConflictMap.
     */
    private RecycleBaseAdapter<String> mAdapter;
    /** 号码与使用此号码的客户 */
    private Map<String, Set<Customer>> mConflictMap;
    /**
     * Set by any successful merge and read in finish, so a later failed merge doesn't clear the
     * result.
     */
    private boolean isMerged = false;

    @Override
    protected void initViews() {
        setContentView(R.layout.act_merge_conflict);
        lvConflict = (ListView) findViewById(R.id.lv_merge_conflict);
        tvNoConflict = (TextView) findViewById(R.id.tv_merge_conflict_none);

        mAdapter = new RecycleBaseAdapter<String>() {
            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(MergeConflictActivity.this)
                        .inflate(R.layout.item_merge_conflict, parent, false);
                return new ViewHolder(view);
            }
        };
        lvConflict.setAdapter(mAdapter);
        loadConflict();
    }

    @Override
    protected void initTitle() {
        setTitleContent("合并冲突客户");
    }

    private void loadConflict() {
        mConflictMap = CustomerHelper.getInstance().checkConflict();
        if (mConflictMap == null || mConflictMap.isEmpty()) {
            lvConflict.setVisibility(View.GONE);
            tvNoConflict.setVisibility(View.VISIBLE);
            // The adapter is still cleared, so rows from an earlier load don't stay behind the
            // empty view.
            mAdapter.setDataList(new ArrayList<String>(0));
        } else {
            lvConflict.setVisibility(View.VISIBLE);
            tvNoConflict.setVisibility(View.GONE);
            mAdapter.setDataList(new ArrayList<String>(mConflictMap.keySet()));
        }
    }

    /**
     * 将使用phoneNum的其他客户合并到cid对应的客户
     */
    private void merge(String phoneNum, String cid) {
        // The customer set passed here comes from the last load; loadConflict afterwards replaces
        // the map with fresh data.
        if (CustomerHelper.getInstance().mergeConflict(phoneNum, cid, mConflictMap.get(phoneNum))) {
            isMerged = true;
            UIUtil.toastShort(this, "合并成功");
        } else {
            UIUtil.toastShort(this, "合并失败");
        }
        // Reloading after a failure as well keeps the rows in step with the stored data.
        loadConflict();
        // Closing goes through finish, which uploads the changes when something was merged.
        if (mConflictMap == null || mConflictMap.isEmpty()) {
            finish();
        }
    }

    @Override
    public void finish() {
        if (isMerged) {
            // 上传本地修改，重新检测冲突并刷新客户列表
            BrokerIntentService.uploadCustomerChangedToServer(this);
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<String> {
        TextView tvPhone;
        RadioGroup rgCustomers;
        Button btnMerge;

        public ViewHolder(View parent) {
            super(parent);
            tvPhone = (TextView) parent.findViewById(R.id.tv_merge_conflict_phone);
            rgCustomers = (RadioGroup) parent.findViewById(R.id.rg_merge_conflict_customers);
            btnMerge = (Button) parent.findViewById(R.id.btn_merge_conflict);
        }

        /**
         * Reached through the holder's two-argument update; phoneNum is final so that the click
         * listener and the dialog callback can capture it.
         */
        @Override
        protected void update(final String phoneNum) {
            tvPhone.setText("号码" + phoneNum + "被以下客户使用，请选择保留的客户：");
            rgCustomers.removeAllViews();
            // Null entries in a number's customer set are skipped and get no radio button.
            for (Customer customer : mConflictMap.get(phoneNum)) {
                if (customer == null) {
                    continue;
                }
                RadioButton rb = new RadioButton(MergeConflictActivity.this);
                rb.setText(customer.getTruename2() + "（" + customer.getCustomerStatusDesc() + "）");
                // The cid tag is how the click handler later learns which customer was chosen to
                // keep.
                rb.setTag(customer.getCid());
                rgCustomers.addView(rb);
                // The first button added is preselected, so pressing merge without choosing keeps
                // the first customer listed.
                if (rgCustomers.getChildCount() == 1) {
                    rgCustomers.check(rb.getId());
                }
            }
            btnMerge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing checked the id is -1, for which findViewById returns null, so
                    // the click does nothing.
                    View checked = rgCustomers.findViewById(rgCustomers.getCheckedRadioButtonId());
                    if (checked == null) {
                        return;
                    }
                    final String cid = (String) checked.getTag();
                    CustomAlertDialog.buildBy(MergeConflictActivity.this,
                            "其他客户的号码与跟进记录将合并到“" + ((RadioButton) checked).getText() + "”名下，确定合并？",
                            "合并客户", new CustomAlertDialog.CustomAlertDialogCallback() {
                                // The left button does nothing here; only the right button merges.
                                @Override
                                public void onLeftClick() {
                                }

                                @Override
                                public void onRightClick() {
                                    merge(phoneNum, cid);
                                }
                            }).show();
                }
            });
        }
    }
}
