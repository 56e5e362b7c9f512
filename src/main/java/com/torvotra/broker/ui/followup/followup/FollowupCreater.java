/*
 * Creates follow-up records automatically after the user calls or texts a customer, then triggers
 * an upload. A start method stores the context, customer id and phone on the shared instance and
 * registers either a call-state listener or an SMS content observer. A call produces a record only
 * if it lasted at least twenty seconds from off-hook to idle. A text produces one only if the
 * newest outbox address equals the stored phone. Each listener unregisters itself after its first
 * qualifying event.
 */
package com.torvotra.broker.ui.followup.followup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.util.SecureUtil;
import com.torvotra.broker.util.TimeUtil;
import com.torvotra.broker.util.XLog;

import java.util.Date;

public class FollowupCreater {

	/**
	 * Type codes stored in FollowDone.type; DONE_TYPE_PHONE and DONE_TYPE_SMS are created here,
	 * the rest are for callers.
	 */
	public static final int DONE_TYPE_PHONE = 1;
	public static final int DONE_TYPE_SMS = 2;
	public static final int DONE_TYPE_EMAIL = 3;
	public static final int DONE_TYPE_QQ = 4;

	public static final int DONE_TYPE_OTHER = 5;

	private static FollowupCreater mInstance;

	public static FollowupCreater getInstance() {
		// Created on the first call and reused afterwards, so cid and phone are shared by all
		// callers.
		if (mInstance == null) {
			mInstance = new FollowupCreater();
		}
		return mInstance;
	}

	private String cid;
	private String phone;
	private Context mContext;
	/**
	 * Static and reset to null on stop; null means no call listener is registered.
	 */
	private static BrokerPhoneStateListener phoneState;//电话状态
	private TelephonyManager tm;
	private static SmsObserver smsObserver;//短信状态
	private ContentResolver smsResolver;

	/**
	 * Each start call overwrites cid and phone, so the latest call decides which customer a later
	 * record belongs to.
	 */
	private void init(Context context, String cid, String phone) {
		mContext = context;
		this.cid = cid;
		this.phone = phone;
	}

	public void startListenPhoneState(Context context, String cid, String phone) {
		init(context, cid, phone);
		// Nothing is registered when the context is null or cid is empty.
		if (mContext != null && !TextUtils.isEmpty(cid)) {
			if (phoneState == null) {
				phoneState = new BrokerPhoneStateListener();
			}
			if (tm == null) {
				tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			}
			// An IDLE report that arrives before any OFFHOOK is ignored, because callStartTime is
			// still 0.
			tm.listen(phoneState, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * 监听电话状态
	 *
	 */
	public final class BrokerPhoneStateListener extends PhoneStateListener {

		/**
		 * Millisecond timestamps; callStartTime stays 0 until the first OFFHOOK.
		 */
		private long callStartTime = 0, callEndTime = 0;
		private final long FOLLOW_UP_TIME = 20 * 1000;// 拨打电话有效时间20s

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE :// 电话挂断
					XLog.e("电话挂断");
					if (callStartTime != 0) {
						// Example: OFFHOOK at 1000 and IDLE at 26000 gives 25000, at least 20000,
						// so a record is created; IDLE at 16000 gives 15000 and none is.
						callEndTime = System.currentTimeMillis();
						// Listening stops before deciding, so one start yields at most one record;
						// the next start builds a fresh listener with zeroed times.
						stopListenPhoneState();
						// 打电话时间小于20s不生成跟进
						if (callEndTime - callStartTime < FOLLOW_UP_TIME) {
							XLog.e("电话没有接通，不生成跟进");
						} else {
							createPhoneFollowup();
						}
					}

					break;
				case TelephonyManager.CALL_STATE_RINGING :// 电话铃声响
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK :// 通话中
					XLog.e("电话中：" + incomingNumber);
					// Only the first OFFHOOK sets the start, so repeated reports do not shorten
					// the measured time.
					if (callStartTime == 0) {
						callStartTime = System.currentTimeMillis();
					}
					break;
			}
		}

	}

	public void stopListenPhoneState() {
		if (phoneState != null) {
			XLog.e("CustomerFragment  stopListenPhoneState");
			tm.listen(phoneState, PhoneStateListener.LISTEN_NONE);
			phoneState = null;
		}
	}

	private void createPhoneFollowup() {
		// Uses the cid and phone stored by the last init call.
		FollowDone followDone = getDoneObject(DONE_TYPE_PHONE, "已打电话", phone, cid, TimeUtil.getCurrentD());
		saveFollowup(followDone);
	}

	/**
	 * 监听短信功能
	 *
	 */
	public final class SmsObserver extends ContentObserver {
		/**
		 * Creates a content observer.
		 *
		 * @param handler The handler to run {@link #onChange} on, or null if none.
		 */
		public SmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			ContentResolver smsResolver = mContext.getContentResolver();
			Uri smsUri = Uri.parse("content://sms/outbox");
			Cursor cursor = smsResolver.query(smsUri, new String[]{"address"}, null, null, "_id desc limit 1");
			if (cursor == null) {
				return;
			}
			if (cursor.moveToNext()) {
				// Spaces and hyphens are removed, so "12 34-56" becomes "123456"; the stored phone
				// is compared as given.
				String address = cursor.getString(0).replaceAll(" |-", "");
				XLog.e("给" + address + "-----发送短信----------------------");
				if (phone.equals(address)) {
					createSMSFollowup();
				}
				// Stops after the first outbox row seen, matching or not, so one start yields at
				// most one SMS record.
				stopListenSMSState();
			}
			cursor.close();
		}
	}

