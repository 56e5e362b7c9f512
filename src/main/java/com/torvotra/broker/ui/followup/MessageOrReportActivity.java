/*
 * Shows either system messages or research reports in a RecyclerView, chosen by the "flag" extra
 * set by openMessage or openReport. Each onResume starts a MessageSync. Its listener then reloads
 * the matching list from the local database. The adapter update is posted to the UI thread, and
 * the list is swapped for a no-data text when nothing is found.
 */
package com.torvotra.broker.ui.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.db.model.FollowMessage;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.followup.message.MessageSync;

import java.util.List;

/**
 * 跟进中心的消息或研报
 *
 */
public class MessageOrReportActivity extends BaseTitleActivity {

    /**
     * Any value other than 1 is handled as reports, in the title, the query and the empty-state
     * text.
     */
    private int flag = 1;// 1:消息,2:研报
    private RecyclerView list;
    private MessageOrReportAdapter adapter;
    private TextView noDataLay;
    private MessageSync messageSync;

    private List<FollowMessage> data;

    public static void openMessage(Context context){
        Intent i=  new Intent(context,MessageOrReportActivity.class);
        i.putExtra("flag",1);
        context.startActivity(i);
    }
    public static void openReport(Context context){
        Intent i=  new Intent(context,MessageOrReportActivity.class);
        i.putExtra("flag",2);
        context.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // flag is read before super.onCreate so it is already set if the base class builds the
        // title or views during its own onCreate.
        flag = getIntent().getIntExtra("flag",1);
        super.onCreate(savedInstanceState);
        // The sync object is created here, and onResume relies on it.
        messageSync = new MessageSync();
        messageSync.setOnSyncListener(onSyncListener);
    }

    private MessageSync.OnSyncListener onSyncListener = new MessageSync.OnSyncListener() {
        @Override
        public void onSync(boolean b) {
            // The boolean outcome is ignored, so local data is reloaded whether or not the sync
            // succeeded.
            getData();
        }
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_message_or_report);
        list= (RecyclerView) findView(R.id.list);
        noDataLay= (TextView) findView(R.id.no_data_lay);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageOrReportAdapter(this);
        list.setAdapter(adapter);
    }

    @Override
    public void initTitle() {
        if(flag==1)
            setTitleContent("系统消息");
        else
            setTitleContent("研报");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen loads its rows only through the sync callback, so the list fills once the
        // sync reports back.
        messageSync.startSync();
    }

    public void getData() {

        if(flag == 1){
            data = FollowMessageHelper.getInstance().getSystemMessage();
        }else {
            data = FollowMessageHelper.getInstance().getReport();
        }
        // An empty or null result does not clear the adapter; only the empty view below changes.
        // The runnable reads the data field when it runs, not when it is posted.
        if(data != null && !data.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(data);
                }
            });
        }
        // Unlike setData, this visibility change runs on whatever thread called getData.
        showNoDataView(data == null || data.size() == 0);
    }

    private void showNoDataView(boolean b) {
        if(b){
            list.setVisibility(View.GONE);
            noDataLay.setVisibility(View.VISIBLE);
            if(flag==1)
                noDataLay.setText("无系统消息");
            else
                noDataLay.setText("暂无研报消息");
        }else{
            list.setVisibility(View.VISIBLE);
            noDataLay.setVisibility(View.GONE);
        }

    }
}
