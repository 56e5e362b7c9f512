/*
 * Shows follow-up records read from the local database, either for one customer or for all
 * customers in pages. Building the view starts a server sync, and its listener reloads the first
 * page when the sync ends, whatever the result. The list also reloads on resume, when the fragment
 * is shown again, and when the add screen returns the refresh flag. Pull-down runs another sync
 * and pull-up appends the next page from the database. Empty results swap the list for one of two
 * empty layouts, depending on whether a customer is set.
 */
package com.torvotra.broker.ui.followup.followup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.base.BaseFragmentActivity;
import com.torvotra.broker.ui.followup.FollowSearchActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowupFragment extends BaseFragment {

	private View mView;
	private PullToRefreshListView followListView;
	private BaseFragmentActivity mContext;
	private String cid;
	private Customer customer;
	private View mSearch;
	private View errorLay, noDataLay;
	private Button btnAdd;

	private FollowDoneAdapter followAdapter;
	/**
	 * Page size only for the all-customers list; the per-customer queries pass -1 instead.
	 */
	private final int ITEM_COUNT = 10;// 加载条数
	/**
	 * Shared by the adapter, the item click lookup and paging; replaced by getData and grown by
	 * pull-up.
	 */
	private List<FollowDone> array;
	private FollowDoneSync followSync;
	/**
	 * 是否显示搜索按钮
	 */
	private boolean isShowSearch = true;

	/**
	 * 控制是否显示搜索按钮
	 * @param b
	 */
	public void showSearch(boolean b){
		isShowSearch = b;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused, so later calls return the same views with listeners
		// already set.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_search_bar_list, null);
			followListView = (PullToRefreshListView) mView.findViewById(R.id.list);
			mSearch = mView.findViewById(R.id.search);
			errorLay = mView.findViewById(R.id.error_lay);
			btnAdd = (Button)mView.findViewById(R.id.add_follow);
			// The fragment handles this click and the search click in onClick.
			btnAdd.setOnClickListener(this);
			if (!isShowSearch) {
				mSearch.setVisibility(View.GONE);
			}
			noDataLay = mView.findViewById(R.id.no_data_lay);
		}
		return mView;
	}

	@Override
	public void initView() {
		// array may still be null here; getData fills it later.
		followAdapter = new FollowDoneAdapter(array, getActivity());
		followListView.setAdapter(followAdapter);
		followListView.setOnRefreshListener(onRefreshListener);
		if (isShowSearch) {
			// Pull-down and pull-up are enabled only when the search bar is shown.
			followListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			followListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		followListView.setOnItemClickListener(itemClickListener);
		followSync = new FollowDoneSync();
		// The sync starts here and its listener is attached on the next line; each completed sync
		// reloads the first page.
		followSync.startSync();
		followSync.setOnSyncListener(onSyncListener);
		mSearch.setOnClickListener(this);
	}

	/**
	 * 获取跟进数据
	 * @param pos
	 */
	private void getData(int pos) {
		// pos is the row offset; 0 means the first page.
		if (customer != null) {
			array = FollowDoneHelper.getInstance().getFollowDoneListByCid(
					getActivity(), -1, pos, customer.getCid());
		} else {
			array = FollowDoneHelper.getInstance().getFollowDoneList(
					getActivity(), ITEM_COUNT, pos);
		}
		// A null or empty result switches to the empty layouts.
		showNoDataView(array == null || array.size() == 0);
		followAdapter.setArray(array);
		followAdapter.notifyDataSetChanged();
	}

	/**
	 * With a customer set, lists show only that customer's records, the empty state uses errorLay,
	 * and addFollow reads this customer's data.
	 */
	public void setCustomer(Customer customer) {
		this.cid = customer.getCid();
		this.customer = customer;
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		mContext = (BaseFragmentActivity) context;
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			//做一次下载动作
			followSync.startSync();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			List<FollowDone> moreList;
			if (customer != null) {
				// The next page starts at the current size; with 10 rows loaded the query starts
				// at offset 10.
				moreList = FollowDoneHelper.getInstance()
						.getFollowDoneListByCid(getActivity(), -1, array.size(),
						customer.getCid());
			} else {
				moreList = FollowDoneHelper.getInstance().getFollowDoneList(
						getActivity(), ITEM_COUNT, array.size());
			}
			array.addAll(moreList);
			followAdapter.setArray(array);
			// The adapter refresh and the end of the pull animation are posted through the
			// activity.
			mContext.post(new Runnable() {
				@Override
				public void run() {
					followAdapter.notifyDataSetChanged();
					followListView.onRefreshComplete();
				}

			});
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FollowDone followDone = array.get((int) id);
			Intent intent = new Intent(getActivity(), FollowDoneDetailActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("follow_obj", followDone);
			intent.putExtras(b);
			startActivity(intent);
		}

	};

	private FollowDoneSync.OnSyncListener onSyncListener = new FollowDoneSync.OnSyncListener() {
		@Override
		public void onSync(boolean isSync) {
			// Reloads from the database whether or not new data arrived.
			getData(0);
			mContext.post(new Runnable() {
				@Override
				public void run() {
					followAdapter.notifyDataSetChanged();
					followListView.onRefreshComplete();
				}
			});
		}
	};

	private void showNoDataView(boolean isNoData) {
		if (isNoData) {
			if (isShowSearch) {
				mSearch.setVisibility(View.GONE);
			}
			followListView.setVisibility(View.GONE);
			// Without a customer the generic no-data layout is shown; with one, errorLay is shown
			// instead.
			if (customer == null) {
				errorLay.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
			} else {
				errorLay.setVisibility(View.VISIBLE);
				noDataLay.setVisibility(View.GONE);
			}
		} else {
			if (isShowSearch) {
				mSearch.setVisibility(View.VISIBLE);
			}
			followListView.setVisibility(View.VISIBLE);
			errorLay.setVisibility(View.GONE);
			noDataLay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search :
				Intent intent = new Intent(getActivity(), FollowSearchActivity.class);
				// search_type 2 is passed unchanged to the search screen.
				intent.putExtra("search_type", 2);
				startActivity(intent);
				break;
			case R.id.add_follow:
				addFollow();
				break;
		}

	}

	/**
	 * Request code for the add screen; a true "refresh" extra in its result reloads the first
	 * page.
	 */
	public static final int RESULT_REFRESH_CODE = 16;
	public static final String RESULT_IS_REFRESH_KEY = "refresh";
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_REFRESH_CODE) {
			if (data != null) {
				if (data.getBooleanExtra(RESULT_IS_REFRESH_KEY, false)) {
					getData(0);
				}
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reload when the fragment becomes visible again.
		if (!hidden) {
			getData(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the first page, which also replaces any pages added by pull-up.
		getData(0);
	}


	private void addFollow(){
		Intent intent = new Intent(mContext, AddFollowActivity.class);
		JSONObject json = new JSONObject();
		try {
			json.put("cid", customer.getCid());
			List<String> phones = customer.getMobilePhones();
			// First mobile number, or an empty string when there is none.
			String mobileTemp = phones != null && phones.size() > 0 ? customer.getMobilePhones().get(0) : "";
			json.put("phone", mobileTemp);
			json.put("truename", customer.getTruename());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("customer", json.toString());

		// Started for a result so onActivityResult can reload after a record is added.
		startActivityForResult(intent, RESULT_REFRESH_CODE);
	}
}
