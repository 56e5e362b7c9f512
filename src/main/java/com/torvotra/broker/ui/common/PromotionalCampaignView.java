/*
 * Shows a swipeable banner of promotional campaigns with a row of page-indicator dots under it.
 * startLoadData fetches the campaign list from the server; on success it builds one dot and one
 * image page per campaign, starts loading each banner image, and reports through the
 * CampaignDataLoadedFinish listener. Tapping a banner opens its web page in PostWebViewActivity
 * with the user's bid appended. setOnLoadFinished must be called before startLoadData, since every
 * request outcome calls the listener; when the network check fails nothing is requested and no
 * callback fires.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.PromotionalCampaign;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.customer.CustomerMainPagerAdapter;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.PxDpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionalCampaignView extends RelativeLayout {
    public static final String TAG = "PromotionalCampaignView";
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Receives the result of startLoadData; it is dereferenced without a null check.
     */
    private CampaignDataLoadedFinish loadInterface;

    public PromotionalCampaignView(Context context) {
        super(context);
        init(context, null);
    }

    public PromotionalCampaignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PromotionalCampaignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        View main = mInflater.inflate(R.layout.view_operating_activities, this);
        viewPager = (ViewPager) main.findViewById(R.id.vp_main);
        radioGroup = (RadioGroup) main.findViewById(R.id.rg_for_vp);
    }

    /**
     * 设置viewPager选项的小圆点
     *
     * @param size 数量
     */
    private void initRadioGroup(int size) {
        for (int i = 0; i < size; i++) {
            RadioButton radio = new RadioButton(context);
            radio.setClickable(false);
            // A text size of 0 together with the selector drawable makes each button show only as
            // a dot, 8dp apart from the previous one.
            radio.setTextSize(0);
            radio.setPadding(PxDpUtils.dip2px(context,8),0,0,0);
            if (i == 0) {
                radio.setChecked(true);
            }
            radio.setButtonDrawable(R.drawable.selector_campaign_radiogroup);
            radioGroup.addView(radio);
        }
        // A single campaign needs no indicator, so the dot row is hidden when there are 0 or 1
        // items.
        if(size <= 1){
            radioGroup.setVisibility(GONE);
        }
    }

    private void initViewPager(List<PromotionalCampaign> list, int size){
        List<ImageView> pics = new ArrayList<ImageView>();
        for (int i = 0; i < size; i++) {
            PromotionalCampaign campaign = list.get(i);
            final String title =  campaign.getTitle();
            // Adds the bid as a query parameter, choosing the separator by whether a query already
            // exists: "page" becomes "page?bid=7", and "page?a=1" becomes "page?a=1&bid=7".
            final String weburl =  campaign.getWeburl()+(campaign.getWeburl().contains("?") ? "&" : "?")+"bid="+ UserInfoHelper.getBid();
            ImageView iv = new ImageView(context);
            // Placeholder shown until loadImage delivers the downloaded bitmap; it stays if the
            // download fails.
            iv.setImageResource(R.drawable.customer_banner);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "webViewUrl:" + weburl + "; title=" + title);
                    openWebUIActivity(title, weburl);
                }
            });
            pics.add(iv);
        }

        CustomerMainPagerAdapter adapter = new CustomerMainPagerAdapter(pics);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 利用RadioButton的选中状态显示viewPager当前显示的是哪一页
                for (int i = 0; i < size; i++) {
                    RadioButton radio = (RadioButton) radioGroup.getChildAt(i);
                    if (i == position) {
                        radio.setChecked(true);
                    } else {
                        radio.setChecked(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        loadImgList(list, pics);
    }

    private void openWebUIActivity(String title, final String url) {
        Intent intent = new Intent(context, PostWebViewActivity.class);
        intent.putExtra(PostWebViewActivity.EXTRA_TITLE, title);
        intent.putExtra(PostWebViewActivity.EXTRA_URL, url);
        // Makes PostWebViewActivity reload the page on each resume, so returning to the banner
        // page shows fresh content; the URL is used as given, without the base-URL prefix.
        intent.putExtra(PostWebViewActivity.IS_NEED_RELOAD, true);
        context.startActivity(intent);
    }

    private void loadImgList(List<PromotionalCampaign> list, List<ImageView> pics){
        if(list!=null&&list.size()>0) {
            int picSize = list.size();
            for (int i=0; i<picSize; ++i){
                PromotionalCampaign campaign = list.get(i);
                String imgUrl = campaign.getImageurl();
                // Pages were created in list order, so index i in pics is the image view for
                // campaign i.
                final ImageView img = pics.get(i);
                loadImage(imgUrl, img);
            }
        }
    }

    private void loadImage(String url, final ImageView img){
        // Width and height limits of 0 tell Volley not to scale the bitmap down, and RGB_565
        // stores 2 bytes per pixel instead of 4, halving memory for banners without transparency.
        ImageRequest imgReq = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        img.setImageBitmap(response);
                    }
                }, 0, 0, ImageView.ScaleType.FIT_XY,
                Bitmap.Config.RGB_565,  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        App.getVolleyRequestQueue().add(imgReq);
    }

    private void removeLoadedViews(){
        if(viewPager != null)
            viewPager.removeAllViews();
        if(radioGroup != null)
            radioGroup.removeAllViews();
    }


    public void startLoadData(){
        if(NetUtil.goodNet()){
            String url = App.BASE_URL + "ogn/imgurl";
            final JSONObject param = new JSONObject();
            NetUtil.addToken(param);
            App.getApp();
            App.doVolleyRequest(url, param, new BaseRequestListener(){
                @Override
                public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                    // Only result code 0 counts as success; any other code, an empty or missing
                    // "data" array, or a failed request all end in onLoadFail.
                    if(code==0){
                        JSONArray jaList = resultJObj.optJSONArray("data");
                        int size = 0;
                        List<PromotionalCampaign> campaigns = new ArrayList<PromotionalCampaign>();
                        if(jaList != null) {
                            // A missing "data" array leaves size at 0, so the loop is skipped and
                            // onLoadFail is reported.
                            size = jaList.length();
                        }
                        for(int i=0; i<size; ++i){
                            PromotionalCampaign campaign = new PromotionalCampaign();
                            JSONObject jo = null;
                            try {
                                jo = jaList.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            campaign.setTitle(jo.optString("title"));
                            campaign.setWeburl(jo.optString("weburl"));
                            campaign.setImageurl(jo.optString("imageurl"));
                            campaigns.add(campaign);
                        }

                        if(campaigns != null && campaigns.size()>0) {
                            int len = campaigns.size();
                            // Dots are created before pages so the page-change listener in
                            // initViewPager finds one dot per page.
                            initRadioGroup(len);
                            initViewPager(campaigns, len);
                            loadInterface.onLoadSuccess();
                        } else {
                            loadInterface.onLoadFail();
                        }
                    }else {
                        loadInterface.onLoadFail();
                    }
                }

                @Override
                public void onRequestFail(VolleyError error) {
                    loadInterface.onLoadFail();
                }
            });
        }

    }

    public interface CampaignDataLoadedFinish{
        void onLoadSuccess();
        void onLoadFail();
    }

    public void setOnLoadFinished(CampaignDataLoadedFinish loadInterface){
        this.loadInterface = loadInterface;
    }
}
