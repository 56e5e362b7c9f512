/*
 * Loads the current month's income records of one kind from the finance/thismonthperf endpoint, 10
 * rows per page, and shows them with a total above the list. Pulling down reloads page 1 and
 * pulling up asks for the page after the last one the server reported. The kind must be set with
 * setContentType before the view is created, because the adapter takes it then. Only the
 * customer-trade kind loads as soon as its view is built; the other kinds load when initData is
 * called. The page counters and the in-flight flag are shared by every request and are updated in
 * the response callbacks.
 */
package com.torvotra.broker.ui.withdraw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.common.EntityList;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.TimeUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h2>经纪人收入明细界面<h2>
 * <p/>
 * 按内容类型显示本月明细列表，支持上拉加载更多与下拉刷新
 */

public class GainedRecordFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private View mView;
    private TextView totalTv;
    private PullToRefreshListView listView;
    private TextView errorLay;

    private GainedThisMonthAdapter adapter;

    /**
     * Holds the page number from the last response, not the one requested; the next pull-up asks
     * for this plus one.
     */
    private int currentPage = 1;
    private int totalPage = 0;
    /**
     * Set when the reported page equals the total page count, for example page 3 of 3, and then
     * pull-up only shows a toast.
     */
    private boolean noMoreData = false;
    /**
     * Set before a request is sent and cleared in both callbacks, so at most one request runs at a
     * time.
     */
    private boolean isRequsting = false;

    //内容类型
    private int type;
    public static final int TYPE_CUSTOMER_TRADE = 0; // 客户交易额
    public static final int TYPE_100_REWARD = 1; // 挂靠推荐奖
    public static final int TYPE_RECOMMEND_REWARD = 2; // 推荐收入明细

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so when the fragment's view is rebuilt the same rows come
        // back without a second setup or first load.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_withdraw_gained_list, null);
            totalTv = (TextView) mView.findViewById(R.id.gained_this_month_total);//总计
            listView = (PullToRefreshListView) mView.findViewById(R.id.gained_this_month_list);//列表
            errorLay = (TextView) mView.findViewById(R.id.error_lay); // 错误界面
            initListView();
            // Other kinds wait for initData so that they do not request data before their tab is
            // used.
            if (type == TYPE_CUSTOMER_TRADE)
                getData(1);
        }
        return mView;
    }

    public void setContentType(int type) {
        this.type = type;
    }

    private void initListView() {
        // The adapter keeps the kind from this moment, so a later setContentType does not change
        // how rows are worded.
        adapter = new GainedThisMonthAdapter(getActivity(), type);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        //上下都支持
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    public void initData() {
        // Does nothing before onCreateView, because the adapter is still null then, or once rows
        // are shown, so repeated calls never reload a filled list.
        if (adapter != null && adapter.isEmpty()) {
            getData(1);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // No request is sent here, so the pull-up indicator has to be closed here as well.
        if (noMoreData) {
            UIUtil.toastShort(getActivity(), "没有更多数据了！");
            mainPost(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
            return;
        }
        // For example, after page 2 came back this asks for page 3.
        getData(currentPage + 1);
    }

    private void getData(int page) {
        // A pull made while a request is running is dropped, and the running request closes the
        // indicator when it ends.
        if (isRequsting) {
            //防止两次刷新的时候，出现数据混乱
            return;
        }
        isRequsting = true;
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // already added.
        try {
            String month = TimeUtil.getCurrentMonth();
            params.put("date", month);
            params.put("kind", type);
            params.put("page", page);
            params.put("pagesize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.BASE_URL + "finance/thismonthperf", params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) throws JSONException {
                // The flag is cleared before the response is parsed, so a parsing failure below
                // does not block later requests.
                isRequsting = false;
                listView.onRefreshComplete();
                // A response without data shows the empty view, whichever page was asked for.
                if (resultJObj.has("data")) {
                    JSONObject dataJSON = resultJObj.getJSONObject("data");
                    if (dataJSON.has("tradeamt")) {
                        String total = dataJSON.getString("tradeamt");
                        //总计
                        String prefix = type == TYPE_RECOMMEND_REWARD ? "交易额总计：" : "总计：";
                        totalTv.setText(prefix + total );
                    }
                    //拼集合
                    Gson gson = new Gson();
                    EntityList<GainedWithDraw> data = gson.fromJson(dataJSON.toString(), new TypeToken<EntityList<GainedWithDraw>>() {
                    }.getType());
                    // The counters are updated first, so the branch below tests the page just
                    // returned: page 1 replaces the rows and page 2 or later appends to them.
                    handleNoMoreData(data);
                    if (currentPage > 1) {
                        handleLoadMorePage(data);
                    } else {
                        handleFirstPage(data);
                    }
                } else {
                    showNodata(true);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                isRequsting = false;
                listView.onRefreshComplete();
                // On failure, rows already shown stay visible, and the empty view appears only
                // when nothing has loaded yet.
                if (adapter.isEmpty()) {
                    showNodata(true);
                }
            }
        });
    }

    public void handleNoMoreData(EntityList<GainedWithDraw> data) {
        this.currentPage = data.getPage();
        this.totalPage = data.getTotalPage();
        this.noMoreData = this.currentPage == this.totalPage;
    }

    /**
     * 首次加载没有查询到数据
     */
    public boolean noData(EntityList<GainedWithDraw> data) {
        // A null result, a null detail list and an empty detail list all count as no data.
        return data == null
                || data.getDetail() == null
                || data.getDetail().size() == 0;
    }

    public void handleFirstPage(EntityList<GainedWithDraw> data) {
        if (noData(data)) {
            showNodata(true);
        } else {
            showNodata(false);
            // The adapter keeps this list object, and later pages are appended to it in place.
            adapter.setData(data.getDetail());
        }
    }

    public void handleLoadMorePage(EntityList<GainedWithDraw> data) {
        // The list returned by the adapter is changed in place, so notifyDataSetChanged must
        // follow. If no first page was ever loaded the list is null and the new rows are dropped.
        List<GainedWithDraw> list = this.adapter.getData();
        if (list != null && data != null) {
            List<GainedWithDraw> getList = data.getDetail();
            if (getList != null) {
                list.addAll(data.getDetail());
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The list and the error text are toggled together, so exactly one of them is visible.
     */
    private void showNodata(boolean show) {
        if (show) {
            listView.setVisibility(View.GONE);
            errorLay.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorLay.setVisibility(View.GONE);
        }
    }
}
