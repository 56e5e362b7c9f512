/*
 * Shows one of several verification histories in a list, chosen by an integer passed in the
 * launching intent. That integer selects both the screen title and the endpoint. initData posts a
 * token-bearing request, and the callback parses the returned data array into VerifyRecord objects
 * for the adapter. showErrorLay switches between the list and an error view. Empty results, parse
 * errors, a missing data key and network failures all end on the error view.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.MyPullToRefreshListView;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyRecordsActivity extends BaseTitleActivity {

    /**
     * Intent extra key holding one of the BROKER_ATTACH_* values below; startMe sets it.
     */
    public static final String EXTRA_PARAM_WHICH_RECORDS = "extra_param_which_records";

    /**
     * Each value selects one case in initData, which pairs it with a title and one of the URL_*
     * endpoints below.
     */
    public static final int BROKER_ATTACH_UPLOAD_ID = 0;
    public static final int BROKER_ATTACH_TRAINING_ONLINE = 1;
    public static final int BROKER_ATTACH_SIGN_CONTRACT = 2;
    public static final int BROKER_ATTACH_SAC_REGISTER = 3;
    public static final int BROKER_ATTACH_SECURITY_EXAM = 4;
    public static final int BROKER_ATTACH_FUTURES_CONTRACT = 5;
    public static final int BROKER_ATTACH_FUTURES_STEP = 6;


    public static final String URL_ID_RECORDS = App.BASE_URL + "buser/getidaudithis";
    public static final String URL_TRAINING_RECORDS = App.BASE_URL + "buser/gettrainhis";
    public static final String URL_CONTRACT_RECORDS = App.BASE_URL + "buser/getcontractaudithis";
    public static final String URL_SAC_REGISTER_RECORDS = App.BASE_URL + "buser/getsacaudithis";
    public static final String URL_SECURITY_EXAM_RECORDS = App.BASE_URL + "buser/getsqexamhis";
    public static final String URL_FUTURES_CONTRACT = App.BASE_URL + "bfutureuser/getcontractaudithis";
    public static final String URL_FUTURES_STEP = App.BASE_URL + "bfutureuser/getsacaudithis";

    private MyPullToRefreshListView mListView;
    private VerifyRecordsAdapter adapter;
    private View errorLay;

    public static void startMe(Context context, int whichRecords){
        Intent intent = new Intent(context, VerifyRecordsActivity.class);
        intent.putExtra(EXTRA_PARAM_WHICH_RECORDS, whichRecords);
        context.startActivity(intent);
    }

    /**
     * initData calls showErrorLay and uses the adapter, so the fields assigned in initViews must
     * already be set when it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Left empty because the title depends on the requested history and is set in initData
     * instead.
     */
    @Override
    public void initTitle() {

    }

    @Override
    public void initViews() {
        setContentView(R.layout.fragment_only_list);
        mListView = (MyPullToRefreshListView) findViewById(R.id.list);
        // Pull-to-refresh is switched off, so the only load is the one started from initData.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        errorLay = findViewById(R.id.error_lay);
        adapter = new VerifyRecordsAdapter(this);
        mListView.setAdapter(adapter);
    }

    public void initData() {
        // A missing extra defaults to 0, the ID-upload history.
        int from = getIntent().getIntExtra(EXTRA_PARAM_WHICH_RECORDS, 0);
        // Stays empty for any value without a case, which sends initData to the error view instead
        // of a request.
        String requestUrl = "";
        switch (from){
            case BROKER_ATTACH_UPLOAD_ID :
                setTitleContent("上传身份证履历");
                requestUrl = URL_ID_RECORDS;
                break;
            case BROKER_ATTACH_TRAINING_ONLINE :
                setTitleContent("在线培训履历");
                requestUrl = URL_TRAINING_RECORDS;
                break;
            case BROKER_ATTACH_SIGN_CONTRACT :
                setTitleContent("签订合同履历");
                requestUrl = URL_CONTRACT_RECORDS;
                break;
            case BROKER_ATTACH_SAC_REGISTER :
                setTitleContent("执业注册申请履历");
                requestUrl = URL_SAC_REGISTER_RECORDS;
                break;
            case BROKER_ATTACH_SECURITY_EXAM :
                setTitleContent("证券从业资格考试履历");
                requestUrl = URL_SECURITY_EXAM_RECORDS;
                break;
            case BROKER_ATTACH_FUTURES_CONTRACT:
                setTitleContent("签订期货居间人协议履历");
                requestUrl = URL_FUTURES_CONTRACT;
                break;
            case BROKER_ATTACH_FUTURES_STEP:
                setTitleContent("期货居间人执业注册公示履历");
                requestUrl = URL_FUTURES_STEP;
                break;
        }
        if (!StringUtil.isTrimEmpty(requestUrl)) {
            loadRecords(requestUrl);
        } else {
            showErrorLay(true);
        }
    }


    private void loadRecords(String requestUrl) {
        JSONObject params = new JSONObject();
        // The token is the only request parameter; the URL alone decides which history comes back.
        NetUtil.addToken(params);
        App.doVolleyRequest(requestUrl, params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int errtyp, String errmsg, JSONObject resultJObj) {
                // A non-zero errtyp is ignored here: neither the list nor the error view is
                // toggled, so the screen keeps whatever visibility the layout started with.
                if(errtyp==0){
                    if(resultJObj.has("data")){
                        try {
                            JSONArray data=resultJObj.getJSONArray("data");
                            // The anonymous TypeToken subclass keeps the List<VerifyRecord>
                            // element type, which a plain List.class would lose to erasure, so
                            // Gson builds VerifyRecord objects instead of maps.
                            List<VerifyRecord> records= new Gson().fromJson(data.toString(), new TypeToken<List<VerifyRecord>>(){}.getType());
                            // An empty array such as [] parses to a zero-size list and is treated
                            // like a failure.
                            if (records.size() == 0) {
                                showErrorLay(true);
                            } else {
                                adapter.setData(records);
                                showErrorLay(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorLay(true);
                        }
                    }else {
                        showErrorLay(true);
                    }

                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                showErrorLay(true);
            }
        });

    }

    /**
     * The two views are kept mutually exclusive: showing one always hides the other with GONE.
     */
    private void showErrorLay(boolean isShow) {
        if (isShow) {
            errorLay.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            errorLay.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

}
