/*
 * Walks the app from the login screen through the tabs of the main screen. Each control is touched
 * with a real finger down and up at its centre, sent through the window so the view hierarchy
 * picks the receiver. The test then checks that the expected screen opens and that every visible
 * clickable control on it has a size and fits the window. touch relies on laidOut and onScreen for
 * its aim. touchOpens adds opening the new screen, checking its controls, finishing it and
 * draining the started-activity queue, so each check begins from the screen that made the touch.
 */
package com.torvotra.broker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.im.friends.NewFriendsActivity;
import com.torvotra.broker.im.group.GroupListActivity;
import com.torvotra.broker.ui.customer.AddCustomerActivity;
import com.torvotra.broker.ui.customer.CustomerDetailActivity;
import com.torvotra.broker.ui.customer.SearchCustomerActivity;
import com.torvotra.broker.ui.followup.MessageOrReportActivity;
import com.torvotra.broker.ui.followup.ScheduleActiviy;
import com.torvotra.broker.ui.futures.FuturesBrokerAttachActivity;
import com.torvotra.broker.ui.login.LoginActivity;
import com.torvotra.broker.ui.login.RegisterActivity2;
import com.torvotra.broker.ui.login.attach.BrokerAttachActivity2;
import com.torvotra.broker.ui.me.AboutBrokerActivity;
import com.torvotra.broker.ui.me.BrokerageRecordActivity;
import com.torvotra.broker.ui.me.PersonalInfoActivity;
import com.torvotra.broker.ui.me.ResetLoginPasswdActivity;
import com.torvotra.broker.ui.me.SettingActivity;
import com.torvotra.broker.ui.me.VisitingCardActivity2;
import com.torvotra.broker.ui.message.GroupNoticeListActivity;
import com.torvotra.broker.ui.promotion.InvitationCodeActivity;
import com.torvotra.broker.ui.withdraw.GainedThisMonthActivity;
import com.torvotra.broker.ui.withdraw.HistoryEffortActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A phone of 360 by 740 dp: from the start, each way in is taken by a touch on its control, which must have a size and lie on the screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest extends JobHost {

    @Test
    public void eachControlWithinThreeTouchesOfTheStartIsOnTheScreenAndTakesItsTouch() throws Exception {
        // MainActivity is built and resumed first, as the start screen, before the login screen is
        // opened.
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = open(LoginActivity.class);
        // The reset and register screens are checked and finished before the fields are filled, so
        // the login screen is touched again in the state it started in.
        touchOpens(login, login.findViewById(R.id.find_password_tv), ResetLoginPasswdActivity.class);
        touchOpens(login, login.findViewById(R.id.right_button), RegisterActivity2.class);
        touch(login, login.findViewById(R.id.edit_text_login_screen_user_name));
        // The focus check shows the touch reached the field itself, not a view lying over it that
        // took the event.
        assertTrue(login.findViewById(R.id.edit_text_login_screen_user_name).isFocused());
        type(login, R.id.edit_text_login_screen_user_name, "13800000001");
        touch(login, login.findViewById(R.id.edit_text_login_screen_password));
        assertTrue(login.findViewById(R.id.edit_text_login_screen_password).isFocused());
        type(login, R.id.edit_text_login_screen_password, "kb2016a");
        // This submits the typed account; the main screen is then opened for the checks that
        // follow.
        touch(login, login.findViewById(R.id.button_login_screen_submit));
        MainActivity main = open(MainActivity.class);
        settle();
        runStartedServices();
        // The empty loop pops every intent started so far, so a later check never sees one left
        // over from login.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        View home = (View) main.findViewById(R.id.web_view).getParent(); // the host's WebView measures itself 0 px; its frame is the page's room
        onScreen(laidOut(main), home);
        // The frame must fill most of the window, not merely have some size.
        assertTrue(home.getHeight() > 600);

        touch(main, main.findViewById(R.id.tab_mine));
        settle();
        // The tab touch must have switched the shown page before that page's controls are looked
        // up, or findViewById could miss them.
        assertEquals("MineFragment2", AppStartTest.visibleFragment(main));
        int[] mine = {R.id.img_mine_settings, R.id.img_mine_visitcard, R.id.mine_items_current_performance, R.id.mine_items_history_performance,
            R.id.mine_items_personal, R.id.mine_items_broker_affiliated, R.id.mine_items_futures_broker, R.id.mine_items_brokerage_record,
            R.id.mine_items_promotion_invitation, R.id.mine_items_about_broker};
        Class<?>[] opens = {SettingActivity.class, VisitingCardActivity2.class, GainedThisMonthActivity.class, HistoryEffortActivity.class,
            PersonalInfoActivity.class, BrokerAttachActivity2.class, FuturesBrokerAttachActivity.class, BrokerageRecordActivity.class,
            InvitationCodeActivity.class, AboutBrokerActivity.class};
        // The two arrays pair by index, so mine[i] must open opens[i], and both must keep the same
        // length and order. asSubclass fails at once if a class is not an Activity.
        for (int i = 0; i < mine.length; i++) {
            touchOpens(main, main.findViewById(mine[i]), opens[i].asSubclass(Activity.class));
        }
        // The withdraw item is only checked for size and place, not touched.
        onScreen(laidOut(main), main.findViewById(R.id.mine_items_withdraw_deposit));

        touch(main, main.findViewById(R.id.tab_customer));
        settle();
        assertEquals("CustomerFragment", AppStartTest.visibleFragment(main));
        touchOpens(main, main.findViewById(R.id.title_back), SearchCustomerActivity.class);
        touchOpens(main, main.findViewById(R.id.title_right_layout), AddCustomerActivity.class);
        // shown is needed here because a plain findViewById could return the copy in the hidden
        // layer, and the hidden copy would fail as 0 px or take no touch.
        touchOpens(main, shown(main.getWindow().getDecorView(), R.id.item_investing_container), NewFriendsActivity.class);
        touchOpens(main, shown(main.getWindow().getDecorView(), R.id.friend_list_head_group), GroupListActivity.class);
        ListView customers = ((PullToRefreshListView) main.findViewById(R.id.list_fragment_customer_listview)).getRefreshableView();
        // The child after the headers is the first customer row; for example, with one header it
        // is getChildAt(1). If the list has no rows, this is null and onScreen fails.
        touchOpens(main, customers.getChildAt(customers.getHeaderViewsCount()), CustomerDetailActivity.class);

        touch(main, main.findViewById(R.id.tab_follow));
        settle();
        assertEquals("MessageListFragment", AppStartTest.visibleFragment(main));
        touchOpens(main, main.findViewById(R.id.message_todo), ScheduleActiviy.class);
        touchOpens(main, main.findViewById(R.id.message_system), MessageOrReportActivity.class);
        touchOpens(main, main.findViewById(R.id.message_group_notice), GroupNoticeListActivity.class);
    }

    /** Touches the control; the screen it opens is opened and its own controls are on the screen. */
    private static void touchOpens(Activity activity, View control, Class<? extends Activity> screen) throws InterruptedException {
        touch(activity, control);
        Activity next = open(screen);
        settle();
        View window = laidOut(next);
        // The window is passed twice: once as the bounds that every control must fit in, and once
        // as the root where the walk starts.
        controlsOnScreen(window, window);
        // Finishing the screen returns the walk to the calling screen; the loop then drops any
        // intents the visit started.
        next.finish();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Each control that is shown, and not in a list or scrolled, has a size and lies on the screen. */
    private static void controlsOnScreen(View screen, View v) {
        // A hidden view ends the walk of its whole subtree. Lists, scroll views and pagers are
        // skipped with all their children, because their rows or pages may rightly lie outside the
        // window.
        if (!v.isShown() || v instanceof AdapterView || v instanceof ScrollView || v instanceof ViewPager) {
            return;
        }
        // Only views with a click listener count as controls; a view that reacts to touch some
        // other way is not checked.
        if (v.hasOnClickListeners()) {
            onScreen(screen, v);
        }
        // The instanceof test in the loop condition ends the loop at once for a view that has no
        // children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            controlsOnScreen(screen, ((ViewGroup) v).getChildAt(i));
        }
    }

    /** The view of the id that is shown, searched from v down (the customer list's head stands twice, once in a hidden layer). */
    private static View shown(View v, int id) {
        // This is a depth-first search in which the first shown match wins. A view inside a hidden
        // parent is not shown, so copies in a hidden layer are passed over.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger down and up on the middle of the control, as the screen hands it on. */
    private static void touch(Activity activity, View control) {
        // The window is laid out again first, so the aim uses positions as they stand after the
        // last touch.
        View screen = laidOut(activity);
        int[] at = onScreen(screen, control);
        long now = SystemClock.uptimeMillis();
        // For example, a control at (20, 100) that is 80 by 40 px is touched at (60, 120).
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down, well within a tap, so it reads as a click and
        // not a long press.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the click that the view posts on the up event, and anything
        // it starts, before touch returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's window, measured and laid out as it stands now. */
    private static View laidOut(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The window is measured exactly at its current size, so its size never changes; only the
        // children are measured and placed again.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        return screen;
    }

    /**
     * This asserts that the control exists, has a width and height above zero and lies wholly
     * inside the window. It returns the control's location in the window, which touch uses as its
     * aim. Failure messages use the id's resource name when there is one, and the view's text form
     * otherwise.
     */
    private static int[] onScreen(View screen, View control) {
        assertNotNull(control);
        String name = control.getId() > 0 ? control.getResources().getResourceEntryName(control.getId()) : control.toString();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        // An edge may meet the window's edge: a 360 px wide control at x 0 in a 360 px window
        // passes.
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
            && at[0] + control.getWidth() <= screen.getWidth() && at[1] + control.getHeight() <= screen.getHeight());
        return at;
    }
}
