/*
 * Synchronises follow-up messages between the local FollowMessageHelper store and the server in
 * two stages. startSync downloads messages, writes them locally marked as synced and reports the
 * outcome to an optional OnSyncListener. Once the download response arrives, upload sends every
 * locally unsynced message and marks the ones the server confirms. jsonToMsg and msgToJson convert
 * between the server form, where "id" is the message id, and FollowMessage, which keeps that value
 * in message_id and uses id as its local key.
 */
package com.torvotra.broker.ui.followup.message;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.torvotra.broker.app.App;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.db.model.FollowMessage;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.XLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSync {
    private static final String DOWNLOAD_URL = App.BASE_URL + "message/messagelist";
    private static final String UPLOAD_URL = App.BASE_URL + "message/readmessage"; //批量上传消息

    /**
     * May be null; every call site checks it first, so it must be set before startSync to receive
     * the result.
     */
    private OnSyncListener onSyncListener;

    public void startSync() {
        downLoad();
    }

    public void setOnSyncListener(OnSyncListener onSyncListener) {
        this.onSyncListener = onSyncListener;
    }

    private void downLoad() {
        // When offline the listener gets false and both download and upload are skipped.
        if (!NetUtil.goodNet()) {
            if (onSyncListener != null) {
                onSyncListener.onSync(false);
            }
            return;
        }
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);

        try {
            // Sends flag 1 when the store is empty and 0 otherwise; how the reply is applied is
            // decided by the server's "type" field below, not by this flag.
            if (FollowMessageHelper.getInstance().getMessageSize() == 0) {
                /*如果本地为空则下载全部消息*/
                params.put("flag", 1);
            } else {
                params.put("flag", 0);
            }
        } catch (JSONException e) {
            // If putting the flag fails, the request is still sent without it.
            e.printStackTrace();
        }

        App.doVolleyRequest(DOWNLOAD_URL, params, new BaseRequestListener() {

            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                XLog.d("----message----resultObj:" + resultJObj.toString());
                try {
                    if (code == 0) {

                        JSONObject datas = resultJObj.getJSONObject("data");

                        JSONArray array = datas.getJSONArray("messageInfo");
                        int arrayLength = array.length();
                        // An empty messageInfo array leaves the store untouched and is reported as
                        // false.
                        if (arrayLength > 0) {

                            // Type 1 wipes the store before saving; type 2 merges; any other type
                            // saves nothing but is still reported as true because the array was
                            // not empty.
                            if (datas.optInt("type", 0) == 1) { /*需要清空数据库的全量更新*/
                                FollowMessageHelper.getInstance().clean();
                                for (int i = 0; i < arrayLength; i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    FollowMessage message = jsonToMsg(json);
                                    // is_bapp_sync 1 is the same mark uploadResponse sets after a
                                    // confirmed upload, so downloaded messages are not picked up
                                    // again as unsynced.
                                    message.setIs_bapp_sync(1);
                                    FollowMessageHelper.getInstance().saveFollowMessage(message);
                                }
                            } else if (datas.optInt("type", 0) == 2) { /*数据库更新*/
                                for (int i = 0; i < arrayLength; i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    FollowMessage update = jsonToMsg(json);
                                    update.setIs_bapp_sync(1);
                                    // Messages are matched by server message id; copying the local
                                    // id onto the update makes the save refer to the existing
                                    // record instead of adding a second one.
                                    FollowMessage dbMessage = FollowMessageHelper.getInstance().getMessageByMsgId(update.getMessage_id());
                                    if (dbMessage == null) {
                                        FollowMessageHelper.getInstance().insert(update);
                                    } else {
                                        update.setId(dbMessage.getId());
                                        FollowMessageHelper.getInstance().saveFollowMessage(update);
                                    }
                                }
                            }
                        }

                        if (onSyncListener != null) {
                            // True only when code is 0 and the server returned at least one
                            // message.
                            onSyncListener.onSync(arrayLength > 0);
                        }

                    } else if (code == 100) {
                        if (onSyncListener != null) {
                            onSyncListener.onSync(false);
                        }
                    } else {
                        if (onSyncListener != null) {
                            onSyncListener.onSync(false);
                        }
                    }

                    XLog.d("==消息下载==" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (onSyncListener != null) {
                        onSyncListener.onSync(false);
                    }
                }

                // Runs after every response that reaches onRequestSuc, whatever its code or parse
                // result, but not after a network failure or when offline.
                upload();

            }

            @Override
            public void onRequestFail(VolleyError error) {
                if (onSyncListener != null) {
                    onSyncListener.onSync(false);
                }
            }
        });
    }

    /**
     * Static and callable on its own; it is a silent no-op when offline or when nothing is
     * pending, and it never notifies the listener.
     */
    public static void upload() {
        if (!NetUtil.goodNet()) {
            return;
        }

        final List<FollowMessage> dataNeedUpload = FollowMessageHelper.getInstance().getUnSyncFollowMessage();

        // A null list from the helper is treated the same as an empty one.
        int needUploadSize = dataNeedUpload == null ? 0 : dataNeedUpload.size();
        if (needUploadSize == 0) {
            XLog.e("==消息上传==无数据需要上传");
            return;
        }

        JSONArray uploadData = new JSONArray();
        // Each message goes through msgToJson, so the server receives a "data" array whose entries
        // carry the server message id under "id".
        for (int i = 0; i < needUploadSize; i++) {
            FollowMessage msg = dataNeedUpload.get(i);
            JSONObject json = msgToJson(msg);
            uploadData.put(json);
        }
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);
        try {
            params.put("data", uploadData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(UPLOAD_URL, params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) throws JSONException {
                XLog.d(resultJObj.toString());
                try {
                    // Only code 0 marks messages as synced; with any other code they stay unsynced
                    // and are sent again on the next upload.
                    int returnCode = resultJObj.getInt("code");
                    if (returnCode == 0) {
                        JSONArray array = resultJObj.getJSONArray("data");
                        uploadResponse(array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {

            }
        });

    }

    /**
     * Only entries with is_success equal to 1 mark their message as synced, looked up by the
     * server id in "id"; unknown ids are skipped. A malformed entry throws and stops the remaining
     * entries, and the caller catches it.
     */
    private static void uploadResponse(JSONArray array) throws JSONException {
        int size = array.length();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            JSONObject object = array.getJSONObject(i);
            if (object.has("is_success") && object.getInt("is_success") == 1) {
                String messageId = object.getString("id");
                FollowMessage msg = FollowMessageHelper.getInstance().getMessageByMsgId(messageId);
                if (msg != null) {
                    msg.setIs_bapp_sync(1);
                    FollowMessageHelper.getInstance().update(msg);
                }
            }
        }
    }

    /**
     * Reads id, create_time and update_time, then removes them from the passed object, which is
     * modified in place. If any of the three is missing, the later ones are not read and none are
     * removed. An empty or unparsable date leaves both dates null, because update is only parsed
     * after create succeeds. Dates must match the yyyy-MM-dd HH:mm:ss pattern.
     */
    public static FollowMessage jsonToMsg(JSONObject jsonObject) {
        String msgId = "";
        String createDate = "";
        String updateDate = "";
        try {
            msgId = jsonObject.getString("id");
            createDate = jsonObject.getString("create_time");
            updateDate = jsonObject.getString("update_time");
            jsonObject.remove("id");
            jsonObject.remove("create_time");
            jsonObject.remove("update_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date create = null;
        Date update = null;
        try {
            create = sdf.parse(createDate);
            update = sdf.parse(updateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Gson maps the remaining keys onto FollowMessage fields; the removed keys are set
        // explicitly afterwards.
        FollowMessage msg = new Gson().fromJson(jsonObject.toString(), FollowMessage.class);
        msg.setMessage_id(msgId);
        msg.setCreate_time(create);
        msg.setUpdate_time(update);

        return msg;
    }

    /**
     * Does the reverse of jsonToMsg: serialises with Gson, drops the local id and message_id, and
     * puts message_id back under "id". A null message_id leaves no "id" key, since org.json
     * removes a name put with null. Returns null if conversion fails.
     */
    public static JSONObject msgToJson(FollowMessage msg) {
        JSONObject json = null;
        try {
            json = new JSONObject(new Gson().toJson(msg));
            json.remove("id");
            json.remove("message_id");
            json.put("id", msg.getMessage_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }


    /**
     * success is true only when the download returned code 0 with a non-empty message list; every
     * other path reports false.
     */
    public interface OnSyncListener {
        void onSync(boolean success);
    }
}
