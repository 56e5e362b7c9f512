/*
 * Abstract base for list screens that show a total-amount title, a list and a no-data prompt.
 * onCreate binds these three views from a shared layout and installs the adapter that the subclass
 * returns from initAdapter. Subclasses send their requests with the Message from obtainRequestMsg.
 * When that message comes back, handleMainMessage passes its JSONObject to the subclass's
 * updateData. showNoData and hasData switch between the prompt and the list.
 */
package com.torvotra.broker.ui.withdraw;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.TopTotalTitleView;

import org.json.JSONObject;

/**
 *  基础列表
 *  基本要素：
 *  title总金额，
 *  列表及无数据提示
 *
 */

public abstract class BaseT3ListActivity extends OldBaseActivity{
    protected ListView mListView;
    protected NoDataPromptView mNoDataLayout;
    protected TopTotalTitleView mTopTotalTitleView;
    protected static final int EVENT_REQUEST_DATA_LIST = 1001;

    /**
     * 获取UI线程的Message对象，供子类发送请求完成请求响应事件
     * @return Message
     */
    protected Message obtainRequestMsg() {
        return obtainMessage(EVENT_REQUEST_DATA_LIST);
    }

    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_REQUEST_DATA_LIST:
                // The cast assumes msg.obj is a JSONObject or null; any other object here throws
                // ClassCastException.
                updateData((JSONObject) msg.obj);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_base_withdraw_list);
        mTopTotalTitleView = (TopTotalTitleView) findView(R.id.top_total_title_view);
        mListView = (ListView) findView(R.id.withdraw_listview);
        mNoDataLayout = (NoDataPromptView) findView(R.id.no_data_layout);

        // 先设置布局和控件，再调用父类onCreate
        super.onCreate(savedInstanceState);

        // initAdapter runs only after super.onCreate has returned, so an adapter built there can
        // rely on whatever the parent sets up.
        mListView.setAdapter(initAdapter());
    }

    protected abstract ListAdapter initAdapter();
    protected abstract void updateData(JSONObject result);

    /**
     * Each of these two methods sets both views, so the prompt and the list are never visible at
     * the same time.
     */
    protected void showNoData() {
        mNoDataLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    protected void hasData() {
        mNoDataLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }
}
