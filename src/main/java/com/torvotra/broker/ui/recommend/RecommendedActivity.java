/*
 * Shows recommendation statistics: the total reward and a list of recommendation states, each with
 * an image, a title and a head count. One request made in onCreate fills both through
 * onRequestSuccessful. Tapping a state opens RecommendListActivity for that kind. onDestroy
 * cancels the statistics request.
 */
package com.torvotra.broker.ui.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.RecommendState;
import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.parser.RecommendStateParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.ImageUtils;
import com.torvotra.broker.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecommendedActivity extends BaseTitleActivity implements BrokerRequestUiCallback<RecommendStateParser>, View.OnClickListener {
    private TextView mTotalRewardsTv;
    private ListContainerLayout items;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_recommended);
        mTotalRewardsTv = (TextView) findViewById(R.id.recommend_total_reward);
        items = (ListContainerLayout) findViewById(R.id.items);
        // Each row is inflated from item_recommend_state and filled from one RecommendState, and
        // the activity itself handles row clicks.
        items.setItemViewCreator(new ListContainerLayout.ItemViewCreator<RecommendState>() {
            @Override
            protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
                return inflater.inflate(R.layout.item_recommend_state, container, false);
            }

            @Override
            protected void setData(RecommendState itemBean) {
                setText(com.torvotra.commonlib.R.id.title, itemBean.title);
                // The count is shown with a fixed per-person suffix.
                setText(R.id.count, itemBean.number + "人");
                ImageView image = (ImageView) findView(com.torvotra.commonlib.R.id.image);
                ImageLoader.getInstance().displayImage(itemBean.img, image, ImageUtils.getImageOption());
                getItemView().setOnClickListener(RecommendedActivity.this);

            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleContent("推荐状态列表");
    }

    @Override
    public void onClick(View view) {
        // Only views tagged with a RecommendState open a detail list; other clicks are ignored.
        Object obj = view.getTag();
        if (obj instanceof RecommendState) {
            RecommendState val = (RecommendState) obj;
            seeDetail(val.kind, val.status, val.title);
        }
    }

    /**
     * The state's status is sent as the column count, so status 3 opens the three-column list with
     * prize states and status 2 the two-column list.
     */
    private void seeDetail(int kind, int column, String title) {
        Intent intent = new Intent(this, RecommendListActivity.class);
        intent.putExtra(RecommendListActivity.EXTRA_KIND, kind);
        intent.putExtra(RecommendListActivity.EXTRA_COLUMN, column);
        intent.putExtra(RecommendListActivity.EXTRA_TITLE, title);
        startActivity(intent);
    }

    /**
     * 请求推荐状态统计
     */
    private void getData() {
        // The loading dialog is shown before the request is sent.
        UIUtil.showLoadingDialog(this, "加载中...");
        RecommendStateParser parser = new RecommendStateParser();
        BrokerServerFace.getRecommendStatistics(this, parser);
    }

    @Override
    public void onRequestSuccessful(RecommendStateParser response) {
        // money is converted with Double.valueOf and passed through Arith.keep2Decimal before it
        // is shown as text.
        mTotalRewardsTv.setText(Arith.keep2Decimal(Double.valueOf(response.money)) + "");
        // A null list leaves the items already shown in place.
        if (response.datas != null) {
            items.setDataList(response.datas);
        }

    }

    @Override
    public void onRequestFailed(ErrorMsg error) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BrokerServerFace.cancelGetRecommendStatics();
    }
}
