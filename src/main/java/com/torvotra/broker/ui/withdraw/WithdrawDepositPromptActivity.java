/*
 * Screen shown before a withdrawal that fetches the broker's finance state on every resume and
 * stores it in mFinanceStatus. The "next" button reads that stored state to either warn that the
 * WeChat public account is not followed or open WithdrawDepositActivity. The other button opens
 * the public account page through WeChatHelper. Until a successful reply arrives the state stays
 * INVALID and "next" does nothing.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.share.WeChatHelper;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.UIUtil;

import org.json.JSONObject;

public class WithdrawDepositPromptActivity extends OldBaseActivity {

    /**
     * Used as Message.what, so the helper's reply is routed back to handleMainMessage.
     */
    private static final int EVENT_REQUEST_FINANCE_STATUS = 1001;

    private Button btnToAttentionWechat;
    private Button btnNext;

    /**
     * Compared in onActivityResult; a result with this request code triggers a fresh finance
     * status fetch.
     */
    private int REQUEST_CODE_WECHAT = 16;
    /**
     * Stays INVALID until the first successful finance status reply replaces it.
     */
    private WithdrawConfig.FinState mFinanceStatus = WithdrawConfig.FinState.INVALID;

    @Override
    protected void handleMainMessage(Message msg) {

        switch (msg.what) {
            case EVENT_REQUEST_FINANCE_STATUS:
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    final JSONObject obj = (JSONObject)msg.obj;
                    // The integer "finstate" from the data object is converted through
                    // FinState.valueOf; on failure the previous state is kept.
                    mFinanceStatus = WithdrawConfig.FinState.valueOf(obj.optInt("finstate"));

                }else{
                    friendlyToast(msg.obj);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_withdraw_prompt);

        btnToAttentionWechat = (Button) findViewById(R.id.btn_withdraw_to_attention_wechat);
        btnToAttentionWechat.setOnClickListener(this);

        btnNext = (Button) findViewById(R.id.btn_withdraw_next);
        btnNext.setOnClickListener(this);

    }

    @Override
    public void initTitle() {
        super.initTitle();
        setScreenTitle(R.string.withdraw_deposit_prompt_title);
        registerTitleBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_withdraw_to_attention_wechat:
                toAttentionWechat();
                break;

            case R.id.btn_withdraw_next:
                openWithdrawDeposit();

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume lets the stored state pick up changes made while the user was
        // away, such as following the account.
        WithdrawDepositHelper.getInstance().requestFinanceStatus(obtainMessage(EVENT_REQUEST_FINANCE_STATUS));
    }

    private void toAttentionWechat() {
        WeChatHelper.openPublicPage(WithdrawDepositPromptActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WECHAT){
            WithdrawDepositHelper.getInstance().requestFinanceStatus(obtainMessage(EVENT_REQUEST_FINANCE_STATUS));
        }
    }

    private void openWithdrawDeposit(){
        // Decides only from the last fetched state; no request is made on click.
        switch (mFinanceStatus){

            case NEED_AUTH:     //微信公众号尚未验证
            case NEED_ATTENT:   //尚未关注微信公众号
                UIUtil.showToastDialog(WithdrawDepositPromptActivity.this, "您还没有关注微信公众帐号");
                break;

            case NO_IDENT:
            case NEED_IDENT://尚未身份证验证
            case OK:    //微信公众号已认证
                Intent intent = new Intent(WithdrawDepositPromptActivity.this, WithdrawDepositActivity.class);
                startActivity(intent);
                break;

            // INVALID and any other state not listed fall here, so the click has no effect.
            default:
                break;

        }
    }
}
