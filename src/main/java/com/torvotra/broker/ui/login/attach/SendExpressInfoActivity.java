/*
 * Lets the user report a shipped parcel by express company and tracking number. initView inflates
 * the layout, wires the submit button and fetches the last submitted parcel from
 * buser/getlastexpress to prefill both fields. Submitting validates the fields, posts them with
 * the token to buser/newexpressinfo, and closes the screen on result code 0.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitle;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.commonlib.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于发送快递信息Activity
 */
public class SendExpressInfoActivity extends OldBaseActivity {

    private EditText etCompany;
    private EditText etExpressNo;
    private Button btnSendExpress;

    public static void startMe(Context context) {
        Intent intent = new Intent(context, SendExpressInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initTitle() {
        ((BaseTitle) findViewById(R.id.title)).setTitleContent("已寄出快递");
        registerTitleBack();
    }

    @Override
    public void initView() {
        // The layout and view ids come from the app's R class, while the title id above comes from
        // the commonlib R imported at the top.
        setContentView(com.obdatro.kingbroker.R.layout.act_send_express_info);
        etCompany = (EditText) findView(com.obdatro.kingbroker.R.id.et_express_company);
        etExpressNo = (EditText) findView(com.obdatro.kingbroker.R.id.et_express_no);
        btnSendExpress = (Button) findView(com.obdatro.kingbroker.R.id.btn_express_info_submit);
        btnSendExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitExpressInfo();
            }
        });
        // Runs only after the fields are found, because its response callback writes into
        // etCompany and etExpressNo.
        getExpressInfo();
    }

    /**
     * 提交快递信息.
     */
    private void submitExpressInfo() {
        String company = etCompany.getText().toString();
        // Whitespace-only input counts as empty. The company is checked before the number, so only
        // the first missing field is reported.
        if (StringUtil.isTrimEmpty(company)) {
            UIUtil.showToastDialog(this, "请填写快递公司.");
            return;
        }
        String expressId = etExpressNo.getText().toString();
        if (StringUtil.isTrimEmpty(expressId)) {
            UIUtil.showToastDialog(this, "请填写快递单号.");
            return;
        }
        JSONObject jObj = new JSONObject();
        try {
            // Values are trimmed before sending, so " ABC " goes out as "ABC".
            jObj.put("express_cmp", company.trim());
            jObj.put("express_no", expressId.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(jObj);
        App.doVolleyRequest(App.BASE_URL + "buser/newexpressinfo", jObj, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int resultCode, String resultInfo, JSONObject resultJObj) {
                // Any non-zero code shows the server's resultInfo and keeps the screen open so the
                // user can correct the fields and resubmit.
                if (resultCode == 0) {
                    friendlyToast("提交成功.");
                    finish();
                } else {
                    UIUtil.showToastDialog(SendExpressInfoActivity.this, resultInfo);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {

            }
        });
    }

    /**
     * 从服务器获取快递信息
     */
    private void getExpressInfo() {
        JSONObject jObj = new JSONObject();
        NetUtil.addToken(jObj);
        App.doVolleyRequest(App.BASE_URL + "buser/getlastexpress", jObj, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int resultCode, String resultInfo, JSONObject resultJObj) {
                if (resultCode == 0) {
                    // A non-zero code or a missing data object leaves the fields as they are;
                    // optString writes an empty string for an absent key.
                    JSONObject dataJObj = resultJObj.optJSONObject("data");
                    if (dataJObj != null) {
                        etCompany.setText(dataJObj.optString("express_cmp"));
                        etExpressNo.setText(dataJObj.optString("express_no"));
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {

            }
        });
    }
}
