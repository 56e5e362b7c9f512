/*
 * Shows the broker-certification progress screen, with one row per step (ID card, security exam,
 * online training, contract, SAC registration), four step labels and a finish button. Each time
 * the screen resumes it reloads the certification status through AttachStatus, resets every row to
 * its initial look, and then redraws each step from its own status. Each row's click listeners
 * open the screen that moves that step forward or shows its verification records. When the screen
 * is destroyed it posts a NextCheckEvent so subscribers can continue their checks.
 */
package com.torvotra.broker.ui.login.attach;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.MyProgressBarView;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.common.event.NextCheckEvent;
import com.torvotra.broker.ui.futures.UploadIdentityCardActivity;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.PhoneUtil;
import com.torvotra.broker.util.Zlog;

import de.greenrobot.event.EventBus;

/**
 * 经纪人认证流程主页面
 */
public class BrokerAttachActivity2 extends BaseTitleActivity {
	private static final String TAG = "BrokerAttachActivity2";
	private static final boolean DEBUG = true;

	private Context mContext;
	private AttachItemView uploadIdCard, securityExam, trainOnline, makeContract, sacApply;
	private TextView tvStep1, tvStep2, tvStep3, tvStep4;
	private Button btnSuccessed;

    /**
     * Starts this screen. FLAG_ACTIVITY_CLEAR_TOP means that if an instance is already in the
     * task, the activities above it are removed and the existing instance is brought back rather
     * than stacked again.
     */
    public static void startMe(Context context) {
        Intent intent = new Intent(context, BrokerAttachActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

	/**
	 * initData reads the step views and the finish button, so initViews must already have filled
	 * those fields before it runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * The title shows a phone icon and a text button on the right, and onRightClick handles taps
	 * on them.
	 */
	@Override
	public void initTitle() {
		setTitleContent(R.string.broker_attach_title);
		setRightImageButton(R.drawable.auto_phone);
		setRightButton("客服");
	}

	/**
	 * Builds a single-select dialog whose only option is the service phone number from App;
	 * tapping it dials that number through PhoneUtil.
	 */
	@Override
	protected void onRightClick() {
		final String servicePhoneNum = App.getApp().getServicePhoneNum();
        DialogBuilder builder = DialogBuilder.start(mContext, DialogBuilder.TYPE_SINGLE_SELECT);
        builder.addOption(new DialogBuilder.OptionItem(servicePhoneNum, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.makeCall(mContext, servicePhoneNum, "cid");
            }
        }));
        Dialog dialog = builder.done();
        dialog.show();
    }

