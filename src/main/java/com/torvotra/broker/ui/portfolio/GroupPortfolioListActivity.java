/*
 * Screen that lists the portfolios of one group, lets the user filter them by text, mark one, and
 * confirm it as the group's portfolio. It is started for a result with a group id and the
 * currently chosen symbol, and that symbol pre-marks the matching row. Network replies arrive as
 * Messages in `handleMainMessage`. The loaded list is kept whole in `mAllPortfolioList`, and both
 * the initial load and every search pass a list through `loadedGroupPortfolioList`, which picks
 * between the rows and one of two empty views. Confirming sends the marked symbol to the server.
 * Only after that call succeeds does the screen return the choice and close.
 */
package com.torvotra.broker.ui.portfolio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.network.NIL;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.IOSSearchView;
import com.torvotra.broker.ui.common.MyPullToRefreshListView;
import com.torvotra.broker.ui.common.NoDataView;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.portfolio.beans.Portfolio;
import com.torvotra.broker.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 群组合列表页面
 */
public class GroupPortfolioListActivity extends OldBaseActivity {

    private static final boolean DEBUG = true;

    private static final String TAG = "GroupPortfolioListActivity";

    /**
     * Message `what` codes that `handleMainMessage` switches on. They are passed to the network
     * manager through `obtainMessage`.
     */
    private static final int EVENT_LOAD_GROUP_PORTFOLIO_LIST = 1002;

    private static final int EVENT_SET_GROUP_PORTFOLIO = 1003;

    private static final int EVENT_GET_SHARE_CONTENT_INFO = 1004;

    /**
     * Extra under which the confirmed Portfolio is returned to the caller.
     */
    public static final String INTENT_EXTRA_SELECTED_PORTFOLIO = "intent_extra_selected_portfolio";

    private static final String INTENT_EXTRA_PARAM_GROUP_ID = "intent_extra_param_group_id";

    private static final String INTENT_EXTRA_PARAM_SYMBOL = "intent_extra_param_symbol";

    public static final int REQUEST_CODE_CHOOSE_PORTFOLIO = 1001;

    private IOSSearchView searchView;

    /**
     * Starts non-null so `selectedPortfolio.symbol` can be read and assigned before any row is
     * tapped. Rows compare against its symbol, not the object itself.
     */
    private Portfolio selectedPortfolio = new Portfolio();

    private MyPullToRefreshListView mListView;

    private RecycleBaseAdapter<Portfolio> mAdapter;

    private String mGroupId;

    private NoDataView mNoDataView;

    private NoDataView.NoDataViewCreator mNoLoadedDataViewCreator, mNoSearchDataViewCreator;

    private String mSearchKey;

    /**
     * Full unfiltered result of the last successful load. Searches filter this list, and clearing
     * the search text shows it again.
     */
    private List<Portfolio> mAllPortfolioList;

    /**
     * Filled from a successful EVENT_GET_SHARE_CONTENT_INFO reply.
     */
    private JSONObject mShareInfo;

    /**
     * Opens the screen for a result with REQUEST_CODE_CHOOSE_PORTFOLIO. On success the caller gets
     * RESULT_OK with the chosen Portfolio under INTENT_EXTRA_SELECTED_PORTFOLIO.
     */
    public static void startMe(Activity activity, String groupId,String symbol) {
        Intent intent = new Intent(activity, GroupPortfolioListActivity.class);
        intent.putExtra(INTENT_EXTRA_PARAM_GROUP_ID, groupId);
        intent.putExtra(INTENT_EXTRA_PARAM_SYMBOL,symbol);
        activity.startActivityForResult(intent,REQUEST_CODE_CHOOSE_PORTFOLIO);
    }

