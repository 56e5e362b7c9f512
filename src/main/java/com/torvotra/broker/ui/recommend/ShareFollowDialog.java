/*
 * A full-width share sheet with three targets: WeChat, WeChat Moments, and in-app sending to
 * recent contacts. Callers fill the share fields through initShareContent or setShareCircleType
 * before the user taps. The single click listener reads those fields at tap time. The contacts
 * option routes on shareType to one of three SelectRecentlyContactsActivity.open overloads. The
 * WeChat options hand off to UmengShare.simpleShare with the listener given at construction. Every
 * handled tap ends by dismissing the dialog.
 */
package com.torvotra.broker.ui.recommend;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.share.UmengShare;
import com.torvotra.broker.share.WeChatHelper;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.message.SelectRecentlyContactsActivity;
import com.torvotra.broker.util.AppUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class ShareFollowDialog extends AlertDialog {

    private Button cancel;
    private TextView weChat;
    private TextView weChatCircle;
    private TextView friend;
    private Activity mContext;
    private String url;
    private String title;
    private String icon;
    private String content;
    private String localPath;
    private String netPath;

    /**
     * Selects which contacts-sharing overload the friend button uses. It stays 9 unless a setter
     * replaces it, so the three-argument initShareContent sends url, title, content and icon
     * through the case 9 branch.
     */
    private int shareType = 9;

    private SocializeListeners.SnsPostListener snsPostListener;

    /**
     * Only applies the theme and leaves mContext and snsPostListener unassigned. The two
     * constructors below chain here and then assign them.
     */
    public ShareFollowDialog(Activity context, int theme) {
        super(context, theme);
    }

    public ShareFollowDialog(Activity context) {
        this(context, R.style.share_pad_dialog);
        mContext = context;
    }

    public ShareFollowDialog(Activity context, SocializeListeners.SnsPostListener snsPostListener) {
        this(context, R.style.share_pad_dialog);
        mContext = context;
        this.snsPostListener = snsPostListener;
    }

    /**
     * Leaves icon and shareType at their earlier values. With a fresh dialog, icon is null and
     * shareType is 9.
     */
    public void initShareContent(String url, String title, String content) {
        this.url = url;
        this.title = title;
        this.content = content;
    }

    public void initShareContent(String url, String title, String content, String icon, int shareType) {
        this.url = url;
        this.title = title;
        this.content = content;
        this.icon = icon;
        this.shareType = shareType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_follow_view);
        weChat = (TextView) findViewById(R.id.share_wechat);
        weChatCircle = (TextView) findViewById(R.id.share_wechat_circle);
        friend = (TextView) findViewById(R.id.share_friend);
        cancel = (Button) findViewById(R.id.share_cancel);
        weChat.setOnClickListener(onClickListener);
        weChatCircle.setOnClickListener(onClickListener);
        friend.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        fullScreen();
    }

    /**
     * Clearing the decor view padding lets MATCH_PARENT reach both screen edges instead of
     * stopping at the theme's inset. The height still wraps the layout. It runs after
     * setContentView, inside onCreate, because the window attributes are set on the created
     * window.
     */
    private void fullScreen() {
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    /**
     * Leaves netPath untouched, so case 7 of the friend button passes whatever netPath held
     * before, which is null if never set.
     */
    public void setShareCircleType(int shareType, String localPath) {
        this.shareType = shareType;
        this.localPath = localPath;
    }

    public void setShareCircleType(int shareType, String localPath, String netPath) {
        this.shareType = shareType;
        this.localPath = localPath;
        this.netPath = netPath;
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tap ids with no case, including clicks on other views, fall through to default and
            // do nothing.
            switch (v.getId()) {
                case R.id.share_friend:
                    // A shareType outside 5, 7, 8, 9 and 10 opens nothing, but the dialog is still
                    // cancelled below.
                    switch (shareType) {
                        case 5:
                        case 9:
                        case 10:
                            SelectRecentlyContactsActivity.open(mContext, url, title, content, icon, shareType);
                            break;
                        case 7:
                            // Only the two paths go here; url, title and content are not passed.
                            SelectRecentlyContactsActivity.open(mContext, localPath, netPath);
                            break;
                        case 8:
                            SelectRecentlyContactsActivity.open(mContext, url, title, content, localPath);
                            break;
                    }
                    cancel();
                    break;
                case R.id.share_wechat:
                    wechatShare(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.share_wechat_circle:
                    wechatShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.share_cancel:
                    cancel();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The share result is reported only to snsPostListener. The dialog is dismissed right after
     * the share is started, without waiting for that result.
     */
    private void wechatShare(SHARE_MEDIA shareMedia) {
        UmengShare.simpleShare(shareMedia, mContext, snsPostListener);
        cancel();
    }

    /**
     * The left button does nothing. The right button dismisses this share sheet and then opens
     * WeChat.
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

    private void copyLink() {
        AppUtil.copy("", mContext);
    }
}
