/*
 * Wraps the pull-to-refresh list so that pulling down reloads page one and pulling up asks for the
 * next page, with the actual fetch delegated to a LoadData callback. The view registers itself as
 * its own refresh listener and enables both pull directions when constructed. Callers answer each
 * loadData request with setDataList or addDataList, which push rows into an IUpdateListView,
 * report an empty adapter through noData, and end the refresh animation on the main thread. Page
 * counters are set from outside, and onPullUpToRefresh compares them to decide whether another
 * page exists.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvotra.broker.util.Zlog;

import java.util.List;

public class MyPullToRefreshListView extends PullToRefreshListView implements PullToRefreshBase.OnRefreshListener2<ListView> {
  
  // Debug
  private static final String TAG = "MyPullToRefreshListView";
  /**
   * Gates only the debug log() output; loge() always writes.
   */
  private static final boolean DEBUG = true;
  
  public static final int DEFAULT_FIRST_PAGE_INDEX = 1;
  public static final int DEFAULT_TOTAL_PAGES = 1;
  public static final int DEFAULT_PAGE_SIZE = 10;

  /**
   * One-based index of the last loaded page; no method here advances it, so the caller must call
   * setCurrentPage after a page arrives or pull-up keeps asking for the same next page.
   */
  private int mCurrentPage = 1;
  /**
   * Stays 1 unless setTotalPage is called, in which case the first pull-up finds the last page
   * already reached and only ends the refresh.
   */
  private int mTotalPage = 1;
  private int mPageSize = 10;
  private LoadData mLoadData;
  private Handler mHandler;
  private ListAdapter mAdapter;
  private IUpdateListView mUpdateListView;

  public MyPullToRefreshListView(Context context) {
    super(context);
    init();
  }

  public MyPullToRefreshListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MyPullToRefreshListView(Context context, Mode mode) {
    super(context, mode);
    init();
  }

  public MyPullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
    super(context, mode, style);
    init();
  }

  private void init() {
    // Bound to the main looper so refreshComplete can be called from a background load callback.
    mHandler = new Handler(Looper.getMainLooper());
    setOnRefreshListener(this);
    setMode(Mode.BOTH);
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);
    // Kept so isEmpty and initDataList can reach the adapter directly.
    mAdapter = adapter;
  }

  public void setLoadData(LoadData loadData) {
    mLoadData = loadData;
    if (null != mLoadData) {
      // Loading starts as soon as a loader is assigned, using whatever page index is current (1 by
      // default).
      mLoadData.loadData(mCurrentPage);
    }
  }

  public void setUpdateListView(IUpdateListView updateListView) {
    mUpdateListView = updateListView;
  }

  public void setDataList(List dataList) {
    initDataList(dataList);
    // Emptiness is judged from the adapter's count after the new list is applied, so a list of
    // zero rows triggers noData.
    if (isEmpty()) {
      mLoadData.noData();
    }
    refreshComplete();
  }

  private void initDataList(List dataList) {
    if (null != mUpdateListView) {
      // An explicitly set IUpdateListView takes precedence over the adapter; if neither is
      // available the list is ignored.
      mUpdateListView.setDataList(dataList);
    } else if (mAdapter instanceof IUpdateListView) {
      ((IUpdateListView) mAdapter).setDataList(dataList);
    }
  }

  public void addDataList(List dataList) {
    // While the adapter has no rows the batch replaces rather than appends, so the first page can
    // arrive through either setter.
    if (isEmpty()) {
      initDataList(dataList);
    } else if (null != dataList && !dataList.isEmpty()) {
      if (null != mUpdateListView) {
        mUpdateListView.addDataList(dataList);
      } else if (mAdapter instanceof IUpdateListView) {
        ((IUpdateListView) mAdapter).addDataList(dataList);
      }
    }
    if (isEmpty()) {
      mLoadData.noData();
    }
    refreshComplete();
  }

  public void refreshComplete() {
    // Posted to the main thread because onRefreshComplete changes the header and footer views.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        onRefreshComplete();
      }
    });
  }

  private boolean isEmpty() {
    return mAdapter.getCount() <= 0;
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    log("onPullDownToRefresh 清空列表, 重新加载数据.");
    // Passing null clears the list before the counters are reset and page 1 is requested.
    initDataList(null);
    mTotalPage = DEFAULT_TOTAL_PAGES;
    mCurrentPage = DEFAULT_FIRST_PAGE_INDEX;
    mLoadData.loadData(mCurrentPage);
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    // With current page 2 and total 2 the refresh just ends; with current 1 and total 3, page 2 is
    // requested.
    if (isLastPage()) {
      log("onPullUpToRefresh 已经到达最后一页.");
      refreshComplete();
    } else {
      log("onPullUpToRefresh 加载第" + (mCurrentPage + 1) + "页数据.");
      // Requests the next index without storing it; mCurrentPage changes only through
      // setCurrentPage.
      mLoadData.loadData(mCurrentPage + 1);
    }
  }

  private boolean isLastPage() {
    return mCurrentPage >= mTotalPage;
  }

  public void setCurrentPage(int pageIndex) {
    // Values below 1 are clamped, so 0 or -3 become page 1.
    mCurrentPage = pageIndex < DEFAULT_FIRST_PAGE_INDEX ? DEFAULT_FIRST_PAGE_INDEX : pageIndex;
  }

  public void setTotalPage(int totalPage) {
    mTotalPage = totalPage < DEFAULT_TOTAL_PAGES ? DEFAULT_TOTAL_PAGES : totalPage;
  }

  public void setPageSize(int pageSize) {
    // Clamped to at least 10: 5 becomes 10, 20 stays 20.
    mPageSize = pageSize < DEFAULT_PAGE_SIZE ? DEFAULT_PAGE_SIZE : pageSize;
  }

  public int getCurrentPage() {
    return mCurrentPage;
  }

  public int getTotalPage() {
    return mTotalPage;
  }

  public int getPageSize() {
    return mPageSize;
  }

  /**
   * Implemented by the screen that fetches data: loadData receives a one-based page index, noData
   * is called when the adapter is still empty after an update.
   */
  public interface LoadData {
    void loadData(int pageIndex);

    void noData();
  }

  // Log

  private static void log(String msg) {
    if (DEBUG) {
      Zlog.dt(TAG, msg);
    }
  }

  private static void loge(String msg) {
    Zlog.et(TAG, msg);
  }
}
