/*
 * Maps list positions to the 27 groups in SECTIONS and back, using the first character of each
 * item's sort key. Each item must implement SortKey, and the adapter's data must be ordered by
 * group for the position lookup to be meaningful.
 */
package com.torvotra.broker.ui.common;

import android.widget.SectionIndexer;

import com.torvotra.broker.bean.SortKey;

/**
 * 按首字母分组的索引(客户、联系人、群组列表及侧边字母栏使用)。
 * 分组为 "#", "A" ... "Z"，下标与 LetterListView 的字母一致；列表数据需已按首字母排好序，且元素实现 SortKey。
 */
public class AlphabetIndexer<T> implements SectionIndexer {

    /**
     * Index 0 collects keys that do not start with a Latin letter; index n from 1 to 26 is the
     * n-th letter.
     */
    static final String[] SECTIONS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private RecycleBaseAdapter<?> mAdapter;

    public AlphabetIndexer(RecycleBaseAdapter<?> adapter) {
        mAdapter = adapter;
    }

    @Override
    public Object[] getSections() {
        return SECTIONS;
    }

    /**
     * 第一个首字母不小于该分组的位置；没有时返回数据个数
     */
    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped, e.g. -5 becomes 0 and 40 becomes 26.
        section = Math.max(0, Math.min(section, SECTIONS.length - 1));
        int count = mAdapter.getCount();
        // Linear scan: with item groups [0, 1, 1, 3] and section 2, position 3 is returned; with
        // section 4 nothing matches and the count 4 is returned.
        for (int i = 0; i < count; i++) {
            if (sectionOf(i) >= section) {
                return i;
            }
        }
        return count;
    }

    @Override
    public int getSectionForPosition(int position) {
        int count = mAdapter.getCount();
        if (count == 0) {
            return 0;
        }
        // An empty list reports group 0, and positions past the end are clamped to the last item.
        return sectionOf(Math.max(0, Math.min(position, count - 1)));
    }

    private int sectionOf(int position) {
        String key = ((SortKey) mAdapter.getItem(position)).getSortKey();
        if (key == null || key.isEmpty()) {
            return 0;
        }
        // Upper-casing maps both "zhang" and "Zhang" to 'Z' - 'A' + 1 = 26; a key such as "3abc"
        // falls into group 0.
        char first = Character.toUpperCase(key.charAt(0));
        return first >= 'A' && first <= 'Z' ? first - 'A' + 1 : 0;
    }
}
