/*
 * Shows a dialog that cannot be cancelled, with a title, a message and a photo button, and takes
 * the user to HeadIconVerifyActivity. The four values it receives through the intent are forwarded
 * there unchanged when that button is pressed. Either button finishes this activity.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.content.Intent;

import com.torvotra.broker.ui.base.BaseActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;

/** 核实身份的异常提醒页面
 * <p/>
 * 主要用于提示用户需要拍照, 需跳转到拍照的页面
 */
public class CheckMugshotActivity extends BaseActivity {
    /** * 父窗口传递过来的参数 */
    public static final String INTENT_EXTRA_PARAM_CHECK_AVATAR = "intent_extra_param_check_avatar";
    /**
     * These keys must match on both sides: startMe writes them and initViews reads them.
     */
    public static final String INTENT_EXTRA_PARAM_CHECK_COMMENT = "intent_extra_param_check_comment";
    public static final String INTENT_EXTRA_PARAM_CHECK_MSG = "intent_extra_param_check_msg";
    public static final String INTENT_EXTRA_PARAM_CHECK_STATUS = "intent_extra_param_check_status";
    /**
     * Default status used when the intent carries none.
     */
    private static final int STATUS_UNUPLOAD_HEADICON = 1;
    // * 传递过去的参数
    private int status;
    private String checkMsg;
    private String comment;
    private String avatar;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top of the stack instead of
     * creating another.
     */
    public static void startMe(Context mContext, int status, String checkMsg, String comment, String avatar) {
        Intent intent = new Intent(mContext, CheckMugshotActivity.class);
        intent.putExtra(INTENT_EXTRA_PARAM_CHECK_STATUS, status);
        intent.putExtra(INTENT_EXTRA_PARAM_CHECK_MSG, checkMsg);
        intent.putExtra(INTENT_EXTRA_PARAM_CHECK_COMMENT, comment);
        intent.putExtra(INTENT_EXTRA_PARAM_CHECK_AVATAR, avatar);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    /**
     * If the status extra is missing, it falls back to STATUS_UNUPLOAD_HEADICON (1). Missing
     * string extras come back as null and are passed along as null.
     */
    @Override
    protected void initViews() {
        // 父窗口传递过来的参数
        status = getIntent().getIntExtra(INTENT_EXTRA_PARAM_CHECK_STATUS, STATUS_UNUPLOAD_HEADICON);
        checkMsg = getIntent().getStringExtra(INTENT_EXTRA_PARAM_CHECK_MSG);
        comment = getIntent().getStringExtra(INTENT_EXTRA_PARAM_CHECK_COMMENT);
        avatar = getIntent().getStringExtra(INTENT_EXTRA_PARAM_CHECK_AVATAR);
        // 弹出提醒框
        CustomAlertDialog dlg = CustomAlertDialog.build(this)
                .setDialogTitle("\u8eab\u4efd\u9a8c\u8bc1\u63d0\u9192")
                .setMessageContent(checkMsg)
                .setRightButton("\u53bb\u62cd\u7167").setLeftButton("")
                .setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                    public void onLeftClick() {
                        finish();
                    }

                    // Starts the photo screen before finishing, so the user lands there rather
                    // than on whatever screen lay beneath this one.
                    public void onRightClick() {
                        HeadIconVerifyActivity.startMe(CheckMugshotActivity.this, status,
                                checkMsg, comment, avatar);
                        finish();
                    }
                });
        // Back and outside taps cannot dismiss the dialog, so the screen closes only through one
        // of the buttons.
        dlg.setCancelable(false);
        dlg.show();
    }

}
