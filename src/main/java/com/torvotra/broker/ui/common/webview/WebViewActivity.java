/*
 * Shows a web page in a titled screen and lets the page drive native screens through numbered
 * actions. Callers start it with the static starters, which pack the URL, title and optional share
 * data into intent extras. onCreate reads them back and builds the share dialogs, then initWeb
 * registers the actions on the web view and loads the URL. The share fields are shared by the
 * extras, action 4 and the share dialog, so a page can replace what the share button sends. Image
 * picks asked for by the chrome client go out through selectFileFromLocal and come back in
 * onActivityResult.
 */
package com.torvotra.broker.ui.common.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.RecommendInfo;
import com.torvotra.broker.share.UmengShare;
import com.torvotra.broker.ui.PDFActivity;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.login.attach.BrokerAttachActivity2;
import com.torvotra.broker.ui.promotion.InvitationCodeActivity;
import com.torvotra.broker.ui.recommend.RecommendedActivity;
import com.torvotra.broker.ui.recommend.ShareFollowDialog;
import com.torvotra.broker.ui.recommend.SharePadDialog;
import com.torvotra.broker.ui.recommend.ShareQrCodeActivity;
import com.torvotra.broker.util.NetUtil;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONObject;

/**功能简述:
 * Web页面，用于显示网页</p>
 */
public class WebViewActivity extends BaseTitleActivity implements BrokerWebChromeClient.WebChromeCallBack {
    /**
     * Request codes for the image picker; the newer-API path uses 0 + 3 = 3, and onActivityResult
     * handles both codes the same way.
     */
    private static final int GALLERY_REQUEST = 0;
    private static final int GALLERY_KITKAT_REQUEST = GALLERY_REQUEST + 3;

	private BrokerWebChromeClient webChromeClient;
    private BrokerWebView web;

    private String url;
    private String title;
    private boolean needShare=false;

    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareIcon;
    /**
     * Share source code given to the share dialog: 9 unless the extras or action 4 set another
     * value, such as 5 from startForReport or 8 from action 4.
     */
    private int from=9;

    /**
     * Share dialog; showSharePad creates it if it is still null, and each createSharePad(int) call
     * replaces it.
     */
    private ShareFollowDialog share;

    /**
     * Dialog for recommendation shares, filled for each request by action 16.
     */
    private SharePadDialog recommendPad;

    /**
     * Same share setup as startForShare but with source 5 and no icon extra, so initShareContent
     * falls back to the bundled icon.
     */
    public static void startForReport(Context mcontext, String url, String title, String shareTitle, String shareContent) {
		Intent i = new Intent(mcontext, WebViewActivity.class);
		i.putExtra("url", url);
		i.putExtra("title", title);
		i.putExtra("share_title", shareTitle);
		i.putExtra("share_content", shareContent);
		i.putExtra("from", 5);
		i.putExtra("need_share", true);
		mcontext.startActivity(i);
	}

