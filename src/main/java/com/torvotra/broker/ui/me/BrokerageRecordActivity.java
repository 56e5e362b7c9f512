/*
 * Lists brokerage records with a name search box. Each onResume and each text change asks
 * BrokerageRecordHelper to load the list. The helper reports back through the IBrokerageRecordView
 * methods, and loadComplted hands the list to the adapter, which applies the current search key.
 * Tapping a row opens the detail activity.
 */
package com.torvotra.broker.ui.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.BrokerageRecord;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.SearchEditText;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.Zlog;

import java.util.List;

/**
 * 佣金记录
 */
public class BrokerageRecordActivity extends BaseTitleActivity implements IBrokerageRecordView {
    private static final String TAG = "BrokerageRecordActivity";
    private static final boolean DEBUG = true;

    private ListView brokerageRecordListView;
    private BrokerageRecordAdapter mAdapter;
    private BrokerageRecordHelper mHelper;
    private SearchEditText searchEditText;

    private Context mContext;
    private Dialog loadingDialog;
    /**
     * Created with the activity, so it is bound to the main looper. loadComplted posts through it,
     * so the adapter is updated on the UI thread whichever thread the helper calls from.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void initTitle() {
        setTitleContent(R.string.brokerage_record_title);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_brokerage_record);
        brokerageRecordListView = (ListView) findViewById(R.id.list_brokerage_record);
        searchEditText = (SearchEditText) findViewById(R.id.search_brokerage_record);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                log("onTextChanged key=" + s.toString());
                // The key is stored before the reload because the adapter filters only when
                // setDataList receives new data; setting the key alone changes nothing on screen.
                mAdapter.doFliter(s.toString());
                requestBrokerageRecordList();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Needs brokerageRecordListView from initViews, and mAdapter must exist before the search
     * box's text watcher fires.
     */
    public void initData() {
        mAdapter = new BrokerageRecordAdapter(this);
        brokerageRecordListView.setAdapter(mAdapter);
        mHelper = new BrokerageRecordHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so records refresh after coming back from the
        // detail view.
        requestBrokerageRecordList();
    }

    public void requestBrokerageRecordList() {
        mHelper.loadBrokerageRecordList();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * showLoading and hideLoading are empty, so this toast is the only visible effect of a
     * failure.
     */
    @Override
    public void showError() {
        UIUtil.toastShort(this, " !^-^! 加载失败.");
        hideLoading();
    }

    @Override
    public void loadComplted(final List<BrokerageRecord> list) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setDataList(list);
                hideLoading();
            }
        });
    }

    @Override
    public void openBrokerageRecord(BrokerageRecord record) {
        Intent intent = new Intent(this, BrokerageRecordItemActivity.class);
        intent.putExtra("intent_brokerageRecord_itme_extra_parameter", record);
        startActivity(intent);
    }

    private void log(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }
}
