/*
 * First of two contract-signing screens: it collects a department, mailing address, email and
 * contract term, then saves them on the server. Fields are pre-filled from the cached login info
 * and from AttachStatus. A department from either source, or one returned by
 * ChooseAttachDepartmentActivity, lives in roleObject as role_id and role_name. Pressing next
 * validates department, address, email, email format and the agreement box in that order, asks for
 * confirmation, and posts to system/editcontractinfo. On success the cached user and login info
 * are updated to match, and AttachGuideActivity opens as step two.
 */
package com.torvotra.broker.ui.login.attach;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.ClickLinkSpan;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.ValidateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子合同第一步：信息录入
 *
 */
public class ContractBaseInfoActivity extends BaseTitleActivity implements View.OnClickListener{

    public static final String EXTRA_ROLE_INFO = "role_info";

    private static final int REQUEST_CODE_SELECT_DEPT=16;

    private EditText mAddressEt;

    private EditText mEmailEt;

    private TextView mDepartmentTv;

    /**
     * Shows the chosen contract term; its tag carries the value sent as contractLimit, set to 0
     * when the one-year option is picked.
     */
    private TextView mDeadLineTv;

    private Button mNextBtn;

    /**
     * Holds the selected department under role_id and role_name; it starts empty, and a missing
     * role_id is what blocks submission in checkAndcommitContractInfo.
     */
    private JSONObject roleObject=new JSONObject();
    private CheckBox agreeCb;
    private TextView infoCardAgreeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_broker_attach_contract);
        mAddressEt=(EditText)findViewById(R.id.frag_attach_contract_addr);
        mEmailEt=(EditText)findViewById(R.id.frag_attach_contract_email);
        mDepartmentTv=(TextView)findViewById(R.id.frag_attach_contract_department);
        mDeadLineTv=(TextView)findViewById(R.id.frag_attach_contract_deadline);
        mNextBtn=(Button)findViewById(R.id.frag_attach_contract_next);
        mNextBtn.setOnClickListener(this);
        mDepartmentTv.setOnClickListener(this);
        mDeadLineTv.setOnClickListener(this);
        agreeCb = (CheckBox) findViewById(R.id.upload_step_read);
        infoCardAgreeTv = (TextView) findViewById(R.id.info_card_agree);
        setupViewData();
        setupAgreeView();
    }

    @Override
    public void initTitle() {
        setTitleContent("签订合同(1/2)");
    }

    private void setupViewData(){
        try {
            JSONObject loginJsonObject=UserInfoHelper.getLoginInfo();
            if(loginJsonObject!=null){
                // getJSONObject throws when userInfo is absent; the catch then skips every prefill
                // below, including the department from AttachStatus.
                JSONObject userInfoObject = loginJsonObject.getJSONObject("userInfo");
                if (userInfoObject.has("address")) {
                    mAddressEt.setText(userInfoObject.getString("address"));
                }
                if (userInfoObject.has("mail")) {
                    mEmailEt.setText(userInfoObject.getString("mail"));
                }
                // Department prefill needs both a positive id and a non-blank name; for example,
                // id 0 or a name of only spaces leaves the department empty and roleObject without
                // role_id, so the user must pick one.
                if(AttachStatus.getAttachStatus().getRoleId()>0 && !StringUtil.isTrimEmpty(AttachStatus.getAttachStatus().getRoleName())){
                    mDepartmentTv.setText(AttachStatus.getAttachStatus().getRoleName());
                    if(roleObject==null){
                        roleObject = new JSONObject();
                    }
                    roleObject.put("role_id", AttachStatus.getAttachStatus().getRoleId());
                    roleObject.put("role_name",AttachStatus.getAttachStatus().getRoleName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frag_attach_contract_next:
                checkAndcommitContractInfo();
                break;
            case R.id.frag_attach_contract_department:
                    // -1 stands for nothing chosen; passing the current role_id lets the chooser
                    // tick the department already selected.
                    int roleId=-1;
                    if(roleObject!=null)
                        roleId=roleObject.optInt("role_id",-1);
                    ChooseAttachDepartmentActivity.startMeForResult(this,"选择挂靠营业部",roleId);
                break;
            case R.id.frag_attach_contract_deadline:
                // The term picker offers a single choice; tapping it sets both the label and the
                // tag 0 that commitContractInfo reads.
                DialogBuilder dialogBuilder = DialogBuilder.start(this,DialogBuilder.TYPE_SINGLE_SELECT);
                dialogBuilder.addOption(new DialogBuilder.OptionItem("一年", 0,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDeadLineTv.setText("一年");
                        mDeadLineTv.setTag(0);
                    }
                }));
                Dialog dialog = dialogBuilder.done();
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void setupAgreeView() {
        // Needed for the clickable spans set on this text to receive taps.
        infoCardAgreeTv.setMovementMethod(LinkMovementMethod.getInstance());
        ClickLinkSpan click1 = new ClickLinkSpan(new ClickLinkSpan.OnLinkClick() {
            @Override
            public void onClick() {
                // Both links open PostWebViewActivity on the same getonepage URL and differ only
                // in title and title_params.
                Intent intent = new Intent(ContractBaseInfoActivity.this,
                        PostWebViewActivity.class);
                String URLstr = App.BASE_URL + "sysstatic/getonepage";
                intent.putExtra("url", URLstr);
                intent.putExtra("title", "经纪人挂靠服务协议");
                intent.putExtra("title_params", "broker_service_protocol");
                startActivity(intent);
            }
        });
        ClickLinkSpan click2 = new ClickLinkSpan(new ClickLinkSpan.OnLinkClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(ContractBaseInfoActivity.this,
                        PostWebViewActivity.class);
                String URLstr = App.BASE_URL + "sysstatic/getonepage";
                intent.putExtra("url", URLstr);
                intent.putExtra("title", "示例公司经纪人相关管理制度");
                intent.putExtra("title_params", "brokers_manage");
                startActivity(intent);
            }
        });
        SpannableString sp = new SpannableString("我已阅读并同意遵守《经纪人挂靠服务协议》和《示例公司经纪人相关管理制度》");
        // Offsets are character indexes into the text above: 9 to 20 covers the first bracketed
        // title including both brackets, and 21 to 36 the second, ending at the string's length of
        // 36; editing the text means recounting them.
        sp.setSpan(click1, 9, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(click2, 21, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        infoCardAgreeTv.setText(sp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of the chooser keeps the previous department.
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode){
                case ChooseAttachDepartmentActivity.REQUEST_CODE_SELECT_DEPT:
                    try {
                        // A missing id extra yields -1, which is still stored as role_id and so
                        // passes the has(role_id) check before submission.
                        int deptId = data.getIntExtra(ChooseAttachDepartmentActivity.RESULT_PARAM_DEPARMENT_ID,-1);
                        String deptName = data.getStringExtra(ChooseAttachDepartmentActivity.RESULT_PARAM_DEPARMENT_NAME);
                        mDepartmentTv.setText(deptName);
                        if(roleObject==null)
                            roleObject = new JSONObject();
                        roleObject.put("role_id",deptId);
                        roleObject.put("role_name",deptName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 检查经纪人合同信息并提交
     */
    private void checkAndcommitContractInfo(){
        // Checks stop at the first failure with a short message, so the user fixes one field at a
        // time in this order.
        if(roleObject==null || !roleObject.has("role_id")){
            UIUtil.toastShort(this,"选择挂靠营业部");
            return;
        }
        final String addr = mAddressEt.getText().toString().trim();
        if(TextUtils.isEmpty(addr)){
            UIUtil.toastShort(this,"输入通讯地址");
            return;
        }
        final String email = mEmailEt.getText().toString().trim();
        if(StringUtil.isTrimEmpty(email)){
            UIUtil.toastShort(this, "请填写邮箱");
            return;
        }
        // Format is checked only after emptiness, so a blank field gets the fill-in message rather
        // than the format message.
        if(!ValidateUtil.isEmail(email)){
            UIUtil.toastShort(this, "邮箱格式错误");
            return;
        }
        if (!agreeCb.isChecked()) {
            UIUtil.showToastDialog(ContractBaseInfoActivity.this, "请阅读并同意相关协议");
            return;
        }
        // onLeftClick is empty, so cancelling sends nothing and leaves the form as filled.
        CustomAlertDialog.build(this)
                .setDialogTitle("您将选定" + roleObject.optString("role_name"))
                .setMessageContent("营业部选定后，您将签订对应分公司的合同")
                .setLeftButton("取消")
                .setRightButton("确定")
                .setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback(){
                    @Override
                    public void onLeftClick() {

                    }
                    @Override
                    public void onRightClick() {
                        // addr and email are the trimmed values captured at validation time, not
                        // re-read from the fields.
                        commitContractInfo(addr,email);
                    }
                })
                .show();
    }

    private void commitContractInfo(final String addr,final String email){

        JSONObject jsonObject = new JSONObject();
        NetUtil.addToken(jsonObject);
        try {
            // Keys differ from roleObject's: the server receives roleId, address, mail and
            // contractLimit.
            jsonObject.put("roleId", roleObject.optInt("role_id"));
            jsonObject.put("address", addr);
            jsonObject.put("mail",email);
            // The tag is null until a term is picked; org.json's put removes the key on a null
            // value, so contractLimit is then left out of the request.
            jsonObject.put("contractLimit", mDeadLineTv.getTag());

        } catch (JSONException e) {
            // A JSONException here is only logged, and the request is still sent with whatever
            // keys were set.
            e.printStackTrace();
        }
        UIUtil.showLoadingDialog(this);
        App.doVolleyRequest(App.BASE_URL + "system/editcontractinfo",jsonObject,new BaseRequestListener(){
            @Override
            public void onRequestSuc(int errCode, String errDesc, JSONObject resultJObj) {
                if(errCode==0) {
                    try {
                        // The local cache is made to match what the server accepted: userInfo gets
                        // the new mail and address, and loginInfo's roles is replaced by a
                        // one-element array holding roleObject, with roleName set to its name.
                        JSONObject userinfo = UserInfoHelper.getUserInfo();
                        userinfo.put("mail", email);
                        userinfo.put("address",addr);
                        UserInfoHelper.setUserInfo(userinfo.toString());
                        JSONObject loginInfo = UserInfoHelper.getLoginInfo();
                        JSONArray rolesArray = new JSONArray();
                        rolesArray.put(roleObject);
                        loginInfo.put("roles", rolesArray);
                        loginInfo.put("roleName", roleObject.optString("role_name"));
                        UserInfoHelper.setLoginInfo(loginInfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This screen stays in the back stack, so returning from step two shows the
                    // filled form again.
                    Intent intent = new Intent(ContractBaseInfoActivity.this,
                            AttachGuideActivity.class);
                    intent.putExtra("title", "签订合同(2/2)");
                    startActivity(intent);
                }else{
                    UIUtil.showToastDialog(ContractBaseInfoActivity.this,errDesc);
                }
                // The loading dialog closes after either branch; on a nonzero errCode the server's
                // errDesc is shown in a dialog.
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onRequestFail(VolleyError errObj) {
                // Transport failures only close the loading dialog with no message, leaving the
                // form unchanged for another try.
                UIUtil.dismissLoadingDialog();
            }
        });
    }


}
