/*
 * Screen where the user picks a remote or on-site compliance interview, or goes back to reselect a
 * company or resend a contract. Each resume reloads the interview status through
 * InterviewInterface. Both interview handlers read getInterviewStatus() at click time to decide
 * whether to refuse with a one-button dialog or to proceed. A remote choice opens
 * ConfirmRemoteContentActivity, while an on-site choice is submitted directly and reloads the
 * status once the user confirms success.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.UIUtil;

/**
 * 选择面谈方式Activity
 */
public class SelectInterviewWayActivity extends BaseTitleActivity implements InterviewInterface.LoadInterviewStatusListener {

    @Bind(R.id.tv_select_prompt)
    public TextView tvPrompt;

    @Bind(R.id.tv_remote_interview)
    public TextView tvRemote;

    @Bind(R.id.tv_local_interview)
    public TextView tvLocal;

    @Bind(R.id.tv_reselect_company)
    public TextView tvReSelectCompany;

    @Bind(R.id.tv_resend_contact)
    public TextView tvReSendContact;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing instance in the
     * task, so returning here does not pile up copies.
     */
    public static void startMe(Context context) {
        Intent intent = new Intent(context, SelectInterviewWayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleContent("选择合规面谈方式");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_select_interview_way);
        // Binding must follow setContentView, because the generated binder looks the views up in
        // the layout just set.
        ButterKnife.bind(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onLoaded ignores the result, so this reload matters only through getInterviewStatus(),
        // which the click handlers read later.
        InterviewInterface.loadInterviewStatus(this);
    }

    @Override
    public void onLoaded(InterviewInterface.InterviewStatus interviewStatus) {

    }

    @OnClick(R.id.tv_remote_interview)
    public void onClickRemoteInterview() {
        // Checks run in order: an existing remote choice is reported before the isNotInterview
        // refusal (two choices a day). Only when neither holds does the flow move on.
        if (InterviewInterface.getInterviewStatus().isSelectedRemote()) {
            dialogCanNotSelect("已选择远程面谈, 请耐心等待分公司负责人联系!");
        } else if (InterviewInterface.getInterviewStatus().isNotInterview()) {
            dialogCanNotSelect("每天只能选两次, 请明天再试!");
        } else {
            ConfirmRemoteContentActivity.startMe(this);
        }

    }

    /**
     * 提示用户不能选择面谈
     */
    private void dialogCanNotSelect(String promptInfo) {
        // An empty left-button label and empty callbacks give a single confirm button that
        // triggers nothing further here.
        CustomAlertDialog.build(this).setMessageContent(promptInfo)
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

    @OnClick(R.id.tv_local_interview)
    public void onClickLocaLInterview(View view) {
        if (InterviewInterface.getInterviewStatus().isSelectedLocal()) {
            dialogCanNotSelect("已选择现场面谈, 请耐心等待分公司负责人联系!");
        } else if (InterviewInterface.getInterviewStatus().isNotInterview()) {
            dialogCanNotSelect("每天只能选两次, 请明天再试!");
        } else {
            // Submits the selection with type 3. In the callback, code 0 means accepted and any
            // other code shows the server's msg.
            InterviewInterface.setInterviewSuccess(3, new InterviewInterface.SetInterviewSuccessListener() {
                @Override
                public void onSuccess(int interviewType, int code, String msg) {
                    // Returns without building any dialog or toast once isAlive is false.
                    if (!isAlive) {
                        return;
                    }
                    if (code == 0) {
                        CustomAlertDialog.build(SelectInterviewWayActivity.this).setMessageContent("已选择现场面谈, 请耐心等待分公司负责人联系!")
                                .setLeftButton("")
                                .setRightButton("确定")
                                .setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                                    @Override
                                    public void onLeftClick() {
                                    }

                                    @Override
                                    public void onRightClick() {
                                        // The status is reloaded only after the user confirms, so
                                        // later clicks are checked against the updated status.
                                        InterviewInterface.loadInterviewStatus(SelectInterviewWayActivity.this);
                                    }
                                }).show();

                    } else {
                        UIUtil.showToastDialog(SelectInterviewWayActivity.this, msg);
                    }

                }
            });
        }

    }

    @OnClick({R.id.tv_reselect_company, R.id.tv_resend_contact})
    public void onClickReSelect(View view) {
        switch (view.getId()) {
            case R.id.tv_reselect_company:
                startActivity(new Intent(this, ContractBaseInfoActivity.class));
                // Each branch finishes this screen after starting the next one, so back does not
                // return here.
                finish();
                break;
            case R.id.tv_resend_contact:
                // Started without extras, so SendToMeActivity falls back to come_from 0 (the
                // contract source) and a null title.
                startActivity(new Intent(this, SendToMeActivity.class));
                finish();
                break;
            default:
                break;
        }
    }
}
