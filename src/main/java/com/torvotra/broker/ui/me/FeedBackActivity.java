/*
 * Screen where the user types feedback and submits it to the server. The submit button calls
 * confirmFeedbackInfo, which trims the text and checks its length before posting it with the
 * token. On code 0 the server's message is toasted and the screen closes; other codes and request
 * failures are only logged while DEBUG is set. Other screens open it through startMe.
 */
package com.torvotra.broker.ui.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈页面
 */
public class FeedBackActivity extends BaseTitleActivity implements View.OnClickListener {
    private static final boolean DEBUG = true;
    private static final String TAG = FeedBackActivity.class.getSimpleName();

    private final static String URL_UPLOAD_FEEDBACK_INFO = App.BASE_URL + "buser/sendadvice";

    EditText etFeedbackInfo;
    Button btnSubmit;


    @Override
    public void initTitle() {
        setTitleContent(R.string.mine_setting_feedback);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_feedback);
        etFeedbackInfo = findView(R.id.et_feedback_info);
        btnSubmit = findView(R.id.btn_feedback_confirm);
        btnSubmit.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_feedback_confirm:
                confirmFeedbackInfo();
                break;

        }
    }

    private void confirmFeedbackInfo() {
        String info = (etFeedbackInfo.getText().toString().trim());
        // Length is counted after trimming: 14 characters is rejected as too short, 15 to 500 are
        // sent, and 501 is rejected as too long. Empty input fails this first test.
        if (StringUtil.isTrimEmpty(info) || info.length() < 15) {
            UIUtil.toastShort(this, "您输入的文字内容过短");
        } else if (!StringUtil.isTrimEmpty(info) && info.length() > 500) {
            UIUtil.toastShort(this, "您输入的文字内容过长");
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("content", info);
                // Sent as 0 for every submission from this screen.
                params.put("parent_adv_id", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetUtil.addToken(params);
            App.doVolleyRequest(URL_UPLOAD_FEEDBACK_INFO, params, new BaseRequestListener() {
                @Override
                public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                    if (code == 0) {
                        if (DEBUG) {
                            loge("onRequestSuc upload feedback info success.");
                        }
                        UIUtil.toastShort(FeedBackActivity.this, msg);
                        // The screen closes only on code 0, so the typed text stays for another
                        // try after a rejected submit.
                        finish();
                    } else {
                        if (DEBUG) {
                            loge("onRequestSuc upload feedback info failed.");
                        }
                    }
                }

                @Override
                public void onRequestFail(VolleyError error) {
                    if (DEBUG) {
                        loge("onRequestFail [url=" + URL_UPLOAD_FEEDBACK_INFO + "]");
                    }
                }
            });
        }

    }


    /**
     * Plain start with no extras, since this screen reads none.
     */
    public static void startMe(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Debug-level logger, beside loge for errors; both write only while DEBUG is true.
     */
    private static void log(String msg) {
        if (DEBUG) {
            Zlog.dt(TAG, msg);
        }
    }

    private static void loge(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }


}
