/*
 * Shows a person's visiting card, chosen by a bid passed in the launching Intent. initViews reads
 * the bid and binds the views. It then fills the card from an empty JSONObject, so every row first
 * appears with a blank value. After that it requests the card data from the server, and separately
 * the share content, whose reply comes back as a Message to handleMainMessage. A successful card
 * reply clears the rows and refills everything from its data object. A successful share reply
 * builds the bottom share dialog that the share button opens.
 */
package com.torvotra.broker.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.network.NIL;
import com.torvotra.broker.share.UmengShare;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.common.webview.WebViewActivity;
import com.torvotra.broker.ui.portfolio.PortfolioNetManager;
import com.torvotra.broker.ui.recommend.ShareFollowDialog;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.PhoneUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitingCardActivity2 extends BaseTitleActivity {
    private static final String INTENT_EXTRA_PARAMS_INTRO_BID = "intent_extra_params_intro_bid";
    /**
     * The same code tags the share-content request and picks out its reply in handleMainMessage.
     */
    private static final int EVENT_GET_SHARE_CONTENT_INFO = 1002;
    private String mCardBid;

    @Bind(R.id.scrollview_layout)
    public  ScrollView rootScrollView;

    @Bind(R.id.img_card_head_icon)
    public ImageView imgHeadIcon;

    @Bind(R.id.img_call_phone)
    public ImageView imgCallPhone;

    @Bind(R.id.tv_card_name)
    public TextView tvName;

    @Bind(R.id.tv_introduction_info)
    public TextView tvIntroInfo;

    @Bind(R.id.tv_certification)
    public TextView tvCerification;

    @Bind(R.id.tv_about_jzzq)
    public TextView tvAboutJzzq;

    @Bind(R.id.visiting_card_info_list)
    public ListContainerLayout visitingCardInfoList;

    @Bind(R.id.tv_authority_content)
    public TextView tvAuthorityContent;

    @Bind(R.id.tv_share_my_visiting_card)
    public TextView tvShareMyVisitingCard;

    @Bind(R.id.img_more_info)
    public ImageView imgMoreInfo;

    /**
     * Null until a successful share-content reply reaches createSharePad; before that,
     * showSharePad does nothing.
     */
    private ShareFollowDialog share;

    /**
     * Built in initViews before any fill, because loadedVisitingCardInfo passes it to every row it
     * adds.
     */
    private ListContainerLayout.ItemViewCreator<KVItemData> mKVItemViewCreator;

    /**
     * A null context or a bid that is empty after trimming, for example "  ", is only logged, and
     * no activity starts.
     */
    public static void startMe(Context context, String bid) {
        if (context == null || StringUtil.isTrimEmpty(bid)) {
            Zlog.e("VisitingCardActivity", "bid or content is null, not start visiting card activity");
            return;
        }
        Intent intent = new Intent(context, VisitingCardActivity2.class);
        intent.putExtra(INTENT_EXTRA_PARAMS_INTRO_BID, bid);
        context.startActivity(intent);
    }

    @Override
    protected void handleMainMessage(Message msg) {
        // Only the share-content code is handled. A reply that NIL.isSuccess rejects leaves share
        // null.
        switch (msg.what) {
            case EVENT_GET_SHARE_CONTENT_INFO:
                if (NIL.isSuccess(msg)) {
                    createSharePad((JSONObject) msg.obj);
                }
                break;
        }

    }

    @Override
    protected void initTitle() {
        setTitleContent("个人名片");
    }

    @Override
    protected void initViews() {
        mCardBid = getIntent().getStringExtra(INTENT_EXTRA_PARAMS_INTRO_BID);
        if (StringUtil.isTrimEmpty(mCardBid)) {
            Zlog.e("VisitingCardActivity", "bid is null, not start visiting card activity");
            finish();
        }

        // The layout must be set before ButterKnife.bind, and binding must happen before any view
        // field below is used.
        setContentView(R.layout.act_visiting_card2);

        ButterKnife.bind(this);

        // Each row inflates the key/value item layout without attaching it to the container;
        // setData fills the flag icon, key and value from one KVItemData.
        mKVItemViewCreator = new ListContainerLayout.ItemViewCreator<KVItemData>() {
            @Override
            protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
                return inflater.inflate(R.layout.view_item_key_and_value2, container, false);
            }

            @Override
            protected void setData(KVItemData itemBean) {
                ((ImageView) findView(R.id.img_item_flag)).setImageResource(itemBean.leftDrawable);
                setText(R.id.tv_item_key, itemBean.key);
                setText(R.id.tv_item_value, itemBean.value);
            }
        };

        // The Volley request is asynchronous, so the next line fills the card at once from an
        // empty object. Every row gets a blank value, and the avatar is not loaded, until the
        // reply replaces them.
        loadVisitingCardInfo(mCardBid);
        loadedVisitingCardInfo(new JSONObject());
        PortfolioNetManager.getInstance().getShareContent(obtainMessage(EVENT_GET_SHARE_CONTENT_INFO), 5);

        tvShareMyVisitingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePad();
            }
        });

        // 滚动到顶部附近时显示“更多信息”提示，否则隐藏
        rootScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_SCROLL:
                        // scrollY is in pixels. The hint shows while the content sits 200 or less
                        // from its top: at 150 it is VISIBLE, at 350 it is GONE.
                        int top = view.getScrollY();
                        int vh = view.getHeight();
                        int childH = rootScrollView.getChildAt(0).getMeasuredHeight();
                        if (top <= 200) {
                            System.out.println("滑动到了顶端 view.getScrollY()=" + top);
                            imgMoreInfo.setVisibility(View.VISIBLE);
                        } else {
                            imgMoreInfo.setVisibility(View.GONE);
                        }
                        break;
                }
                // Returning false leaves the event to the ScrollView, so scrolling itself still
                // works.
                return false;
            }
        });

    }

    /**
     * Posts the bid, plus the token that NetUtil.addToken adds, to buser/getbusinesscard. A
     * JSONException from put is only printed, and a failed request changes nothing on screen.
     */
    private void loadVisitingCardInfo(String bid) {
        String url = App.BASE_URL + "buser/getbusinesscard";

        JSONObject object = new JSONObject();
        try {
            object.put("intro_bid", bid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(object);

        App.doVolleyRequest(url, object, new BaseRequestListener() {

            @Override
            public void onRequestSuc(int code, String msg, JSONObject result) {
                // Only code 0 with a data object triggers a refill. The old rows are removed first
                // because each fill appends five rows; without the removal the list would show ten
                // after the reply.
                if (code == 0) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        visitingCardInfoList.removeAllItemViews();
                        loadedVisitingCardInfo(data);
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError volleyError) {

            }
        });
    }

    /**
     * Does nothing unless the inherited isAlive flag is set. Missing keys fall back to empty text.
     * The avatar loads only when non-blank, with the default avatar as placeholder and on error.
     */
    private void loadedVisitingCardInfo(final JSONObject data) {
        if (isAlive) {
            if (!StringUtil.isTrimEmpty(data.optString("avater"))) {
                Glide.with(this).load(data.optString("avater")).error(R.drawable.default_avatar)
                        .placeholder(R.drawable.default_avatar).crossFade().centerCrop().into(imgHeadIcon);
            }
            tvName.setText(data.optString("name", ""));
            tvIntroInfo.setText(data.optString("intro_text", ""));
            final String mobilephone = data.optString("mobilephone", "");

            visitingCardInfoList.addItemView(mKVItemViewCreator, new KVItemData(R.drawable.business_province, "营 业 部:",
                    data.optString("role_name", "")));
            visitingCardInfoList.addItemView(mKVItemViewCreator, new KVItemData(R.drawable.business_address, "执业范围:",
                    data.optString("region", "")));
            visitingCardInfoList.addItemView(mKVItemViewCreator, new KVItemData(R.drawable.business_certificate, "执业编号:",
                    data.optString("sac_id", "")));
            visitingCardInfoList.addItemView(mKVItemViewCreator, new KVItemData(R.drawable.business_card_number, "电话号码:",
                    mobilephone));
            visitingCardInfoList.addItemView(mKVItemViewCreator, new KVItemData(R.drawable.business_card_clock, "代理期限:",
                    data.optString("contract_end_time", "")));
            // With no fallback given, a missing authority key yields the empty string that
            // JSONObject.optString returns.
            tvAuthorityContent.setText(data.optString("authority"));

            // The listener captures this fill's mobilephone, so a later fill replaces it. A blank
            // number makes the tap do nothing.
            imgCallPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isTrimEmpty(mobilephone)) {
                        PhoneUtil.makeCall(VisitingCardActivity2.this, mobilephone, "");
                    }
                }
            });
            tvCerification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // sac_addr is URL-decoded as GBK before the page opens. If that charset is
                        // unsupported, the exception is printed and nothing opens.
                        String url = URLDecoder.decode(data.optString("sac_addr"), "GBK");
                        WebViewActivity.start(VisitingCardActivity2.this, url, "官方认证");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            tvAboutJzzq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String url = URLDecoder.decode(data.optString("company_url"), "GBK");
                        WebViewActivity.start(VisitingCardActivity2.this, url, "关于远航");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showSharePad() {
        if (share != null) {
            share.show();
        }
    }

    /**
     * Hands the reply fields both to the dialog, which takes the link first, and to the WeChat
     * setup, which takes it third. The window sits at the bottom with the bottom_in_out animation
     * and closes when touched outside. A null result leaves share as it was.
     */
    private void createSharePad(JSONObject result) {
        // 获取分享内容成功后添加到微信分享中
        if (result != null) {
            String title = result.optString("share_title");
            String desc = result.optString("share_desc");
            String dir = result.optString("link_url");
            String imgUrl = result.optString("share_picture");

            share = new ShareFollowDialog(this);
            share.initShareContent(dir, title, desc, imgUrl, 10);
            initShareContent(title, desc, dir, imgUrl);

            Window win = share.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.gravity = Gravity.BOTTOM;
            win.setAttributes(params);
            win.setWindowAnimations(R.style.bottom_in_out);
            share.setCanceledOnTouchOutside(true);
        }

    }

    private void initShareContent(String title, String desc, String dir, String imgUrl) {
        // An empty or null image URL falls back to the recommend icon resource. Otherwise the URL
        // fills both image slots; for example, share_picture "" uses the drawable.
        if (TextUtils.isEmpty(imgUrl)) {
            UmengShare.initWechatShareContents(this, title, desc, dir, imgUrl, R.drawable.icon_recommend_kingbroker);
        } else {
            UmengShare.initWechatShareContents(this, title, desc, dir, imgUrl, imgUrl);
        }
    }

    /**
     * One card row: an icon resource, a label and a value. The Strings are stored as CharSequence
     * for setText.
     */
    public static class KVItemData {
        public int   leftDrawable;
        public CharSequence key;
        public CharSequence value;

        public KVItemData(int leftDrawable, String key, String value) {
            this.leftDrawable = leftDrawable;
            this.key = key;
            this.value = value;
        }
    }
}
