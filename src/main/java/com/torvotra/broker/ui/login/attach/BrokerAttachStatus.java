/*
 * Holds the certification progress parsed into a bean: an overall step code, one integer status
 * per step and the last message text per step. Its only logic is isAttachSuccessful, which treats
 * overall status 4 as fully certified.
 */
package com.torvotra.broker.ui.login.attach;

import com.torvotra.broker.bean.BaseBean;

import java.io.Serializable;

public class BrokerAttachStatus extends BaseBean implements Serializable {
	/** 认证流程进行到哪一步骤 */
	private int status;
	/** 身份验证状态 */
	private int id_audit_status;
	/** 在线培训状态 */
	private int train_status;
	/** 合同签订状态 */
	private int contract_status;
	/** 证券经纪人执业注册状态 */
	private int sac_status;
	/** id_audit_last 身份验证错误信息状态*/
	private String id_audit_last;
	/** train_last 在线培训错误信息状态*/
	private String train_last;
	/** contract_last 合同签订错误信息状态*/
	private String contract_last;
	/** sac_last 证券经纪人执业注册错误信息状态*/
	private String sac_last;

    public int getStatus() {
        return status;
    }

	/**
	 * True only when the overall status equals 4. Any other value, including the default 0, counts
	 * as not yet certified.
	 */
	public boolean isAttachSuccessful() {
		return status == 4;
	}

    public int getId_audit_status() {
        return id_audit_status;
    }

	public int getTrain_status() {
		return train_status;
	}

	public int getContract_status() {
		return contract_status;
	}

    public int getSac_status() {
        return sac_status;
    }

    public String getId_audit_last() {
        return id_audit_last;
    }

	public String getTrain_last() {
		return train_last;
	}

	public String getContract_last() {
		return contract_last;
	}

	public String getSac_last() {
		return sac_last;
	}
}
