/*
 * Shows a business card for the user whose bid comes in as an intent extra: avatar, name, role
 * name and four key/value rows. initViews reads the bid, binds the views and renders an empty card
 * at once. It also sends two requests: one to buser/getbusinesscard, whose data replaces the rows,
 * and one for share content, which comes back as a message to handleMainMessage. On the logged-in
 * user's own card the title gets a share button, which opens a bottom dialog once the share
 * content has arrived.
 */
package com.torvotra.broker.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.network.NIL;
import com.torvotra.broker.share.UmengShare;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.portfolio.PortfolioNetManager;
import com.torvotra.broker.ui.recommend.ShareFollowDialog;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name : VisitingCardActivity
 * Description :  名片详情页面
 */
@Deprecated
public class VisitingCardActivity extends BaseTitleActivity {
    /**
     * Private extra key; start the page through startMe, which fills it.
     */
    private static final String INTENT_EXTRA_PARAMS_INTRO_BID = "intent_extra_params_intro_bid";
    /**
     * Message what for the share content reply, which handleMainMessage routes to createSharePad.
     */
    private static final int EVENT_GET_SHARE_CONTENT_INFO = 1002;

    private ListContainerLayout visitingCardInfoList;
    private ListContainerLayout.ItemViewCreator<KVItemData> mKVItemViewCreator;
    private ImageView imgHeadIcon;
    private TextView tvName;
    private TextView tvCompany;

    private ShareFollowDialog share;
    /**
     * Bid of the card shown, set in initViews. initTitle compares it with the logged-in bid, so it
     * must be read before initTitle runs.
     */
    private String mCardBid;

