/*
 * Holds one commission record between a customer and a broker, built from server JSON by fromJson
 * or rebuilt from a Parcel when passed between Android components. Fields are public and read
 * directly; the getters return display values such as dspCommission and dspMessage instead of the
 * raw fields. writeToParcel and the Parcel constructor must list fields in the same order and with
 * the same types, or every later field is read shifted. getStatusTextColor picks a text color from
 * the status code through the application's resources.
 */
package com.torvotra.broker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;

import org.json.JSONObject;

public class BrokerageRecord extends BaseBean implements Parcelable {
	private static final String TAG = "BrokerageRecord";

	public String id;
	public String cUserId;//引用的客户id
	public String bid;//引用的经纪人id
	public String commission;//佣金
    public String custId; //客户号
	public String branchno;//机构号
    public String cuserTodoId;//客户最新佣金待办ID
    public String buserTodoId;//经济人最新佣金待办ID
    public String createTime;//创建时间
	public int status;// 佣金状态
    public String dspStatus;
	public String setTime; // 设置时间
	public String requestTime; // 申请时间
	public String agressTime; // 同意时间
    public String cUserTrueName; //姓名
    public String bUserName; //姓名
    public String bUserAvater;
    public String cUserAvater;
    public String dspCommission;
    public String dspMessage;

	public BrokerageRecord() {
	}

	/**
	 * Fills only commission, status, name and request time; every other field stays null.
	 */
	public BrokerageRecord(String commission, int status, String name,
			String time) {
		this.commission = commission;
		this.status = status;
		this.cUserTrueName = name;
		this.requestTime = time;
	}

	/**
	 * Uses opt* getters, so missing keys never throw; a missing status reads as 0, which equals
	 * STATUS_AGREED.
	 */
	public static BrokerageRecord fromJson(JSONObject obj) {
		BrokerageRecord b = new BrokerageRecord();
        b.id = obj.optString("id");
        b.cUserId = obj.optString("c_user_id");
        b.bid = obj.optString("bid");
        b.commission = obj.optString("commission");
        b.custId = obj.optString("cust_id");
        b.branchno = obj.optString("branchno");
        b.cuserTodoId = obj.optString("cuser_todo_id");
        b.buserTodoId = obj.optString("buser_todo_id");
        b.createTime = obj.optString("create_time");
        b.status = obj.optInt("status");
        b.dspStatus = obj.optString("dsp_status");
        b.setTime = obj.optString("set_time");
        b.requestTime = obj.optString("request_time");
        // The JSON key is agree_time even though the field is named agressTime.
        b.agressTime = obj.optString("agree_time");
        b.cUserTrueName = obj.optString("c_user_truename");
        b.bUserName = obj.optString("b_user_name");
        b.bUserAvater = obj.optString("b_user_avater");
        b.cUserAvater = obj.optString("c_user_avater");
        b.dspCommission = obj.optString("dsp_commission");
        b.dspMessage = obj.optString("dsp_message");
		return b;
	}

	public String getRecentDate() {
		// Uses the request time, not the create, set or agree time.
		return requestTime;
	}

    public String getBrokergaeRecordInfo() {
        return dspMessage;
    }

	public int getStatusTextColor() {
        int color = 0;
		// Status 1 (STATUS_SET_SUC) is blue, 4 (STATUS_CANCELED) and 6 (STATUS_AUDIT_FAIL) are
		// gray, and every other code, including 0, 2, 3, 5 and -1, falls to yellow.
		switch (status) {
		case 1:
			color = App.getApp().getBaseContext().getResources().getColor(R.color.text_color_blue27);
			break;
		case 4:
		case 6:
			color = App.getApp().getBaseContext().getResources().getColor(R.color.text_color_gray_6);
			break;
		default:
			color = App.getApp().getBaseContext().getResources().getColor(R.color.text_color_yellow2);
			break;
		}
		return color;
	}

	public String getCUserName() {
		return cUserTrueName;
	}

    public String getCommission() {
        // Returns the display commission, not the raw commission field.
        return dspCommission;
    }

    public static final int STATUS_DELETE = -1;
    public static final int STATUS_SET_SUC = 1;
    public static final int STATUS_REQUEST = 2;
    public static final int STATUS_AGREED = 0;
    public static final int STATUS_CNOT_AGREE = 3;
    public static final int STATUS_CANCELED = 4;
    public static final int STATUS_AUDIT_PASS = 5;
    public static final int STATUS_AUDIT_FAIL = 6;

    @Override
    public int describeContents() {
        // Zero because the parcel carries only strings and one int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor below; status is the only int and sits
        // between createTime and dspStatus.
        dest.writeString(id);
        dest.writeString(cUserId);
        dest.writeString(bid);
        dest.writeString(commission);
        dest.writeString(custId);
        dest.writeString(branchno);
        dest.writeString(cuserTodoId);
        dest.writeString(buserTodoId);
        dest.writeString(createTime);
        dest.writeInt(status);
        dest.writeString(dspStatus);
        dest.writeString(setTime);
        dest.writeString(requestTime);
        dest.writeString(agressTime);
        dest.writeString(cUserTrueName);
        dest.writeString(bUserName);
        dest.writeString(bUserAvater);
        dest.writeString(cUserAvater);
        dest.writeString(dspCommission);
        dest.writeString(dspMessage);
    }

    /**
     * Required by Parcelable so that Android can rebuild single records and arrays of them from a
     * Parcel.
     */
    public static final Creator<BrokerageRecord> CREATOR = new Creator<BrokerageRecord>() {
        @Override
        public BrokerageRecord createFromParcel(Parcel source) {
            return new BrokerageRecord(source);
        }

        @Override
        public BrokerageRecord[] newArray(int size) {
            return new BrokerageRecord[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding or moving a field on only
     * one side corrupts every value after it.
     */
    public BrokerageRecord(Parcel source) {
        this.id = source.readString();
        this.cUserId = source.readString();
        this.bid = source.readString();
        this.commission = source.readString();
        this.custId = source.readString();
        this.branchno = source.readString();
        this.cuserTodoId = source.readString();
        this.buserTodoId = source.readString();
        this.createTime = source.readString();
        this.status = source.readInt();
        this.dspStatus = source.readString();
        this.setTime = source.readString();
        this.requestTime = source.readString();
        this.agressTime = source.readString();
        this.cUserTrueName = source.readString();
        this.bUserName = source.readString();
        this.bUserAvater = source.readString();
        this.cUserAvater = source.readString();
        this.dspCommission = source.readString();
        this.dspMessage = source.readString();
    }
}
