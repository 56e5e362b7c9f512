/*
 * Shows a guide page whose content is chosen by the come-from code in the launching Intent, and
 * offers buttons to send material to the user or to request a package. The title and come-from
 * code are read from the Intent in onCreate, and initViews then uses that code to pick the page
 * key, the post URL, the web view's layout and which buttons are hidden. Each page is loaded by
 * posting a JSON body that holds the token and the page key. onClick reuses the same come-from
 * code to build the title and code passed to SendToMeActivity.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.ExWebView;
import com.torvotra.broker.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachGuideActivity extends BaseTitleActivity implements View.OnClickListener {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_COMEFROM = "come_from";
    public static final int FROM_SAC_REGIST = 0;
    public static final int FROM_CONTRACT = 1;
    public static final int FROM_FUTURES = 2;
    public static final int FROM_FUTURES_PUBLICITY = 3;
    /**
     * Post endpoint for every page except the contract page, which has its own URL.
     */
    public static final String REQUEST_URL = App.BASE_URL + "sysstatic/getonepage";
    private ExWebView mWebView;
    private String titleTx;
    private int from;

    private Button sendToMeBtn, sendPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so titleTx and from already hold their values if
        // initViews or initTitle run during that call.
        titleTx = getIntent().getStringExtra(EXTRA_TITLE);
        // With no extra, the default of 1 is FROM_CONTRACT.
        from = getIntent().getIntExtra(EXTRA_COMEFROM, 1);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_broker_attach_guide);
        mWebView = (ExWebView) findViewById(R.id.broker_attach_web);
        sendToMeBtn = (Button) findViewById(R.id.contract_send_to_me);
        sendToMeBtn.setOnClickListener(this);
        sendPackage = (Button) findView(R.id.contract_send_package);
        sendPackage.setOnClickListener(this);

        // Any other come-from value loads no page and leaves both buttons visible.
        switch (from) {
            case FROM_SAC_REGIST:
                initWebView("sac_application_tips");
                sendPackage.setVisibility(View.GONE);
                break;
            case FROM_CONTRACT:
                initWebView(App.BASE_URL + "sysstatic/getcontractonepage", "sign_contract");
                break;
            case FROM_FUTURES:
                // A wrap-content height with weight 0 makes the web view take only its content
                // height instead of a weighted share of the parent LinearLayout.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                mWebView.setLayoutParams(param);
                initWebView("future_contract");
                sendPackage.setVisibility(View.GONE);
                break;
            case FROM_FUTURES_PUBLICITY:
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                mWebView.setLayoutParams(params);
                // Both buttons are hidden for this case, so onClick needs no branch for it.
                sendToMeBtn.setVisibility(View.GONE);
                sendPackage.setVisibility(View.GONE);
                initWebView("future_register");
                break;
        }
    }


    /**
     * The body is the JSON text as the platform's default-charset bytes, for example a token entry
     * plus "title":"future_contract".
     */
    private void initWebView(String title) {
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);
        try {
            params.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebView.postUrl(REQUEST_URL, params.toString().getBytes());
    }

    /**
     * Same body as the other overload, but posted to the given URL instead of REQUEST_URL.
     */
    private void initWebView(String url, String title) {
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);
        try {
            params.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebView.postUrl(url, params.toString().getBytes());
    }

    @Override
    public void initTitle() {
        setTitleContent(titleTx);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contract_send_to_me:
                Intent i = new Intent(AttachGuideActivity.this, SendToMeActivity.class);
                // The come-from code sent on is chosen per case and is not always this screen's
                // own value.
                switch (from) {
                    case FROM_SAC_REGIST:
                        i.putExtra(EXTRA_TITLE, "发送执业注册申请流程");
                        i.putExtra(EXTRA_COMEFROM, FROM_CONTRACT);
                        break;
                    case FROM_CONTRACT:
                        i.putExtra(EXTRA_TITLE, "发送合同");
                        i.putExtra(EXTRA_COMEFROM, FROM_SAC_REGIST);
                        break;
                    case FROM_FUTURES:
                        i.putExtra(EXTRA_TITLE, "发送协议");
                        i.putExtra(EXTRA_COMEFROM, FROM_FUTURES);
                        break;
                }
                startActivity(i);
                break;
            case R.id.contract_send_package:
                SendExpressInfoActivity.startMe(AttachGuideActivity.this);
                break;
        }
    }
}
