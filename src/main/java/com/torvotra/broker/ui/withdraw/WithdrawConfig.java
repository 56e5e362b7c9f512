/*
 * Maps integer codes from server replies onto enums for the withdraw screens. Each enum keeps its
 * code in a field and resolves a code with a static valueOf(int), a linear scan over values() that
 * overloads the built-in valueOf(String). Unknown codes fall back to INVALID for FinState and
 * RiskReserveChangeKind, but to HANDLING for WithdrawStatus.
 */
package com.torvotra.broker.ui.withdraw;

/**
 * 提现相关的状态定义(与服务器返回的值对应)
 */
public interface WithdrawConfig {

    /**
     * 账户提现状态 finance/getbidfininfo, finance/handleweixinauth 的 finstate
     */
    enum FinState {
        NEED_AUTH(0),   // 尚未授权微信登录
        NEED_ATTENT(1), // 尚未关注微信公众号
        NO_IDENT(2),    // 尚未实名认证
        NEED_IDENT(3),  // 实名认证未通过, 需重新认证
        OK(4),          // 可以提现
        /**
         * Not a server value; only valueOf returns it, for a code no other constant matches.
         */
        INVALID(-1);

        private int code;

        FinState(int code) {
            this.code = code;
        }

        public boolean isInvalid() {
            return this == INVALID;
        }

        public boolean isNeedAuth() {
            return this == NEED_AUTH;
        }

        public boolean isNeedAttent() {
            return this == NEED_ATTENT;
        }

        /** 提现前需要先实名认证 */
        public boolean isNeedIdent() {
            // Both never verified (2) and verification rejected (3) count here and lead to the
            // same real-name step.
            return this == NO_IDENT || this == NEED_IDENT;
        }

        /**
         * Example: 3 gives NEED_IDENT, while 7 matches nothing and gives INVALID.
         */
        public static FinState valueOf(int code) {
            for (FinState state : values()) {
                if (state.code == code) {
                    return state;
                }
            }
            return INVALID;
        }
    }

    /**
     * 风险准备金变动种类 finance/gethissecurityguard 的 change_kind
     */
    enum RiskReserveChangeKind {
        /**
         * Columns are server kind, label, whether the entry is shown and whether it carries a
         * reason. Only DEDUCT has a reason.
         */
        WITHHOLD(0, "本月计提", true, false),
        DEDUCT(1, "扣除", true, true),
        RETURN(2, "返还", true, false),
        /**
         * The only kind whose isDisplay is false, that is, any kind code the server sends that is
         * not 0, 1 or 2.
         */
        INVALID(-1, "", false, false);

        private int kind;
        private String desc;
        private boolean display;
        private boolean reason;

        RiskReserveChangeKind(int kind, String desc, boolean display, boolean reason) {
            this.kind = kind;
            this.desc = desc;
            this.display = display;
            this.reason = reason;
        }

        public String getDesc() {
            return desc;
        }

        public boolean isDisplay() {
            return display;
        }

        /** 变动是否附带原因(comment) */
        public boolean hasReason() {
            return reason;
        }

        public static RiskReserveChangeKind valueOf(int kind) {
            for (RiskReserveChangeKind k : values()) {
                if (k.kind == kind) {
                    return k;
                }
            }
            return INVALID;
        }
    }

    /**
     * 提现状态 finance/withdrawstate, finance/mywithdraw 的 withdrawstate
     */
    enum WithdrawStatus {
        HANDLING(0, "处理中"),
        SUCCESS(1, "提现成功"),
        FAILED(2, "提现失败");

        private int code;
        private String desc;

        WithdrawStatus(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            // Returns the Chinese label, so concatenating or printing a status shows its text
            // rather than the constant name.
            return desc;
        }

        public static WithdrawStatus valueOf(int code) {
            for (WithdrawStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            // An unknown code is shown as still being processed instead of as success or failure.
            return HANDLING;
        }
    }
}
