/*
 * Turns the server's broker certification state into one typed value per step, and keeps the
 * latest result as a shared snapshot. loadAttachStatus posts a token-signed Volley request and
 * reads the returned "data" object two ways. Gson maps it into BrokerAttachStatus for the main
 * steps, and optInt reads the extra keys straight from the JSON. The constructor then turns every
 * code into an enum through that enum's valueOf(int), which falls back to a default for unknown
 * codes. The new snapshot replaces sAttachStatus before the listener is told. The constructor also
 * writes the interview and contract-mail status into static fields of ContractStatus, so those two
 * values come from the most recently built snapshot.
 */
package com.torvotra.broker.ui.login.attach;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经纪人认证状态: 由服务端返回的原始状态(BrokerAttachStatus)转换成各步骤的状态
 */
public class AttachStatus {
    private static final String TAG = "AttachStatus";

    /** 最近一次加载的认证状态 */
    private static AttachStatus sAttachStatus = new AttachStatus(new BrokerAttachStatus(), new JSONObject());

    private Status status;
    private IdentityStatus identityStatus;
    private SecurityExamStatus securityExamStatus;
    private TrainStatus trainStatus;
    private ContractStatus contractStatus;
    private SACStatus sacStatus;
    private AttachItem futuresStatus;
    private FuturesTrainStatus futuresTrainStatus;
    private FuturesContractStatus futuresContractStatus;
    private FuturesSACStatus futuresSacStatus;

    /**
     * The steps known to BrokerAttachStatus come from raw. The interview, mail, exam and futures
     * keys come from data, where a missing key yields 0.
     */
    private AttachStatus(BrokerAttachStatus raw, JSONObject data) {
        status = Status.valueOf(raw.getStatus());
        identityStatus = IdentityStatus.valueOf(raw.getId_audit_status());
        securityExamStatus = SecurityExamStatus.valueOf(data.optInt("sq_exam_status"));
        trainStatus = TrainStatus.valueOf(raw.getTrain_status());
        contractStatus = ContractStatus.valueOf(raw.getContract_status());
        // These two assignments are static, so constructing any AttachStatus, including the
        // initial empty one, replaces them for every caller.
        ContractStatus.interviewStatus = InterviewStatus.valueOf(data.optInt("interview_status"));
        ContractStatus.eMailStatus = EmailStatus.valueOf(data.optInt("contract_mail_status"));
        sacStatus = SACStatus.valueOf(raw.getSac_status());
        futuresStatus = new AttachItem(data.optInt("future_status"));
        futuresTrainStatus = FuturesTrainStatus.valueOf(data.optInt("future_train_status"));
        futuresContractStatus = FuturesContractStatus.valueOf(data.optInt("future_contract_status"));
        futuresSacStatus = FuturesSACStatus.valueOf(data.optInt("future_sac_status"));
    }

    public static AttachStatus getAttachStatus() {
        return sAttachStatus;
    }