    /**
     * Does nothing but log when the context is null or the bid is blank after trimming.
     */
    public static void startMe(Context context, String introBid) {
        if (context == null || StringUtil.isTrimEmpty(introBid)) {
            Zlog.e("VisitingCardActivity", "bid or content is null, not start visiting card activity");
            return;
        }
        Intent intent = new Intent(context, VisitingCardActivity.class);
        intent.putExtra(INTENT_EXTRA_PARAMS_INTRO_BID, introBid);
        context.startActivity(intent);
    }

    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_GET_SHARE_CONTENT_INFO:
                // Only a reply that NIL.isSuccess accepts builds the dialog. Otherwise share stays
                // null and the share button does nothing.
                if (NIL.isSuccess(msg)) {
                    JSONObject shareJobj = (JSONObject) msg.obj;
                    createSharePad(shareJobj);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initTitle() {
        setTitleContent("个人名片");
        // The share button is added only on the user's own card, that is, when the non-blank bid
        // equals UserInfoHelper.getBid().
        if (!StringUtil.isTrimEmpty(mCardBid) && mCardBid.equals(UserInfoHelper.getBid())) {
            setRightImageButton(R.drawable.share_follow);
            setRightButton("分享");
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSharePad();
                }
            });
        }
    }

    @Override
    protected void initViews() {
        mCardBid = getIntent().getStringExtra(INTENT_EXTRA_PARAMS_INTRO_BID);
        // finish() does not end this method, so view binding and the requests below still run with
        // a blank bid.
        if (StringUtil.isTrimEmpty(mCardBid)) {
            Zlog.e("VisitingCardActivity", "bid is null, not start visiting card activity");
            finish();
        }
        setContentView(R.layout.act_visiting_card);
        imgHeadIcon = (ImageView) findView(R.id.img_card_head_icon);
        tvName = (TextView) findView(R.id.tv_card_name);
        tvCompany = (TextView) findView(R.id.tv_card_company);
        visitingCardInfoList = (ListContainerLayout) findView(R.id.visiting_card_info_list);

        mKVItemViewCreator = new ListContainerLayout.ItemViewCreator<KVItemData>() {
            @Override
            protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
                return inflater.inflate(R.layout.view_item_key_and_value, container, false);
            }

            @Override
            protected void setData(KVItemData itemBean) {
                setText(R.id.tv_item_key, itemBean.key);
                setText(R.id.tv_item_value, itemBean.value);
            }
        };

        // The request is asynchronous, so the empty object first renders a blank name and four
        // rows of empty values. The reply then clears and re-adds those rows.
        loadVisitingCardInfo(mCardBid);

        loadedVisitingCardInfo(new JSONObject());

        PortfolioNetManager.getInstance().getShareContent(obtainMessage(EVENT_GET_SHARE_CONTENT_INFO), 5);
    }

    private void loadVisitingCardInfo(String bid) {
        String saveUrl = App.BASE_URL + "buser/getbusinesscard";
        JSONObject requJobj = new JSONObject();
        try {
            requJobj.put("intro_bid", bid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(requJobj);
        App.doVolleyRequest(saveUrl, requJobj, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, final JSONObject resultJObj) {
                // Only code 0 with a data object updates the card. removeAllItemViews comes first
                // because loadedVisitingCardInfo appends rows and would otherwise add a second set
                // of four.
                if (code == 0) {
                    JSONObject data = resultJObj.optJSONObject("data");
                    if (data != null) {
                        visitingCardInfoList.removeAllItemViews();
                        loadedVisitingCardInfo(data);
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {

            }
        });
    }

    /**
     * Fills the header and rows from data, and missing keys show as empty text. The avatar loads
     * only when the avater value is non-blank. default_avatar is the placeholder and is also used
     * for empty or failed loads, with caching in memory and on disc.
     */
    private void loadedVisitingCardInfo(JSONObject data) {
        if (!StringUtil.isTrimEmpty(data.optString("avater"))) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
            ImageLoader.getInstance().displayImage(data.optString("avater"), imgHeadIcon, options);
        }
        tvName.setText(data.optString("name", ""));
        tvCompany.setText(data.optString("role_name", ""));

        visitingCardInfoList.addItemView(mKVItemViewCreator, new KVItemData("手机号码", data.optString("mobilephone", "")));
        visitingCardInfoList.addItemView(mKVItemViewCreator, new KVItemData("执业编号", data.optString("sac_id", "")));
        visitingCardInfoList.addItemView(mKVItemViewCreator, new KVItemData("办公地址", data.optString("work_address", "")));
        visitingCardInfoList.addItemView(mKVItemViewCreator, new KVItemData("个人简介", data.optString("intro_text", "")));
    }

    /**
     * Does nothing until createSharePad has built the dialog.
     */
    private void showSharePad() {
        if (share != null) {
            share.show();
        }
    }

    /**
     * Builds the dialog from share_title, share_desc, link_url and share_picture, and passes the
     * same values to the WeChat share setup. It pins the window to the bottom with the
     * bottom_in_out animation, and a touch outside closes it.
     */
    private void createSharePad(JSONObject shareInfo) {
        if (shareInfo != null) {
            String title = shareInfo.optString("share_title");
            String desc = shareInfo.optString("share_desc");
            String url = shareInfo.optString("link_url");
            String imgUrl = shareInfo.optString("share_picture");
            share = new ShareFollowDialog(VisitingCardActivity.this);
            share.initShareContent(url, title, desc, imgUrl, 10);
            initShareContent(title, desc, url, imgUrl);
            Window win = share.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.gravity = Gravity.BOTTOM;
            win.setAttributes(params);
            win.setWindowAnimations(R.style.bottom_in_out);
            share.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * With an empty image URL the local icon_recommend_kingbroker drawable becomes the share
     * image; otherwise the URL itself is passed as the image.
     */
    private void initShareContent(String title, String desc, String url, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl))
            UmengShare.initWechatShareContents(VisitingCardActivity.this, title,
                    desc, url, imgUrl, R.drawable.icon_recommend_kingbroker);
        else UmengShare.initWechatShareContents(VisitingCardActivity.this, title,
                desc, url, imgUrl, imgUrl);
    }

    /**
     * One row of the card, a label and its value, which mKVItemViewCreator renders into
     * tv_item_key and tv_item_value.
     */
    public static class KVItemData {
        public CharSequence key;
        public CharSequence value;

        public KVItemData(String k, String v) {
            key = k;
            value = v;
        }
    }
}
