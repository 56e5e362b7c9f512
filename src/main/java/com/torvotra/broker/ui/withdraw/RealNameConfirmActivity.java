/*
 * Shows the name and ID entered on the previous screen and, on submit, posts them to the
 * finance/auditinfo endpoint along with the session token. A successful response starts
 * RealNameAuthResultActivity with the response code as EXTRA_AUTH_CODE, together with the same
 * name and ID, then finishes this screen. A failed request only dismisses the loading dialog,
 * leaving the user here to submit again. EXTRA_NAME and EXTRA_ID are the extra keys shared by all
 * three verification screens.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameConfirmActivity extends BaseTitleActivity implements View.OnClickListener{

    private TextView mNameTv;
    private TextView mIdTv;
    private String name;
    private String id;
    private Button submitBtn;
    public static final String EXTRA_NAME="name";
    public static final String EXTRA_ID="ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the values exist before the base class's creation steps
        // run.
        name=getIntent().getStringExtra(EXTRA_NAME);
        id=getIntent().getStringExtra(EXTRA_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_withdraw_real_name_confirm);

        mIdTv = (TextView) findViewById(R.id.real_name_id);
        mNameTv = (TextView) findViewById(R.id.real_name);
        submitBtn = (Button) findViewById(R.id.real_name_submit);
        submitBtn.setOnClickListener(this);

        // Displayed exactly as passed in; the ID was already trimmed and format-checked by
        // RealNameAuthActivity.
        mIdTv.setText(id);
        mNameTv.setText(name);
    }

    @Override
    public void initTitle() {
        setTitleContent("信息核对");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.real_name_submit:
                realNameSubmit();
                break;
        }
    }

    private void realNameSubmit(){
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);
        // If a put fails, the trace is printed and the request is still sent with the fields that
        // were added.
        try {
            params.put("name",name);
            params.put("idno",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UIUtil.showLoadingDialog(this,"验证中...");
        App.doVolleyRequest(App.BASE_URL + "finance/auditinfo", params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg,JSONObject resultJObj) throws JSONException {
                Intent i = new Intent(RealNameConfirmActivity.this,RealNameAuthResultActivity.class);
                i.putExtra(RealNameAuthResultActivity.EXTRA_AUTH_CODE,code);
                i.putExtra(RealNameConfirmActivity.EXTRA_NAME,RealNameConfirmActivity.this.name);
                i.putExtra(RealNameConfirmActivity.EXTRA_ID,RealNameConfirmActivity.this.id);
                RealNameConfirmActivity.this.startActivity(i);
                // Finishing here means back from the result screen skips this page.
                RealNameConfirmActivity.this.finish();
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
            }
        });
    }
}
