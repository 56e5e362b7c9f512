/*
 * Exercises the customers tab after login and sync: the A–Z rows with their badges, the title's
 * filter popup, the search screen, pull-to-refresh and the letter side index. The static helpers
 * find the tab's fragment view and inner list, open a filter, simulate a pull, and flatten a list
 * or view into text so assertions compare plain strings. The other customer tests import them, and
 * rows builds on texts.
 */
package com.torvotra.broker.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.LetterListView;

import org.junit.Test;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;

/** The customers tab lists the customers synced from the server A–Z with badges, filters, searches and refreshes. */
public class CustomerListJobTest extends JobHost {

    @Test
    public void listsFiltersSearchesAndPullsToRefresh() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        runStartedServices();
        View tab = customerTab(main);
        // Each row reads section letter, name and badge.
        assertEquals("C 陈七 未注册|Z 张三 我的客户|", rows(customerList(tab)));

        filter(tab, R.id.customer_search_show_my_customer);
        assertEquals("Z 张三 我的客户|", rows(customerList(tab)));
        assertEquals("我的客户", ((TextView) tab.findViewById(R.id.title_name)).getText().toString());
        // No stored customer matches the open-account filter, so the empty-state view shows; the
        // all filter brings the list back.
        filter(tab, R.id.customer_search_show_open_account);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.item_customers_not_exist).getVisibility());
        filter(tab, R.id.customer_search_show_all_customer);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fragment_customer_list_container).getVisibility());

        tab.findViewById(R.id.title_back).performClick();
        SearchCustomerActivity search = open(SearchCustomerActivity.class);
        // Search matches names and numbers: 张 finds 张三 and 0009 finds 陈七. 00 lists nothing, even
        // though it appears in both numbers.
        type(search, R.id.title_seach_edit, "张");
        assertEquals("张三 13900000001|", rows((ListView) search.findViewById(R.id.lv_searched_customer_list)));
        type(search, R.id.title_seach_edit, "00");
        assertEquals("", rows((ListView) search.findViewById(R.id.lv_searched_customer_list)));
        type(search, R.id.title_seach_edit, "0009");
        assertEquals("陈七 13900000009|", rows((ListView) search.findViewById(R.id.lv_searched_customer_list)));
        search.finish();

        // Pulling must start BrokerIntentService. After the service runs, the list is unchanged
        // and the refresh indicator is off.
        pull((PullToRefreshListView) tab.findViewById(R.id.list_fragment_customer_listview));
        assertTrue(runStartedServices().contains("BrokerIntentService"));
        assertEquals("C 陈七 未注册|Z 张三 我的客户|", rows(customerList(tab)));
        assertFalse(((PullToRefreshListView) tab.findViewById(R.id.list_fragment_customer_listview)).isRefreshing());
    }

    /** Touching a letter of the side index selects the first customer under it, past the list's header rows. */
    @Test
    public void sideIndexSelectsTheFirstCustomerUnderTheLetter() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        runStartedServices();
        View tab = customerTab(main);
        LetterListView sideBar = (LetterListView) tab.findViewById(R.id.list_fragment_customer_letter_sidebar);
        sideBar.layout(0, 0, 30, 270); // 27 个字母，每个 10px
        long t = SystemClock.uptimeMillis();
        // y 265 falls in cell 265 / 10 = 26, the last of the 27 cells, and x 15 is mid-width.
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 15, 265, 0)); // "Z"
        settle();
        ListView list = customerList(tab);
        // The selected position is in list coordinates, headers included, which getItemAtPosition
        // also uses.
        assertEquals("张三", ((Customer) list.getItemAtPosition(list.getSelectedItemPosition())).getTruename());
    }

    /** Taps the customers tab; returns the tab's view. */
    static View customerTab(MainActivity main) throws InterruptedException {
        // Settling lets the fragment attach. The view comes from the first CustomerFragment the
        // support manager holds, and if there is none the test fails.
        click(main, R.id.tab_customer);
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomerFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no customers tab");
    }

    static ListView customerList(View tab) {
        // PullToRefreshListView wraps the real ListView; rows and selections are read from the
        // inner one.
        return ((PullToRefreshListView) tab.findViewById(R.id.list_fragment_customer_listview)).getRefreshableView();
    }

    /** Opens the title's filter popup and taps an option. */
    static void filter(View tab, int option) {
        tab.findViewById(R.id.title_name).performClick();
        // The popup is the latest one the app showed, so the option is looked up in what the title
        // click just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
    }

    /** The rows a list shows: the texts of each row's visible text views, "|" after each row. */
    public static String rows(ListView list) {
        // Unwrapping to the data adapter skips header rows. Each row is inflated afresh with no
        // convertView, so the text is what the adapter binds for that position.
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(texts(adapter.getView(i, null, list))).append('|');
        }
        return out.toString();
    }

    public static String texts(View v) {
        // GONE and INVISIBLE both read as empty, and so does a whole hidden subtree. A TextView,
        // EditText included, gives its text. A ViewGroup joins its children's non-empty texts with
        // one space, so a row of C, 陈七 and 未注册 gives "C 陈七 未注册". Any other view gives empty.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = texts(g.getChildAt(i));
                if (!t.isEmpty()) {
                    out.append(out.length() > 0 ? " " : "").append(t);
                }
            }
        }
        return out.toString();
    }

    /** Pulls the list down and lets go, as a finger does. */
    static void pull(PullToRefreshListView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the frame that lays the list out
        long t = SystemClock.uptimeMillis();
        // A finger goes down at y 10, moves through 30, 60 and 200 to 400 in 20 ms steps, and
        // lifts at 100 ms: a 390-pixel drag, with every event sharing the down time t.
        float[] ys = {10, 30, 60, 200, 400};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
    }
}
