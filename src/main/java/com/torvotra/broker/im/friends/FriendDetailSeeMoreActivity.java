/*
 * Shows a list of another user's portfolios. openMorePortfolio puts the portfolio list and a
 * display name into the Intent. initViews inflates the layout and calls initIntentData, which
 * reads both back and binds each Portfolio to a row. Tapping a row opens PortfolioDetailActivity
 * for that portfolio's symbol.
 */
package com.torvotra.broker.im.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.portfolio.PortfolioDetailActivity;
import com.torvotra.broker.ui.portfolio.beans.Portfolio;

import java.io.Serializable;
import java.util.List;

/***
 * 查看更多组合
 */
public class FriendDetailSeeMoreActivity extends BaseTitleActivity {
    private ListContainerLayout listv;

    private List<Portfolio> portfolios;
    private String name;

    /**
     * The list is cast to Serializable, so the List passed in must be a serializable
     * implementation, or the cast throws ClassCastException before the activity starts.
     */
    public static void openMorePortfolio(Context context, List<Portfolio> portfolios, String name){
        Intent i = new Intent(context, FriendDetailSeeMoreActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("portfolio", (Serializable) portfolios);
        i.putExtras(b);
        i.putExtra("name", name);
        context.startActivity(i);
    }

    @Override
    protected void initTitle() {
        // A null or empty name gives a generic title; any other name is put in front of the title
        // suffix.
        if(TextUtils.isEmpty(name)) {
            setTitleContent("他的组合");
        }else{
            setTitleContent(name + "的组合");
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_friend_detail_seemore);
        listv = (ListContainerLayout) findView(R.id.list);
        initIntentData();
    }

    public void initIntentData(){
        if (getIntent().hasExtra("portfolio")){
            // This is an unchecked cast of whatever openMorePortfolio stored under the "portfolio"
            // key; if the key is missing, portfolios stays null.
            portfolios = (List<Portfolio>) getIntent().getSerializableExtra("portfolio");
        }
        name = getIntent().getStringExtra("name");
        // Without a list, no item creator or data is set, so the container shows no rows.
        if (portfolios != null) {
            listv.setItemViewCreator(new ListContainerLayout.ItemViewCreator<Portfolio>() {
                @Override
                protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
                    return inflater.inflate(R.layout.item_stock, container, false);
                }

                @Override
                protected void setData(final Portfolio itemBean) {
                    // The shared item_stock row hides its price column with INVISIBLE rather than
                    // GONE, so the column keeps its space and the other columns stay in place.
                    findView(R.id.price).setVisibility(View.INVISIBLE);
                    setText(R.id.name, itemBean.name);
                    setText(R.id.code, itemBean.symbol);
                    TextView rat = (TextView) findView(R.id.rat);
                    rat.setText(itemBean.getProfitLoss2());
                    // The badge colour follows the sign of total_gain: above zero is red, below
                    // zero is green, exactly zero is gray. For example, a gain of 3.2 gives the
                    // red background.
                    if (itemBean.total_gain > 0) {
                        rat.setBackgroundResource(R.drawable.btn_red_bg_shape);
                    } else if (itemBean.total_gain < 0) {
                        rat.setBackgroundResource(R.drawable.btn_green_bg_shape);
                    } else if (itemBean.total_gain == 0) {
                        rat.setBackgroundResource(R.drawable.btn_gray_bg_shape);
                    }
                    // itemBean is final, so the click listener keeps the symbol of the portfolio
                    // bound to this row.
                    getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PortfolioDetailActivity.startMe(FriendDetailSeeMoreActivity.this, itemBean.symbol);
                        }
                    });
                }
            });
            listv.setDataList(portfolios);
        }
    }
}
