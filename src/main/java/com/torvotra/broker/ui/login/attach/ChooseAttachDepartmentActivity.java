/*
 * Shows a list of departments fetched from the server and returns the one the user taps to the
 * calling activity. A caller starts it through startMeForResult with a title and the currently
 * chosen id. That id is kept in mRoleId so the matching row gets a tick icon. Loading posts the
 * token to role/rolelist and fills the adapter with the response's data array. A tap packs that
 * row's id and name into the result intent and closes the screen.
 */
package com.torvotra.broker.ui.login.attach;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseAttachDepartmentActivity extends BaseTitleActivity{
    private ListView departmentListView;
    private RecycleBaseAdapter<JSONObject> mAdapter;
    /**
     * Id of the already selected entry, compared against each row's id to decide whether to show
     * the tick; it stays 0 when the intent carries no EXTRA_ROLE_ID.
     */
    private int mRoleId;
    private String mTitle;

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_ROLE_ID = "EXTRA_ROLE_ID";

    /**
     * Request code for the chooser launch; ContractBaseInfoActivity switches on this same constant
     * in onActivityResult to recognise the returned department.
     */
    public static final int REQUEST_CODE_SELECT_DEPT=0x1018;
    public static final String RESULT_PARAM_DEPARMENT_ID = "result_param_deparment_id";
    public static final String RESULT_PARAM_DEPARMENT_NAME = "result_param_deparment_name";

    /**
     * The deptId argument is stored under EXTRA_ROLE_ID and becomes mRoleId; passing -1, as
     * ContractBaseInfoActivity does when nothing is chosen yet, leaves every row unticked unless a
     * row's id is itself -1.
     */
    public static void startMeForResult(Activity activity,String title,int deptId){
        Intent intent = new Intent(activity,ChooseAttachDepartmentActivity.class);
        intent.putExtra(EXTRA_TITLE,title);
        intent.putExtra(EXTRA_ROLE_ID,deptId);
        activity.startActivityForResult(intent,REQUEST_CODE_SELECT_DEPT);
    }


    @Override
    protected void initTitle() {
        setTitleContent(mTitle);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_register_choice_role);

        departmentListView = (ListView)findViewById(R.id.act_register_choice_role_lv);
        loadAllAttachableDepartmentList();
        mAdapter = new RecycleBaseAdapter<JSONObject>() {
            @Override
            protected RecycleViewHolder<JSONObject> onCreateViewHolder(ViewGroup parent) {
                View v = LayoutInflater.from(ChooseAttachDepartmentActivity.this).inflate(R.layout.item_choose_attach_department,parent,false);
                return new ViewHolder(v,this);
            }
        };
        if(getIntent().hasExtra(EXTRA_ROLE_ID)){
            mRoleId = getIntent().getIntExtra(EXTRA_ROLE_ID,-1);
        }
        if(getIntent().hasExtra(EXTRA_TITLE)){
            mTitle = getIntent().getExtras().getString(EXTRA_TITLE);
        }

        departmentListView.setAdapter(mAdapter);
        departmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Rows are the JSONObjects of the data array; optInt gives 0 and optString an
                // empty string when a row lacks id or name, and those defaults are then what the
                // caller receives.
                JSONObject jsonObject = (JSONObject)mAdapter.getItem(position);
                intent.putExtra(RESULT_PARAM_DEPARMENT_ID,jsonObject.optInt("id"));
                intent.putExtra(RESULT_PARAM_DEPARMENT_NAME,jsonObject.optString("name"));
                // A result is set only on a tap; leaving with back delivers RESULT_CANCELED, which
                // ContractBaseInfoActivity ignores.
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * Binds one row: the name goes into the text view, and a right-side check drawable appears
     * only when the row's id equals mRoleId; the else branch clears it so a recycled view does not
     * keep an earlier row's tick.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<JSONObject>{
        TextView tvDepartmentName = findView(R.id.tv_department_name);
        public ViewHolder(View itemView, RecycleBaseAdapter<JSONObject> adp) {
            super(itemView, adp);
        }

        @Override
        protected void update(JSONObject json, int position) {
            tvDepartmentName.setText(json.optString("name"));
            if(mRoleId==json.optInt("id")){
                tvDepartmentName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.list_icon_select,0);
            }else{
                tvDepartmentName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
        }
    }

    /**
     * 加载所有可挂靠的营业部列表
     */
    private void loadAllAttachableDepartmentList(){
        JSONObject jsonObject = new JSONObject();
        NetUtil.addToken(jsonObject);
        UIUtil.showLoadingDialog(this);
        App.doVolleyRequest(App.BASE_URL + "role/rolelist", jsonObject,
                new BaseRequestListener() {
                    @Override
                    public void onRequestSuc(int errCode, String errDesc, JSONObject resultJObj) {
                        UIUtil.dismissLoadingDialog();
                        // errCode 0 means success; any other code shows the server's errDesc as a
                        // toast and leaves the list as it was.
                        if (errCode == 0) {
                            JSONArray survicorListJArray = resultJObj.optJSONArray("data");
                            mAdapter.setDataList(survicorListJArray);
                        }else {
                            UIUtil.toastShort(ChooseAttachDepartmentActivity.this,errDesc);
                        }
                    }



                    @Override
                    public void onRequestFail(VolleyError errObj) {
                        // Network failures only close the loading dialog, so the list stays as it
                        // was with no message.
                        UIUtil.dismissLoadingDialog();
                    }
                });
    }



}
