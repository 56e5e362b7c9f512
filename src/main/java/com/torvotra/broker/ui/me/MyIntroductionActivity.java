package com.torvotra.broker.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntroductionActivity extends BaseTitleActivity {

    private EditText etContent;
    private TextView tvContentPrompt;
    private TextView tvContentSize;

    public static void startMe(Context context) {
        Intent intent = new Intent(context, MyIntroductionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleContent("个人简介");
        setRightButton("提交审核");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_my_introduction);
        etContent = (EditText) findView(R.id.et_introduction_content);
        tvContentPrompt = (TextView) findView(R.id.tv_introduction_content_prompt);
        tvContentSize = (TextView) findView(R.id.tv_introduction_content_size);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
                // Counts raw length, spaces included, while the submit check counts the trimmed
                // text. Example: 49 letters plus two trailing spaces shows "51/50" but still
                // passes the check.
                tvContentSize.setText(content.length() + "/50");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Runs after the watcher is attached, so the setText in setContent also updates the
        // counter to the loaded length.
        loadIntroduction();
    }

    /**
     * Adds the token, and only a code 0 reply with a "data" object reaches setContent; a missing
     * "status" defaults to 1, which leaves the field editable. Other codes and network failures
     * are ignored, leaving the field empty and editable.
     */
    private void loadIntroduction() {
        String saveUrl = App.BASE_URL + "buser/getintro";
        JSONObject requJobj = new JSONObject();
        NetUtil.addToken(requJobj);
        App.doVolleyRequest(saveUrl, requJobj, new BaseRequestListener() {

            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                if (code == 0) {
                    JSONObject data = resultJObj.optJSONObject("data");
                    if (data != null) {
                        String content = data.optString("content", "");
                        int status = data.optInt("status", 1);
                        setContent(status, content);
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError volleyError) {

            }
        });
    }

    @Override
    protected void onRightClick() {
        final String content = etContent.getText().toString().trim();
        if (content.length() > 50) {
            UIUtil.showToastDialog(this, "您输入的内容过长, 请修改");
            return;
        }
        String saveUrl = App.BASE_URL + "buser/setintro";
        JSONObject requJobj = new JSONObject();
        try {
            requJobj.put("intro_text", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(requJobj);
        App.doVolleyRequest(saveUrl, requJobj, new BaseRequestListener() {

            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                // Codes 0 and -5 both count as submitted: the dialog offers only its right button,
                // which closes the screen, and the field is locked at once with the sent text.
                // Code 1 shows the server message and closes; -110 shows it in a dialog; any other
                // code or a network failure shows nothing.
                if (0 == code || -5 == code) {
                    CustomAlertDialog.build(MyIntroductionActivity.this)
                            .setMessageContent("已提交审核, 请耐心等待.")
                            .setMessageContentIsCenter(true)
                            .setRightButton("确定")
                            .setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                                @Override
                                public void onLeftClick() {
                                    // 不做任何
                                }

                                @Override
                                public void onRightClick() {
                                    finish();
                                }
                            })
                            .setLeftButton("")  // 隐藏左边按钮
                            .show();
                    setContent(0, content);
                } else if (1 == code) {
                    UIUtil.toastShort(MyIntroductionActivity.this, msg);
                    finish();
                } else if (-110 == code) {
                    UIUtil.showToastDialog(MyIntroductionActivity.this, msg);
                }

            }

            @Override
            public void onRequestFail(VolleyError volleyError) {

            }
        });
    }

    /**
     * Status 0 means under review: the field is read-only and grey, and the submit button and
     * counter are hidden. Any other status, e.g. 1 or 2, restores editing, the darker text, the
     * button and the counter.
     */
    private void setContent(int status, CharSequence content) {
        switch (status) {
            case 0:
                etContent.setEnabled(false);
                rightBtn.setEnabled(false);
                rightBtn.setVisibility(View.GONE);
                etContent.setTextColor(Color.parseColor("#999999"));
                etContent.setText(content);
                tvContentPrompt.setText("正在审核, 请耐心等待.");
                tvContentSize.setVisibility(View.GONE);
                break;
            default:
                etContent.setEnabled(true);
                rightBtn.setEnabled(true);
                rightBtn.setVisibility(View.VISIBLE);
                etContent.setTextColor(Color.parseColor("#333333"));
                etContent.setText(content);
                tvContentPrompt.setText("温馨提示: 客服人员审核通过后方能生效.");
                tvContentSize.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected boolean isNeedHideKeyboard() {
        return true;
    }
}
