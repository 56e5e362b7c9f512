/*
 * Offers two alternatives to a remote interview: photographing the ID card, which hands off to
 * TakeIdCardUploadActivity, and choosing an on-site interview. The on-site choice reads the status
 * cached by InterviewInterface. If that status is already SELECTED_LOCAL, a notice is shown.
 * Otherwise the screen posts INTERVIEW_CALL_TYPE_LOCAL and, when the server answers with code 0,
 * shows a confirmation and returns to SelectInterviewWayActivity.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;

public class InterviewOtherWayActivity extends BaseTitleActivity {

    /**
     * Assigned directly by the generated binder, so it must stay accessible from that class.
     */
    @Bind(R.id.tv_take_identity_card_image)
    public TextView tvTakeIdCardImage;
    @Bind(R.id.tv_select_local_interview)
    public TextView tvSelectLocalInterview;

    public static void startMe(Context context) {
        Intent intent = new Intent(context, InterviewOtherWayActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void initTitle() {
        setTitleContent("其他方式");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_interview_other_way);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.tv_take_identity_card_image)
    public void takeIdentityCardUpload() {
        TakeIdCardUploadActivity.startMe(this);
        // Finishing removes this screen from the back stack, so going back from the upload screen
        // skips it.
        finish();
    }

    @OnClick(R.id.tv_select_local_interview)
    public void localInterview() {
        // Uses the value cached by the last loadInterviewStatus; if no load has succeeded it is
        // still BOTH, and the request is sent.
        if(InterviewInterface.getInterviewStatus().isSelectedLocal()) {
            dialogCanNotSelect("已选择现场面谈, 请耐心等待分公司负责人联系!");
        } else {
            InterviewInterface.setInterviewSuccess(InterviewInterface.INTERVIEW_CALL_TYPE_LOCAL, new InterviewInterface.SetInterviewSuccessListener() {
                @Override
                public void onSuccess(int callType, int code, String msg) {
                    // Any nonzero code ends here with nothing shown to the user.
                    if(code == 0) {
                        CustomAlertDialog.build(InterviewOtherWayActivity.this)
                            .setMessageContent("已选择现场面谈, 请耐心等待分公司负责人联系!")
                            .setLeftButton("")
                            .setRightButton("确定")
                            .setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                                @Override
                                public void onLeftClick() {
                                }

                                @Override
                                public void onRightClick() {
                                    // Returns to the way-selection screen and closes this one.
                                    SelectInterviewWayActivity.startMe(InterviewOtherWayActivity.this);
                                    finish();
                                }
                            }).show();
                    }
                }
            });

        }
    }

    /**
     * Information-only dialog whose two button callbacks are empty, so the screen stays as it is
     * after dismissal.
     */
    private void dialogCanNotSelect(final String promptInfo) {
        CustomAlertDialog.build(this)
            .setMessageContent(promptInfo)
            .setLeftButton("")
            .setRightButton("确定")
            .setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                }
            }).show();
    }
}
