/*
 * Second step of the ID check: shows an ID card form pre-filled from the stored user info and the
 * stored validity string. It lets the user edit the dates through TimeDialog and links the two
 * agreements. On confirm it validates the fields and posts them to system/editinfo. On success it
 * sets regStep to 3 in the stored login info and opens IDSuccessfulActivity.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.ClickLinkSpan;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.common.TimeDialog;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.TimeUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:核对身份证信息界面
 */
public class IDInfoActivity extends BaseTitleActivity implements OnClickListener {

    private EditText trueNameEt, cardNumberEt, cardAddressEt;//身份证信息
    /**
     * Start and end of the validity period, shown as text. The end may hold "长期" (long-term)
     * instead of a date.
     */
    private TextView stratTime, endTime;//有效期
    private View startTimeLay, endTimeLay;//有效期布局
    private Button confirm;//确认按钮
    private TextView infoCardAgreeTv;//核对身份信息签约协议
    private CheckBox checkBox;

    @Override
    public void initTitle() {
        setTitleContent("身份证信息核对(2/2)");
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_broker_attach_id_info);

        trueNameEt = (EditText) findViewById(R.id.info_card_name);
        cardNumberEt = (EditText) findViewById(R.id.info_card_number);
        cardAddressEt = (EditText) findViewById(R.id.info_card_address);
        stratTime = (TextView) findViewById(R.id.info_start_time);
        endTime = (TextView) findViewById(R.id.info_end_time);
        checkBox = (CheckBox) findViewById(R.id.upload_step_read);

        confirm = (Button) findViewById(R.id.info_confirm);
        confirm.setOnClickListener(this);

