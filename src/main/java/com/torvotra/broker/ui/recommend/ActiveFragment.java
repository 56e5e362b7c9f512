/*
 * Shows a vertical list of tappable promotional images built from an activity list that the server
 * returns as JSON. When the view is created, it first renders the last response cached in
 * preferences and then requests a fresh one; each successful response is cached and, if the
 * fragment is still attached, parsed into Active entries and rendered. The cached-response key and
 * activesContainer are shared by these paths, and onViewCreated must run before any rendering
 * because it assigns the container. Tapping an image opens a web page or a tab of
 * RecommendActivity, depending on the entry's type and action.
 */
package com.torvotra.broker.ui.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.network.parser.ShareProductResultParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitle;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动界面.
 */
public class ActiveFragment extends BaseFragment implements BrokerRequestUiCallback<ShareProductResultParser> {

    /**
     * Assigned in onViewCreated and refilled by updateUi, which depends on that assignment having
     * happened.
     */
    private LinearLayout activesContainer;
    private View root;
    /**
     * Preference key for the raw JSON string of the last successful list response. It is read when
     * the view is created and overwritten on every success.
     */
    private static final String SP_KEY_LIST_DATA = "list_data";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fm_active, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        activesContainer = (LinearLayout) findView(R.id.actives_container);

        BaseTitle titleView = (BaseTitle) findView(com.torvotra.commonlib.R.id.title);
        titleView.setTitleContent("推荐");
        titleView.getBackBtn().setVisibility(View.GONE);

        // 先展示缓存的列表，再请求最新数据
        String strListData = PreferencesUtil.getString(SP_KEY_LIST_DATA);
        // Only a non-empty cached string is parsed. If parsing throws, the error is swallowed and
        // the container stays empty until the network response arrives.
        if (!TextUtils.isEmpty(strListData)) {
            try {
                JSONObject jo = new JSONObject(strListData);
                paserData(jo);
            } catch (Exception e) {

            }

        }

