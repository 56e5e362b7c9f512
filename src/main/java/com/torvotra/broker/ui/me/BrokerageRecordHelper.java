/*
 * Fetches the list of brokerage records from the server and hands it to an IBrokerageRecordView.
 * loadBrokerageRecordList starts an AsyncTask whose background step only queues a Volley request
 * with the token added. The request listener then parses the reply's data array into
 * BrokerageRecord objects, keeps them in mRecords and passes them to loadComplted, or calls
 * showError on a non-zero code or bad JSON. The isLoading flag is set by the load call and cleared
 * by the listener, and it keeps a second load from starting while one is pending.
 */
package com.torvotra.broker.ui.me;

import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.BrokerageRecord;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.Zlog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 佣金记录辅助类
 */
public class BrokerageRecordHelper {
    private static final boolean DEBUG = true;
    private static final String TAG = "BrokerageRecordHelper";

    /**
     * True from starting a load until the listener gets a reply or a failure; while it is true,
     * further load calls do nothing.
     */
    private boolean isLoading = false;
    IBrokerageRecordView mBrokerageRecordView;
    List<BrokerageRecord> mRecords;


    public BrokerageRecordHelper(IBrokerageRecordView brokerageRecordActivity) {
        mBrokerageRecordView = brokerageRecordActivity;
    }


    /**
     * Synchronized so two callers cannot both see isLoading as false and each start a task.
     */
    public synchronized void loadBrokerageRecordList() {
        if (!isLoading) {
            new LoadBrokerageRecordAsyncTask().execute();
            isLoading = true;
        }
    }


    private class LoadBrokerageRecordAsyncTask extends AsyncTask<Void, Void, List<BrokerageRecord>> {

        @Override
        protected void onPreExecute() {
            mBrokerageRecordView.showLoading();
        }


        @Override
        protected List<BrokerageRecord> doInBackground(Void... voids) {
            JSONObject object = new JSONObject();
            final String uploadUrl = App.BASE_URL + "bcustomer/getbrokerageresults";
            NetUtil.addToken(object);
            // The request runs asynchronously, so this method returns before the reply arrives;
            // the result reaches the view through this listener rather than through the task's
            // return value.
            App.doVolleyRequest(uploadUrl, object, new BaseRequestListener() {
                @Override
                public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                    log("onRequestSuc code=" + code + ", msg=" + msg + ", resultJObj=" + resultJObj
                            .toString());
                    isLoading = false;
                    // Code 0 is the success case; any other code goes straight to showError.
                    switch (code) {
                        case 0:
                            try {
                                isLoading = false;
                                List<BrokerageRecord> list = new ArrayList<>();
                                JSONArray arr = resultJObj.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {
                                    BrokerageRecord br = BrokerageRecord.fromJson(arr
                                            .getJSONObject(i));
                                    list.add(br);
                                }
                                mRecords = list;
                                mBrokerageRecordView.loadComplted(mRecords);
                            } catch (JSONException je) {
                                je.printStackTrace();
                                mBrokerageRecordView.showError();
                            }
                            break;
                        default:
                            mBrokerageRecordView.showError();
                            break;
                    }
                }

                @Override
                public void onRequestFail(VolleyError error) {
                    isLoading = false;
                }
            });
            // Always null, so onPostExecute receives null and only logs it.
            return null;
        }


        @Override
        protected void onPostExecute(List<BrokerageRecord> brokerageRecords) {
            if (DEBUG) {
                log("onPostExecute()" + brokerageRecords);
            }
        }


        @Override
        protected void onCancelled() {
            mBrokerageRecordView.showError();
        }
    }


    private void log(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }


}
