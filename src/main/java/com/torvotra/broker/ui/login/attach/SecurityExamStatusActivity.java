/*
 * Shows the review state of a securities-exam submission. The state arrives as an int code in the
 * Intent, and a failed state reveals a form for resubmitting exam information. initData sets the
 * icon, prompt and form visibility using views found in initView, so it relies on running after
 * it. Submitting checks the trimmed text length locally, posts the text under the fixed key
 * "sq_exam_content", and closes the page when the server returns code 0.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证券考试审核状态页面
 */
public class SecurityExamStatusActivity extends OldBaseActivity {
    private static final String EXTRA_PARAM = "security_exam_status";

    private ImageView imgPromptIcon;
    private TextView tvPromptInfo1;

    private LinearLayout examInfoLayout;
    private EditText etExamInfo;
    private Button btnExamInfo;


    /**
     * Default used when no extra is passed, which shows the waiting prompt.
     */
    private AttachStatus.SecurityExamStatus securityExamStatus = AttachStatus.SecurityExamStatus.EXAM_VERIFYING;

    public static void startMe(Context context, AttachStatus.SecurityExamStatus securityExamStatus) {
        Intent intent = new Intent(context, SecurityExamStatusActivity.class);
        // The status travels as its int code; initData turns it back into the enum with valueOf.
        intent.putExtra(EXTRA_PARAM, securityExamStatus.getCode());
        context.startActivity(intent);
    }

    @Override
    public void initTitle() {
        setScreenTitle(R.string.broker_attach_security_exam_status_title);
        registerTitleBack();
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_security_exam_status);
        imgPromptIcon = (ImageView) findView(R.id.img_status);
        tvPromptInfo1 = (TextView) findView(R.id.tv_prompt_info1);
        examInfoLayout = (LinearLayout) findView(R.id.security_exam_info_layout);
        // 默认隐藏
        examInfoLayout.setVisibility(View.GONE);
        etExamInfo = (EditText) findView(R.id.et_security_exam_info);
        btnExamInfo = (Button) findView(R.id.btn_submit_security_exam_info);
        btnExamInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitExamInfo();
            }
        });
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra(EXTRA_PARAM)) {
            // Read only when the extra exists, so the getIntExtra default is not what decides the
            // status.
            securityExamStatus = AttachStatus.SecurityExamStatus.valueOf(getIntent().getIntExtra(EXTRA_PARAM, AttachStatus.SecurityExamStatus.EXAM_VERIFYING.getCode()));
        }
        // Only a failed status shows the resubmission form; every other status shows the waiting
        // icon and keeps the form hidden.
        if (securityExamStatus.isFail()) {
            imgPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.prompt_failure));
            tvPromptInfo1.setText(R.string.attach_security_exam_failed_prompt_info);
            examInfoLayout.setVisibility(View.VISIBLE);
        } else {
            imgPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.prompt_waiting));
            tvPromptInfo1.setText(R.string.attach_security_exam_verify_prompt_info);
            examInfoLayout.setVisibility(View.GONE);
        }
    }

    private void submitExamInfo() {
        String examInfo = etExamInfo.getText().toString();
        // Blank or whitespace-only input is rejected first. Length is checked on the trimmed text,
        // from 10 to 100 characters inclusive, so 9 visible characters with surrounding spaces
        // still fail.
        if (StringUtil.isTrimEmpty(examInfo)) {
            friendlyToast("请填写您的考试信息.");
        } else {
            examInfo = examInfo.trim();
            if (examInfo.length() >= 10 && examInfo.length() <= 100) {
                JSONObject params = new JSONObject();
                try {
                    params.put("key", "sq_exam_content");
                    params.put("value", examInfo.trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NetUtil.addToken(params);
                App.doVolleyRequest(App.BASE_URL + "buser/uploadexamcontent", params, new BaseRequestListener() {
                    @Override
                    public void onRequestSuc(int code, String desc, JSONObject resultJObj) {
                        // Code 0 closes the page; any other code shows the server's desc.
                        // onRequestFail leaves the form as it is.
                        if (code == 0) {
                            friendlyToast("提交成功, 工作人员正在审核中...");
                            finish();
                        } else {
                            friendlyToast(desc);
                        }
                    }

                    @Override
                    public void onRequestFail(VolleyError error) {
                    }
                });
            } else {
                UIUtil.showToastDialog(this, "请输入10-100字的内容");
            }
        }
    }
}