	public void startListenSMSState(Context context, String cid, String phone) {
		init(context, cid, phone);
		if (mContext != null && !TextUtils.isEmpty(cid)) {
			if (smsResolver == null) {
				smsResolver = mContext.getContentResolver();
			}
			if (smsObserver == null) {
				smsObserver = new SmsObserver(new Handler());
			}
			// Descendant changes are included, so changes under sub-paths such as outbox also
			// reach onChange.
			smsResolver.registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
		}

	}

	public void stopListenSMSState(){
		if(smsObserver != null){
			XLog.e("CustomerFragment  stopListenSms");
			smsResolver.unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}

	private void createSMSFollowup() {
		FollowDone followDone = getDoneObject(DONE_TYPE_SMS, "已发短信", phone, cid, TimeUtil.getCurrentD());
		saveFollowup(followDone);
	}

	/**
	 * After the insert, the upload sends every unsynced record, not only this one.
	 */
	public static void saveFollowup(FollowDone followDone) {
		// 保存到本地数据库
		FollowDoneHelper.getInstance().insert(followDone);
		new FollowDoneSync();
		FollowDoneSync.upLoadFollowDone();
	}

	/**
	 * @param type 跟进类型，1 打电话，2发短信，3发邮件,4qq,5 其他
	 * @param content 内容
	 * @param phone 联系人电话
	 * @param cid 客户唯一标识
	 * @param followDoneDate 动态时间
	 *
	 */
	public static FollowDone getDoneObject(int type, String content, String phone, String cid, String followDoneDate) {
		// is_web_sync 0 makes the new record a candidate for the next upload; followDoneDate is
		// parsed by TimeUtil.stringToDate.
		FollowDone followDone = new FollowDone();
		followDone.setCreate_time(new Date());
		followDone.setType(type);
		followDone.setBapp_fdone_id(SecureUtil.getBappceid());
		followDone.setB_userid(UserInfoHelper.getBid());
		followDone.setCid(cid);
		followDone.setContent(content);
		followDone.setFollow_done_time(TimeUtil.stringToDate(followDoneDate));
		followDone.setPhone(phone);
		followDone.setIs_web_sync(0);
		followDone.setStatus(1);
		followDone.setComefrom(1000);
		return followDone;
	}
}
