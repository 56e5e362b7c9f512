/*
 * Pairs each broker account status code with a label and a background drawable for display. Lookup
 * by code falls back to UNATTACHED, and compare orders codes by their looked-up status.
 */
package com.torvotra.broker.bean;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.util.StringUtil;

public enum BrokerStatus {
    UNATTACHED(0, "经纪宝用户", R.drawable.bg_red2_shape),
    ATTACHED(4, "经纪人", R.drawable.bg_red2_shape);

    private int status;
    private String statusDesc;
    private int statusBgResId;

    BrokerStatus(int status, int statusStrResId, int bgResId) {
        // Resolves the label from a string resource id, then delegates to the string-based
        // constructor.
        this(status, StringUtil.getString(statusStrResId), bgResId);
    }

    BrokerStatus(int status, String statusStr, int bgResId) {
        this.status = status;
        this.statusDesc = statusStr;
        this.statusBgResId = bgResId;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public int getStatusBgResId() {
        return statusBgResId;
    }

    public static BrokerStatus valueOf(int status) {
        for(BrokerStatus brokerStatus: values()){
            if(brokerStatus.status == status){
                return brokerStatus;
            }
        }
        // Any code other than 0 or 4 is treated as UNATTACHED.
        return UNATTACHED;
    }

    /**
     * 比较两个账号状态值大小
     *
     * @param l 账号状态
     * @param r 账号状态
     * @return 正数：表示lhs的status更大;负数：表示rhs的status更大;零：表示lhs == rhs
     */
    public static int compare(int l, int r) {
        // Example: compare(7, 4) looks up UNATTACHED (0) and ATTACHED (4), which gives -4.
        return valueOf(l).status - valueOf(r).status;
    }

}