    @Override
    protected void handleMainMessage(Message msg) {
        // A failed list load or a failed set call leaves the screen as it is. A failed share-info
        // reply shows `msg.obj` as a toast, so that reply must carry a String on failure.
        switch (msg.what) {
            case EVENT_LOAD_GROUP_PORTFOLIO_LIST:
                if (NIL.isSuccess(msg)) {
                    mAllPortfolioList = (List) msg.obj;
                    loadedGroupPortfolioList(mAllPortfolioList);
                }
                break;
            case EVENT_SET_GROUP_PORTFOLIO:
                if (NIL.isSuccess(msg)) {
                    Intent intent = new Intent();
                    if(selectedPortfolio != null){
                        intent.putExtra(INTENT_EXTRA_SELECTED_PORTFOLIO, selectedPortfolio);
                    }
                    // Reached only after the server accepted the choice, so the caller never gets
                    // RESULT_OK for an unsaved selection.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case EVENT_GET_SHARE_CONTENT_INFO:
                if (NIL.isSuccess(msg)) {
                    mShareInfo = (JSONObject) msg.obj;
                } else {
                    friendlyToast((String) msg.obj);
                }
                break;
        }
    }

    @Override
    public void initTitle() {
        registerTitleBack();
        setScreenTitle("群组合");
        setScreenRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank symbol means nothing is marked, so the confirm tap does nothing. The
                // reply is handled under EVENT_SET_GROUP_PORTFOLIO.
                if (!StringUtil.isTrimEmpty(selectedPortfolio.symbol)) {
                    PortfolioNetManager.getInstance().setGroupPortfolio(obtainMessage(EVENT_SET_GROUP_PORTFOLIO), mGroupId, selectedPortfolio.symbol);
                }
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The symbol is read only when a group id was passed; otherwise it stays null and no row
        // starts marked.
        if (getIntent().hasExtra(INTENT_EXTRA_PARAM_GROUP_ID)) {
            mGroupId = getIntent().getStringExtra(INTENT_EXTRA_PARAM_GROUP_ID);
            selectedPortfolio.symbol = getIntent().getStringExtra(INTENT_EXTRA_PARAM_SYMBOL);
        }
        setContentView(R.layout.act_group_portfolio_list);

        searchView = (IOSSearchView) findView(R.id.search);

        mListView = (MyPullToRefreshListView) findView(R.id.listview_group_portfolio_list);
        mNoDataView = (NoDataView) findView(R.id.view_no_data);

        mNoLoadedDataViewCreator = new NoDataView.NoDataViewCreator() {
            @Override
            protected int getNoDataLayoutRes() {
                return R.layout.view_no_loaded_group_portfolio_list;
            }

            @Override
            protected void refreshNoDataView(Object obj) {

            }
        };

        mNoSearchDataViewCreator = new NoDataView.NoDataViewCreator() {
            @Override
            protected int getNoDataLayoutRes() {
                return R.layout.view_no_search_group_portfolio_list;
            }

            @Override
            protected void refreshNoDataView(Object obj) {
                // Reads `mSearchKey` when the view is refreshed, so the prompt shows the key of
                // the latest search.
                setText(R.id.tv_no_searched_prompt, "没有搜索到匹配的组合:" + mSearchKey);
            }
        };

        // Without a group id the "nothing loaded" view is shown at once.
        if (StringUtil.isTrimEmpty(mGroupId)) {
            mNoDataView.setNoDataViewCreatorAndRefreshView(mNoLoadedDataViewCreator).showNoData(mListView);
        }

        mAdapter = new RecycleBaseAdapter<Portfolio>() {
            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(GroupPortfolioListActivity.this).inflate(R.layout.view_group_portfolio_list_item, parent, false);
                return new ViewHolder(view);
            }
        };

        // Pulling is turned off. `loadData` asks for the whole group list in one request and
        // ignores `startIndex`.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setAdapter(mAdapter);
        mListView.setLoadData(new MyPullToRefreshListView.LoadData() {
            @Override
            public void noData() {
                mNoDataView.setNoDataViewCreatorAndRefreshView(mNoLoadedDataViewCreator).showNoData(mListView);
                mListView.refreshComplete();
            }

            @Override
            public void loadData(int startIndex) {
                PortfolioNetManager.getInstance().loadPortfolioListByGroupId(obtainMessage(EVENT_LOAD_GROUP_PORTFOLIO_LIST), mGroupId);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row id as the adapter index. A null item, for example one outside the
                // data, leaves the click ignored.
                Portfolio item = mAdapter.getItem((int) id);
                if (item != null) {
                    PortfolioDetailActivity.startMe(GroupPortfolioListActivity.this, item.symbol);
                }
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Non-blank text is trimmed and filters the full list. Blank or whitespace-only text
            // shows the full list again.
            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                if (!StringUtil.isTrimEmpty(key)) {
                    searchPortfolioByNameAndOwner(key.trim());
                } else {
                    loadedGroupPortfolioList(mAllPortfolioList);
                }
            }
        });
    }

