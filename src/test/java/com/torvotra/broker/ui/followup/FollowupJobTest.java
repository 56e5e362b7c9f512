/*
 * Tests follow-ups and to-dos end to end against the test server started before each test. The
 * local customer, follow and message tables are wiped first, so each test starts from what the
 * server sends. Screens are driven through the JobHost helpers. An empty unsynced list proves an
 * upload; a later freshInstall followed by a sync proves the server kept the data. post reaches
 * the same server as the app through App.BASE_URL, acting as a second device of the same broker.
 * freshInstall and tapText are also used by MessageJobTest.
 */
package com.torvotra.broker.ui.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.App;
import com.torvotra.broker.db.dbhelper.CustomerExtendHelper;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.db.model.FollowTodo;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.customer.CustomerDetailActivity;
import com.torvotra.broker.ui.followup.followtodo.FollowDetailActivity;
import com.torvotra.broker.ui.followup.followtodo.FollowTodoSync;
import com.torvotra.broker.ui.followup.followup.AddFollowActivity;
import com.torvotra.broker.ui.followup.followup.FollowDoneDetailActivity;
import com.torvotra.broker.ui.followup.followup.FollowDoneSync;
import com.torvotra.broker.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/** Follow-ups on a customer's follow tab, to-dos from the messages tab, sync with the server stand-in. */
public class FollowupJobTest extends JobHost {

    @Before
    public void freshServerAndInstall() throws Exception {
        startServer();
        freshInstall();
    }

    /**
     * Also called in the middle of a test to act as a new install, so the next sync has to refill
     * the tables from the server.
     */
    static void freshInstall() {
        CustomerHelper.getInstance().clearAllData();
        CustomerExtendHelper.getInstance().clearAllData();
        FollowDoneHelper.getInstance().clear();
        FollowTodoHelper.getInstance().clear();
        FollowMessageHelper.getInstance().clean();
    }

    @Test
    public void aFollowUpWithAReminderIsAddedOnTheCustomersFollowTab() throws Exception {
        ActivityController<CustomerDetailActivity> detail = openCustomer(login("13800000001", "kb2016a"), "张三");
        click(detail.get(), R.id.btn_customer_detail_follow);
        settle();
        // At first the follow tab holds only the follow-up the server sent.
        assertEquals("[电话回访，客户关注新股申购]", timeline(detail.get()).toString());

        click(detail.get(), R.id.right_button); // 新增跟进
        AddFollowActivity add = open(AddFollowActivity.class);
        // Saving with no content is turned away with a toast.
        click(add, R.id.right_button);
        assertEquals("请输入跟进内容", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_follow_content, "约客户周五面谈");
        click(add, R.id.add_follow_time);
        // The reminder is set one day past the current clock. The to-do checkbox layout appears
        // only after a time has been picked.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((DatePicker) dialog.findViewById(R.id.dialog_day_picker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.dialog_time_picker_submit).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_follow_todo_lay).getVisibility());
        ((CheckBox) add.findViewById(R.id.add_follow_todo_cb)).setChecked(true);
        click(add, R.id.right_button);
        assertEquals("新增跟进成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        settle();

        // Pausing and resuming makes the detail screen reload its list, with the new follow-up on
        // top.
        detail.pause().resume();
        settle();
        assertEquals("[约客户周五面谈, 电话回访，客户关注新股申购]", timeline(detail.get()).toString());
        // Both unsynced lists are empty, so the follow-up and the to-do made by the checkbox were
        // uploaded.
        assertTrue(FollowDoneHelper.getInstance().getUnSyncFollowDone().isEmpty());
        assertTrue(FollowTodoHelper.getInstance().getUnSyncFollowtodo().isEmpty());
        assertEquals("约客户周五面谈", FollowTodoHelper.getInstance().searchFollowtodo("周五", null).get(0).getContent());

        tapText(detail.get().getWindow().getDecorView(), "约客户周五面谈");
        FollowDoneDetailActivity shown = open(FollowDoneDetailActivity.class);
        assertEquals("约客户周五面谈", ((TextView) shown.findViewById(R.id.item_follow_content)).getText().toString());
        assertEquals("张三", ((TextView) shown.findViewById(R.id.item_follow_customer_name)).getText().toString());
    }

    @Test
    @Config(instrumentedPackages = "com.torvotra.broker.ui.followup.followup") // its call clock is Robolectric's
    public void aCallOf20sRecordedOfflineOutlivesTheNextDownloadAndIsUploaded() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        ActivityController<CustomerDetailActivity> detail = openCustomer(main, "张三");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network puts the app offline; the original NetworkInfo is kept so it can
        // be restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A 19-second call records nothing and a 25-second call records 已打电话, so the threshold
        // lies between them.
        call(detail.get(), 19);
        assertEquals(0, FollowDoneHelper.getInstance().getUnSyncFollowDone().size());
        call(detail.get(), 25);
        // While offline, the call record stays in the unsynced list.
        FollowDone recorded = FollowDoneHelper.getInstance().getUnSyncFollowDone().get(0);
        assertEquals("已打电话", recorded.getContent());
        assertEquals("13900000001", recorded.getPhone());

        // The other device adds a follow-up on the server while this device is offline.
        addFromOtherDevice("微信沟通", "2016-05-05 09:00:00");
        shadowOf(cm).setActiveNetworkInfo(network);
        detail.pause().stop().destroy();
        detail = openCustomer(main, "张三"); // opening the follow tab again downloads what is new
        click(detail.get(), R.id.btn_customer_detail_follow);
        settle();
        // The offline call outlives the download of 微信沟通 and is uploaded, so the unsynced list is
        // empty again.
        assertEquals("[已打电话, 微信沟通, 电话回访，客户关注新股申购]", timeline(detail.get()).toString());
        assertTrue(FollowDoneHelper.getInstance().getUnSyncFollowDone().isEmpty());

        // a new install downloads the call with the time it was recorded at
        freshInstall();
        new FollowDoneSync().startSync();
        settle();
        // The time matching after a wipe and a download shows the server kept the time the call
        // was recorded at.
        assertEquals(recorded.getFollow_done_time(),
                FollowDoneHelper.getInstance().searchFollowDone("已打电话", null).get(0).getFollow_done_time());
    }