        infoCardAgreeTv = (TextView) findViewById(R.id.info_card_agree);
        startTimeLay = findViewById(R.id.info_start_time_lay);
        startTimeLay.setOnClickListener(this);
        endTimeLay = findViewById(R.id.info_end_time_lay);
        endTimeLay.setOnClickListener(this);
        // The agreement text is set up before initData, which only fills the form fields.
        setupAgreeView();
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        try {
            // Name, ID number and address come straight from the stored user info, which can throw
            // JSONException when read.
            JSONObject userInfo = UserInfoHelper.getUserInfo();
            trueNameEt.setText(userInfo.optString("name"));
            cardNumberEt.setText(userInfo.optString("identity_no"));
            cardAddressEt.setText(userInfo.optString("idcard_address"));
            //设置时间
            String validity = UserInfoHelper.getTempValidity();
            String tokens[] = null;
            // The dates are filled only when the validity splits on "-" into exactly two parts.
            // "2015.03.01-长期" gives start "2015.03.01" and end "长期". "2015-03-01-2035-03-01" gives
            // six parts and leaves both fields untouched.
            if (!StringUtil.isTrimEmpty(validity)) {
                tokens = validity.split("-");
            }
            if (tokens != null && tokens.length == 2) {
                stratTime.setText(tokens[0]);
                endTime.setText(tokens[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info_start_time_lay: {
                TimeDialog timeDialog = new TimeDialog(this);
                timeDialog.setOnTimeListener(new TimeDialog.OnTimeListener() {
                    @Override
                    public void onRequestTime(String timeStr) {
                        // The picked time is reformatted to year, month and day before it replaces
                        // the start text.
                        String date = TimeUtil.getYearMonthDay(timeStr);
                        stratTime.setText(date);
                    }
                });
                break;
            }
            case R.id.info_end_time_lay: {
                TimeDialog timeDialog;
                // When the end currently reads "长期", the dialog is built with a date 100 years
                // from now. Otherwise it uses the default constructor.
                if (endTime != null && endTime.getText() != null) {
                    String text = endTime.getText().toString();
                    if ("长期".equals(text)) {
                        timeDialog = new TimeDialog(this, DateUtil.addYear(new Date(), 100));
                    } else {
                        timeDialog = new TimeDialog(this);
                    }
                } else {
                    timeDialog = new TimeDialog(this);
                }
                timeDialog.setOnTimeListener(new TimeDialog.OnTimeListener() {
                    @Override
                    public void onRequestTime(String timeStr) {
                        String date = TimeUtil.getYearMonthDay(timeStr);
                        endTime.setText(date);
                    }
                });
                break;
            }
            case R.id.info_confirm:
                requestInfo();
                break;
        }
    }

    /**
     * 设置点击 签约协议
     */
    private void setupAgreeView() {
        // Without LinkMovementMethod the clickable spans below would not receive taps.
        infoCardAgreeTv.setMovementMethod(LinkMovementMethod.getInstance());
        ClickLinkSpan click1 = new ClickLinkSpan(new ClickLinkSpan.OnLinkClick() {
            @Override
            public void onClick() {
                // Both links open the same page URL and are told apart only by title_params.
                Intent intent = new Intent(IDInfoActivity.this, PostWebViewActivity.class);
                String URLstr = App.BASE_URL + "sysstatic/getonepage";
                intent.putExtra("url", URLstr);
                intent.putExtra("title", "经纪人挂靠服务协议");
                intent.putExtra("title_params", "broker_service_protocol");
                startActivity(intent);
            }
        });
        ClickLinkSpan click2 = new ClickLinkSpan(new ClickLinkSpan.OnLinkClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(IDInfoActivity.this, PostWebViewActivity.class);
                String URLstr = App.BASE_URL + "sysstatic/getonepage";
                intent.putExtra("url", URLstr);
                intent.putExtra("title", "星河财富经纪人相关管理制度");
                intent.putExtra("title_params", "brokers_manage");
                startActivity(intent);
            }
        });

        SpannableString sp = new SpannableString("我已阅读并同意遵守《经纪人挂靠服务协议》和《星河财富经纪人相关管理制度》");
        // The offsets index characters of the literal. 9 to 20 covers 《经纪人挂靠服务协议》 including both
        // brackets, and 21 to 36 covers 《星河财富经纪人相关管理制度》 to the end. Any change to the text needs
        // these recounted.
        sp.setSpan(click1, 9, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(click2, 21, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoCardAgreeTv.setText(sp);
    }

    /**
     * 请求补交所填写的身份证信息
     */
    private void requestInfo() {
        // Fields are checked in screen order, and the first failure shows a message and stops.
        if (!checkBox.isChecked()) {
            UIUtil.showToastDialog(IDInfoActivity.this, "请阅读并同意相关协议");
            return;
        }
        String nameStr = trueNameEt.getText().toString();
        if (StringUtil.isTrimEmpty(nameStr)) {
            UIUtil.showToastDialog(IDInfoActivity.this, "身份证姓名不能为空");
            return;
        }

        String idCardStr = cardNumberEt.getText().toString();
        if (StringUtil.isTrimEmpty(idCardStr)) {
            UIUtil.showToastDialog(IDInfoActivity.this, "身份证号不能为空");
            return;
        }
        String addressStr = cardAddressEt.getText().toString();
        if (StringUtil.isTrimEmpty(addressStr)) {
            UIUtil.showToastDialog(IDInfoActivity.this, "身份证有效地址不能为空");
            return;
        }
        String timeStartStr = stratTime.getText().toString();
        if (!DateUtil.isDate(timeStartStr)) {
            UIUtil.showToastDialog(IDInfoActivity.this, "请设置起始有效日期");
            return;
        }
        String timeEndStr = endTime.getText().toString();
        boolean isLong = "长期".equals(timeEndStr);
        // Long-term is sent as the fixed date 3000.12.31 and skips the start/end comparison.
        if (isLong) {
            timeEndStr = "3000.12.31";
        } else if (!DateUtil.isDate(timeEndStr)) {
            UIUtil.showToastDialog(IDInfoActivity.this, "请设置截至有效日期");
            return;
        } else {
            // A result of zero or less is rejected with the "end must be after start" message.
            if (DateUtil.getIntervalDays2(timeEndStr, timeStartStr) <= 0) {
                UIUtil.showToastDialog(IDInfoActivity.this, "截至有效日期应大于起始有效日期");
                return;
            }
        }

        JSONObject mJObj = new JSONObject();
        NetUtil.addToken(mJObj);
        try {
            JSONObject userInfo = UserInfoHelper.getUserInfo();
            // Rebuilt as "start-end", the same shape initData splits, for example
            // "2015.03.01-3000.12.31". People, sex and issue authority are copied unchanged from
            // the stored info.
            String tempValidity = timeStartStr + "-" + timeEndStr;
            mJObj.put("name", nameStr);
            mJObj.put("identityNum", idCardStr);
            mJObj.put("id_address", addressStr);
            mJObj.put("people", userInfo.optString("people"));
            mJObj.put("sex", userInfo.optString("sex"));
            mJObj.put("validity", tempValidity);
            mJObj.put("issue_authority", userInfo.optString("issue_authority"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        UIUtil.showLoadingDialog(IDInfoActivity.this);
        String requestIdUrl = App.BASE_URL + "system/editinfo";
        App.doVolleyRequest(requestIdUrl, mJObj,
                new BaseRequestListener() {
                    @Override
                    public void onRequestSuc(int code, String errmsg, JSONObject resultJObj) {
                        UIUtil.dismissLoadingDialog();
                        try {
                            // Code 0 records regStep 3 in the stored login info before opening the
                            // success screen. A server error shows its message and also closes
                            // this screen.
                            if (code == 0) {
                                JSONObject loginInfo = UserInfoHelper.getLoginInfo();
                                loginInfo.put("regStep", 3);
                                UserInfoHelper.setLoginInfo(loginInfo.toString());
                                Intent i = new Intent(IDInfoActivity.this,
                                        IDSuccessfulActivity.class);
                                startActivity(i);
                                IDInfoActivity.this.finish();
                            } else {
                                UIUtil.toastShort(IDInfoActivity.this, errmsg);
                                IDInfoActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(VolleyError error) {
                        // A network failure keeps the form open so the user can submit again.
                        UIUtil.dismissLoadingDialog();
                        UIUtil.toastShort(IDInfoActivity.this, "网络请求失败，请稍后重试");

                    }
                });
    }
}
