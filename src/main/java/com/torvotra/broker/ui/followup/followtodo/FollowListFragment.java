/*
 * Shows the to-do list ten at a time with pull-down and pull-up refresh, and fills each item's
 * display name from its customer. Pull-down runs a FollowTodoSync whose callback reloads the first
 * page on the main thread. Pull-up appends the next page read from the local database. onResume
 * and a refresh result from FollowDetailActivity also reload from offset 0, and tapping an item
 * opens that activity for a result.
 */
package com.torvotra.broker.ui.followup.followtodo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.FollowTodo;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.followup.FollowSearchActivity;

import java.util.List;

/**
 * 日程：待办列表
 */
public class FollowListFragment extends BaseFragment {

	private View mView;
	private PullToRefreshListView todoListView;
	private View mSearch;
	private View errorLay, noDataLay;

	private FollowTodoAdapter todoAdapter;
	private final int ITEM_COUNT = 10;// 加载条数
	/**
	 * Holds every item loaded so far; pull-up uses its size as the next offset.
	 */
	private List<FollowTodo> array;
	private FollowTodoSync followSync;

	public static final int RESULT_REFRESH_CODE = 16;
	public static final String RESULT_IS_REFRESH_KEY = "refresh";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated only once; later calls return the same view with its listeners
		// still set.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_search_bar_list, null);
			todoListView = (PullToRefreshListView) mView.findViewById(R.id.list);
			mSearch = mView.findViewById(R.id.search);
			errorLay = mView.findViewById(R.id.error_lay);
			noDataLay = mView.findViewById(R.id.no_data_lay);
		}
		return mView;
	}

	@Override
	public void initView() {
		todoAdapter = new FollowTodoAdapter(array, getActivity());
		todoListView.setAdapter(todoAdapter);
		todoListView.setOnRefreshListener(onRefreshListener);
		todoListView.setMode(PullToRefreshBase.Mode.BOTH);
		todoListView.setOnItemClickListener(itemClickListener);
		followSync = new FollowTodoSync();
		followSync.setOnSyncListener(onSyncListener);
		// Starting a sync here means the list is reloaded again once the first download finishes.
		followSync.startSync();
		mSearch.setOnClickListener(this);
	}

	/**
	 * 获取待办数据
	 * @param pos
	 */
	private void getData(int pos) {
		// Loads ITEM_COUNT rows from offset pos. Every caller passes 0, which replaces whatever
		// was shown.
		array = FollowTodoHelper.getInstance().getFollowTodoList(ITEM_COUNT, pos);
		setTruename(array);
		showNoDataView(array == null || array.size() == 0);
		todoAdapter.setArray(array);
		todoAdapter.notifyDataSetChanged();
	}

	/**
	 * 待办显示客户姓名，没有客户时显示电话
	 */
	private void setTruename(List<FollowTodo> list) {
		int size = list == null ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			FollowTodo todo = list.get(i);
			Customer customer = CustomerHelper.getInstance().getCustomerByCid(todo.getCid());
			if (customer != null) {
				todo.setTruename(customer.getTruename());
			} else {
				// Falls back to the phone number when no customer has that cid.
				todo.setTruename(todo.getPhone());
			}
		}
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			//做一次下载动作
			followSync.startSync();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The offset is the number already loaded: with 10 shown, this asks for rows 10 to 19.
			List<FollowTodo> moreList = FollowTodoHelper.getInstance().getFollowTodoList(ITEM_COUNT, array.size());
			setTruename(moreList);
			array.addAll(moreList);
			todoAdapter.setArray(array);
			// The redraw and the end of the refresh are posted through mainPost.
			mainPost(new Runnable() {
				@Override
				public void run() {
					todoAdapter.notifyDataSetChanged();
					todoListView.onRefreshComplete();
				}
			});
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id from FollowTodoAdapter.getItemId is its position, used here as the index
			// into array.
			FollowTodo followTodo = array.get((int) id);
			Intent intent = new Intent(getActivity(), FollowDetailActivity.class);
			Bundle b = new Bundle();
			b.putSerializable(FollowDetailActivity.EXTRA_FOLLOW_OBJECT, followTodo);
			intent.putExtras(b);
			// Started for a result, so that handling the to-do triggers a reload in
			// onActivityResult.
			startActivityForResult(intent, RESULT_REFRESH_CODE);
		}
	};

	private FollowTodoSync.OnSyncListener onSyncListener = new FollowTodoSync.OnSyncListener() {
		@Override
		public void onSync(boolean isSuc) {
			mainPost(new Runnable() {
				@Override
				public void run() {
					// Runs whether or not the sync succeeded, so the local rows are shown and the
					// refresh indicator stops either way.
					getData(0);
					todoListView.onRefreshComplete();
				}
			});
		}
	};

	private void showNoDataView(boolean isNoData) {
		// The error layout is hidden in both cases.
		errorLay.setVisibility(View.GONE);
		if (isNoData) {
			// With no data the search bar is hidden as well.
			mSearch.setVisibility(View.GONE);
			todoListView.setVisibility(View.GONE);
			noDataLay.setVisibility(View.VISIBLE);
		} else {
			mSearch.setVisibility(View.VISIBLE);
			todoListView.setVisibility(View.VISIBLE);
			noDataLay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search:
				Intent intent = new Intent(getActivity(), FollowSearchActivity.class);
				intent.putExtra(FollowSearchActivity.EXTRA_SEARCH_TYPE, FollowSearchActivity.SEARCH_TYPE_TODO);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_REFRESH_CODE) {
			if (data != null && data.getBooleanExtra(RESULT_IS_REFRESH_KEY, false)) {
				getData(0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getData(0);
	}
}