	/**
	 * mContext is set here and used by every click listener below, so no listener may fire before
	 * initViews has run.
	 */
	@Override
	public void initViews() {
		mContext = this;
		setContentView(R.layout.act_broker_attach2);

		uploadIdCard = (AttachItemView) findViewById(R.id.attach_item_upload_identity_card);
		securityExam = (AttachItemView) findViewById(R.id.attach_item_security_exam);
		trainOnline = (AttachItemView) findViewById(R.id.attach_item_train_online);
		makeContract = (AttachItemView) findViewById(R.id.attach_item_make_contract);
		sacApply = (AttachItemView) findViewById(R.id.attach_item_broker_register);

		tvStep1 = (TextView) findView(R.id.tv_step_1);
		tvStep2 = (TextView) findView(R.id.tv_step_2);
		tvStep3 = (TextView) findView(R.id.tv_step_3);
		tvStep4 = (TextView) findView(R.id.tv_step_4);

		btnSuccessed = (Button) findView(R.id.btn_attach_success);
		// The finish button only closes this screen; attachSuccessed controls whether it is
		// visible.
		btnSuccessed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void initData() {
        initStepStatus();
    }

    private void setProgressBar(MyProgressBarView progressBarView, int progress,
			OnClickListener onClickListener) {
		progressBarView.initProgressBarStyle(R.drawable.point_blue,
				R.drawable.status_yes, R.drawable.my_progressbar_background_blue,
				R.drawable.point_blue);
		progressBarView.setProgressBarData(R.string.broker_attach_progress_status_1,
				R.string.broker_attach_progress_status_3, 0, 100, progress);
		progressBarView.setVisibility(View.GONE);
		progressBarView.setOnClickListener(onClickListener);
	}

	/**
	 * The status is reloaded on every resume, not once in onCreate, so changes made in child
	 * screens (uploads, exams, contracts) show up when the user returns here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AttachStatus.loadAttachStatus(new AttachStatus.AttachStatusChangeListener() {
			@Override
			public void onChange(AttachStatus attachStatus) {
				updateStatus(attachStatus);
			}
		});
	}

	/**
	 * Puts every row and label back into its untouched state. updateStatus calls this first, so a
	 * step that the new status does not touch never keeps the look it had from an earlier status.
	 */
	private void initStepStatus() {
		tvStep1.setEnabled(false);
		tvStep2.setEnabled(false);
		tvStep3.setEnabled(false);
		tvStep4.setEnabled(false);
		btnSuccessed.setVisibility(View.GONE);

		uploadIdCard.init(R.string.broker_attach_upload_ID_card, uploadIdCardListener);
		securityExam.init(R.string.broker_attach_security_exam, securityExamListener);
		trainOnline.init(R.string.broker_attach_online_training, trainOnlineListener);
		makeContract.init(R.string.broker_attach_sign_contract, makeContractListener);
		sacApply.init(R.string.broker_attach_register_sac_broker, sacApplyListener);
	}

	/**
	 * The steps are redrawn in order on top of the reset state. Their boolean "next" results are
	 * ignored here; only the row and label states change.
	 */
	private void updateStatus(AttachStatus attachStatus) {
		initStepStatus();
		startStepUploadIdCard(attachStatus.getIdentityStatus());
		startStepSecurityExam(attachStatus.getSecurityExamStatus());
		startStepTrainAndContract(attachStatus.getTrainStatus(),
				attachStatus.getContractStatus());
		startStepSACApply(attachStatus.getSacStatus());
		attachSuccessed(attachStatus.getStatus());
	}

	/**
	 * Returns true while the ID-card step is unfinished. For example, OUT_DATE is handled like
	 * UPLOADED: the row shows progress with a link to the records, and the label stays enabled.
	 * Only VERIFY_OK disables the label and marks the row completed.
	 */
	private boolean startStepUploadIdCard(AttachStatus.IdentityStatus identityStatus) {
		boolean next = false;
		switch (identityStatus) {
			case VERIFY_OK:
				tvStep1.setEnabled(false);
				uploadIdCard.setCompleted("\u5df2\u5b8c\u6210", null);
				break;
			case UPLOADED:
			case OUT_DATE:
				tvStep1.setEnabled(true);
				uploadIdCard.setProgressing(uploadIdCardListener, uploadIdCardRecordListener);
				uploadIdCard.getProgressBar().setStarting(uploadIdCardListener, true);
				next = true;
				break;
			case VERIFY_FAILED:
				tvStep1.setEnabled(true);
				uploadIdCard.setProgressing(uploadIdCardListener, uploadIdCardRecordListener);
				uploadIdCard.getProgressBar().setFailed(uploadIdCardListener);
				next = true;
				break;

				default:
				tvStep1.setEnabled(true);
				uploadIdCard.setStart(R.string.broker_attach_upload_ID_card, uploadIdCardListener, false);
				next = true;
				break;
        }
        return next;
    }

    /**
     * Opens the ID-card upload screen. It is used both for a fresh start and for retrying after a
     * failure.
     */
    private OnClickListener uploadIdCardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(mContext, UploadIdentityCardActivity.class));
		}
	};

    /**
     * Opens the verification records with index 0. The contract and SAC records use 2 and 3.
     */
    private OnClickListener uploadIdCardRecordListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            VerifyRecordsActivity.startMe(mContext, 0);
        }
    };

	/**
	 * Unlike the other steps, the default case here leaves the label disabled, so the exam step is
	 * only highlighted once an exam result or a review exists.
	 */
	private boolean startStepSecurityExam(AttachStatus.SecurityExamStatus examStatus) {
		boolean next = false;
		switch (examStatus) {
			case EXAM_OK:
				tvStep2.setEnabled(false);
				securityExam.setCompleted("\u5df2\u5b8c\u6210", null);
				break;
			case EXAM_FAIL:
				tvStep2.setEnabled(true);
				securityExam.setProgressing(securityExamListener, null);
				securityExam.getProgressBar().setFailed(securityExamListener);
				next = true;
				break;
			case EXAM_VERIFYING:
				tvStep2.setEnabled(true);
				securityExam.setProgressing(securityExamListener, null);
				securityExam.getProgressBar().setStarting(securityExamListener);
				next = true;
				break;
				default:
				tvStep2.setEnabled(false);
				securityExam.init(R.string.broker_attach_security_exam, securityExamListener);
				next = true;
				break;
		}
		return next;
	}

	/**
	 * Reads the status cached by AttachStatus at click time, not the value this row was drawn
	 * with.
	 */
	private OnClickListener securityExamListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SecurityExamStatusActivity.startMe(mContext,
					AttachStatus.getAttachStatus().getSecurityExamStatus());
		}
	};

	/**
	 * The training page is opened in a web view with App.BASE_URL plus the training path, passed
	 * as the "url" extra.
	 */
	private OnClickListener trainOnlineListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, PostWebViewActivity.class);
			intent.putExtra("url", App.BASE_URL + "jointtrain/train");
			startActivity(intent);
		}
	};

	/**
	 * Training and contract share step label 3. The row states are set first, and the label is
	 * decided at the end from both statuses together.
	 */
	private boolean startStepTrainAndContract(AttachStatus.TrainStatus trainStatus,
			AttachStatus.ContractStatus contractStatus) {
		boolean next = false;
		// Train
		switch (trainStatus) {
			case NOT_TRAIN:
				trainOnline.setProgressing(trainOnlineListener, null);
				trainOnline.getProgressBar().setStarting(trainOnlineListener);
				next = true;
				break;
			case TRAIN_OK:
				trainOnline.setCompleted("", null);
				trainOnline.getProgressBar().setCompleted(null);
				break;
				default:
				trainOnline.init(R.string.broker_attach_online_training, trainOnlineListener);
				next = true;
				break;
		}

		// Contract
		if (contractStatus.isOk() && AttachStatus.ContractStatus.interviewStatus.isOk()) {
			// The contract row counts as completed only when the contract status and the shared
			// static interview status are both OK.
			makeContract.setCompleted("", signedContractListener);
			makeContract.getProgressBar().setCompleted(signedContractListener);
		}
		else if (contractStatus.isProcessing() || AttachStatus.ContractStatus.interviewStatus.isProcessing()) {
			OnClickListener listener;
			// Until the email has been sent, every processing state goes back to the contract
			// form. After it is sent, PASS opens the interview-success screen, and UNLOCK, REFUSED
			// or VERIFYING open the interview-way choice.
			if (AttachStatus.ContractStatus.eMailStatus.isSend()) {
				switch (AttachStatus.ContractStatus.interviewStatus) {
					case PASS:
						listener = interviewPassListener;
						break;
					case UNLOCK:
					case REFUSED:
					case VERIFYING:
						listener = selectInterviewWayListener;
						break;
					default:
						listener = makeContractListener;
				}
			}
			else {
				listener = makeContractListener;
			}
			makeContract.setProgressing(listener, makeContractRecordListener);
			makeContract.getProgressBar().setStarting(listener);
			next = true;
		}
		else {
			makeContract.init(R.string.broker_attach_sign_contract, makeContractListener);
			next = true;
		}

		// The label is enabled while either part is in progress. The next check can still turn it
		// off when both parts are finished.
		tvStep3.setEnabled(trainStatus.isProcessing() || contractStatus.isProcessing());
		// When training is OK and the contract is fully passed, both rows are overwritten as
		// completed. This replaces the empty completed text set earlier.
		if (trainStatus.isOk() && contractStatus.isAllPass()) {
			tvStep3.setEnabled(false);
			trainOnline.setCompleted("\u5df2\u5b8c\u6210", null);
			makeContract.setCompleted("\u5df2\u5b8c\u6210", signedContractListener);
		}
		return next;
	}

	/**
	 * Returns false only in the finished branch. A processing status missing from the switch below
	 * leaves the row as initStepStatus drew it, and next stays true.
	 */
	private boolean startStepSACApply(AttachStatus.SACStatus sacStatus) {
		boolean next = true;
		if (!sacStatus.isStart()) {
			tvStep4.setEnabled(false);
			sacApply.init(R.string.broker_attach_register_sac_broker, sacApplyListener);
		}
		else if (sacStatus.isProcessing()) {
			OnClickListener listener;
			// VERIFY_OK and UPLOAD_SAC_VERIFY_FAIL both lead to the certificate upload screen, but
			// the failed case draws the progress bar as failed. UPLOAD_SAC leads to the upload
			// result screen instead.
			switch (sacStatus) {
				case UNLOCK:
				case VERIFYING:
					tvStep4.setEnabled(true);
					listener = sacApplyListener;
					sacApply.setProgressing(listener, sacApplyRecordListener);
					sacApply.getProgressBar().setStarting(listener);
					break;
				case VERIFY_OK:
					tvStep4.setEnabled(true);
					listener = sacUploadListener;
					sacApply.setProgressing(listener, sacApplyRecordListener);
					sacApply.getProgressBar().setStarting(listener);
					break;
				case UPLOAD_SAC:
					tvStep4.setEnabled(true);
					listener = sacUploadResultListener;
					sacApply.setProgressing(listener, sacApplyRecordListener);
					sacApply.getProgressBar().setStarting(listener);
					break;
				case UPLOAD_SAC_VERIFY_FAIL:
					tvStep4.setEnabled(true);
					listener = sacUploadListener;
					sacApply.setProgressing(listener, sacApplyRecordListener);
					sacApply.getProgressBar().setFailed(listener);
					break;
			}
		}
		else {
			// Reached when the status has started and is not processing, so the step is treated as
			// done. The completed row still reopens the SAC application guide.
			tvStep4.setEnabled(false);
			sacApply.setCompleted("\u5df2\u5b8c\u6210", sacApplyListener);
			next = false;
		}

		return next;
	}

	/**
	 * Only ATTACHED shows the finish button. Every other overall status hides it and returns true.
	 */
	private boolean attachSuccessed(AttachStatus.Status status) {
		boolean next = false;
		switch (status) {
			case ATTACHED:
				btnSuccessed.setVisibility(View.VISIBLE);
				break;
			default:
				btnSuccessed.setVisibility(View.GONE);
				next = true;
		}
		return next;
	}

	/**
	 * Opens the contract form. It is the fallback listener for the contract row in every state
	 * that has no more specific screen.
	 */
	private OnClickListener makeContractListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mContext.startActivity(new Intent(mContext, ContractBaseInfoActivity.class));
		}
	};

	/** 选择面试方式 */
	private OnClickListener selectInterviewWayListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mContext.startActivity(new Intent(mContext, SelectInterviewWayActivity.class));
		}
	};

	/** 面试通过 */
	private OnClickListener interviewPassListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mContext.startActivity(new Intent(mContext, InterviewSuccessActivity.class));
		}
	};

	/**
	 * Records for the contract step use index 2.
	 */
	private OnClickListener makeContractRecordListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			VerifyRecordsActivity.startMe(mContext, 2);
		}
	};

	/** 跳转至签订合同引导页流程 */
	private OnClickListener signedContractListener = new OnClickListener() {
		// The guide screen receives its title through the "title" extra.
		@Override
		public void onClick(View view) {
			Intent guide = new Intent(mContext, AttachGuideActivity.class);
			guide.putExtra("title", "\u7b7e\u8ba2\u5408\u540c");
			mContext.startActivity(guide);
		}
	};

	/**
	 * Same guide screen as signing, with a different title and a "come_from" value of 0.
	 */
	private OnClickListener sacApplyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent guide = new Intent(mContext, AttachGuideActivity.class);
			guide.putExtra("title", "\u8bc1\u5238\u7ecf\u7eaa\u4eba\u6267\u4e1a\u6ce8\u518c\u7533\u8bf7");
			guide.putExtra("come_from", 0);
			mContext.startActivity(guide);
		}
	};

    /**
     * Opens the certificate upload screen, used after SAC verification passes or after an uploaded
     * certificate fails review.
     */
    private OnClickListener sacUploadListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, VerifyCertificateActivity.class);
            mContext.startActivity(intent);
        }
    };

    private OnClickListener sacUploadResultListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, VerifyCertificateResultActivity.class);
            mContext.startActivity(intent);
        }
    };

    /**
     * Records for the SAC step use index 3.
     */
    private OnClickListener sacApplyRecordListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			VerifyRecordsActivity.startMe(mContext, 3);
		}
	};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event is posted after super.onDestroy, on the default EventBus, so any subscriber
        // can react once this screen has closed.
        EventBus.getDefault().post(new NextCheckEvent());
    }

    private static void loge(String msg) {
		Zlog.et(TAG, msg);
	}
	
	private static void log(String msg) {
		Zlog.et(TAG, msg);
	}
}
