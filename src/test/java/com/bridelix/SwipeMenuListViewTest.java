/*
 * Robolectric test of SwipeMenuListView over a two-row contact adapter. It measures and lays the
 * list out at a fixed size, then drags the second row left with synthetic touch events. It checks
 * that the row scrolled far enough to show its one-item menu. Tapping the item must report the row
 * position, that row's contact as menu data and item index 0. The listener returns false, which
 * closes the menu again.
 */
package com.bridelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotra.broker.im.contacts.beans.IMContact;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    /** 如 NewFriendsActivity：左滑一行露出"删除"，点击后回调该行位置、菜单(数据为该行联系人)和菜单项序号 */
    @Test
    public void swipeShowsTheMenuAndATapCallsTheListener() {
        final SwipeMenuListView listView = new SwipeMenuListView(RuntimeEnvironment.getApplication());
        final List<IMContact> contacts = new ArrayList<IMContact>();
        for (String name : new String[]{"张三", "李四"}) {
            IMContact c = new IMContact();
            c.setDisplayName(name);
            contacts.add(c);
        }
        RecycleBaseAdapter<IMContact> adapter = new RecycleBaseAdapter<IMContact>() {
            @Override
            protected RecycleViewHolder<IMContact> onCreateViewHolder(ViewGroup parent) {
                TextView tv = new TextView(parent.getContext());
                // Rows are a fixed 100 pixels high, so a touch at y=150 lands in the second row,
                // position 1.
                tv.setHeight(100);
                return new RecycleViewHolder<IMContact>(tv);
            }
        };
        listView.setAdapter(adapter);
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(RuntimeEnvironment.getApplication());
                item.setTitle("删除");
                // The single 150-wide item sets how far the row must scroll to show the whole
                // menu.
                item.setWidth(150);
                menu.addMenuItem(item);
            }
        });
        final Object[] clicked = new Object[3];
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked[0] = position;
                clicked[1] = menu.getData();
                clicked[2] = index;
                return false;
            }
        });
        adapter.setDataList(contacts);
        // A detached view is never laid out on its own. Without this exact 480x800 measure and
        // layout, no rows exist and getChildAt finds nothing.
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);

        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. The drag moves from x=400 to x=200 in 20-pixel steps,
        // 200 pixels in all, which is more than the 150-pixel menu width.
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 150, 0));
        for (int x = 380; x >= 200; x -= 20) {
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 150, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 150, 0));

        // Child 1 of the list is the second row. Inside it, child 1 is the menu view that follows
        // the content view.
        ViewGroup row = (ViewGroup) listView.getChildAt(1);
        assertEquals(150, row.getScrollX()); // 菜单完全露出
        ViewGroup menuView = (ViewGroup) row.getChildAt(1);
        assertEquals("删除", ((TextView) menuView.getChildAt(0)).getText().toString());
        // The click on the item view is what reaches the listener with the position, the data and
        // the index.
        menuView.getChildAt(0).performClick();
        assertEquals(1, clicked[0]);
        assertSame(contacts.get(1), clicked[1]);
        assertEquals(0, clicked[2]);
        assertEquals(0, row.getScrollX()); // 返回 false: 收起菜单
    }
}
