/*
 * Shows the user's QR code, avatar, name and department, all read from the cached login and user
 * info. initData writes into the views that initViews looks up, so those must already be set when
 * onCreate calls it after super.onCreate.
 */
package com.torvotra.broker.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MySQCodeActivity 我的二维码页面
 *
 */
public class MySQcodeActivity extends BaseTitleActivity {
    private ImageView imgMySqcode;
    private ImageView imgHeadIcon;
    private TextView tvBrokerName;
    private TextView tvBrokerDepartment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_my_sq_code);
        imgMySqcode = (ImageView) findViewById(R.id.img_sqcode_mysqcode);
        imgHeadIcon = (ImageView) findViewById(R.id.img_sqcode_head_icon);
        tvBrokerName = (TextView) findViewById(R.id.tv_sqcode_nickname);
        tvBrokerDepartment = (TextView) findViewById(R.id.tv_sqcode_company);
    }

    @Override
    public void initTitle() {
        setTitleContent(R.string.mysqcode_title);
    }

    /**
     * The QR image URL comes from login info and the avatar from the user info's "avater" key,
     * each loaded with its own placeholder icon. optString returns "" for a missing key, so a
     * missing or blank name shows the default broker label and a missing roleName shows the
     * not-yet-affiliated message. A JSONException from the helpers is printed and leaves the views
     * as they were.
     */
    public void initData() {
        try {
            JSONObject userInfo = UserInfoHelper.getUserInfo();
            JSONObject dataInfo = UserInfoHelper.getLoginInfo();

            String imgUrl = dataInfo.optString("qrcode");
            ImageLoader imgLoader = ImageLoader.getInstance();
            imgLoader.displayImage(imgUrl, imgMySqcode, PhotoUtils.getIconDisplayImageOptions(R.drawable.icon));

            imgUrl = userInfo.optString("avater");
            imgLoader.displayImage(imgUrl, imgHeadIcon, PhotoUtils.getIconDisplayImageOptions(R.drawable.icon_head_90));

            String name = userInfo.optString("name");
            tvBrokerName.setText((name == null || TextUtils.isEmpty(name.trim())) ? "经纪人" : name);

            name = dataInfo.optString("roleName");
            tvBrokerDepartment.setText((name == null || TextUtils.isEmpty(name.trim())) ? "你还未挂靠营业部" : name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
