/*
 * Screen that lists the comments on one portfolio, fetched from the portfolio service. `onCreate`
 * reads the portfolio and owner ids from the extras and fetches the list. `getBlogList` sends them
 * with the token, turns each reply item into a comment bean with Gson, and hands the list to the
 * container, whose creator renders content and a formatted date. Returning with RESULT_OK under
 * CODE_REQ fetches the list again.
 */
package com.torvotra.broker.ui.portfolio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.network.NIL;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.portfolio.beans.PortfilioCommentBean;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortfolioCommentsActivity extends OldBaseActivity {

    private ListContainerLayout list;

    private View btnEdit;

    public static final String KEY_PORTFOLIO_ID = "KEY_PORTFOLIO_ID";
    public static final String KEY_OWNER_ID = "KEY_OWNER_ID";
    /**
     * Request code whose RESULT_OK return in `onActivityResult` triggers a reload.
     */
    public static final int CODE_REQ = 1;

    private String portfolioId;
    private String ownerId;

    private ArrayList<PortfilioCommentBean> comments;

    /**
     * Without a portfolio id the screen finishes. `finish` does not return, so the layout and
     * request below still run with null ids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i != null && i.getExtras() != null && i.getExtras().containsKey(KEY_PORTFOLIO_ID)) {
            portfolioId = i.getExtras().getString(KEY_PORTFOLIO_ID);
            ownerId = i.getExtras().getString(KEY_OWNER_ID);
        } else {
            finish();
        }
        setContentView(R.layout.act_portfolio_blog_list);
        registerTitleBack();
        setScreenTitle("博主观点");
        list = (ListContainerLayout) findView(R.id.list_blog);
        list.setItemViewCreator(itemCreator);
        getBlogList(portfolioId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_REQ && resultCode == RESULT_OK) {
            getBlogList(portfolioId);
        }
    }

    /**
     * Shows each comment's content and its `create_time`, reformatted by DateUtil to
     * year-month-day hour-minute.
     */
    private ListContainerLayout.ItemViewCreator itemCreator = new ListContainerLayout.ItemViewCreator<PortfilioCommentBean>() {

        @Override
        protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.blog_item, container, false);
        }

        @Override
        protected void setData(PortfilioCommentBean itemBean) {
            setText(R.id.tv_blog_content, itemBean.content);
            setText(R.id.tv_blog_date, DateUtil.StringToString(itemBean.create_time, DateUtil.DateStyle.YYYY_MM_DD_HH_MM));
        }
    };

    /**
     * Posts the token, owner and symbol to `portfolio/listcomments`. If putting a field into the
     * JSON throws, the exception is swallowed and the request is sent without it. Request failures
     * are ignored.
     */
    private void getBlogList(String portfolioId) {
        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);
        try {
            jo.put("owner", ownerId);
            jo.put("symbol", portfolioId);
        } catch (Exception e) {
        }
        String url = NIL.getPortfolioUrl() + "portfolio/listcomments";
        App.doVolleyRequest(url, jo, new BaseRequestListener() {

            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                // Only code 0 with a non-empty `data` array replaces the list. An empty array or
                // any other code leaves the comments already shown. Null array entries are
                // skipped.
                if (code == 0) {
                    JSONArray datas = resultJObj.optJSONArray("data");
                    if (datas != null && datas.length() > 0) {
                        comments = new ArrayList<>();
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject joBlog = datas.optJSONObject(i);
                            if (joBlog != null) {
                                Gson gson = new Gson();
                                PortfilioCommentBean comment = gson.fromJson(joBlog.toString(), PortfilioCommentBean.class);
                                comments.add(comment);
                            }
                        }
                        updateUi(comments);
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError err) {
            }
        });
    }

    /**
     * Replaces the container's rows with the freshly parsed list.
     */
    private void updateUi(ArrayList<PortfilioCommentBean> comments) {
        list.setDataList(comments);
    }
}
