/*
 * Collects a contact address and an email for the futures intermediary agreement. initViews
 * inflates the layout, binds the two inputs and the next button, then prefills both fields from
 * the stored login info. Tapping next checks the address and then the email, stopping at the first
 * failure with a toast. When both pass, it writes them into the stored user info JSON, opens
 * AttachGuideActivity with come_from 2 and finishes.
 */
package com.torvotra.broker.ui.futures;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.login.attach.AttachGuideActivity;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.ValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写联系地址和电子邮箱，用于签订期货居间人协议
 */

public class FuturesContractInfoActivity extends BaseTitleActivity implements View.OnClickListener {

    private EditText mAddressEt;

    private EditText mEmailEt;

    private Button mNextBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initViews() {
        setContentView(R.layout.act_broker_futures_contract);
        mAddressEt = (EditText) findViewById(R.id.frag_futures_contract_addr);
        mEmailEt = (EditText) findViewById(R.id.frag_futures_contract_email);
        mNextBtn = (Button) findViewById(R.id.frag_futures_contract_next);
        mNextBtn.setOnClickListener(this);

        setupViewData();
    }


    @Override
    public void initTitle() {
        setTitleContent("签订期货居间人协议");
    }

    /**
     * Prefills from the "userInfo" object inside the login info. When the login info is null the
     * fields stay empty. When "userInfo" is absent, getJSONObject throws, and the catch only
     * prints the trace, so the fields also stay empty.
     */
    private void setupViewData() {
        try {
            JSONObject dataJson = UserInfoHelper.getLoginInfo();
            if (dataJson != null) {
                JSONObject userInfoJson = dataJson.getJSONObject("userInfo");
                if (userInfoJson.has("address")) {
                    mAddressEt.setText(userInfoJson.getString("address"));
                }
                if (userInfoJson.has("mail")) {
                    mEmailEt.setText(userInfoJson.getString("mail"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_futures_contract_next:
                checkAndcommitContractInfo();
                break;
            default:
                break;
        }
    }


    /**
     * Both values are trimmed first, so spaces alone count as empty. An address of 151 characters
     * is rejected, while one of 150 passes. The email must pass ValidateUtil.isEmail.
     */
    private void checkAndcommitContractInfo() {
        String address = mAddressEt.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            UIUtil.toastShort(this, "联系地址不能为空");
            return;
        }
        if (address.length() > 150) {
            UIUtil.toastShort(this, "联系地址过长，请重新输入");
            return;
        }

        String email = mEmailEt.getText().toString().trim();
        if (StringUtil.isTrimEmpty(email)) {
            UIUtil.toastShort(this, "电子邮箱不能为空");
            return;
        }
        if (!ValidateUtil.isEmail(email)) {
            UIUtil.toastShort(this, "邮箱格式错误");
            return;
        }
        // A JSON failure here is only printed. Navigation below still happens, even though the
        // address and email were not saved.
        try {
            JSONObject dataJson = UserInfoHelper.getUserInfo();
            dataJson.put("mail", email);
            dataJson.put("address", address);
            UserInfoHelper.setUserInfo(dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, AttachGuideActivity.class);
        intent.putExtra("title", "签订期货居间人协议");
        intent.putExtra("come_from", 2);
        startActivity(intent);
        // finish removes this screen from the back stack, so pressing back in the guide does not
        // return here.
        finish();
    }

}