    @Test
    public void aToDoFoundByNameContentOrPhoneIsReadAndHandled() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        runStartedServices();
        ScheduleActiviy schedule = openSchedule(main);
        assertEquals("约见面谈", ((FollowTodo) listOf(schedule).getAdapter().getItem(1)).getContent());
        // One unread to-do until its detail is opened; the count then drops to 0.
        assertEquals(1, FollowTodoHelper.getInstance().getUnReadCount());

        click(schedule, R.id.search);
        FollowSearchActivity search = open(FollowSearchActivity.class);
        type(search, R.id.title_seach_edit, "周末");
        // "周末" matches nothing, so the no-data layout shows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_data_lay).getVisibility());
        for (String keyword : new String[]{"张三", "见面", "13900000001"}) {
            type(search, R.id.title_seach_edit, keyword);
            settle();
            // For each keyword the adapter count minus two equals 1, the one to-do.
            assertEquals(keyword, 1, listOf(search).getAdapter().getCount() - 2);
        }
        tapText(search.getWindow().getDecorView(), "约见面谈");
        FollowDetailActivity todo = open(FollowDetailActivity.class);
        assertEquals("提醒时间：2016-05-20 14:00:00", ((TextView) todo.findViewById(R.id.item_follow_time)).getText().toString());
        assertEquals(0, FollowTodoHelper.getInstance().getUnReadCount());
        click(todo, R.id.right_button); // 已处理
        assertTrue(todo.isFinishing());
        settle();
        assertTrue(FollowTodoHelper.getInstance().getUnSyncFollowtodo().isEmpty());