    /**
     * No share_url extra is set, so onCreate shares the page URL itself.
     */
    public static void startForShare(Context mcontext, String url, String title, String shareTitle, String shareContent, String iconurl) {
        Intent i = new Intent(mcontext, WebViewActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("share_title", shareTitle);
        i.putExtra("share_content", shareContent);
        i.putExtra("need_share", true);
        i.putExtra("from", 9);
        i.putExtra("share_icon", iconurl);
        mcontext.startActivity(i);
    }

    public static void startForShare(Context mcontext, String url, String title, String shareUrl, String shareTitle, String shareContent, String iconurl) {
        Intent i = new Intent(mcontext, WebViewActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("share_title", shareTitle);
        i.putExtra("share_content", shareContent);
        i.putExtra("need_share", true);
        i.putExtra("from", 9);
        i.putExtra("share_icon", iconurl);
        i.putExtra("share_url", shareUrl);
        mcontext.startActivity(i);
    }

    /**
     * Plain page without sharing: need_share is absent, so onCreate reads false and the right
     * button is hidden.
     */
    public static void start(Context mcontext,String url,String title) {
		Intent i = new Intent(mcontext, WebViewActivity.class);
		i.putExtra("url", url);
		i.putExtra("title", title);
		mcontext.startActivity(i);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //init data
        Intent intent=getIntent();
        // Extras are read before super.onCreate, so title and needShare already hold their values
        // when initTitle reads them.
        if(intent!=null){
            needShare=intent.getBooleanExtra("need_share", false);
            url=intent.getStringExtra("url");
            title=intent.getStringExtra("title");
            if(needShare){
                shareTitle=intent.getStringExtra("share_title");
                shareContent=intent.getStringExtra("share_content");
                shareIcon=intent.getStringExtra("share_icon");
                from=intent.getIntExtra("from",9);
                shareUrl=intent.getStringExtra("share_url");
                // An empty or absent share URL falls back to the page URL.
                if(TextUtils.isEmpty(shareUrl))
                    shareUrl=url;
                createSharePad(from);
                initShareContent();
            }
            // Null fits only the listener overload, so this builds the recommendation dialog with
            // no post listener, whether or not sharing is on.
            createSharePad(null);
        }
        super.onCreate(savedInstanceState);
        // initWeb needs the web field that initViews assigns and the url read above, so it runs
        // last.
        initWeb();
    }

    @Override
    protected void onRightClick() {
        showSharePad();
    }

    @Override
    protected void initTitle() {
        setTitleContent(title);
        if(needShare){
            setRightImageButton(R.drawable.share_follow);
            setRightButton("分享");
        }else{
            // Without sharing the right button is set to empty text and hidden.
            setRightButton("",View.INVISIBLE);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_webview);
        web= (BrokerWebView) findViewById(R.id.webview);
    }

    private void initWeb(){
        // Action 0 opens the given URL in another instance of this screen; missing keys read as
        // empty strings and needshare defaults to false.
        web.registerAction(0, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                String url=data.optString("url");
                String title=data.optString("title");
                boolean needShare=data.optBoolean("needshare",false);
                if(needShare){
                    String shareTitle=data.optString("sharetitle");
                    String shareContent=data.optString("sharecontent");
                    String shareIcon=data.optString("shareiconurl");
                    String shareUrl=data.optString("shareurl");
                    startForShare(WebViewActivity.this,url,title,shareUrl,shareTitle,shareContent,shareIcon);
                }else{
                    start(WebViewActivity.this,url,title);
                }
            }
        });
        web.registerAction(1000, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                Intent intent=new Intent(WebViewActivity.this,InvitationCodeActivity.class);
                startActivity(intent);
            }
        });
        // Action 4 lets the page replace the share data, rebuilds the share dialog with source 8
        // and opens it at once; the new values stay for later taps on the share button.
        web.registerAction(4, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                shareTitle=data.optString("title");
                shareContent=data.optString("content");
                shareUrl=data.optString("url");
                shareIcon=data.optString("iconurl");
                createSharePad(8);
                initShareContent();
                showSharePad();
            }
        });
        // Action 16 maps the whole JSON payload onto RecommendInfo with Gson, sets the WeChat and
        // SMS share text from it and shows the recommendation dialog for that item.
        web.registerAction(16, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                // The dialog is built in onCreate, so this only creates it when it is somehow
                // still missing.
                if (recommendPad == null) {
                    createSharePad(null);
                }
                RecommendInfo recommendInfo = new Gson().fromJson(data.toString(), RecommendInfo.class);
                String content = recommendInfo.share_desc;
                String url = recommendInfo.link_url;
                String title = recommendInfo.share_title;
                String shareIcon = recommendInfo.share_icon;

                UmengShare.initWechatShareContents(WebViewActivity.this, title, content, url, "product_img", shareIcon);
                UmengShare.initSmsShareContents(WebViewActivity.this, recommendInfo.message_desc, url);

                recommendPad.setCurrent(recommendInfo);
                recommendPad.show();
            }
        });
        web.registerAction(15, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                ///go recommendList
                Intent i = new Intent(WebViewActivity.this, RecommendedActivity.class);
                startActivity(i);
            }
        });
        // Action 14 passes qrcode_url to the QR code screen; a missing key gives an empty string.
        web.registerAction(14, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                String qrcodeUrl = data.optString("qrcode_url");
                Intent i = new Intent(WebViewActivity.this, ShareQrCodeActivity.class);
                i.putExtra("qrcode_url", qrcodeUrl);
                startActivity(i);
            }
        });
        // Action 1001 parses the url value as it stands into the call intent's data URI.
        web.registerAction(1001, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                String phone = data.optString("url");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Action 23 opens the given document URL in the PDF screen with the given title.
        web.registerAction(23, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                String url=data.optString("url");
                String title=data.optString("title");
                PDFActivity.start(WebViewActivity.this,url,title);
            }
        });
        web.registerAction(13, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                Intent intent=new Intent(WebViewActivity.this, BrokerAttachActivity2.class);
                startActivity(intent);
            }
        });

        // The authority includes any port, so the page must match the base or IM server's host and
        // port exactly before the login token is added to the URL.
        String host=Uri.parse(url).getAuthority();
        if(host!=null&&(host.equals(Uri.parse(App.BASE_URL).getAuthority())||host.equals(Uri.parse(App.IM_URL).getAuthority())))//登录信息只带给自家服务器的页面
            url=NetUtil.addToken(url);
        // Page titles replace the header only when no title extra was given; an empty extra counts
        // as missing.
        webChromeClient=new BrokerWebChromeClient(this){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(TextUtils.isEmpty(WebViewActivity.this.title))
                    setTitleContent(title);
            }
        };
        web.setWebChromeClient(webChromeClient);
        web.loadUrl(url);

    }
    /**
     * Builds a new share dialog from the current share fields, replacing any earlier one, and
     * docks it to the bottom with a slide animation; tapping outside closes it.
     */
    private void createSharePad(int from){
        share=new ShareFollowDialog(this);
        share.initShareContent(shareUrl, shareTitle, shareContent, shareIcon, from);
        initShareContent();
        Window win = share.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.bottom_in_out);
        share.setCanceledOnTouchOutside(true);
    }

    /**
     * Same bottom-docked setup for the recommendation dialog; its content is set later through
     * setCurrent.
     */
    private void createSharePad(SocializeListeners.SnsPostListener listener){
        recommendPad = new SharePadDialog(this, listener);
        Window win = recommendPad.getWindow();
        WindowManager.LayoutParams params = recommendPad.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.bottom_in_out);
        recommendPad.setCanceledOnTouchOutside(true);
    }
    /**
     * Reuses the existing dialog, so it shows the content set when it was last created.
     */
    private void showSharePad(){
        if(share==null)
            createSharePad(from);
        share.show();
    }


    /**
     * Without an icon URL the WeChat share uses the bundled recommend icon instead.
     */
    private void initShareContent(){
        if(TextUtils.isEmpty(shareIcon)){
            UmengShare.initWechatShareContents(this, shareTitle, shareContent, shareUrl, "product_img", R.drawable.icon_recommend_kingbroker);
        }else{
            UmengShare.initWechatShareContents(this, shareTitle, shareContent, shareUrl, "product_img", shareIcon);
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results reach the chrome client; other request codes are ignored, and with
        // null data or an empty data string fileCallback is not called.
        switch (requestCode){
            case GALLERY_REQUEST:
            case GALLERY_KITKAT_REQUEST:
                if(webChromeClient!=null&&data!=null){
                    String paths = data.getDataString();
                    if (!TextUtils.isEmpty(paths)) {
                        Uri u = Uri.parse(paths);
                        webChromeClient.fileCallback(u);
                    }
                }
                break;
        }
    }


    @Override
    public void selectFileFromLocal() {
        // ACTION_OPEN_DOCUMENT is used from API 19 on; older versions use a GET_CONTENT chooser
        // titled from a string resource, and both results arrive in onActivityResult.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.chat_activity_select_picture)), GALLERY_REQUEST);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_KITKAT_REQUEST);
        }

    }


}
