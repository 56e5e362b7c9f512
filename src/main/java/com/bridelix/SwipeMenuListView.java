/*
 * ListView whose rows slide left to reveal a row of buttons. setAdapter wraps the caller's adapter
 * so each row view sits in a MenuLayout beside a menu built by the creator. Touch handling tells a
 * horizontal swipe from vertical scrolling, drags the touched row's scrollX, and snaps the row
 * open or shut on release. One row at a time is tracked as open, and it is closed when a different
 * row is touched. Button clicks go to the listener, whose return value decides whether the menu
 * stays open.
 */
package com.bridelix;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Describe: 可侧滑出菜单的 ListView。每行左滑露出 SwipeMenuCreator 创建的菜单项，
 * 点击菜单项回调 OnMenuItemClickListener(返回 false 时收起菜单)。
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * TOUCH_SWIPE is set once a drag counts as horizontal; from then until up or cancel, moves are
     * consumed here and never reach the list's own scrolling.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mTouchSlop;
    private int mTouchState = TOUCH_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * The touched row's scroll offset at touch-down, so dragging a row that is already open
     * continues from its open position instead of jumping.
     */
    private int mDownScrollX;
    private MenuLayout mTouchView;
    /**
     * Row left open by the last release, or null; it is closed on the next touch-down on another
     * row, or after a menu click whose listener returns false.
     */
    private MenuLayout mOpenedView;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped, which clears the list.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_NONE;
        // pointToPosition gives an adapter position, and subtracting the first visible position
        // turns it into a child index: first visible 10 and touched 12 gives child 2. Touching
        // below the last row yields -1, getChildAt then returns null, and no row is tracked.
        View view = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        // Children that are not a MenuLayout, such as header or footer views, never swipe.
        mTouchView = view instanceof MenuLayout ? (MenuLayout) view : null;
        if (mOpenedView != null && mOpenedView != mTouchView) {
            mOpenedView.scrollTo(0, 0);
            mOpenedView = null;
        }
        mDownScrollX = mTouchView == null ? 0 : mTouchView.getScrollX();
    }

    private boolean isSwipeStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // With a slop of 16, dx 20 and dy 5 starts a swipe, while dx 20 and dy 30 leaves the
        // gesture to vertical scrolling.
        return mTouchView != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isSwipeStart(ev)) {
            mTouchState = TOUCH_SWIPE;
            // Returning true takes the rest of the gesture away from the touched child, which gets
            // a cancel, and routes it to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_NONE && isSwipeStart(ev)) {
                    mTouchState = TOUCH_SWIPE;
                }
                if (mTouchState == TOUCH_SWIPE) {
                    // Moving the finger left makes the delta negative and the scroll larger:
                    // starting at 0, a 120 px leftward drag gives 120. The clamp keeps the value
                    // within 0..menu width, so with a 300 px menu a 400 px drag stops at 300.
                    int x = mDownScrollX - (int) (ev.getX() - mDownX);
                    mTouchView.scrollTo(Math.max(0, Math.min(x, mTouchView.getMenuWidth())), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_SWIPE) {
                    // Snaps at the halfway point: with a 300 px menu, a release at 160 opens fully
                    // and a release at 140 closes.
                    boolean open = mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2;
                    mTouchView.scrollTo(open ? mTouchView.getMenuWidth() : 0, 0);
                    mOpenedView = open ? mTouchView : null;
                    mTouchState = TOUCH_NONE;
                    // The release is passed on as a cancel, so the list clears its pressed state
                    // and does not treat the swipe as an item click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 一行: 内容 View 占满行宽，菜单在其右侧，左滑(scrollX)露出菜单
     */
    private class MenuLayout extends ViewGroup implements OnClickListener {
        /**
         * The wrapped content view, handed back to the wrapped adapter as its convertView on
         * reuse.
         */
        private View mContentView;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        /**
         * Adapter position of this row; it is refreshed on every bind and reported to the
         * listener.
         */
        private int mPosition;

        MenuLayout(View contentView, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            mContentView = contentView;
            mMenu = menu;
            mMenuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setText(item.getTitle());
                tv.setTextColor(item.getTitleColor());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                tv.setBackgroundDrawable(item.getBackground());
                // The index tag tells onClick which item was tapped.
                tv.setTag(i);
                tv.setOnClickListener(this);
                mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(contentView);
            addView(mMenuView);
        }

        int getMenuWidth() {
            // This is the measured width, so it is 0 until the row has been measured; with no
            // items it stays 0 and the row cannot slide.
            return mMenuView.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content gets the list's width spec and decides the row height; the menu is then
            // measured at its natural width but forced to exactly that height.
            measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = mContentView.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            mContentView.layout(0, 0, width, getMeasuredHeight());
            // The menu is laid out just past the right edge, off screen until scrollX moves the
            // row left.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), getMeasuredHeight());
        }

        @Override
        public void onClick(View v) {
            // With no listener, or when the listener returns false, the menu closes.
            boolean keepOpen = mOnMenuItemClickListener != null
                    && mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, (Integer) v.getTag());
            if (!keepOpen) {
                scrollTo(0, 0);
                mOpenedView = null;
            }
        }
    }

    /**
     * 把每行内容包进 MenuLayout 的 Adapter
     */
    private class MenuAdapter extends BaseAdapter {
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Forwards the wrapped adapter's change notifications so the ListView refreshes when
            // that data changes.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through, so a recycled row only comes back for a row with the same
            // content type.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a view this adapter returned earlier, so it is a MenuLayout.
            MenuLayout layout = (MenuLayout) convertView;
            // The wrapped adapter gets the old content view to reuse. If it returns that same
            // view, the wrapper and its menu are kept; otherwise a new MenuLayout is built with a
            // freshly created menu, which is empty when no creator is set.
            View content = mAdapter.getView(position, layout == null ? null : layout.mContentView, parent);
            if (layout == null || content != layout.mContentView) {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new MenuLayout(content, menu);
            }
            // A recycled row may have been left open, so every bound row starts closed.
            layout.scrollTo(0, 0);
            layout.mPosition = position;
            // Attaches the row's item to the menu so the click listener can read it through
            // getData.
            layout.mMenu.setData(mAdapter.getItem(position));
            return layout;
        }
    }
}
