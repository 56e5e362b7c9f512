/*
 * Shows the outcome of real-name verification from the integer code RealNameConfirmActivity
 * forwards: 0 success, 1 fail, 2 no more chances. setupView shows one of three panels and sets the
 * button text. The button and the back key both run handleCodeOperate. On success that returns to
 * WithdrawDepositActivity with the verified name and ID. On fail it closes this screen, and on
 * no-more-chances it closes the deposit screen as well.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;

public class RealNameAuthResultActivity extends BaseTitleActivity implements View.OnClickListener {

    private View successV,noMoreChanceV,failV;
    private Button submitBtn;
    public static final String EXTRA_AUTH_CODE="auth_code";
    public static final int CODE_SUCCESS=0;
    public static final int CODE_FAIL=1;
    public static final int CODE_NOMORE_CHANCE=2;
    /**
     * Any value other than the three constants matches no case, so setupView changes no panels and
     * both the button and back do nothing.
     */
    private int code;
    private String name;
    private String id;
    private TextView nameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so they are in place before anything the base
        // class runs during creation. A missing code is treated as CODE_FAIL.
        this.code=getIntent().getIntExtra(EXTRA_AUTH_CODE,CODE_FAIL);
        name=getIntent().getStringExtra(RealNameConfirmActivity.EXTRA_NAME);
        id=getIntent().getStringExtra(RealNameConfirmActivity.EXTRA_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_withdraw_real_name_result);
        successV = findViewById(R.id.real_name_success);
        noMoreChanceV = findViewById(R.id.real_name_auth_no_more_chance);
        failV = findViewById(R.id.rean_name_auth_fail);
        nameTv = ((TextView)findViewById(R.id.real_name_tv));
        submitBtn = (Button) findViewById(R.id.real_name_submit);
        submitBtn.setOnClickListener(this);
        setupView();

    }

    @Override
    public void initTitle() {
        setTitleContent("身份验证");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.real_name_submit:
                submit();
                break;

        }
    }

    private void setupView(){
        switch (code){
            case CODE_SUCCESS:
                successV.setVisibility(View.VISIBLE);
                noMoreChanceV.setVisibility(View.GONE);
                failV.setVisibility(View.GONE);
                nameTv.setText(name);
                submitBtn.setText("确定");
                // Closes the entry screen, so it does not remain under the result once
                // verification is settled.
                RealNameAuthActivity.finishActivity();
                break;
            case CODE_FAIL:
                successV.setVisibility(View.GONE);
                noMoreChanceV.setVisibility(View.GONE);
                failV.setVisibility(View.VISIBLE);
                // The entry screen is left open here, so finishing this activity returns to it for
                // another attempt.
                submitBtn.setText("再次提交审核");
                break;
            case CODE_NOMORE_CHANCE:
                successV.setVisibility(View.GONE);
                noMoreChanceV.setVisibility(View.VISIBLE);
                failV.setVisibility(View.GONE);
                submitBtn.setText("返回");
                RealNameAuthActivity.finishActivity();
                break;

        }
    }

    private void submit(){
        handleCodeOperate();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never simply closes the screen; it follows the same
        // code-specific action as the button.
        handleCodeOperate();
    }

    private void handleCodeOperate(){
        switch (code){
            case CODE_SUCCESS:
                Intent i = new Intent(this,WithdrawDepositActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                // WithdrawDepositActivity in the task, so the verification screens are dropped
                // from the stack.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("to_withdraw_name",name);
                i.putExtra("to_withdraw_idno",id);
                startActivity(i);
                break;
            case CODE_FAIL:
                //retry
                finish();
                break;
            case CODE_NOMORE_CHANCE:
                // The deposit screen is closed as well, since no further attempt is allowed.
                WithdrawDepositActivity.finishMe();
                finish();
                break;
        }
    }
}
