package com.torvotra.broker.ui.followup.followtodo;

import android.util.Log;

import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.db.model.FollowTodo;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.NetUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowTodoSync {
    /**
     * Optional callback. Every notification checks it for null, so sync runs silently when none is
     * set. In the full-replace path it is called twice, first with true and then with the general
     * result.
     */
    private OnSyncListener onSyncListener;

    /**
     * Gates logd and loge; some call sites also check it before building the message.
     */
    private static final boolean DEBUG = true;

    public void setOnSyncListener(OnSyncListener onSyncListener) {
        this.onSyncListener = onSyncListener;
    }

    /**
     * The only public entry for a two-way sync; upload runs only as a follow-on of a download
     * reply.
     */
    public void startSync() {
        downLoad();
    }

    private void downLoad() {
        // Without a usable network both download and upload are skipped and the listener gets
        // false.
        if (!NetUtil.goodNet()) {
            if (onSyncListener != null) {
                onSyncListener.onSync(false);
            }
            return;
        }
        JSONObject object = new JSONObject();
        try {
            NetUtil.addToken(object);
            // Empty table means nothing to diff against, so flag 1 requests everything; any
            // existing row switches to flag 0.
            if (FollowTodoHelper.getInstance().getCount() == 0) {
                object.put("flag", 1); // 需要全部数据
            } else {
                object.put("flag", 0); // 需要增量数据
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(App.BASE_URL + "follow/followlist", object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                try {
                    if (code == 0) { // 成功
                        JSONObject datas = resultJObj.getJSONObject("data");
                        JSONArray array = datas.getJSONArray("followInfo");
                        // A full update needs type 1 and at least one entry; an empty full list
                        // leaves the existing table untouched instead of wiping it.
                        if (datas.optInt("type", 0) == 1 && array.length() > 0) { // 全量更新数据库: 清空表数据，添加新数据
                            logd("----全量更新数据库：" + array.toString());
                            FollowTodoHelper.getInstance().clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject followObject = array.getJSONObject(i);
                                FollowTodo todo = FollowTodo.jsonToObj(followObject);
                                if (todo.getStatus() == 2) {
                                    todo.setNotice(0); // 被处理的待办不需要通知
                                }
                                // Rows that came from the server are flagged as synced so the
                                // following upload does not send them back.
                                todo.setIs_web_sync(1);
                                FollowTodoHelper.getInstance().insert(todo);
                            }
                            if (onSyncListener != null) {
                                onSyncListener.onSync(true); // 更新完成
                            }
                        } else if (datas.optInt("type", 0) == 2 && array.length() > 0) { // 增量更新数据库：以服务器id为key，更新数据
                            logd("----增量系统数据：" + array.toString());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject followObject = array.getJSONObject(i);
                                FollowTodo todo = FollowTodo.jsonToObj(followObject);

                                if (todo.getStatus() == 2) {
                                    todo.setNotice(0); // 被处理的待办不需要通知
                                }
                                FollowTodo existTodo = FollowTodoHelper.getInstance().queryByServerId(todo.getServer_followtodo_id());
                                todo.setIs_web_sync(1); // 同步数据
                                if (existTodo != null) {
                                    // Reusing the local primary key makes update overwrite the
                                    // existing row instead of creating a duplicate.
                                    todo.setId(existTodo.getId());
                                    FollowTodoHelper.getInstance().update(todo); // 更新跟进代办
                                } else {
                                    FollowTodoHelper.getInstance().insert(todo); // 添加增量数据
                                }
                            }
                        }
                        if (onSyncListener != null) {
                            // True means only that the reply held entries. A type other than 1 or
                            // 2 writes nothing but still reports true when the array is non-empty.
                            onSyncListener.onSync(array != null && array.length() > 0);
                        }
                        uploadFollow();
                    } else if (code == 100) {
                        if (DEBUG)
                            logd("----下载待办：" + msg);
                        if (onSyncListener != null) {
                            onSyncListener.onSync(false);
                        }
                        uploadFollow();
                    } else {
                        loge("----下载待办：" + msg);
                        if (onSyncListener != null) {
                            onSyncListener.onSync(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
     * 同步待办到服务器
     */
    public static void uploadFollow() {
        // No network: unsynced rows simply wait for the next call.
        if (!NetUtil.goodNet()) { // 网络异常
            return;
        }
        List<FollowTodo> todos = FollowTodoHelper.getInstance().getUnSyncFollowtodo();
        // A null result is treated the same as an empty list.
        int uploadSize = todos == null ? 0 : todos.size();
        if (uploadSize == 0) { // 无需要上传的待办
            logd("-----无待办需要上传------");
            return;
        }
        JSONArray uploadArray = new JSONArray();
        for (int i = 0; i < uploadSize; i++) { // 组装json数据
            JSONObject json = FollowTodo.objToJson(todos.get(i));
            uploadArray.put(json);
        }

        JSONObject object = new JSONObject();
        // Token is added outside the try, before the data array.
        NetUtil.addToken(object);
        try {
            object.put("data", uploadArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (DEBUG)
            logd("----上传待办数据-----");
        App.doVolleyRequest(App.BASE_URL + "follow/updatefollow",
                object, new BaseRequestListener() {
                    @Override
                    public void onRequestSuc(int code, String msg,
                                             JSONObject resultJObj) throws JSONException {
                        if (DEBUG)
                            logd("----上传待办结束：" + resultJObj.toString());
                        try {
                            // Success is read from the code field of the reply body, not from the
                            // code parameter.
                            if (resultJObj.getInt("code") == 0) { // 成功
                                JSONArray array = resultJObj.getJSONArray("data");
                                responseFollowTodoData(array);
                            } else {
                                loge(resultJObj.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed upload changes nothing locally, so the same rows are offered again
                    // on the next call.
                    @Override
                    public void onRequestFail(VolleyError error) {

                    }
                });
    }

    /**
     * 解析上传待办返回的数据：id字段为服务器iD，temp_id为原本地数据ID
     */
    private static void responseFollowTodoData(JSONArray array) {
        try {
            // A null data array yields zero iterations and also skips the purge below.
            int responseSize = array == null ? 0 : array.length();
            for (int i = 0; i < responseSize; i++) {
                JSONObject object = array.getJSONObject(i);
                // Entries with is_success other than 1 are left unsynced and are retried on a
                // later upload.
                if (object.getInt("is_success") == 1) { // 0:更新失败  1：更新成功
                    FollowTodo existTodo;
                    try {
                        String serverId = object.getString("id"); // 新服务器端iD
                        existTodo = FollowTodoHelper.getInstance().queryByServerId(serverId);
                        // A row already holding this server id was known to the server, so only
                        // its sync flag changes.
                        if (existTodo != null) { // 服务器数据与本地一致：添加的老待办
                            existTodo.setIs_web_sync(1); // 更新为已同步
                            FollowTodoHelper.getInstance().update(existTodo);
                        } else { // 新待办
                            // Otherwise the row is found by temp_id, the local id it was uploaded
                            // with, and receives its new server id.
                            String ftodoId = object.getString("temp_id"); // 原本地数据iD
                            existTodo = FollowTodoHelper.getInstance().queryByFtodoId(ftodoId);
                            if (existTodo != null) {
                                existTodo.setIs_web_sync(1); // 更新为已同步
                                existTodo.setServer_followtodo_id(object.getString("id")); // 更新为服务器端数据iD
                                FollowTodoHelper.getInstance().update(existTodo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (responseSize > 0) {
                if (DEBUG)
                    logd("------物理删除本地已被逻辑删除的待办-----");
                FollowTodoHelper.getInstance().removeDeletedTodo();
            }
            if (DEBUG)
                logd("------------上传待办返回数据处理结束--------------");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Debug logging under a fixed tag; a no-op when DEBUG is false.
     */
    private static void logd(String msg) {
        if (DEBUG)
            Log.d("FollowTodoSync", msg);
    }

    private static void loge(String msg) {
        if (DEBUG)
            Log.e("FollowTodoSync", msg);
    }

    /**
     * isSuc carries different meanings per path: true after a full replace, or whether the reply
     * held any entries.
     */
    public interface OnSyncListener {
        public void onSync(boolean isSuc);
    }

}
