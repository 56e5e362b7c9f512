/*
 * Edits one profile field (contact address, email or nickname), chosen by the UPDATE_KEY intent
 * extra. initData sets up the single input box for that field and records the server key.
 * onRightClick validates the trimmed text and passes it to saveInfo, which posts it to
 * buser/changeinfo. On a code 0 reply the cached user info gets the same key and value, and the
 * page finishes with RESULT_OK. A clear icon shows while the box has text, and tapping it empties
 * the box.
 */
package com.torvotra.broker.ui.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.ValidateUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONException;
import org.json.JSONObject;

//修改联系地址、修改电子邮箱、修改昵称
public class UpdatePersonalInfo extends BaseTitleActivity {
    private static final String TAG = "UpdatePersonalInfo" ;
    /**
     * The value must be one of KEY_ADDRESS, KEY_MAIL or KEY_NAME for initData to set up a field;
     * initData switches on it, so it must be read before initData runs.
     */
    public static final String UPDATE_KEY = "intentUpdateKey";
    private EditText etUpdatePersonalInfo;
    private TextView tvTextNum;
    private Drawable mIconClearEditText;
    /**
     * Field label inserted into the empty and invalid prompts through String.format, for example
     * 邮箱 when editing email.
     */
    private String promptKeyStr;
    private String pageTitle;
    /**
     * Server field name sent with the request and also the key written into the cached user info
     * on success. value holds the trimmed text from onRightClick, which the success callback reads
     * again.
     */
    private String key;
    private String value;
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_MAIL = "mail";
    public static final String KEY_NAME = "nickname";