    /**
     * Does nothing when there is nothing to search, so the displayed rows stay as they are.
     * Matching is a case-sensitive substring test on name or owner nick. For example, the key
     * "Tech" matches a portfolio named "Tech Growth" but not one named "tech fund".
     */
    private void searchPortfolioByNameAndOwner(String key) {
        if (StringUtil.isTrimEmpty(key) || mAllPortfolioList == null || mAllPortfolioList.isEmpty()) {
            return;
        }
        mSearchKey = key.trim();
        List<Portfolio> resultList = new ArrayList<>();
        for (Portfolio portfolio : mAllPortfolioList) {
            if (portfolio.name.contains(mSearchKey) || portfolio.gnick.contains(mSearchKey)) {
                resultList.add(portfolio);
            }
        }

        loadedGroupPortfolioList(resultList);
    }

    /**
     * Shared renderer for both loaded and filtered lists. An empty or null list shows the
     * search-empty view if a search key has been set, and the "nothing loaded" view otherwise.
     * `refreshComplete` runs on every path so the list never stays in a loading state.
     */
    private void loadedGroupPortfolioList(List<Portfolio> list) {


        if (list == null || list.isEmpty()) {
            if (StringUtil.isTrimEmpty(mSearchKey)) {
                mNoDataView.setNoDataViewCreatorAndRefreshView(mNoLoadedDataViewCreator).showNoData(mListView);
            } else {
                mNoDataView.setNoDataViewCreatorAndRefreshView(mNoSearchDataViewCreator).showNoData(mListView);
            }
        } else {
            mNoDataView.hiddenNoData(mListView);
            mListView.setDataList(list);
        }
        mListView.refreshComplete();
    }

    /**
     * Binds one Portfolio row and its tap-to-mark icon.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<Portfolio> {
        public ImageView imgSelect;
        public TextView tvName, tvId, tvOwner, tvProfitLoss;

        public ViewHolder(View view) {
            super(view);
            imgSelect = (ImageView) findView(R.id.img_select_item);
            tvName = (TextView) findView(R.id.tv_portfolio_name);
            tvId = (TextView) findView(R.id.tv_portfolio_id);
            tvOwner = (TextView) findView(R.id.tv_portfolio_owner);
            tvProfitLoss = (TextView) findView(R.id.tv_portfolio_profitLoss);
        }

        @Override
        protected void update(Portfolio record, int position) {

            // Marking a row replaces the selection and redraws all rows, so only the row whose
            // symbol matches shows the selected icon.
            imgSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedPortfolio = record;
                    mAdapter.notifyDataSetChanged();
                }
            });
            // Comparing by symbol lets the symbol passed in the Intent mark its row before any
            // tap.
            if (record.symbol.equals(selectedPortfolio.symbol)) {
                imgSelect.setImageResource(R.drawable.selected);
            } else {
                imgSelect.setImageResource(R.drawable.selecte_no);
            }
            tvName.setText(record.name);
            tvId.setText(record.symbol);
            tvOwner.setText(record.gnick);
            tvProfitLoss.setText(record.getProfitLoss());
        }
    }
}
