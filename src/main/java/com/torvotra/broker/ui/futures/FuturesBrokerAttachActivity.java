/*
 * Shows a four-step futures broker attach flow: ID card upload, online training, contract signing
 * and SAC registration. Each step is an AttachItemView with a step label. On every onResume the
 * activity reloads AttachStatus, and updateStatus first resets all steps through initStepStatus,
 * then applies each step's status to choose its look and click targets. The listener fields open
 * the upload, training, contract, guide and record screens. The right title button shows a dialog
 * that can call either of two customer service numbers, read from a JSON array held by App.
 */
package com.torvotra.broker.ui.futures;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.MyProgressBarView;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.login.attach.AttachGuideActivity;
import com.torvotra.broker.ui.login.attach.AttachItemView;
import com.torvotra.broker.ui.login.attach.AttachStatus;
import com.torvotra.broker.ui.login.attach.VerifyRecordsActivity;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.PhoneUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONArray;
import org.json.JSONException;

public class FuturesBrokerAttachActivity extends BaseTitleActivity {

    /**
     * Gates the loge and log helpers at the end of the class.
     */
    private final static boolean DEBUG = true;
    private final static String TAG = "FuturesBrokerAttachActivity";

    private AttachItemView uploadIdCard;
    private AttachItemView trainOnline;
    private AttachItemView makeContract;
    private AttachItemView sacApply;

    private TextView tvStep1;
    private TextView tvStep2;
    private TextView tvStep3;
    private TextView tvStep4;

    private Context mContext;

    /**
     * Filled again from App on every right-button click.
     */
    private String phone1;
    private String phone2;

    @Override
    public void initTitle() {
        setTitleContent(R.string.futures_broker_attach_title);
        rightBtn.setText("");
        setRightImageButton(R.drawable.auto_phone);
        setRightButton("客服");
    }

