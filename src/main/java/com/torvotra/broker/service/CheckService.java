/*
 * Runs a chain of startup checks in a background service: app update, profile photo review, daily
 * face sign-in and exam. Each check has one network request whose result is stored in a fixed slot
 * of taskStatusList. A 100 ms polling runnable walks the slots in order. For the first slot not
 * yet handled, it waits for the data, opens the matching screen, or opens an error screen. Those
 * screens and the go* methods report back by posting a CheckEvent, which marks the slot handled
 * and starts a new walk. Once a walk finds nothing pending, a routine-check list is fetched and
 * its items are posted one at a time.
 */
package com.torvotra.broker.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.parser.RoutineCheckParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.CheckErrorActivity;
import com.torvotra.broker.ui.ExamActivity;
import com.torvotra.broker.ui.UpdateAppActivity;
import com.torvotra.broker.ui.auth.activity.CameraActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.common.event.NextCheckEvent;
import com.torvotra.broker.ui.common.event.RoutineEvent;
import com.torvotra.broker.ui.login.attach.CheckMugshotActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.PreferencesUtil;
import com.torvotra.broker.util.XLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckService extends Service {

    public static final int ACTION_ID_CARD_EXPIRE = 5;
    public static final int ACTION_COMPLAINT_REWARD_NOTICE = 6;
    public static final int ACTION_BROKER_TEAM_NOTICE = 7;
    public static final int ACTION_BROKER_TEAM_RATIO_NOTICE = 8;

    /**
     * One TaskStatus per check, at the positions given by TaskStatus.TASK_INDEX_*. The request
     * callbacks, the switch in checkTimerTask and recheck all depend on this fixed order of four
     * entries.
     */
    private List<TaskStatus> taskStatusList;
    /**
     * Set by onDestroy and cleared by onStart. Both runnables return at once while it is true, so
     * callbacks already posted stop rescheduling themselves.
     */
    private boolean isStop = false;
    /**
     * Static gate read by check(). While false, a start builds no task list and sends no requests.
     */
    public static boolean isStartFromMain = false;
    /**
     * True only after a walk that met no slot whose handleStatus was still UNDO. checkFromHome
     * starts a new round only while it is true.
     */
    public static boolean allHandled = true;
    private static final String ACTION_CHECK = "com.torvotra.broker.service.action.ACTION_CHECK";
    /**
     * Created with the service, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * One walk over the slots. For example, with slot 0 handled FAIL and slot 1 UNDO with loaded
     * data, it clears allHandled, calls goMugshot and stops. It does not repost itself in that
     * case; the next walk comes from the CheckEvent that follows.
     */
    Runnable checkTimerTask = new Runnable() {
        @Override
        public void run() {
            if(isStop){
                return;
            }
            // Reset before every walk. Any UNDO slot met below clears it again.
            allHandled = true;
            for (int i = 0; i < taskStatusList.size(); i++) {
                TaskStatus mTaskStatus = taskStatusList.get(i);
                // The first unhandled slot decides the walk: pending data reposts the walk after
                // 100 ms, loaded data opens its screen, and a failed request opens
                // CheckErrorActivity. If the error screen is already open, none of these branches
                // breaks, so the walk goes on to the next slot.
                if (mTaskStatus.handleStatus == TaskStatus.HANDLE_STATUS_UNDO) {
                    allHandled = false;
                    if (mTaskStatus.dataStatus == TaskStatus.DATA_STATUS_SUCCESS) {
                        // Cases 0 to 3 match the TASK_INDEX_* values: update, mugshot, face, exam.
                        switch (i) {
                            case 0:
                                goUpdate(mTaskStatus.code, mTaskStatus.msg, mTaskStatus.data);
                                break;
                            case 1:
                                goMugshot(mTaskStatus.code, mTaskStatus.msg, mTaskStatus.data);
                                break;
                            case 2:
                                goFace(mTaskStatus.code, mTaskStatus.msg, mTaskStatus.data);
                                break;
                            case 3:
                                goExam(mTaskStatus.code, mTaskStatus.msg, mTaskStatus.data);
                                break;
                            default:
                                break;
                        }
                        break;
                    } else if (mTaskStatus.dataStatus == TaskStatus.DATA_STATUS_UNDO) {
                        //wait
                        handler.postDelayed(checkTimerTask, 100);
                        break;
                    } else if (mTaskStatus.dataStatus == TaskStatus.DATA_STATUS_FAIL && !CheckErrorActivity.isStart) {
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service.
                        // The slot index tells the error screen which check failed.
                        Intent intent = new Intent(getBaseContext(), CheckErrorActivity.class);
                        intent.putExtra("index", i);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        //wait
                        break;
                    }
                } else if (mTaskStatus.handleStatus == TaskStatus.HANDLE_STATUS_SUCCESS) {
                    // An update slot handled successfully ends the walk here. Since nothing
                    // unhandled was seen, allHandled stays true and routineCheck runs, whatever
                    // the state of slots 1 to 3.
                    if (i == 0) {
                        break;
                    }
                } else if (mTaskStatus.handleStatus == TaskStatus.HANDLE_STATUS_FAIL) {
                }
            }
            // Every walk that finds nothing pending fetches the routine list again, including
            // walks set off by later CheckEvents.
            if(allHandled){
                routineCheck();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending runnables are not removed from the handler; they see this flag and return.
        isStop = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Subscribes the onEvent methods below to CheckEvent, NextCheckEvent, CheckRefrashEvent
        // and HomeBackEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Every start command lands here. Each one clears isStop and, when started from main,
        // rebuilds the slots and sends all four requests again.
        super.onStart(intent, startId);
        isStop = false;
        check();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    private void check() {
            if (isStartFromMain) {
                // Four new slots start with both statuses UNDO. The walk posted below keeps
                // waiting on slot 0 until checkInit answers or marks it FAIL.
                taskStatusList = new ArrayList<>(4);
                taskStatusList.add(new TaskStatus());
                taskStatusList.add(new TaskStatus());
                taskStatusList.add(new TaskStatus());
                taskStatusList.add(new TaskStatus());
                handler.postDelayed(checkTimerTask, 100);
                checkInit();
                checkMugshotStatus();
                checkFaceDailyStatus();
                checkExamStatus();
            }
    }

    /**
     * Assumes taskStatusList was already built by check or checkFromHome. An out-of-range index
     * changes no slot but still triggers a walk. Removing pending walks before posting leaves
     * exactly one queued, so three quick events give a single walk 100 ms after the last one.
     */
    public void onEvent(CheckEvent checkEvent) {
        if (checkEvent != null) {
            if (checkEvent.getTaskIndex() >= 0 && checkEvent.getTaskIndex() < taskStatusList.size()) {
                taskStatusList.get(checkEvent.getTaskIndex()).handleStatus = checkEvent.getHandleStatus();
            }
            handler.removeCallbacks(checkTimerTask);
            handler.postDelayed(checkTimerTask, 100);
        }
    }

    /**
     * Reloads only slots 1 to 3. Slot 0 and every handleStatus keep their values, so a step
     * already passed is not shown again. checkDataTask reports how the reload went.
     */
    private void recheck(){
        taskStatusList.get(1).dataStatus = TaskStatus.DATA_STATUS_UNDO;
        taskStatusList.get(2).dataStatus = TaskStatus.DATA_STATUS_UNDO;
        taskStatusList.get(3).dataStatus = TaskStatus.DATA_STATUS_UNDO;

        checkMugshotStatus();
        checkFaceDailyStatus();
        checkExamStatus();

        handler.postDelayed(checkDataTask, 100);
    }

    /**
     * Starts a round without the update step: slot 0 is created already marked FAIL, so walks
     * begin at slot 1. Does nothing while the previous round still has an unhandled step.
     */
    private void checkFromHome(){
        if (allHandled) {
            taskStatusList = new ArrayList<>(4);
            TaskStatus mUpdateTask = new TaskStatus();
            mUpdateTask.handleStatus = TaskStatus.HANDLE_STATUS_FAIL;
            taskStatusList.add(mUpdateTask);
            taskStatusList.add(new TaskStatus());
            taskStatusList.add(new TaskStatus());
            taskStatusList.add(new TaskStatus());
            handler.postDelayed(checkTimerTask, 100);
            checkMugshotStatus();
            checkFaceDailyStatus();
            checkExamStatus();
        }
    }

    /**
     * Loads the init config into slot 0. A request error or a non-zero code marks the update step
     * FAIL through a CheckEvent, so walks skip it; otherwise goUpdate decides.
     */
    private void checkInit() {
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        String url = App.BASE_URL + "system/init";
        App.doVolleyRequest(url, object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject response) {
                // Stored before the code check, so the slot counts as loaded even when the server
                // reports an error.
                taskStatusList.get(0).dataStatus = TaskStatus.DATA_STATUS_SUCCESS;
                taskStatusList.get(0).data = response;
                taskStatusList.get(0).code = code;
                taskStatusList.get(0).msg = msg;
                taskStatusList.get(0).url = url;
                taskStatusList.get(0).reqData = object;
                JSONObject data = response.optJSONObject("data");
                if (code == 0 && data != null) {
                    // Caches the service phone, contact address and futures phone list from the
                    // init response in preferences.
                    PreferencesUtil.putString("key_broker_service_phonenum", data.optString("servicePhone"), "00000");
                    PreferencesUtil.putString("key_broker_contact_address", data.optString("contactAddress"), "示例市示例区示例路1号");
                    PreferencesUtil.putString("key_broker_futures_phonenum", data.optString("service_phone_future"), "[\"000-00000000\",\"10000000000\"]");

                    int expire = data.optInt("expire");
                    // Only expire == 1 records the upgrade URL and version name; empty values are
                    // not stored.
                    if (expire == 1) {
                        String url = data.optString("updateUrl");
                        if (!TextUtils.isEmpty(url)) {
                            App.getApp().setAppUpgradeUrl(url);
                        }
                        String version = data.optString("updateVerName");
                        if (!TextUtils.isEmpty(version)) {
                            App.getApp().setAppNewVersion(version);
                        }
                    }
                } else {
                    EventBus.getDefault().post(new CheckEvent(TaskStatus.TASK_INDEX_UPDATE, TaskStatus.HANDLE_STATUS_FAIL));
                }
            }

            @Override
            public void onRequestFail(VolleyError volleyError) {
                // dataStatus stays UNDO here, but the FAIL handle status makes walks pass slot 0.
                EventBus.getDefault().post(new CheckEvent(TaskStatus.TASK_INDEX_UPDATE, TaskStatus.HANDLE_STATUS_FAIL));
                volleyError.printStackTrace();
            }
        });
    }

    /**
     * Opens the non-forced update screen when an upgrade URL is stored; otherwise marks the step
     * FAIL so walks move on. The parameters are not read.
     */
    private void goUpdate(int code, String msg, JSONObject response) {
        String url = App.getApp().getAppUpgradeUrl();
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(getBaseContext(), UpdateAppActivity.class);
            i.putExtra("KEY_URL", url);
            i.putExtra("KEY_FORCE_UPDATE", false);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        } else {
            EventBus.getDefault().post(new CheckEvent(TaskStatus.TASK_INDEX_UPDATE, TaskStatus.HANDLE_STATUS_FAIL));
        }
    }

    private void checkMugshotStatus() {
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        String url = App.BASE_URL + "buser/checkmugshotstatus";
        App.doVolleyRequest(url, object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject response) {
                taskStatusList.get(1).dataStatus = TaskStatus.DATA_STATUS_SUCCESS;
                taskStatusList.get(1).data = response;
                taskStatusList.get(1).code = code;
                taskStatusList.get(1).msg = msg;
                taskStatusList.get(1).url = url;
                taskStatusList.get(1).reqData = object;
            }

            @Override
            public void onRequestFail(VolleyError volleyError) {
                // The next walk that reaches slot 1 opens CheckErrorActivity. Resetting
                // handleStatus to UNDO keeps the slot counted as pending.
                taskStatusList.get(1).dataStatus = TaskStatus.DATA_STATUS_FAIL;
                taskStatusList.get(1).handleStatus = TaskStatus.HANDLE_STATUS_UNDO;
            }
        });
    }

    private void goMugshot(int code, String msg, JSONObject response) {
        // Status 1 or 2 opens the photo review screen. Any other status, a missing data object
        // (read as -1) or a non-zero code counts the step as passed. dataJ cannot be null inside
        // the branch, since a null gives -1.
        if (code == 0) {
            JSONObject dataJ = response.optJSONObject("data");
            int mugshotStatus = dataJ != null ? dataJ.optInt("status", -1) : -1;
            if (1 == mugshotStatus || 2 == mugshotStatus) {
                String comment = dataJ.optString("comment");
                String mugshotUrl = dataJ.optString("avater");
                CheckMugshotActivity.startMe(this, mugshotStatus, msg, comment, mugshotUrl);
            } else {
                EventBus.getDefault().post(new CheckEvent(TaskStatus.TASK_INDEX_MUGSHOT, TaskStatus.HANDLE_STATUS_SUCCESS));
            }
        } else {
            EventBus.getDefault().post(new CheckEvent(TaskStatus.TASK_INDEX_MUGSHOT, TaskStatus.HANDLE_STATUS_SUCCESS));
        }
    }


    private void checkFaceDailyStatus() {
        String url = App.BASE_URL + "system/checkfacesignin";
        final JSONObject jsonObject = new JSONObject();
        NetUtil.addToken(jsonObject);

        App.doVolleyRequest(url, jsonObject, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                taskStatusList.get(2).dataStatus = TaskStatus.DATA_STATUS_SUCCESS;
                taskStatusList.get(2).data = resultJObj;
                taskStatusList.get(2).code = code;
                taskStatusList.get(2).msg = msg;
                taskStatusList.get(2).url = url;
                taskStatusList.get(2).reqData = jsonObject;
            }

            @Override
            public void onRequestFail(VolleyError error) {
                // Same failure handling as the mugshot slot: the error screen opens for index 2.
                taskStatusList.get(2).dataStatus = TaskStatus.DATA_STATUS_FAIL;
                taskStatusList.get(2).handleStatus = TaskStatus.HANDLE_STATUS_UNDO;
            }
        });
    }


    private void goFace(int code, String msg, JSONObject response) {
        // Only face_signin_status equal to the string "1" opens the camera with the server's tip
        // text. Every other outcome, including a non-zero code or no data object, counts as
        // passed.
        if (code == 0 && response != null) {
            JSONObject dataObject = response.optJSONObject("data");
            if (dataObject != null) {
                XLog.d(dataObject.toString());
                String message = dataObject.optString("face_signin_tips");
                String mFaceStatus = dataObject.optString("face_signin_status");

                if ("1".equals(mFaceStatus)) {
                    CameraActivity.open(this, message);
                } else {
                    EventBus.getDefault().post(new CheckEvent(TaskStatus.TASK_INDEX_FACE, TaskStatus.HANDLE_STATUS_SUCCESS));
                }
            } else {
                EventBus.getDefault().post(new CheckEvent(TaskStatus.TASK_INDEX_FACE, TaskStatus.HANDLE_STATUS_SUCCESS));
            }
        } else {
            EventBus.getDefault().post(new CheckEvent(TaskStatus.TASK_INDEX_FACE, TaskStatus.HANDLE_STATUS_SUCCESS));
        }
    }

    private void checkExamStatus() {
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        String url = App.BASE_URL + "system/checkexamstatus";
        App.doVolleyRequest(url, object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject response) {
                taskStatusList.get(3).dataStatus = TaskStatus.DATA_STATUS_SUCCESS;
                taskStatusList.get(3).data = response;
                taskStatusList.get(3).code = code;
                taskStatusList.get(3).msg = msg;
                taskStatusList.get(3).url = url;
                taskStatusList.get(3).reqData = object;
            }

            @Override
            public void onRequestFail(VolleyError volleyError) {
                // Same failure handling as the mugshot slot: the error screen opens for index 3.
                taskStatusList.get(3).dataStatus = TaskStatus.DATA_STATUS_FAIL;
                taskStatusList.get(3).handleStatus = TaskStatus.HANDLE_STATUS_UNDO;
            }
        });
    }

    private void goExam(int code, String msg, JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (code == 0 && data != null) {
            // optInt gives 0 when the key is absent, so a missing status counts as passed; only 1
            // opens ExamActivity.
            int examStatus = data.optInt("exam_status");
            if (examStatus == 1) {
                Intent i = new Intent(this, ExamActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            } else {
                EventBus.getDefault().post(new CheckEvent(TaskStatus.TASK_INDEX_EXAM, TaskStatus.HANDLE_STATUS_SUCCESS));
            }
        } else {
            EventBus.getDefault().post(new CheckEvent(TaskStatus.TASK_INDEX_EXAM, TaskStatus.HANDLE_STATUS_SUCCESS));
        }
    }

    /**
     * Queue of routine-check items. The head is the item last posted, and NextCheckEvent removes
     * it.
     */
    private List<JSONObject> routineCheckDatas;

    private void routineCheck() {
        // A failed request changes nothing. A successful one with a null list stores null and
        // posts nothing.
        BrokerServerFace.routineCheck(new BrokerRequestUiCallback<RoutineCheckParser>() {
            @Override
            public void onRequestSuccessful(RoutineCheckParser body) {
                routineCheckDatas = body.checkDatas;
                if(routineCheckDatas != null){
                    handleCheckData();
                }
            }

            @Override
            public void onRequestFailed(ErrorMsg error) {

            }
        });
    }

    private void handleCheckData(){
        // Posts only the head item; the next one waits for a NextCheckEvent. An empty queue posts
        // nothing.
        if(routineCheckDatas.size() > 0){
            JSONObject checkData = routineCheckDatas.get(0);
            RoutineEvent routineEvent = new RoutineEvent();
            routineEvent.check = checkData;
            EventBus.getDefault().post(routineEvent);
        }
    }

    public void onEvent(NextCheckEvent event){
        // With [A, B, C], A is posted after the fetch. Each event then drops the head: [B, C]
        // posts B, [C] posts C, and the third event leaves the queue empty and posts nothing.
        if(routineCheckDatas != null && routineCheckDatas.size() > 0){
            routineCheckDatas.remove(0);
            handleCheckData();
        }
    }

    public void onEvent(CheckRefrashEvent event){
        // Reloads slots 1 to 3; the result comes back later as a CheckDataEvent.
        recheck();
    }

    public void onEvent(HomeBackEvent event){
        // Starts a new round without the update step, if the last one finished.
        checkFromHome();
    }

    /**
     * Polls every 100 ms until slots 1 to 3 each leave UNDO. If all three loaded, it reports true
     * and runs a walk at once. If all settled with at least one FAIL, it reports false and stops
     * without a walk. For example, SUCCESS, FAIL, UNDO keeps polling, while SUCCESS, FAIL, SUCCESS
     * reports false.
     */
    Runnable checkDataTask = new Runnable() {
        @Override
        public void run() {
            if(isStop){
                return;
            }
            if(taskStatusList.get(1).dataStatus == TaskStatus.DATA_STATUS_SUCCESS
                    && taskStatusList.get(2).dataStatus == TaskStatus.DATA_STATUS_SUCCESS
                    && taskStatusList.get(3).dataStatus == TaskStatus.DATA_STATUS_SUCCESS){
                EventBus.getDefault().post(new CheckDataEvent(true));
                handler.post(checkTimerTask);
            } else if(taskStatusList.get(1).dataStatus != TaskStatus.DATA_STATUS_UNDO
                    && taskStatusList.get(2).dataStatus != TaskStatus.DATA_STATUS_UNDO
                    && taskStatusList.get(3).dataStatus != TaskStatus.DATA_STATUS_UNDO){
                EventBus.getDefault().post(new CheckDataEvent(false));
            } else {
                handler.postDelayed(checkDataTask, 100);
            }
        }
    };

    /**
     * dataStatus tracks the request: UNDO is pending, SUCCESS means the response is stored, FAIL
     * means the request errored. handleStatus tracks the user-facing step: UNDO is pending,
     * SUCCESS is passed, FAIL is skipped. Walks treat handled SUCCESS and FAIL the same except at
     * slot 0.
     */
    class TaskStatus {
        public static final int HANDLE_STATUS_UNDO = 0;
        public static final int HANDLE_STATUS_SUCCESS = 1;
        public static final int HANDLE_STATUS_FAIL = 2;
        public static final int DATA_STATUS_UNDO = 0;
        public static final int DATA_STATUS_SUCCESS = 1;
        public static final int DATA_STATUS_FAIL = -1;

        /**
         * Used both as list positions and as the CheckEvent task index.
         */
        public static final int TASK_INDEX_UPDATE = 0;
        public static final int TASK_INDEX_MUGSHOT = 1;
        public static final int TASK_INDEX_FACE = 2;
        public static final int TASK_INDEX_EXAM = 3;

        public int dataStatus = DATA_STATUS_UNDO;
        public int handleStatus = HANDLE_STATUS_UNDO;
        /**
         * Filled from the last successful response; code, msg and data are passed on to the go*
         * methods.
         */
        public JSONObject data;
        public int code;
        public String msg;
        public String url;
        public JSONObject reqData;
    }

}
