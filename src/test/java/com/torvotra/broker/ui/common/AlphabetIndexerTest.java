/*
 * Checks AlphabetIndexer over a RecycleBaseAdapter of customers sorted by sort key. A row shows
 * its group letter only at the first row of its group. A touch on LetterListView goes to the first
 * position of the touched letter, or of the next letter that has customers. The second test checks
 * the pinyin letter each surname gets.
 */
package com.torvotra.broker.ui.common;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.torvotra.broker.db.model.Customer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlphabetIndexerTest {

    /** 如 CustomerFragment：客户按首字母排序后放进 adapter，侧边字母栏与行首字母标题都用 AlphabetIndexer */
    @Test
    public void lettersOfTheCustomerListAndTheSideBar() {
        List<Customer> list = new ArrayList<Customer>();
        for (String name : new String[]{"王芳", "Alice", "李娜", "123", "刘洋", "张伟"}) {
            Customer c = new Customer();
            c.setTruename(name);
            list.add(c);
        }
        Collections.sort(list); // # A L L W Z
        // Only the data list is used here, so the view holder factory returns null.
        RecycleBaseAdapter<Customer> adapter = new RecycleBaseAdapter<Customer>() {
            @Override
            protected RecycleViewHolder<Customer> onCreateViewHolder(ViewGroup parent) {
                return null;
            }
        };
        adapter.setDataList(list);
        AlphabetIndexer<RecycleBaseAdapter<Customer>> indexer = new AlphabetIndexer<RecycleBaseAdapter<Customer>>(adapter);

        // 行首字母标题只显示在每组第一行
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            int section = indexer.getSectionForPosition(i);
            // A row gets its letter only when it is the first position of its section; for example
            // row 3, the second L, is in section L whose first position is 2, so it gets -.
            headers.append(i == indexer.getPositionForSection(section) ? adapter.getItem(i).getSortKey() : "-");
        }
        assertEquals("#AL-WZ", headers.toString());

        // 侧边栏按下 "L" 跳到第一个 L；没有客户的 "M" 跳到其后的 "W"
        final int[] touched = new int[2];
        LetterListView sideBar = new LetterListView(RuntimeEnvironment.getApplication());
        sideBar.layout(0, 0, 30, 270); // 27 个字母，每个 10px
        sideBar.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int selectionIndex, String stringAtIndex, int letterCount) {
                touched[0] = indexer.getPositionForSection(selectionIndex);
                touched[1] = letterCount;
            }
        });
        long t = SystemClock.uptimeMillis();
        // y=125 falls in the band 120 to 130, index 12, which is L when # is index 0 and A is
        // index 1.
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 15, 125, 0)); // "L"
        assertEquals(2, touched[0]);
        // The listener's letterCount is stored as passed, and it is -3 for L and -2 for M.
        assertEquals(-3, touched[1]);
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 15, 135, 0)); // "M"
        // y=135 is index 13, M; no customer is filed under M, so the position is that of W, 4.
        assertEquals(4, touched[0]);
        assertEquals(-2, touched[1]);
    }

    /** 客户按姓的拼音首字母归组（如黄蓉在 H、唐婉在 T），I、U、V 下没有汉字 */
    @Test
    public void eachSurnameIsFiledUnderItsPinyinLetter() {
        StringBuilder letters = new StringBuilder();
        for (char surname : "安白陈邓鄂方高黄金孔李马牛欧潘钱任孙唐王徐杨张".toCharArray()) {
            Customer c = new Customer();
            // All surnames get the same given name 某, so only the surname decides the letter.
            c.setTruename(surname + "某");
            letters.append(c.getSortKey());
        }
        assertEquals("ABCDEFGHJKLMNOPQRSTWXYZ", letters.toString());
    }
}