    /**
     * 从服务端加载认证状态, 成功后通知listener
     */
    public static void loadAttachStatus(final AttachStatusChangeListener listener) {
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);
        App.doVolleyRequest(App.BASE_URL + "buser/loadattachstatus", params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) throws JSONException {
                // Only code 0 with a "data" object replaces the snapshot. Any other reply is
                // logged, the old snapshot stays, and the listener is not called.
                if (code == 0 && resultJObj.has("data")) {
                    JSONObject data = resultJObj.getJSONObject("data");
                    BrokerAttachStatus raw = new Gson().fromJson(data.toString(), BrokerAttachStatus.class);
                    // The snapshot is replaced before onChange, so a listener that calls
                    // getAttachStatus sees the same object it is given.
                    sAttachStatus = new AttachStatus(raw, data);
                    if (listener != null) {
                        listener.onChange(sAttachStatus);
                    }
                } else {
                    Zlog.et(TAG, "loadAttachStatus code=" + code + " msg=" + msg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                Zlog.et(TAG, "loadAttachStatus fail: " + error);
            }
        });
    }

    /** 挂靠营业部id, 取自登录信息 */
    public int getRoleId() {
        try {
            JSONArray roles = UserInfoHelper.getLoginInfo().optJSONArray("roles");
            if (roles != null && roles.length() > 0) {
                return roles.getJSONObject(0).optInt("role_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** 挂靠营业部名称, 取自登录信息 */
    public String getRoleName() {
        try {
            return UserInfoHelper.getLoginInfo().optString("roleName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public Status getStatus() {
        return status;
    }

    public IdentityStatus getIdentityStatus() {
        return identityStatus;
    }

    public SecurityExamStatus getSecurityExamStatus() {
        return securityExamStatus;
    }

    public TrainStatus getTrainStatus() {
        return trainStatus;
    }

    public ContractStatus getContractStatus() {
        return contractStatus;
    }

    public SACStatus getSacStatus() {
        return sacStatus;
    }

    public AttachItem getFuturesStatus() {
        return futuresStatus;
    }

    public FuturesTrainStatus getFuturesTrainStatus() {
        return futuresTrainStatus;
    }

    public FuturesContractStatus getFuturesContractStatus() {
        return futuresContractStatus;
    }

    public FuturesSACStatus getFuturesSacStatus() {
        return futuresSacStatus;
    }

    public interface AttachStatusChangeListener {
        void onChange(AttachStatus attachStatus);
    }

    /** 整体认证状态(期货居间人) */
    public static class AttachItem {
        private final int status;

        AttachItem(int status) {
            this.status = status;
        }

        /** 认证完成 */
        public boolean isOk() {
            // Only the code 4 counts as done. For example, 3 gives false and 4 gives true.
            return status == 4;
        }
    }

    /** 认证流程 */
    public enum Status {
        ATTACHING, ATTACHED;

        static Status valueOf(int code) {
            // Two-way mapping: 4 gives ATTACHED, and every other code, such as 0 or 3, gives
            // ATTACHING.
            return code == 4 ? ATTACHED : ATTACHING;
        }
    }

    /** 身份验证 */
    public enum IdentityStatus {
        NOT_UPLOAD(0), UPLOADED(1), VERIFY_OK(2), VERIFY_FAILED(3), OUT_DATE(4);

        private final int code;

        IdentityStatus(int code) {
            this.code = code;
        }

        /**
         * Linear search over the constants. An unknown code, for example 7, falls back to
         * NOT_UPLOAD. This overloads the implicit valueOf(String) and is package-private.
         */
        static IdentityStatus valueOf(int code) {
            for (IdentityStatus s : values()) {
                if (s.code == code) return s;
            }
            return NOT_UPLOAD;
        }
    }

    /** 证券从业资格考试 */
    public enum SecurityExamStatus {
        NOT_EXAM(0), EXAM_VERIFYING(1), EXAM_OK(2), EXAM_FAIL(3);

        private final int code;

        SecurityExamStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean isFail() {
            return this == EXAM_FAIL;
        }

        /**
         * Unlike most of the mappers here, this one is public. An unknown code gives NOT_EXAM.
         */
        public static SecurityExamStatus valueOf(int code) {
            for (SecurityExamStatus s : values()) {
                if (s.code == code) return s;
            }
            return NOT_EXAM;
        }
    }

    /** 在线培训 */
    public enum TrainStatus {
        LOCKED(0), NOT_TRAIN(1), TRAIN_OK(2);

        private final int code;

        TrainStatus(int code) {
            this.code = code;
        }

        public boolean isOk() {
            return this == TRAIN_OK;
        }

        /**
         * LOCKED is neither ok nor processing, so callers can tell a step that has not opened yet
         * from one in progress.
         */
        public boolean isProcessing() {
            return this == NOT_TRAIN;
        }

        static TrainStatus valueOf(int code) {
            for (TrainStatus s : values()) {
                if (s.code == code) return s;
            }
            return LOCKED;
        }
    }

    /** 合同签订, 附带面谈及合同邮件状态 */
    public enum ContractStatus {
        LOCKED(0), NOT_SIGN(1), VERIFYING(2), SIGNED(3), REFUSED(4);

        /** 面谈状态 */
        public static InterviewStatus interviewStatus = InterviewStatus.LOCKED;
        /** 合同邮件状态 */
        public static EmailStatus eMailStatus = EmailStatus.NOT_SEND;

        private final int code;

        ContractStatus(int code) {
            this.code = code;
        }

        public boolean isOk() {
            return this == SIGNED;
        }

        /**
         * REFUSED counts as processing. LOCKED and SIGNED do not.
         */
        public boolean isProcessing() {
            return this == NOT_SIGN || this == VERIFYING || this == REFUSED;
        }

        /** 合同与面谈均已通过 */
        public boolean isAllPass() {
            // Reads the static interviewStatus. The result therefore depends on the last snapshot
            // built, not on the snapshot this constant came from.
            return isOk() && interviewStatus.isOk();
        }

        static ContractStatus valueOf(int code) {
            for (ContractStatus s : values()) {
                if (s.code == code) return s;
            }
            return LOCKED;
        }
    }

    /** 面谈 */
    public enum InterviewStatus {
        LOCKED(0), UNLOCK(1), VERIFYING(2), PASS(3), REFUSED(4);

        private final int code;

        InterviewStatus(int code) {
            this.code = code;
        }

        public boolean isOk() {
            return this == PASS;
        }

        public boolean isProcessing() {
            return this == UNLOCK || this == VERIFYING || this == REFUSED;
        }

        static InterviewStatus valueOf(int code) {
            for (InterviewStatus s : values()) {
                if (s.code == code) return s;
            }
            return LOCKED;
        }
    }

    /** 合同邮件 */
    public enum EmailStatus {
        NOT_SEND, SENT;

        public boolean isSend() {
            return this == SENT;
        }

        static EmailStatus valueOf(int code) {
            // Only code 1 gives SENT. Any other code, including a missing key read as 0, gives
            // NOT_SEND.
            return code == 1 ? SENT : NOT_SEND;
        }
    }

    /** 证券经纪人执业注册 */
    public enum SACStatus {
        LOCKED(0), UNLOCK(1), VERIFYING(2), VERIFY_OK(3), UPLOAD_SAC(4), UPLOAD_SAC_VERIFY_FAIL(5), SAC_OK(6);

        private final int code;

        SACStatus(int code) {
            this.code = code;
        }

        public boolean isStart() {
            return this != LOCKED;
        }

        /**
         * Every started state except SAC_OK counts as processing, including the failure state. For
         * example, UPLOAD_SAC_VERIFY_FAIL gives isStart true and isProcessing true.
         */
        public boolean isProcessing() {
            return isStart() && this != SAC_OK;
        }

        static SACStatus valueOf(int code) {
            for (SACStatus s : values()) {
                if (s.code == code) return s;
            }
            return LOCKED;
        }
    }

    /** 期货居间人培训 */
    public enum FuturesTrainStatus {
        LOCKED(0), NOT_TRAIN(1), TRAIN_OK(2);

        private final int code;

        FuturesTrainStatus(int code) {
            this.code = code;
        }

        /**
         * Unknown codes map to LOCKED. This enum and FuturesContractStatus define no status checks
         * of their own.
         */
        static FuturesTrainStatus valueOf(int code) {
            for (FuturesTrainStatus s : values()) {
                if (s.code == code) return s;
            }
            return LOCKED;
        }
    }

    /** 期货居间人协议 */
    public enum FuturesContractStatus {
        LOCKED(0), NOT_SIGN(1), SENTED(2), SIGNED(3), INVALID(4);

        private final int code;

        FuturesContractStatus(int code) {
            this.code = code;
        }

        static FuturesContractStatus valueOf(int code) {
            for (FuturesContractStatus s : values()) {
                if (s.code == code) return s;
            }
            return LOCKED;
        }
    }

    /** 期货居间人执业注册公示 */
    public enum FuturesSACStatus {
        LOCKED(0), REGISTERING(1), REGISTERED(2);

        private final int code;

        FuturesSACStatus(int code) {
            this.code = code;
        }

        public boolean isStart() {
            return this != LOCKED;
        }

        public boolean isProcessing() {
            // Only REGISTERING is in progress. REGISTERED is started but no longer processing.
            return this == REGISTERING;
        }

        static FuturesSACStatus valueOf(int code) {
            for (FuturesSACStatus s : values()) {
                if (s.code == code) return s;
            }
            return LOCKED;
        }
    }
}
