/*
 * Shows a paged pull-to-refresh list of the current month's rewards, with a header holding the
 * month's total. The list calls loadData with a page index, and the fragment asks BrokerServerFace
 * for that page, passing itself as the callback. The parsed reply sets the header total and the
 * list's current and total page, then appends the page's rows to MonthRewardAdapter through the
 * IUpdateListView hooks. isRequsting allows one request at a time and is cleared by both the
 * success and the failure callback; destroying the fragment cancels the request.
 */
package com.torvotra.broker.ui.withdraw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.parser.RewardOneMonthParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.common.IUpdateListView;
import com.torvotra.broker.ui.common.MyPullToRefreshListView;
import com.torvotra.broker.util.DateUtil;

import java.util.Date;
import java.util.List;

public class MonthRewardFragment extends BaseFragment implements BrokerRequestUiCallback<RewardOneMonthParser> {

    private MyPullToRefreshListView listView;
    private MonthRewardAdapter adapter;
    private View mView;
    private View headerV;

    private TextView totalRewardTv;
    private View errorV;

    /**
     * True from the moment a request is sent until either callback runs; loadData calls made in
     * between are dropped, not queued.
     */
    protected boolean isRequsting = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built once and kept in mView, so a later onCreateView returns the same view
        // with its list and header instead of rebuilding them.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_month_reward, null);
            listView = (MyPullToRefreshListView) mView.findViewById(R.id.month_rewards);
            initListView();
        }
        return mView;
    }

    protected void initListView() {
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        addHeaderView();
        adapter = new MonthRewardAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setLoadData(new MyPullToRefreshListView.LoadData() {
            @Override
            public void noData() {

            }

            @Override
            public void loadData(int pageIndex) {
                if (!isRequsting) {
                    isRequsting = true;
                    // The month sent is today's date in the YYYY_MM_MY1 style, so each page
                    // request is for the month current at the time of the call.
                    String date = DateUtil.DateToString(new Date(), DateUtil.DateStyle.YYYY_MM_MY1);
                    BrokerServerFace.getRewardOneMonth(date, 10, pageIndex, 1, MonthRewardFragment.this, new RewardOneMonthParser());
                }
            }
        });

        listView.setUpdateListView(new IUpdateListView() {
            @Override
            public void setDataList(List dataList) {
                // setDataList replaces the adapter's data, while addDataList appends to the list
                // the adapter already holds.
                adapter.setData(dataList);
            }

            @Override
            public void addDataList(List dataList) {
                adapter.getData().addAll(dataList);
            }
        });
    }

    @Override
    public void onRequestSuccessful(RewardOneMonthParser response) {
        isRequsting = false;
        listView.onRefreshComplete();

        String totalReward = response.recomamt;
        setHeaderText(totalReward);

        listView.setCurrentPage(response.data.getPage());
        listView.setTotalPage(response.data.getTotalPage());
        listView.addDataList(response.data.getDetail());
    }

    @Override
    public void onRequestFailed(ErrorMsg error) {
        isRequsting = false;
        listView.onRefreshComplete();
    }

    private void addHeaderView() {
        // The null check keeps a second header from being added to the same list.
        if (headerV == null) {
            headerV = View.inflate(getActivity(), R.layout.header_listview_month_reward, null);
            totalRewardTv = (TextView) headerV.findViewById(R.id.month_total_reward);
            ListView lv = listView.getRefreshableView();
            lv.addHeaderView(headerV);
        }
    }

    private void setHeaderText(String total) {
        if(totalRewardTv!=null) {
            totalRewardTv.setText(total);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the outstanding reward request so no callback reaches this fragment after it is
        // destroyed.
        BrokerServerFace.cancelGetRewardOneMonth();
    }
}
