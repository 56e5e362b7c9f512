/*
 * Holds the signed-in user's interview status in a static field and wraps two token-carrying
 * requests around it. loadInterviewStatus posts to interview/status, turns the response code into
 * an InterviewStatus through valueOf, stores the response message on that constant and hands it to
 * the listener. getInterviewStatus later returns that cached value, which is BOTH until a load
 * succeeds. setInterviewSuccess posts the chosen call type to interview/success and passes the
 * type, code and message back. Neither request reports a network failure to its listener.
 */
package com.torvotra.broker.ui.login.attach;

import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewInterface {

    /**
     * Values sent as call_type by setInterviewSuccess; INTERVIEW_CALL_TYPE_LOCAL is the one
     * InterviewOtherWayActivity sends.
     */
    public static final int INTERVIEW_CALL_TYPE_VERIFY_PASSWD   = 1;
    public static final int INTERVIEW_CALL_TYPE_TAKE_IDCARD_IMG = 2;
    public static final int INTERVIEW_CALL_TYPE_LOCAL           = 3;

    public enum InterviewStatus {
        BOTH         (0),        // 允许两种面谈方式
        SELECTED_LOCAL(1),       // 已选择线下面谈
        SELECTED_REMOTE(2),      // 已选择远程面谈
        NEITHER      (4),        // 不允许选择面谈方式
        ;

        /**
         * Server response code that valueOf matches against; no constant uses 3.
         */
        private int code;
        /**
         * Set on the shared enum constant, so the last loaded message stays attached to that
         * constant for every later reader.
         */
        private String promptMsg = "";
        InterviewStatus(int code) {
            this.code = code;
        }
        public void setPromptMsg(String promptMsg) {
            this.promptMsg = promptMsg;
        }
        public String getPromptMsg() {
            return promptMsg;
        }

        public boolean isNotInterview() {
            return this == NEITHER;
        }
        public boolean isSelectedLocal() {
            return this == SELECTED_LOCAL;
        }
        public boolean isSelectedRemote() {
            return this == SELECTED_REMOTE;
        }
        /**
         * Linear search over the constants, with unmatched codes falling back to BOTH: code 4
         * gives NEITHER, while 3 or -1 give BOTH.
         */
        public static InterviewStatus valueOf(int code) {
            for(InterviewStatus status : InterviewStatus.values()) {
                if(status.code == code) {
                    return status;
                }
            }
            return InterviewStatus.BOTH;
        }
    }

    /**
     * Changed only by a successful loadInterviewStatus.
     */
    public static InterviewStatus interviewStatus = InterviewStatus.BOTH;

    public static void loadInterviewStatus(final LoadInterviewStatusListener loadInterviewStatusListener) {
        JSONObject jObj = new JSONObject();
        NetUtil.addToken(jObj);
        App.doVolleyRequest(App.BASE_URL + "interview/status", jObj, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                // The status comes from the response code itself, not from a field of resultJObj.
                interviewStatus = InterviewStatus.valueOf(code);
                interviewStatus.setPromptMsg(msg);
                if(loadInterviewStatusListener != null) {
                    loadInterviewStatusListener.onLoaded(interviewStatus);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {

            }
        });
    }

    public static InterviewStatus getInterviewStatus() {
        return interviewStatus;
    }

    public static void setInterviewSuccess(final int callType, final SetInterviewSuccessListener listener) {
        JSONObject jObj = new JSONObject();
        NetUtil.addToken(jObj);
        try {
            // If this put throws, the error is only printed and the request is still sent without
            // call_type.
            jObj.put("call_type", callType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.BASE_URL + "interview/success", jObj, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                if(listener != null) {
                    // callType is echoed back so one listener can tell which call finished; code
                    // is passed on unchecked, and callers decide which values count as success.
                    listener.onSuccess(callType, code, msg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {

            }
        });
    }

    public interface LoadInterviewStatusListener {
        void onLoaded(InterviewStatus interviewStatus);
    }

    public interface SetInterviewSuccessListener {
        void onSuccess(int callType, int code, String msg);
    }
}
