/*
 * Shows the home page in a BrokerWebView, loading the URL stored by UpdateHomeTask and falling
 * back to the bundled asset page when loading fails. Each time the fragment is created or shown
 * again, it asks UpdateHomeTask to check the server for a newer page, and the HomeChangedEvent
 * that task posts reloads the view. Numbered web actions registered here let the page open native
 * screens. The page's own periodic updating is switched on and off through javascript calls that
 * follow page load, visibility, resume and stop. Scrolling fades the title bar in over the first
 * 510 units of scroll.
 */
package com.torvotra.broker.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.common.webview.BaseWebFragment;
import com.torvotra.broker.ui.common.webview.BrokerWebView;
import com.torvotra.broker.ui.common.webview.WebCallAction;
import com.torvotra.broker.ui.futures.FuturesBrokerAttachActivity;
import com.torvotra.broker.ui.login.attach.BrokerAttachActivity2;
import com.torvotra.broker.ui.recommend.RecommendActivity;
import com.torvotra.broker.ui.withdraw.GainedThisMonthActivity;

import org.json.JSONObject;

public class HomeFragment extends BaseWebFragment implements BrokerWebView.ScrollListener {

    private TextView title;
    /**
     * These are the target colors for the title background and text, read in initWeb;
     * onScrollChanged adds an alpha increment to them.
     */
    private int titleColor;
    private int titleTvColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The URL is read from preferences before the base onCreate runs; with no downloaded page,
        // it is the bundled asset page.
        setUrl();
        super.onCreate(savedInstanceState);
        // Asks the server whether a page newer than the stored version exists; any new page
        // arrives later as a HomeChangedEvent.
        UpdateHomeTask.checkHomePage();
    }

    @Override
    protected View initFragmentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    protected BrokerWebView inflateWebView() {
        return (BrokerWebView) getView().findViewById(R.id.web_view);
    }

    @Override
    protected void initWeb() {
        title = (TextView) getView().findViewById(R.id.tv_title);
        titleColor = getResources().getColor(R.color.title_end_color);
        titleTvColor = getResources().getColor(R.color.color_white);
        // The fragment itself receives scroll callbacks, which drive the title fade.
        mWeb.setScrollListener(this);
        // The same bundled asset page that serves as the default home URL is shown when loading
        // fails.
        setErrorPage("file:///android_asset/www/home/index.html");
        super.initWeb();
    }

    @Override
    protected void registerAction() {
        // Actions 1 and 2 both open RecommendActivity with the title sent by the page (an empty
        // string when absent, per optString); they differ only in focus_tab, 0 or 1.
        registerAction(1, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                String title = data.optString("title");
                Intent i = new Intent(getActivity(), RecommendActivity.class);
                i.putExtra("focus_tab", 0);
                i.putExtra("title", title);
                startActivity(i);
            }
        });

        registerAction(2, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                String title = data.optString("title");
                Intent i = new Intent(getActivity(), RecommendActivity.class);
                i.putExtra("title", title);
                i.putExtra("focus_tab", 1);
                startActivity(i);
            }
        });

        // Action 3 opens GainedThisMonthActivity with item 1 selected; the page's data is ignored
        // here and in actions 13, 50 and 51.
        registerAction(3, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                Intent i = new Intent(getActivity(), GainedThisMonthActivity.class);
                i.putExtra("extra_selected_item", 1);
                startActivity(i);
            }
        });

        registerAction(13, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                Intent intent = new Intent(getActivity(), BrokerAttachActivity2.class);
                startActivity(intent);
            }
        });

        registerAction(50, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                Intent intent = new Intent(getActivity(), FuturesBrokerAttachActivity.class);
                startActivity(intent);
            }
        });
        registerAction(51, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject data) {
                Intent intent = new Intent(getActivity(), PostWebViewActivity.class);
                // Action 51 opens a web screen on a server path built from App.BASE_URL.
                intent.putExtra("url",App.BASE_URL + "bfutureuser/finishaffiliated");
                startActivity(intent);
            }
        });
    }

    /**
     * Reloads with the URL that UpdateHome posts after writing a new page; that URL is null when
     * the write threw.
     */
    public void onEvent(HomeChangedEvent event) {
        refreshWebView(event.url);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, page updating restarts, a failed load is retried and
        // the server is asked again for a newer page; while hidden, updating stops.
        if(!hidden) {
            startRefresh();
            refreshWhenError();
            UpdateHomeTask.checkHomePage();
        } else {
            stopRefresh();
        }
    }

    @Override
    protected void webLoaded() {
        // Starts page updating once loading finishes; onResume only restarts it when isWebLoaded
        // is already set.
        startRefresh();
    }

    private void startRefresh(){
        // Calls the page's own startUpdate function through a javascript: URL; stopRefresh mirrors
        // this with stopUpdate.
        getWebView().loadUrl("javascript:startUpdate()");
    }

    private void stopRefresh() {
        getWebView().loadUrl("javascript:stopUpdate()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded by isWebLoaded so the javascript call is not sent to a page that has not
        // finished loading.
        if (isWebLoaded) {
            startRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefresh();
    }

    @Override
    protected void setUrl() {
        setUrl(UpdateHomeTask.getHomePageUrl());
    }

    @Override
    public void onScrollChanged(int left, int y, int oldLeft, int oldTop) {
        // Fades the title with scroll offset y. At 0 or 1, both colors become 0 (fully
        // transparent). Up to 510, the integer y / 2 times 2^24 is added, which puts y / 2 into
        // the top (alpha) byte, so y = 100 adds 50 << 24 and y = 510 adds 255 << 24. Beyond 510,
        // the colors are used unchanged.
        if (y <= 1) {
            title.setBackgroundColor(0);
            title.setTextColor(0);
        } else if (y <= 510) {
            int tranparentvalue = ((y / 2) * 16777216);
            title.setBackgroundColor(titleColor + tranparentvalue);
            title.setTextColor(titleTvColor + tranparentvalue);
        } else {
            title.setBackgroundColor(titleColor);
            title.setTextColor(titleTvColor);
        }
    }
}
