/*
 * First step of real-name verification: the user enters a name and an ID number. Submit trims both
 * fields and then checks, in order, for an empty name, an empty ID, and an ID that ValidateUtil
 * rejects. Each check stops at its own toast or dialog. When all pass, RealNameConfirmActivity is
 * started with both values. The current instance is kept in a static field so
 * RealNameAuthResultActivity can close this screen later.
 */
package com.torvotra.broker.ui.withdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.ValidateUtil;

public class RealNameAuthActivity extends BaseTitleActivity implements View.OnClickListener{
    /**
     * Set in onCreate and cleared by finishActivity; RealNameAuthResultActivity calls
     * finishActivity for the success and no-more-chance outcomes.
     */
    public static Activity thisActivity;

    public static void finishActivity(){
        if(thisActivity!=null){

            thisActivity.finish();
            // Nulling the field makes a second finishActivity call do nothing.
            thisActivity=null;
        }
    }
    private EditText mRealNameEt;
    private EditText mIdNumberEt;
    private Button submitBtn;

    public static void start(Context context){
        Intent i = new Intent(context,RealNameAuthActivity.class);
        context.startActivity(i);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity=this;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_withdraw_real_name_auth);
        mRealNameEt = (EditText) findViewById(R.id.real_name_et);
        mIdNumberEt = (EditText) findViewById(R.id.real_name_id_et);

        submitBtn = (Button) findViewById(R.id.real_name_submit);
        submitBtn.setOnClickListener(this);

    }

    @Override
    public void initTitle() {
        setTitleContent("实名认证");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.real_name_submit:
                realNameSubmit();
                break;
        }
    }

    /**
     * Example: a name of "  " trims to empty and only the name toast appears; the ID is not
     * checked.
     */
    private void realNameSubmit(){
        String name = mRealNameEt.getText().toString().trim();
        String id = mIdNumberEt.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            UIUtil.toastShort(this, "请输入姓名");
        }else if(TextUtils.isEmpty(id)){
            UIUtil.toastShort(this, "请输入身份证");
        }else if(!ValidateUtil.isValideIDNumber(id)){
            // A badly formed ID gets a dialog rather than the short toast the empty-field checks
            // use.
            UIUtil.showToastDialog(this, "身份证格式不正确");
        }else{

            // This screen is not finished here, so it stays underneath for a retry if verification
            // fails.
            Intent i = new Intent(this, RealNameConfirmActivity.class );
            i.putExtra(RealNameConfirmActivity.EXTRA_NAME,name);
            i.putExtra(RealNameConfirmActivity.EXTRA_ID,id);
            startActivity(i);

        }


    }
}
