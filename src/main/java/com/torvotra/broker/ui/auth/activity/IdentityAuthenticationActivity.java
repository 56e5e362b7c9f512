/*
 * Offers other ways to confirm identity: phone verification prefilled with the stored mobile
 * number, a return to the face camera after posting FaceAuthResetViewEvent so that screen is
 * reset, and dialing a support number. It stays registered on EventBus from onCreate to onDestroy,
 * so a CloseFaceEvent from a successful face sign-in also finishes it.
 */
package com.torvotra.broker.ui.auth.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.avoscloud.leanchatlib.event.FaceAuthResetViewEvent;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.service.CloseFaceEvent;
import com.torvotra.broker.ui.base.BaseTitleActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

/**
 * 身份认证界面
 */

public class IdentityAuthenticationActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView phoneTv;
    private TextView faceIdentityTv;
    private TextView callTv;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initTitle() {
        titleTv.setText("真实身份验证");
    }

    @Override
    protected void initViews() {
        // The layout is set here rather than in onCreate, and the three listeners are attached
        // only after their views are found.
        setContentView(R.layout.act_identity_authentication);
        phoneTv = (TextView) findViewById(R.id.phone_identity);
        phoneTv.setOnClickListener(this);
        faceIdentityTv = (TextView) findViewById(R.id.face_identity);
        faceIdentityTv.setOnClickListener(this);
        callTv = (TextView) findViewById(R.id.tv_phone_call);
        callTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //手机验证
            case R.id.phone_identity:
                // The phone number stays empty when reading the user info throws, and optString
                // also gives an empty string when the field is absent, so
                // PhoneAuthenticationActivity always receives a non-null value.
                String phone = "";
                try {
                    phone = UserInfoHelper.getUserInfo().optString("mobilephone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PhoneAuthenticationActivity.open(this,phone);
                break;
            //刷脸验证
            case R.id.face_identity:
                // The reset is posted before going back. EventBus delivers it to the
                // still-registered CameraActivity, so the camera screen is already reset when it
                // reappears.
                EventBus.getDefault().post(new FaceAuthResetViewEvent()); //重置摄像头界面
                onBackPressed();
                break;
            // 拨打客服电话
            case R.id.tv_phone_call:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0100"));
                startActivity(intent);
                break;
        }
    }

    /************************************************
     * 关闭界面事件
     ***********************************************/
    public void onEvent(CloseFaceEvent event) {
        finish();
    }
}
