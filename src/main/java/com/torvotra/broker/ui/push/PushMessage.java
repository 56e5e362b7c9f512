/*
 * Parses the extras of a push-notification intent into a message object. generate reads the
 * channel extra and a JSON data extra, pulling message ID, type code, URL, title and alert text,
 * and records the intent action. getMsgType turns the stored integer into a MsgType, falling back
 * to TYPE_TEXT, and that is the value receivers switch on.
 */
package com.torvotra.broker.ui.push;

import android.content.Intent;
import android.util.Log;

import com.torvotra.broker.bean.BaseBean;
import com.torvotra.broker.util.Zlog;

import org.json.JSONException;
import org.json.JSONObject;

/** 推送消息数据格式 */
public class PushMessage extends BaseBean {
    private static final boolean DEBUG = true;
    private static final String TAG = PushMessage.class.getSimpleName();
    /**
     * Extra keys under which the push SDK delivers the JSON payload and the channel name.
     */
    private static final String PUSH_MESSAGE_INTENT_KEY_DATA = "com.avos.avoscloud.Data";
    private static final String PUSH_MESSAGE_INTENT_KEY_CHANNEL = "com.avos.avoscloud.Channel";

    /** 消息类型 */
    public static enum MsgType {
        TYPE_TEXT(1),   // 跳转到待办界面
        TYPE_URL(2),    // 跳转到通用webview界面
        TYPE_DOC(3),
        TYPE_PDF(4),
        ;

        int type;

        MsgType(int type1) {
            this.type = type1;
        }

        /** 未知类型按 TYPE_TEXT 处理 */
        public static MsgType valueOf(int type2) {
            // This int overload sits beside the built-in valueOf(String) and does a linear search
            // over values(); for example code 2 returns TYPE_URL, while 0 or 9 return TYPE_TEXT.
            for (MsgType mt : values()) {
                if (mt.type == type2) {
                    return mt;
                }
            }
            return TYPE_TEXT;
        }
    }

    private String id;
    /**
     * Raw code from messageType; it is 0 when the field is missing, which getMsgType reads as
     * TYPE_TEXT.
     */
    private int type;   // See {@link PushMessage.MsgType}
    private String url;  //: "messageUrl",
    private String title;  // 通知标题
    private String alert;  // 推送的消息内容
    private String action;
    private String channel;

    private PushMessage() {
    }

    public static PushMessage generate(Intent intent) {
        // Returns null when the intent is null or lacks the data extra, and also when the data
        // string is not valid JSON.
        if (intent != null && intent.hasExtra(PUSH_MESSAGE_INTENT_KEY_DATA)) {
            try {
                PushMessage pushMessage = new PushMessage();
                pushMessage.action = intent.getAction();

                pushMessage.channel = intent.getExtras().getString(PUSH_MESSAGE_INTENT_KEY_CHANNEL);

                String data = intent.getExtras().getString(PUSH_MESSAGE_INTENT_KEY_DATA);
                // Missing keys become empty strings through optString and 0 through optInt instead
                // of throwing; a malformed data string throws JSONException and the method returns
                // null.
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    pushMessage.id = jsonObject.optString("messageId");
                    pushMessage.type = jsonObject.optInt("messageType");
                    pushMessage.url = jsonObject.optString("messageUrl");
                    pushMessage.title = jsonObject.optString("title");
                    pushMessage.alert = jsonObject.optString("alert");

                }
                log(pushMessage.toString());
                return pushMessage;
            } catch (JSONException e) {
                Log.d(TAG, "JSONException: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Derived on each call from the stored code, so an unknown code reads as TYPE_TEXT.
     */
    public MsgType getMsgType() {
        return MsgType.valueOf(type);
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getAlert() {
        return alert;
    }

    public String getAction() {
        return action;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", alert='" + alert + '\'' +
                ", action='" + action + '\'' +
                ", channel='" + channel + '\'' +
                '}';
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }

    private static void log(String msg) {
        Zlog.et(TAG, msg);
    }
}