    private String intentUpdateKey;
    /**
     * Cached user info from UserInfoHelper; it supplies the prefilled text and is rewritten after
     * a successful save.
     */
    JSONObject mLoginInfo , mUserInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }


    @Override
    public void initTitle() {
        setRightButton("保存");
    }

    /**
     * Validation order: blank text after trimming shows the empty prompt. Otherwise the trimmed
     * text is checked for emoji. Then a nickname goes through StringUtil.limitNickName, while
     * address and email go through verifyInfo. Only text that passes reaches saveInfo.
     */
    @Override
    protected void onRightClick() {
        //保存
        value =etUpdatePersonalInfo.getText().toString() ;
        if(StringUtil.isTrimEmpty(value)){
            UIUtil.toastShort(this, String.format(getString(R.string.personal_info_empty_prompt_info), promptKeyStr));
        }else{
            value =value .trim();

            if(StringUtil.containsEmoji(value)){
                UIUtil.showToastDialog(this, "包含非法字符");
                return ;
            }
            if(KEY_NAME.equals(intentUpdateKey)){
                boolean isNickName =StringUtil.limitNickName(value );
                if(!isNickName){
                    UIUtil.showToastDialog(this, "昵称中包含不允许的特殊字符");
                    return;
                }
                saveInfo(key,value);
            }else{
                // A nickname never gets here; verifyInfo's KEY_NAME branch would return false.
                if (verifyInfo(value)) {
                    saveInfo(key,value);
                }else{
                    UIUtil.showToastDialog(this,String.format(getString(R.string.personal_info_error_prompt_info), promptKeyStr));
                }
            }
        }
    }

    @Override
    protected boolean isNeedHideKeyboard() {
        return true;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_mine_update_personal_info);
        intentUpdateKey =getIntent().getStringExtra(UPDATE_KEY ) ;
        etUpdatePersonalInfo = (EditText) findViewById(R.id.et_update_personal_info);
        // Its intrinsic width drives the touch handler's hit test, and it is the right compound
        // drawable shown by textChangedWatcher.
        mIconClearEditText = getResources().getDrawable(R.drawable.btn_clear);
        etUpdatePersonalInfo.addTextChangedListener(textChangedWatcher);
        etUpdatePersonalInfo.setOnTouchListener(onTouchListeneron);
        tvTextNum = (TextView) findViewById(R.id.tv_update_personal_info_num);
    }

    /** 给输入框设置点击事件,点击清除按钮删除输入框的文字 **/
    private View.OnTouchListener onTouchListeneron = new View.OnTouchListener() {
        // Handles only ACTION_UP. Returning false for every other action lets the EditText process
        // the touch normally.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:// 验证用户点击了清除按钮
                    int curX = (int) event.getX();
                    // A tap counts as on the clear icon when x falls in the icon-wide strip just
                    // inside the right padding. With width 600, padding 20 and a 40px icon, any x
                    // above 540 clears. Empty text is excluded, since no icon is shown then.
                    if (curX > (v.getWidth() - v.getPaddingRight() - mIconClearEditText
                            .getIntrinsicWidth())
                            && (!TextUtils.isEmpty(etUpdatePersonalInfo.getText()))) {
                        etUpdatePersonalInfo.setText("");
                        // The event still goes to the EditText to finish its touch handling. Input
                        // type is briefly TYPE_NULL so this tap does not bring up the soft
                        // keyboard, and the saved type is restored right after.
                        int cacheInputType = etUpdatePersonalInfo.getInputType();// backup the input type
                        etUpdatePersonalInfo.setInputType(InputType.TYPE_NULL);// disable soft input
                        etUpdatePersonalInfo.onTouchEvent(event);// call native handler
                        etUpdatePersonalInfo.setInputType(cacheInputType);// restore input type
                        result = true;
                    }
                    break;
            }
            return result;
        }
    };

    /**
     * For each field it sets a length limit (address 80, email 50, nickname 15) and prefills from
     * cached user info. Address and nickname also get a watcher and a visible counter. It then
     * puts the cursor at the end and sets the title and the right button text.
     */
    public void initData() {
        try {
            mUserInfo = UserInfoHelper.getUserInfo();
            mLoginInfo = UserInfoHelper.getLoginInfo();
            switch(intentUpdateKey){
                case KEY_ADDRESS:
                    // For address the filter is set before setText, so a longer cached value is
                    // cut to 80 characters. For email and nickname setText runs first, so the
                    // filter only limits later edits.
                    etUpdatePersonalInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
                    etUpdatePersonalInfo.setText(mUserInfo.optString(KEY_ADDRESS));
                    etUpdatePersonalInfo.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Shows length over limit: 12 typed characters gives 12/80. It is also
                            // set once below for the prefilled text, because the watcher fires
                            // only on changes.
                            tvTextNum.setText(s.toString().length()+"/80");
                        }
                    });
                    tvTextNum.setText(etUpdatePersonalInfo.getEditableText().toString().length()+"/80");
                    tvTextNum.setVisibility(View.VISIBLE);

                    pageTitle = "修改联系地址";
                    promptKeyStr="联系地址";
                    key = KEY_ADDRESS;
                    break;
                case KEY_MAIL:
                    etUpdatePersonalInfo.setText(mUserInfo.optString(KEY_MAIL));
                    etUpdatePersonalInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                    pageTitle = "修改电子邮箱";
                    promptKeyStr="邮箱";
                    key = KEY_MAIL;
                    break;
                case KEY_NAME:
                    etUpdatePersonalInfo.setText(mUserInfo.optString(KEY_NAME));
                    etUpdatePersonalInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                    etUpdatePersonalInfo.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            tvTextNum.setText(s.toString().length()+"/15");
                        }
                    });
                    tvTextNum.setText(etUpdatePersonalInfo.getEditableText().toString().length()+"/15");
                    tvTextNum.setVisibility(View.VISIBLE);

                    pageTitle = "修改昵称";
                    promptKeyStr="昵称";
                    key = KEY_NAME;
                    break;
            }
            // Moves the cursor after the last character, so editing starts at the end of the
            // prefilled value.
            if(etUpdatePersonalInfo != null){
                CharSequence text = etUpdatePersonalInfo.getText();
                if(text instanceof Spannable){
                    Spannable spanText = (Spannable)text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTitleContent(pageTitle);
        setRightButton(getString(R.string.ok));
    }

    /**
     * Returns true only for non-blank address text accepted by StringUtil.limitStrZH with bounds 1
     * and 80, or for email text accepted by ValidateUtil.isEmail. A nickname or any other key
     * gives false.
     */
    private boolean verifyInfo(String info) {
        boolean ret =false;
        if(!StringUtil.isTrimEmpty(info)){
            switch(intentUpdateKey){
                case  KEY_NAME:
                    break;

                case KEY_ADDRESS:
                    ret = StringUtil.limitStrZH(info, 1, 80);
                    break;
                case KEY_MAIL:
                    ret = ValidateUtil.isEmail(info);
                    break;
            }
        }
        return ret;
    }



    /** 组装要保存的个人信息并提交 **/
    private void saveInfo(String updateKey ,String value) {
        JSONObject object = new JSONObject();
        try {
            object.put("key", updateKey);
            object.put("value", value);
            requestUpdatePersonalInfo(object);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /** 发送网络请求，请求修改个人信息 **/
    private void requestUpdatePersonalInfo(JSONObject object) {
        String uploadUrl = App.BASE_URL + "buser/changeinfo";
        // The token is added to the same object that is then posted.
        NetUtil.addToken(object);
        App.doVolleyRequest(uploadUrl, object,
                new BaseRequestListener() {
                    @Override
                    public void onRequestSuc(int code, String msg, final JSONObject resultJObj) {
                        try {
                            Zlog.et(TAG, "onRequestSuc code=" + code + ", msg=" + msg);
                            // The success path writes the key and value fields into the cached
                            // user info and stores it through UserInfoHelper. It then returns
                            // RESULT_OK with an empty intent to the caller. Code -110 shows the
                            // server message; other codes and request failures leave the page as
                            // it is.
                            if (code == 0) {

                                mUserInfo.put(key, value);
                                UserInfoHelper.setUserInfo(mUserInfo.toString());
                                Zlog.et(TAG,"onRequestSuc "+UserInfoHelper.getUserInfo().toString());
                                Intent i = new Intent();
                                setResult(RESULT_OK, i);
                                finish();
                            } else if(-110 == code) {
                                UIUtil.showToastDialog(UpdatePersonalInfo.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(VolleyError error) {

                    }
                });
    }




    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    private TextWatcher textChangedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                etUpdatePersonalInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconClearEditText, null);
            } else {
                etUpdatePersonalInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

}