        // Always issued, even after the cache was rendered, so newer server data replaces the
        // cached list.
        getData();
    }

    /**
     * The activity list request reports through its own BaseRequestListener below, not through
     * these callbacks.
     */
    @Override
    public void onRequestSuccessful(ShareProductResultParser response) {

    }

    @Override
    public void onRequestFailed(ErrorMsg error) {

    }

    /**
     * Posts a JSON body that holds only the token added by NetUtil to the activity list endpoint,
     * using App's Volley helper.
     */
    public void getData() {

        String url = App.BASE_URL + "activity/activitylist";
        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);

        App.getApp().doVolleyRequest(url, jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                // The whole response, including its code field, is stored so that paserData can
                // apply the same code check when it reloads from the cache.
                if (resultJObj != null) {
                    PreferencesUtil.putString(SP_KEY_LIST_DATA, resultJObj.toString());
                }
                if (isAdded()) { // 已离开页面则只缓存
                    paserData(resultJObj);
                }
            }

            // On failure nothing changes, so any list rendered from the cache stays on screen.
            @Override
            public void onRequestFail(VolleyError error) {

            }
        });
    }

    /**
     * Accepts a response only when code is 0. optInt returns 0 for a missing key, so a response
     * with no code is also accepted. For example, {"code":0,"data":[{"type":1,"weburl":"u"}]}
     * yields one web entry.
     */
    private void paserData(JSONObject resultJObj) {
        if (resultJObj != null) {
            int code = resultJObj.optInt("code");
            if (code == 0) {
                JSONArray data = resultJObj.optJSONArray("data");
                int length = 0;
                List<Active> list = new ArrayList<>();
                // A missing or non-array data field gives length 0 and an empty list. updateUi is
                // then skipped, so the images already shown stay.
                if (data != null) {
                    length = data.length();
                }
                for (int i = 0; i < length; i++) {
                    JSONObject joCampaign = null;
                    try {
                        joCampaign = data.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Active active = new Active();
                    // Missing keys default to 0 or an empty string. A type of 0 matches neither
                    // type constant, so tapping that image does nothing.
                    active.type = joCampaign.optInt("type");
                    active.action = joCampaign.optInt("action");
                    active.imageurl = joCampaign.optString("imageurl");
                    active.weburl = joCampaign.optString("weburl");
                    active.desc = joCampaign.optString("desc");
                    active.title = joCampaign.optString("title");
                    list.add(active);
                }

                if(list != null && list.size() > 0){
                    updateUi(list);
                }
            }
        }
    }

    /**
     * Builds three sample entries, one web entry and one native entry for each action, and renders
     * them through updateUi.
     */
    private void test() {
        List<Active> actives = new ArrayList<>();

        Active a = new Active();
        a.type = Active.ACTIVE_TYPE_WEB;
        a.title = "test";
        a.weburl = "http://www.baidu.com";
        a.imageurl = "http://pic14.nipic.com/20110522/7411759_164157418126_2.jpg";
        actives.add(a);

        Active a1 = new Active();
        a1.type = Active.ACTIVE_TYPE_NATIVE;
        a1.action = Active.ACTION_INVIST_BROKER;
        a1.title = "test";
        a1.weburl = "http://www.baidu.com";
        a1.imageurl = "http://pic2.ooopic.com/01/03/51/25b1OOOPIC19.jpg";
        actives.add(a1);

        Active a2 = new Active();
        a2.type = Active.ACTIVE_TYPE_NATIVE;
        a2.action = Active.ACTION_INVIST_MASTER;
        a2.title = "test";
        a2.weburl = "http://www.baidu.com";
        a2.imageurl = "http://img2.3lian.com/img2007/19/33/005.jpg";
        actives.add(a2);

        updateUi(actives);
    }

    private void updateUi(List<Active> actives) {
        if (actives != null && actives.size() > 0) {

            // Cleared first so that rendering the cached list and then the network list does not
            // show duplicate images.
            activesContainer.removeAllViews();

            for (int i = 0; i < actives.size(); i++) {

                final Active active = actives.get(i);
                ImageView img = new ImageView(getActivity());
                App.initImageLoader(getActivity());
                ImageLoader.getInstance().displayImage(active.imageurl, img);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in raw pixels: 24 on the sides and 20 on top. Only the last image
                // also gets 20 at the bottom; with three images, each has a top margin of 20 and
                // only the third has a bottom margin.
                if (i < actives.size() - 1) {
                    lp.setMargins(24, 20, 24, 0);
                } else {
                    lp.setMargins(24, 20, 24, 20);
                }
                // The fixed height from the dimension resource replaces WRAP_CONTENT. FIT_XY then
                // stretches each image to fill the full width and that height, whatever its aspect
                // ratio.
                lp.height = getResources().getDimensionPixelSize(R.dimen.fm_active_img_height);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                activesContainer.addView(img, lp);
                // The listener captures the final active of its own iteration, so each image opens
                // its own entry.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (active.type == Active.ACTIVE_TYPE_WEB) {
                            Intent intent = new Intent(getActivity(), PostWebViewActivity.class);
                            intent.putExtra("title", active.title);
                            intent.putExtra("url", active.weburl);
                            intent.putExtra("isNeedReload", true);
                            getActivity().startActivity(intent);
                        } else if (active.type == Active.ACTIVE_TYPE_NATIVE) {
                            // Native actions choose the RecommendActivity tab: broker maps to 0
                            // and master maps to 1. Any other action value does nothing.
                            if (active.action == Active.ACTION_INVIST_BROKER) {
                                Intent i = new Intent(getActivity(), RecommendActivity.class);
                                i.putExtra("focus_tab", 0);
                                getActivity().startActivity(i);
                            } else if (active.action == Active.ACTION_INVIST_MASTER) {
                                Intent i = new Intent(getActivity(), RecommendActivity.class);
                                i.putExtra("focus_tab", 1);
                                getActivity().startActivity(i);
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * One list entry. Type chooses web or native handling, and action is read only for native
     * entries.
     */
    class Active {
        static final int ACTIVE_TYPE_WEB = 1;
        static final int ACTIVE_TYPE_NATIVE = 2;
        int type;
        String title;
        String weburl;
        String imageurl;
        String desc;
        static final int ACTION_INVIST_BROKER = 1;
        static final int ACTION_INVIST_MASTER = 2;
        int action;
    }
}
