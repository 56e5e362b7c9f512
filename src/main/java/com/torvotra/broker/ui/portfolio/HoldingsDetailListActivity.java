/*
 * Screen that shows a portfolio's holdings and a progress bar of the weight left unallocated. The
 * portfolio and its holdings arrive as Intent extras from `startMe`. The weights are summed and
 * clamped to 0–100, and the remainder drives the bar. The title's right button opens the
 * rebalancing history for the same portfolio.
 */
package com.torvotra.broker.ui.portfolio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.LifeProgress;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.portfolio.beans.Portfolio;
import com.torvotra.broker.ui.portfolio.beans.PortfolioStockBean;
import com.torvotra.broker.ui.portfolio.views.HoldingsStockInfoItemViewCreator;
import com.torvotra.broker.util.Zlog;

import java.util.ArrayList;
import java.util.List;

public class HoldingsDetailListActivity extends BaseTitleActivity {
    private static final boolean DEBUG = true;

    private static final String TAG = "HoldingsDetailListActivity";

    private static final String INTENT_EXTRA_PARAM_HOLDINGS_STOCK_LIST = "intent_extra_param_holdings_stocklist";

    private static final String INTENT_EXTRA_PORTFOLIO_BEAN = "intent_extra_stock_bean";

    private ListContainerLayout holdingsListLayout;

    private LifeProgress lifeProgress;

    private List<PortfolioStockBean> mHoldingsStockList;

    private Portfolio mPortfolio;

    /**
     * The holdings extra is added only for a non-empty list. When it is left out, `initViews`
     * reads null and the bar shows 100 left.
     */
    public static void startMe(Context context, Portfolio portfolioBean, ArrayList<PortfolioStockBean> holdingsList) {
        Intent intent = new Intent(context, HoldingsDetailListActivity.class);
        intent.putExtra(INTENT_EXTRA_PORTFOLIO_BEAN, portfolioBean);
        if (holdingsList != null && !holdingsList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(INTENT_EXTRA_PARAM_HOLDINGS_STOCK_LIST, holdingsList);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Passes the portfolio read in `initViews`, which is null if that extra was missing.
     */
    @Override
    protected void onRightClick() {
        ReallocateHoldingsHistoryActivity.startMe(this, mPortfolio);
    }

    @Override
    public void initTitle() {
        setTitleContent("详细仓位");
        setRightButton("调仓记录");
    }

    @Override
    public void initViews() {
        if (getIntent().hasExtra(INTENT_EXTRA_PORTFOLIO_BEAN)) {
            mPortfolio = (Portfolio) getIntent().getSerializableExtra(INTENT_EXTRA_PORTFOLIO_BEAN);
        }
        if (mPortfolio == null){
        }

        // The list is written with `putParcelableArrayList` and read back through
        // `getSerializable`, both under the same key.
        mHoldingsStockList = (ArrayList<PortfolioStockBean>) getIntent().getExtras().getSerializable(INTENT_EXTRA_PARAM_HOLDINGS_STOCK_LIST);

        setContentView(R.layout.act_holding_detail_list);
        holdingsListLayout = (ListContainerLayout) findView(R.id.list_container_latest_holdings);
        lifeProgress = (LifeProgress) findView(R.id.life_progressbar);
        holdingsListLayout.setItemViewCreator(new HoldingsStockInfoItemViewCreator());
        holdingsListLayout.setDataList(mHoldingsStockList);
        lifeProgress.setProgress(getLeftLife());
    }

    /**
     * Remaining weight as a percentage. For example, weights 30 and 45 sum to 75, so 25 is left;
     * weights summing to 120 clamp to 100, so 0 is left.
     */
    public double getLeftLife() {
        return Math.max(0, 100 - getLife());
    }

    public double getLife() {
        return Math.max(0, Math.min(getCurrentLifeSum(), 100));
    }

    /**
     * Adds `getWeight` of each holding and gives 0 for a null or empty list. The sum is not
     * clamped here.
     */
    private double getCurrentLifeSum() {
        double lifeCount = 0;
        if (mHoldingsStockList != null && !mHoldingsStockList.isEmpty()) {
            for (PortfolioStockBean bean : mHoldingsStockList) {
                lifeCount += bean.getWeight();
            }
        }
        return lifeCount;
    }

    /**
     * Both helpers log through `Zlog.et` under TAG.
     */
    private void loge(String content) {
        Zlog.et(TAG, content);
    }

    private void log(String content) {
        Zlog.et(TAG, content);
    }
}
