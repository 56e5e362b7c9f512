/*
 * Shows one recommendation product, chosen by tab (broker or account opening), and lets the user
 * share it. On each resume it draws at once from the product list the parser kept from an earlier
 * response, requests a fresh list, and redraws when onRequestSuccessful delivers it. focusTab
 * serves both as the tab and as the index into that list. Sharing goes through a bottom dialog
 * built once in onCreate, and a successful share sends another product request through
 * snsPostListener. The right title button opens RecommendedActivity, and onDestroy cancels any
 * pending product request.
 */
package com.torvotra.broker.ui.recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.RecommendInfo;
import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.parser.ShareProductResultParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.share.UmengShare;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.UIUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.List;

public class RecommendActivity extends BaseTitleActivity implements
        BrokerRequestUiCallback<ShareProductResultParser>, View.OnClickListener {
    /**
     * Intent extra keys; focus_tab holds TAB_BROKER or TAB_IMASTER, and that value is also the
     * list index used by setupViews.
     */
    public static final String KEY_FOCUS_TAB = "focus_tab";
    public static final String EXTRA_TITLE = "title";

    public static final int TAB_BROKER = 0; // 经纪人推荐
    public static final int TAB_IMASTER = 1; // imaster推荐

    // ui
    private TextView mRulesTv; // 推荐规则
    private TextView mRecommendReason; // 推荐理由
    private TextView inviteCodeTv; // 邀请码
    private TextView mRecommendTitle;
    private Button mShareBtn;

    private SharePadDialog sharePad;

    /**
     * Latest product list, taken from the cache or from a response; recommendInfo is the entry at
     * index focusTab and keeps its old value when a later list is too short.
     */
    private List<RecommendInfo> recInfos;
    private RecommendInfo recommendInfo;

    private String titleTx;
    private int focusTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so focusTab and titleTx are already set when base
        // setup runs. Without extras, focusTab stays 0 (the broker tab) and titleTx stays null, so
        // setupViews later uses the product name as the title.
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();

            if (extras.containsKey(KEY_FOCUS_TAB))
                focusTab = extras.getInt(KEY_FOCUS_TAB);

            if (extras.containsKey(EXTRA_TITLE))
                titleTx = extras.getString(EXTRA_TITLE);

            // An empty or missing title extra falls back to a fixed title per tab; e.g.
            // focus_tab=1 with no title gives the account-opening title.
            if (TextUtils.isEmpty(titleTx))
                titleTx = focusTab == TAB_BROKER ? "推荐经纪人" : "推荐开户";
        }

        super.onCreate(savedInstanceState);

        snsPostListener = new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int code,
                    SocializeEntity socializeEntity) {
                // Code 200 marks a successful share; the refreshed list arrives in
                // onRequestSuccessful and redraws the views.
                if (code == 200) { // 分享成功后，刷新列表
                    BrokerServerFace.getSharedProducts(RecommendActivity.this,
                            new ShareProductResultParser());
                }

            }
        };

        createSharePad(this, snsPostListener);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_recommend_layout);
        mRecommendReason = (TextView) findViewById(R.id.recommend_content);
        mRecommendTitle = (TextView) findViewById(R.id.recommend_title);
        mRulesTv = (TextView) findViewById(R.id.recommend_rules);
        mShareBtn = (Button) findViewById(R.id.share_to_frieds);
        inviteCodeTv = (TextView) findViewById(R.id.share_invite_code);
        mShareBtn.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
    }

    @Override
    public void onResume() {
        super.onResume();
        getRecommendInformation();
    }

    @Override
    protected void onRightClick() {
        Intent intent = new Intent(this, RecommendedActivity.class);
        startActivity(intent);
    }

    /**
     * 请求推荐内容
     */
    private void getRecommendInformation() {
        // The list the parser kept from an earlier response lets the page draw immediately; the
        // loading dialog shows only when there is no such list.
        recInfos = ShareProductResultParser.getLastRecommendInfo();
        if (recInfos == null || recInfos.size() == 0) {
            UIUtil.showLoadingDialog(this, "加载中...");
        }

        // 请求数据
        BrokerServerFace.getSharedProducts(this, new ShareProductResultParser());
        // Draws from the cached list now; the network response redraws again later through
        // onRequestSuccessful.
        setupViews(focusTab);
    }

    private void setupViews(int focusTab) {
        int size = recInfos == null ? 0 : recInfos.size();

        // Draws only when the list has an entry at index focusTab; e.g. focusTab 1 with a one-item
        // list leaves any earlier text in place.
        if (size > focusTab) {
            // Only the broker tab gets the right-hand status button, and a click on it goes to
            // onRightClick.
            if (focusTab == TAB_BROKER) {
                setRightImageButton(R.drawable.icon_recommend_list);
                setRightButton("推荐状态");
            }

            recommendInfo = recInfos.get(focusTab);

            // The product name becomes the title only when neither the extra nor the tab fallback
            // gave one.
            if (TextUtils.isEmpty(titleTx))
                titleTx = recommendInfo.product_name;

            setTitleContent(titleTx);
            // The product description is parsed as HTML to build the rules text.
            mRulesTv.setText(Html.fromHtml(recommendInfo.product_desc));
            inviteCodeTv.setText(recommendInfo.invite_code);
            mRecommendReason.setText(recommendInfo.app_desc);

            mRecommendTitle.setText(recommendInfo.app_title);

            // Share contents are reset on every draw so they follow the latest data; the tab
            // decides which image resource is used.
            if (focusTab == TAB_BROKER)
                initShareContent(R.drawable.icon_recommend_kingbroker);
            else
                initShareContent(R.drawable.icon_recommend_imaster);
        }

        // Repeats the invite code from the last chosen entry even when the new list has no entry
        // at focusTab.
        if (recommendInfo != null)
            inviteCodeTv.setText(recommendInfo.invite_code);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.share_to_frieds:
            showSharePad(this, snsPostListener);
            break;
        }
    }

    private void createSharePad(Activity context,
            SocializeListeners.SnsPostListener snsPostListener) {
        sharePad = new SharePadDialog(context, snsPostListener);
        // Pins the dialog window to the bottom of the screen with a slide animation, and lets an
        // outside touch close it.
        Window win = sharePad.getWindow();
        WindowManager.LayoutParams params = sharePad.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.bottom_in_out); // 添加动画
        sharePad.setCanceledOnTouchOutside(true);
    }

    private void showSharePad(Activity context,
            SocializeListeners.SnsPostListener snsPostListener) {
        if (sharePad == null)
            createSharePad(context, snsPostListener);
        // Passes the dialog the entry drawn most recently, so a share uses the product now on
        // screen.
        sharePad.setCurrent(recommendInfo);
        sharePad.show();
    }

    /**
     * Prepares WeChat and SMS share contents from the shown entry; it needs recommendInfo to be
     * set, and setupViews sets it just before calling this.
     */
    private void initShareContent(int shareImgRes) {
        String content = recommendInfo.share_desc;
        String url = recommendInfo.link_url;
        String title = recommendInfo.share_title;

        UmengShare.initWechatShareContents(this, title, content, url, "product_img",
                shareImgRes);
        UmengShare.initSmsShareContents(this, recommendInfo.message_desc, url);
    }

    @Override
    public void onRequestSuccessful(ShareProductResultParser response) {
        // 提取数据
        recInfos = response.products;
        setupViews(focusTab);
    }

    @Override
    public void onRequestFailed(ErrorMsg error) {

    }

    // 分享监听器
    public com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener snsPostListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending product request when the screen is destroyed.
        BrokerServerFace.cancelGetSharedProducts();
    }

}