        // a new install downloads it handled, with its reminder time
        freshInstall();
        new FollowTodoSync().startSync();
        settle();
        FollowTodo handled = FollowTodoHelper.getInstance().searchFollowtodo("见面", null).get(0);
        // The handled to-do comes back with status 2.
        assertEquals(2, handled.getStatus());
        assertEquals("2016-05-20 14:00:00", TimeUtil.getDateToString(handled.getNotice_time()));
    }

    @Test
    public void aToDoAddedOnAnotherDeviceReachesTheSchedule() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        runStartedServices();
        // Login's first download brings one to-do.
        assertEquals(1, FollowTodoHelper.getInstance().getCount()); // the first download
        JSONObject todo = new JSONObject().put("cid", "c-1001").put("type", 1).put("content", "周五回访").put("status", 1).put("notice", 1)
                .put("b_userid", "b0001").put("tempId", "other-2").put("noticeTime", "2016-06-03 10:00:00");
        post("follow/updatefollow", new JSONObject().put("token", otherDevice()).put("deviceCode", "other-device").put("data", new JSONArray().put(todo)));
        ScheduleActiviy schedule = openSchedule(main);
        // The to-do posted by the other device arrives with no runStartedServices call and sits
        // above 约见面谈, whose reminder is on 2016-05-20.
        assertEquals("周五回访", ((FollowTodo) listOf(schedule).getAdapter().getItem(1)).getContent());
        assertEquals("约见面谈", ((FollowTodo) listOf(schedule).getAdapter().getItem(2)).getContent());
    }

    /** The to-do entry of the messages tab opens the schedule. */
    static ScheduleActiviy openSchedule(MainActivity main) throws Exception {
        click(main, R.id.tab_follow);
        settle();
        main.findViewById(R.id.message_todo).performClick();
        ScheduleActiviy schedule = open(ScheduleActiviy.class);
        settle();
        return schedule;
    }

    /**
     * The schedule uses R.id.list and the search screen uses follow_search_result_list. Both are
     * PullToRefreshListViews, and the inner ListView is returned.
     */
    static ListView listOf(Activity activity) {
        View v = activity.findViewById(R.id.list);
        if (v == null) {
            v = activity.findViewById(R.id.follow_search_result_list);
        }
        return ((PullToRefreshListView) v).getRefreshableView();
    }

    /** Taps the contact card's call button and the number, then the call lasts the seconds given. */
    static void call(Activity detail, int seconds) throws InterruptedException {
        click(detail, R.id.customer_info_call_button);
        // Picks the customer's number in the dialog the call button opens.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "13900000001");
        ShadowTelephonyManager phone = shadowOf(detail.getSystemService(TelephonyManager.class));
        // Off-hook, then the main looper's clock moves on by the given seconds, then idle ends the
        // call. settle lets the app record it.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle();
    }

    /** The same broker adds a follow-up from another device, a plain client of the server stand-in. */
    static void addFromOtherDevice(String content, String time) throws Exception {
        // Type 5 with its own tempId "other-1", posted under the other device's token and device
        // code.
        JSONObject done = new JSONObject().put("cid", "c-1001").put("type", 5).put("content", content).put("status", 1)
                .put("b_userid", "b0001").put("tempId", "other-1").put("followDoneTime", time);
        post("followdone/import", new JSONObject().put("token", otherDevice()).put("deviceCode", "other-device").put("data", new JSONArray().put(done)));
    }

    /** The same broker logged in on another device: its session token. */
    static String otherDevice() throws Exception {
        // Logs in again through the server and returns data.token from the reply.
        return post("system/login", new JSONObject().put("mobilephone", "13800000001").put("password", "kb2016a")).getJSONObject("data").getString("token");
    }

    /**
     * Writes the body as UTF-8. The "\A" delimiter makes Scanner.next return the whole reply,
     * which is parsed as JSON. An error status makes getInputStream throw, which fails the test.
     */
    static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(App.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The customer download the app started, the customer tab, then the customer's row. */
    static ActivityController<CustomerDetailActivity> openCustomer(MainActivity main, String name) throws Exception {
        runStartedServices();
        click(main, R.id.tab_customer);
        settle(); // the list loads from the database off the main thread
        tapText(main.getWindow().getDecorView(), name);
        // Builds the detail screen from the intent the tap started. The controller is returned so
        // tests can pause, resume or destroy it.
        return Robolectric.buildActivity(CustomerDetailActivity.class, awaitStarted(CustomerDetailActivity.class)).setup();
    }

    /** The follow-up texts of the list on screen, top down. */
    static List<String> timeline(Activity activity) {
        ListView list = listOf(activity);
        List<String> out = new ArrayList<String>();
        // Only FollowDone items are kept; any other adapter rows are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FollowDone) {
                out.add(((FollowDone) item).getContent());
            }
        }
        return out;
    }

    /** Taps the view showing the text: its clickable parent, or its row of a list. */
    static void tapText(View root, String text) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays out what changed
        View v = find(root, text);
        assertNotNull(text, v);
        // Walks up from the text view. The first ancestor with a click listener is clicked;
        // otherwise, where a parent is a list, the row at that position is item-clicked. If
        // neither is found, the walk ends at the root with nothing tapped.
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.hasOnClickListeners()) {
                child.performClick();
                break;
            }
            if (child.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) child.getParent();
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                break;
            }
        }
        settle();
    }

    static View find(View v, String text) {
        // Depth first, returns the first shown TextView whose text matches exactly; hidden copies
        // of the same text are passed over.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
