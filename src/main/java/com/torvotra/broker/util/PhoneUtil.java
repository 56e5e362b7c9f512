/*
 * Starts phone calls and SMS through system intents. The overloads that take a cid also tie the
 * action to follow-up records through FollowupCreater. The call variant starts listening to phone
 * state, and the SMS variant saves a follow-up entry right after opening the composer.
 */
package com.torvotra.broker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.ui.followup.followup.FollowupCreater;

public class PhoneUtil {

    public static void makeCall(Context activity, String telNum, String cid) {
        // ACTION_CALL dials directly, which Android allows only with the CALL_PHONE permission;
        // phone-state listening starts after the call screen is launched.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
        // NEW_TASK lets a non-activity context start the call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        FollowupCreater.getInstance().startListenPhoneState(activity, cid, telNum);
    }

    public static void makeCall(Context activity, String telNum) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Stops the phone-state listening that makeCall with a cid started.
     */
    public static void stopCall() {
        FollowupCreater.getInstance().stopListenPhoneState();
    }


    public static void sendSms(Activity activity, String telNum, String cid) {
        Uri smsToUri = Uri.parse("smsto:" + telNum);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", "");
        activity.startActivity(intent);

        //保存跟进
        FollowDone doneObject = FollowupCreater.getDoneObject(1, "已发短信", telNum, cid, TimeUtil.getCurrentD());
        FollowupCreater.saveFollowup(doneObject);


    }

    public static void sendSms(Activity activity, String content) {
        // The URI has no number, so the user picks the recipient and only the body is prefilled.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", content);
        activity.startActivity(intent);
    }

    public static void stopSmsListen() {
    }
}
