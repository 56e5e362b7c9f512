/*
 * Lets the user pick a department during registration and returns it to the caller as a result.
 * Callers start it through startMeForResult with a title and an optional preselected role id.
 * initViews requests role/departments, and the success callback flattens the nested data, cities
 * and departments arrays into one JSONArray that feeds ChoiceRoleAdapter and the list. Tapping a
 * row sends that department object back as the JSON string extra role_info with RESULT_OK and
 * closes the screen.
 */
package com.torvotra.broker.ui.login.attach;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册流程中选择角色界面
 *
 */
@Deprecated
public class RegisterChoiceRoleActivity extends BaseTitleActivity {
    /**
     * Both extras are read back in initViews.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_ROLE_ID = "EXTRA_ROLE_ID";

    /**
     * The caller matches this code in onActivityResult to pick up role_info.
     */
    public static final int REQUEST_CODE_SELECT_DEPT = 0x1018;


    /********************* ui var ***********************/
    private ListView roleLv;

    /********************* data var ***********************/
    private JSONArray roleArray = null;
    private ChoiceRoleAdapter adapter;
    private String title;

    /**
     * 外部调用此Activity
     *
     * @param title 标题
     */
    public static void startMeForResult(final Activity context, String title, String roleId) {
        Intent intent = new Intent(context, RegisterChoiceRoleActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        // Blank or whitespace-only ids are left out, so the adapter keeps its default selection.
        if(!StringUtil.isTrimEmpty(roleId)) {
            intent.putExtra(EXTRA_ROLE_ID, roleId);
        }
        context.startActivityForResult(intent, REQUEST_CODE_SELECT_DEPT);
    }

    /********************* controllers ***********************/
    /**
     * item click listener
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent();
            try {
                // position indexes roleArray directly, because the adapter was given this same
                // array in the same order.
                intent.putExtra("role_info", roleArray.getJSONObject(position).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is set before leaving so that it reaches the caller when this activity
            // finishes.
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    };


    /********************* init method ***********************/
    @Override
    public void initViews() {
        setContentView(R.layout.act_register_choice_role);
        roleLv = (ListView) findViewById(R.id.act_register_choice_role_lv);
        //获取角色列表
        getRequestRoleList();
        // Created after the request is issued; it is attached to the list only inside the success
        // callback.
        adapter = new ChoiceRoleAdapter(this);

        if(getIntent().hasExtra(EXTRA_ROLE_ID)) {
            try {
                // The id is trimmed before parsing: " 12 " selects 12, while "abc" throws and
                // selects -1.
                adapter.setSelectRoleId(Integer.parseInt(getIntent().getStringExtra(EXTRA_ROLE_ID).trim()));
            } catch (NumberFormatException e) {
                adapter.setSelectRoleId(-1);
            }
        }
        if(getIntent().hasExtra(EXTRA_TITLE)) {
            // title stays null when the extra is missing, and initTitle passes it on unchanged.
            title = getIntent().getExtras().getString(EXTRA_TITLE);
        }

        roleLv.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initTitle() {
        setTitleContent(title);
    }

    /**
     * roleArray is assigned only inside the success callback, so the value returned is whatever
     * the field held when the call was made; initViews ignores it.
     */
    private JSONArray getRequestRoleList() {
        JSONObject jsonObject = new JSONObject();
        NetUtil.addToken(jsonObject);
        // Both callbacks dismiss this loading dialog.
        UIUtil.showLoadingDialog(this);
        App.doVolleyRequest(App.BASE_URL + "role/departments", jsonObject, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                if (code == 0) {
                    // A fresh array on each successful response, so a repeated load does not
                    // append to older rows.
                    roleArray = new JSONArray();
                    JSONArray dataArray = resultJObj.optJSONArray("data");
                    if (dataArray != null) {
                        int pSize = dataArray.length();
                        for(int i = 0 ; i < pSize ; i ++) {
                            // Example trace: data
                            // [{cities:[{departments:[A,B]},{departments:[C]}]}] yields roleArray
                            // [A,B,C]; entries that are not objects, or that lack cities or
                            // departments, are skipped.
                            JSONObject pArray = dataArray.optJSONObject(i);
                            if(pArray != null) {
                                JSONArray cArray = pArray.optJSONArray("cities");
                                if(cArray != null) {
                                    int cSize = cArray.length();
                                    for (int j = 0 ; j < cSize ; j ++) {
                                        JSONObject cObj = cArray.optJSONObject(j);
                                        if (cObj != null) {
                                            JSONArray departments = cObj.optJSONArray("departments");
                                            if (departments != null) {
                                                int dSize = departments.length();
                                                for (int k = 0 ; k < dSize ; k ++) {
                                                    roleArray.put(departments.optJSONObject(k));
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                        // Reached only when data is present; a code 0 response without it leaves
                        // the list with no adapter.
                        adapter.setRoleArray(roleArray);
                        roleLv.setAdapter(adapter);
                    }
                } else {
                    // The server message is shown as a toast for any nonzero code.
                    UIUtil.toastShort(RegisterChoiceRoleActivity.this, msg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                UIUtil.toastShort(RegisterChoiceRoleActivity.this, "网络请求失败");
            }
        });
        return roleArray;
    }
}