    @Override
    protected void onRightClick() {
        // The numbers are expected as a JSON array. optString gives an empty string for a missing
        // index, so a one-element array yields an empty second option. On a parse failure the
        // fields keep their previous values, null before any successful parse, and the dialog is
        // still built with them.
        String phoneNums = App.getApp().getFuturesPhoneNum();
        try {
            JSONArray jsonArray = new JSONArray(phoneNums);
            phone1 = jsonArray.optString(0);
            phone2 = jsonArray.optString(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DialogBuilder builder = DialogBuilder.start(mContext, DialogBuilder.TYPE_SINGLE_SELECT);
        builder.addOption(new DialogBuilder.OptionItem(phone1, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhoneUtil.makeCall(mContext, phone1, "cid");
            }
        }));
        builder.addOption(new DialogBuilder.OptionItem(phone2, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhoneUtil.makeCall(mContext, phone2, "cid");
            }
        }));
        Dialog dialog = builder.done();
        dialog.show();
    }

    @Override
    protected void initViews() {
        // Assigned first because the dialog and every listener use mContext.
        mContext = this;
        setContentView(R.layout.act_futures_broker_attach);
        uploadIdCard = (AttachItemView) findViewById(R.id.attach_item_upload_identity_card);
        trainOnline = (AttachItemView) findViewById(R.id.attach_item_train_online);
        makeContract = (AttachItemView) findViewById(R.id.attach_item_make_contract);
        sacApply = (AttachItemView) findViewById(R.id.attach_item_broker_register);
        tvStep1 = findView(R.id.tv_step_1);
        tvStep2 = findView(R.id.tv_step_2);
        tvStep3 = findView(R.id.tv_step_3);
        tvStep4 = findView(R.id.tv_step_4);

        initData();
    }

    public void initData() {
        // Each bar gets a starting progress on a 0 to 100 scale (75 for the ID card, 50 for the
        // others), starts hidden, and its click goes to the same listener as its step.
        setProgressBar(uploadIdCard.getProgressBar(), 75, uploadIdCardListener);
        setProgressBar(trainOnline.getProgressBar(), 50, trainOnlineListener);
        setProgressBar(makeContract.getProgressBar(), 50, makeContractListener);
        setProgressBar(sacApply.getProgressBar(), 50, sacApplyListener);
        initStepStatus();
    }

    private void setProgressBar(MyProgressBarView progressBarView, int progress, View.OnClickListener listener) {
        progressBarView.initProgressBarStyle(R.drawable.point_blue, R.drawable.status_yes, R.drawable.my_progressbar_background_blue, R.drawable.point_blue);
        progressBarView.setProgressBarData(R.string.broker_attach_progress_status_1, R.string.broker_attach_progress_status_3, 0, 100, progress);
        progressBarView.setVisibility(View.GONE);
        progressBarView.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means returning from the upload, training, contract or guide
        // screens shows the current state.
        AttachStatus.loadAttachStatus(new AttachStatus.AttachStatusChangeListener() {
            @Override
            public void onChange(AttachStatus attachStatus) {
                updateStatus(attachStatus);
            }

        });
    }

    /**
     * Disables all four step labels and puts every item back to its initial state with its main
     * listener, so nothing from an earlier status load carries over.
     */
    private void initStepStatus() {
        tvStep1.setEnabled(false);
        tvStep2.setEnabled(false);
        tvStep3.setEnabled(false);
        tvStep4.setEnabled(false);
        uploadIdCard.init(R.string.futures_broker_attach_upload_ID_card, uploadIdCardListener);
        trainOnline.init(R.string.futures_broker_attach_online_training, trainOnlineListener);
        makeContract.init(R.string.futures_broker_attach_sign_contract, makeContractListener);
        sacApply.init(R.string.futures_broker_attach_register_sac_broker, sacApplyListener);
    }

    private void updateStatus(AttachStatus attachStatus) {
        initStepStatus();
        startStepUploadIdCard(attachStatus.getIdentityStatus());
        startStepFuturesTrain(attachStatus.getFuturesTrainStatus());
        startStepFuturesContract(attachStatus.getFuturesContractStatus());
        startStepFuturesSACApply(attachStatus.getFuturesSacStatus());
    }

    /**
     * Returns true when the step still needs user action; only VERIFY_OK returns false.
     */
    private boolean startStepUploadIdCard(AttachStatus.IdentityStatus identityStatus) {
        boolean result = false;
        switch (identityStatus) {
            // A first upload and an expired card share one state: in progress, with a link to the
            // upload records and a starting progress bar.
            case UPLOADED:
            case OUT_DATE:
                // 身份证过期，重新上传
                tvStep1.setEnabled(true);
                uploadIdCard.setProgressing(uploadIdCardListener, uploadIdCardRecordListener);
                uploadIdCard.getProgressBar().setStarting(uploadIdCardListener, true);
                result = true;
                break;
            // A verified card is shown as completed with no click target.
            case VERIFY_OK:
                tvStep1.setEnabled(false);
                uploadIdCard.setCompleted("已完成", null);
                break;
            case VERIFY_FAILED:
                tvStep1.setEnabled(true);
                uploadIdCard.setProgressing(uploadIdCardListener, uploadIdCardRecordListener);
                uploadIdCard.getProgressBar().setFailed(uploadIdCardListener);
                result = true;
                break;
            // Any other status, including one that was never uploaded, reopens the upload entry.
            default:
                tvStep1.setEnabled(true);
                // 打开上传入口
                uploadIdCard.setStart(R.string.futures_broker_attach_upload_ID_card, uploadIdCardListener, false);
                result = true;
                break;
        }
        return result;
    }

    /**
     * NOT_TRAIN shows the step in progress without a records link. Any status other than TRAIN_OK
     * or NOT_TRAIN resets the item and disables its label, but still returns true.
     */
    private boolean startStepFuturesTrain(AttachStatus.FuturesTrainStatus trainStatus) {
        boolean result = false;
        switch (trainStatus) {
            case TRAIN_OK:
                tvStep2.setEnabled(false);
                trainOnline.setCompleted("已完成", null);
                break;
            case NOT_TRAIN:
                tvStep2.setEnabled(true);
                trainOnline.setProgressing(trainOnlineListener, null);
                trainOnline.getProgressBar().setStarting(trainOnlineListener);
                result = true;
                break;
            default:
                tvStep2.setEnabled(false);
                trainOnline.init(R.string.futures_broker_attach_online_training, trainOnlineListener);
                result = true;
                break;
        }
        return result;
    }

    /**
     * SIGNED stays clickable to the signing guide. NOT_SIGN and INVALID lead to the contract info
     * screen, while SENTED leads to the guide instead; both show the contract records link.
     */
    private boolean startStepFuturesContract(AttachStatus.FuturesContractStatus contractStatus) {
        boolean result = false;
        switch (contractStatus) {
            case SIGNED:
                tvStep3.setEnabled(false);
                makeContract.setCompleted("已完成", signedContractListener);
                break;
            case NOT_SIGN:
            case INVALID:
                tvStep3.setEnabled(true);
                makeContract.setProgressing(makeContractListener, makeContractRecordListener);
                makeContract.getProgressBar().setStarting(makeContractListener);
                result = true;
                break;
            case SENTED:
                tvStep3.setEnabled(true);
                makeContract.setProgressing(signedContractListener, makeContractRecordListener);
                makeContract.getProgressBar().setStarting(signedContractListener);
                result = true;
                break;
            default:
                tvStep3.setEnabled(false);
                makeContract.init(R.string.futures_broker_attach_sign_contract, makeContractListener);
                result = true;
                break;
        }
        return result;
    }

    /**
     * isProcessing is only checked once the step has started. A started step that is not
     * processing counts as completed, stays clickable to the registration guide, and returns
     * false.
     */
    private boolean startStepFuturesSACApply(AttachStatus.FuturesSACStatus sacStatus) {
        boolean result = false;
        if (!sacStatus.isStart()) {
            tvStep4.setEnabled(false);
            sacApply.init(R.string.futures_broker_attach_register_sac_broker, sacApplyListener);
            result = true;
        } else if (sacStatus.isProcessing()) {
            tvStep4.setEnabled(true);
            sacApply.setProgressing(sacApplyListener, sacApplyRecordListener);
            sacApply.getProgressBar().setStarting(sacApplyListener);
            result = true;
        } else {
            tvStep4.setEnabled(false);
            sacApply.setCompleted("已完成", sacApplyListener);
            result = false;
        }
        return result;
    }

    /**
     * Opens the upload screen with the value 102, which is passed as-is.
     */
    private View.OnClickListener uploadIdCardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 打开上传界面
            UploadIdentityCardActivity.startMe(FuturesBrokerAttachActivity.this, 102);
        }
    };

    /**
     * The upload, contract and registration record links open VerifyRecordsActivity with 0, 5 and
     * 6 respectively.
     */
    private View.OnClickListener uploadIdCardRecordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 打开上传记录界面
            VerifyRecordsActivity.startMe(mContext, 0);
        }
    };
    /**
     * Opens the training page at BASE_URL plus jointtrain/train in PostWebViewActivity, with
     * train_type set to true.
     */
    private View.OnClickListener trainOnlineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 打开在线培训引导界面
            Intent intent = new Intent(mContext, PostWebViewActivity.class);
            intent.putExtra("url", App.BASE_URL + "jointtrain/train");
            intent.putExtra("train_type", true);
            startActivity(intent);
        }
    };

    private View.OnClickListener makeContractListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 打开签订合同说明界面
            mContext.startActivity(new Intent(mContext, FuturesContractInfoActivity.class));
        }
    };
    /**
     * Shared by the SENTED and SIGNED contract states; opens the guide with come_from 2, while the
     * registration step uses 3.
     */
    private View.OnClickListener signedContractListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 打开签订合同引导界面
            Intent i = new Intent(mContext, AttachGuideActivity.class);
            i.putExtra("title", "签订期货居间人协议");
            i.putExtra("come_from", 2);
            startActivity(i);
        }
    };
    private View.OnClickListener makeContractRecordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 打开签订合同记录界面
            VerifyRecordsActivity.startMe(mContext, 5);
        }

    };

    private View.OnClickListener sacApplyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 打开注册流程指引界面
            Intent i = new Intent(mContext, AttachGuideActivity.class);
            i.putExtra("title", "期货居间人执业注册");
            i.putExtra("come_from", 3);
            startActivity(i);
        }

    };

    private View.OnClickListener sacApplyRecordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 打开执业注册申请记录界面
            VerifyRecordsActivity.startMe(mContext, 6);
        }

    };

    /**
     * loge and log behave identically, both writing through Zlog.et only while DEBUG is true.
     */
    private static void loge(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }

}
