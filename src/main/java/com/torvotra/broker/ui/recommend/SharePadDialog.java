/*
 * A share sheet for one RecommendInfo (set through setCurrent), with six targets: WeChat, Moments,
 * SMS, QR code, copy link and cancel. Both WeChat targets first ask the server's wechat/checkoauth
 * endpoint whether sharing is authorized. Code 0 shares; code -1 starts WeChat authorization,
 * whose returned code is sent back through checkOauth. isCircle records which WeChat target was
 * tapped so the choice survives these asynchronous round trips. SMS, QR code and copy-link act
 * only when current is set, and a tap does nothing while it is null.
 */
package com.torvotra.broker.ui.recommend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.obdatro.kingbroker.wxapi.WXAuthorizeEventHandler;
import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.RecommendInfo;
import com.torvotra.broker.share.UmengShare;
import com.torvotra.broker.share.WeChatHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.AppUtil;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.PhoneUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePadDialog extends AlertDialog {

    private Button cancel;
    private TextView weChat;
    private TextView weChatCircle;
    private TextView sms;
    private TextView copyLink;
    private TextView codeImg;
    private Activity mContext;
    private RecommendInfo current;
    /**
     * Written by the WeChat taps and read only in the checkOauth success callback, after one or
     * more network round trips.
     */
    private boolean isCircle;
    private SocializeListeners.SnsPostListener snsPostListener;

    public SharePadDialog(Activity context, int theme) {
        super(context, theme);
    }

    public SharePadDialog(Activity context, SocializeListeners.SnsPostListener snsPostListener) {
        this(context, R.style.share_pad_dialog);
        mContext = context;
        this.snsPostListener = snsPostListener;
    }

    /**
     * Must be called before the user taps. Every action except cancel, and the WeChat share
     * itself, checks current for null and skips its work when it is missing.
     */
    public void setCurrent(RecommendInfo current) {
        this.current = current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_pad_view);

        weChat = (TextView) findViewById(R.id.share_wechat);
        weChatCircle = (TextView) findViewById(R.id.share_wechat_circle);
        sms = (TextView) findViewById(R.id.share_sms);
        cancel = (Button) findViewById(R.id.share_cancel);
        codeImg = (TextView) findViewById(R.id.share_code);
        copyLink = (TextView) findViewById(R.id.share_copy);

        weChat.setOnClickListener(onClickListener);
        weChatCircle.setOnClickListener(onClickListener);
        sms.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        codeImg.setOnClickListener(onClickListener);
        copyLink.setOnClickListener(onClickListener);
        fullScreen();
    }

    /**
     * Zeroing the decor padding lets MATCH_PARENT span the full screen width; the height follows
     * the layout.
     */
    private void fullScreen() {
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_wechat:
                    isCircle = false;
                    // The empty code is left out of the request, so the first check asks only
                    // whether authorization already exists.
                    checkOauth("");
                    break;
                case R.id.share_wechat_circle:
                    isCircle = true;
                    checkOauth("");
                    break;
                case R.id.share_sms:
                    if (current != null) {
                        PhoneUtil.sendSms(mContext, current.message_desc + " " + current.link_url);
                        cancel();
                    }
                    break;
                case R.id.share_cancel:
                    cancel();
                    break;
                case R.id.share_code:
                    if (current != null) {
                        Intent intent = new Intent(mContext, ShareQrCodeActivity.class);
                        // The QR activity reads this extra before its base onCreate and downloads
                        // the image itself, so only the URL is passed.
                        intent.putExtra(ShareQrCodeActivity.EXTRA_QRCODE_URL, current.qrcode_url);
                        mContext.startActivity(intent);
                        cancel();
                    }
                    break;
                case R.id.share_copy:
                    if (current != null) {
                        // The link is put on the clipboard before the CopyLinkDialog is shown;
                        // this share sheet is then dismissed behind it.
                        copyLink();
                        CopyLinkDialog dialog = new CopyLinkDialog(mContext);
                        dialog.setData(current.link_url, current.copy_link_desc);
                        dialog.show();
                        cancel();
                    }
                    break;
            }
        }

    };

    /**
     * The request body starts with whatever NetUtil.addToken adds to jo, then gets the appid and,
     * when non-empty, the WeChat auth code. A JSONException is only logged, and the request is
     * still sent with whatever fields were added.
     */
    private void checkOauth(String code) {
        String url = App.BASE_URL + "wechat/checkoauth";
        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);
        try {
            if (!TextUtils.isEmpty(code)) jo.put("code", code);
            jo.put("appid", "YOUR_WECHAT_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.getApp().doVolleyRequest(url,jo,new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                // Skipping the work once the activity is finishing avoids showing or dismissing
                // dialogs on a closing window. Result codes other than 0 and -1 are ignored, so
                // the sheet simply stays open.
                if (!mContext.isFinishing()) {
                    if (code == 0) {
                        if (isCircle) wechatShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                        else wechatShare(SHARE_MEDIA.WEIXIN);
                    } else if (code == -1) {
                        // not authorized yet: ask WeChat for an auth code, then check again
                        oauthWeChat();
                    }
                }
            }

            // A network failure is ignored; nothing is shown and the sheet stays open.
            @Override
            public void onRequestFail(VolleyError error) {
            }
        });
    }

    /**
     * resultCode is not inspected. The code is passed straight to checkOauth, which adds it to the
     * request only when it is non-empty.
     */
    private void oauthWeChat() {
        WeChatHelper.weChatAuthorize(mContext, new WXAuthorizeEventHandler.WXAuthorizeListener() {
            @Override
            public void WXAuthorizeCode(int resultCode, String code) {
                checkOauth(code);
            }
        });
    }

    /**
     * This can run from a network callback after the sheet was already dismissed, hence the
     * isShowing check before cancel. When isEmergency is 1, nothing is shared: the copy content
     * goes to the clipboard and emergency_desc is shown. The sheet stays open until that dialog's
     * right button is tapped.
     */
    private void wechatShare(SHARE_MEDIA shareMedia) {
        if (current != null) {
            if (current.isEmergency == 1) {
                copyLink();
                emergencyDialog(current.emergency_desc);
            } else {
                UmengShare.simpleShare(shareMedia, mContext, snsPostListener);
                if (isShowing()) {
                    cancel();
                }
            }
        }
    }

    /**
     * The left button does nothing. The right button closes the sheet and opens WeChat so the
     * copied text can be pasted there.
     */
    private void emergencyDialog(String msg) {
        CustomAlertDialog.buildBy(mContext, msg, new CustomAlertDialog.CustomAlertDialogCallback() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                cancel();
                WeChatHelper.openWechat(mContext);
            }
        }).setRightButton("打开微信").show();
    }

    /**
     * Reads current without a null check. Both callers reach it only after confirming current is
     * non-null.
     */
    private void copyLink() {
        AppUtil.copy(current.getCopyContent(), mContext);
    }
}
