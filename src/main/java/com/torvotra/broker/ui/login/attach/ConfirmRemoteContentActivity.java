/*
 * Hosts a web page that the user must accept before moving on to the remote interview camera. It
 * registers two web actions on the BrokerWebView, clears the cache, and then posts the token as a
 * JSON body to interview/remotecontent. Action 333 opens RemoteInterviewCameraActivity and closes
 * this screen. Action -333 shows an error message supplied by the page.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.content.Intent;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.webview.BrokerWebView;
import com.torvotra.broker.ui.common.webview.WebCallAction;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;

import org.json.JSONObject;

public class ConfirmRemoteContentActivity extends BaseTitleActivity {
    private BrokerWebView webView;

    public static void startMe(Context context) {
        Intent intent = new Intent(context, ConfirmRemoteContentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleContent("远程面谈");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_remote_interview_step1);
        webView = (BrokerWebView) findView(R.id.web_view);
        initWebView();
    }

    private void initWebView() {
        // Handlers are registered before the page is requested, so they exist by the time it loads
        // and calls them.
        webView.registerAction(333, new WebCallAction() {//阅读并同意
            @Override
            public void handleWebAction(JSONObject jsonObject) {
                // finish removes this page from the back stack, so returning from the camera does
                // not show the agreement again.
                RemoteInterviewCameraActivity.openTypeRemoteInterview(ConfirmRemoteContentActivity.this);
                finish();
            }
        });
        webView.registerAction(-333, new WebCallAction() {//错误提示
            @Override
            public void handleWebAction(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int action = jsonObject.optInt("action");
                    // The payload's own action field is checked again; a -333 callback whose
                    // payload lacks it or holds another value shows nothing.
                    if(action == -333) {
                        String msg = jsonObject.optString("msg");
                        UIUtil.showToastDialog(ConfirmRemoteContentActivity.this, msg);
                    }
                }
            }
        });
        JSONObject jsonObject = new JSONObject();
        NetUtil.addToken(jsonObject);
        // Clearing the cache makes the page come from the server each time rather than from a
        // stored copy.
        webView.clearCache(true);
        webView.postUrl(App.BASE_URL + "interview/remotecontent", jsonObject.toString().getBytes());
    }

}
