/*
 * Shows the logged-in user's role name and, depending on a boolean intent extra, an examine-passed
 * layout under a fixed title. Views are bound in initViews, then onCreate calls initData to fill
 * them from cached login info and the extra.
 */
package com.torvotra.broker.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseTitleActivity;

import org.json.JSONException;
import org.json.JSONObject;

// 面签和异动展示页面
public class ShowActivity extends BaseTitleActivity {
    /**
     * Intent extra read in initData: true shows the examine layout, while false or absent leaves
     * it invisible.
     */
    public static final String SHOW_STATE_EXAMINE = "examine_state";
    private TextView textView;
    //审查通过显示为真
    private RelativeLayout examine_state_true_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_mine_show);
        examine_state_true_layout = (RelativeLayout) findViewById(R.id.examine_state_true);
        textView = (TextView) findViewById(R.id.mine_show_item_text_02);
    }

    @Override
    public void initTitle() {
        setTitleContent(R.string.permit_and_transfer_title);
    }

    /**
     * Needs textView and the layout already bound by initViews. A JSONException from reading login
     * info is only printed, and the visibility step still runs.
     */
    public void initData() {
        try {
            JSONObject dataInfo = UserInfoHelper.getLoginInfo();
            textView.setText(dataInfo.optString("roleName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
     if(getIntent().getBooleanExtra(SHOW_STATE_EXAMINE,false)){
         examine_state_true_layout.setVisibility(View.VISIBLE);
     }else{
         examine_state_true_layout.setVisibility(View.INVISIBLE);
     }
    }

}
