/*
 * Shows a group chat with a title that fits the group name beside its member count, plus a
 * collapsible panel for the group's portfolio. Every onResume asks PortfolioNetManager for the
 * group's portfolio, and the reply comes back as a message to mHandler. The handler records
 * whether the user created the group and which portfolio is set, then updates the portfolio toggle
 * button. The first time the reply shows a portfolio or creator status, it opens the panel. The
 * title is drawn only once the title layout's width is known, which happens at the first window
 * focus change.
 */
package com.torvotra.broker.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.im.group.GroupDetailActivity;
import com.torvotra.broker.network.NIL;
import com.torvotra.broker.ui.portfolio.GroupPortfolioListActivity;
import com.torvotra.broker.ui.portfolio.PortfolioDetailActivity;
import com.torvotra.broker.ui.portfolio.PortfolioNetManager;
import com.torvotra.broker.ui.portfolio.beans.Portfolio;

public class GroupChatActivity extends BaseChatActivity implements View.OnClickListener{

    /**
     * Set from arg1 of the portfolio reply. A creator sees the toggle and the panel even when no
     * portfolio is set, so the panel can offer to set one.
     */
    protected boolean isGroupCreator;
    private String titleName = "";
    private String chatUserCount = "";
    private TextView titleTv;
    private View backBtn;
    private ImageView groupIv;
    private ImageView portfolioIv;
    private TextView userCountTv;
    private View titleNameLay;
    /**
     * Measured width of the title layout, which stays 0 until the first window focus change.
     * setTitleText and showGroupPortfolioBtn redraw the title only when it is above 0.
     */
    private int titleWidth;
    private View portfolioLay;
    private View portfolioInfoLay;
    private View portfolioNotSetLay;
    private TextView portfolioNameTv;
    private TextView portfolioCodeTv;
    private TextView portfolioGainTv;

    private static final int EVENT_LOAD_FIRST_PORTFOLIO = 1001;
    private static final int EVENT_LOAD_PORTFOLIO = 1002;

    private Portfolio mPortfolio;
    /**
     * Makes the automatic popup happen at most once per activity instance, although the portfolio
     * is reloaded on every resume.
     */
    private boolean isFirstGetData = true;

    public static void open(Context context, String conversationId) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra(ChatConstants.CONVERSATION_ID, conversationId);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_chat_group);
    }

    @Override
    public void initTitle() {
        titleTv = (TextView) findViewById(R.id.title_name);
        backBtn = findViewById(R.id.title_back);
        groupIv = (ImageView) findViewById(R.id.title_group);
        portfolioIv = (ImageView) findViewById(R.id.title_portfolio);
        userCountTv = (TextView) findViewById(R.id.title_user_count);
        titleNameLay = findViewById(R.id.title_name_lay);
        portfolioLay = findViewById(R.id.group_portfolio);
        portfolioInfoLay = findView(R.id.group_portfolio_info_layout);
        portfolioNotSetLay = findViewById(R.id.group_portfolio_set_layout);
        portfolioNameTv = (TextView) findViewById(R.id.tv_item_name);
        portfolioCodeTv = (TextView) findViewById(R.id.tv_item_code);
        portfolioGainTv = (TextView) findViewById(R.id.tv_item_gains);

        portfolioInfoLay.setOnClickListener(this);
        portfolioNotSetLay.setOnClickListener(this);

        backBtn.setOnClickListener(this);

        portfolioIv.setImageResource(R.drawable.down_circle);
        portfolioIv.setVisibility(View.GONE);
        portfolioIv.setOnClickListener(this);
        groupIv.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read here because the layout has been measured by the time the window gets focus.
        // Earlier, getMeasuredWidth returns 0. This runs again on every focus change.
        titleWidth = titleNameLay.getMeasuredWidth();
        refreshTitle();
    }

    @Override
    public void setTitleText(String title, int chatUserCount) {
        titleName = title;
        this.chatUserCount = "(" + chatUserCount + ")";
        if (titleWidth > 0) {
            refreshTitle();
        }
    }

    /**
     * Caps the name's width so that the name and the count fit together, keeping 10 px spare. For
     * example, a 400 px layout and a count text measuring 30 px give a maximum of 360 px. If the
     * result is 0 or less, the previous maximum is kept.
     */
    private void refreshTitle() {
        userCountTv.setText(chatUserCount);
        TextPaint tp = userCountTv.getPaint();
        int countWidth_2 = (int) tp.measureText(chatUserCount);
        int maxWidth = titleWidth - countWidth_2 - 10;
        if (maxWidth > 0) {
            titleTv.setMaxWidth(maxWidth);
        }
        titleTv.setText(titleName);
    }

    private void popupPortfolioInfoWindow() {
        portfolioIv.setImageResource(R.drawable.up_circle);
        refreshPortfolioView(mPortfolio);
        portfolioLay.setVisibility(View.VISIBLE);
    }

    private void gotoGroupDetail() {
        GroupDetailActivity.open(this, conversationId);
    }

    /**
     * Three cases. With a portfolio, the toggle is shown and an open panel is refilled. For a
     * creator without a portfolio, the toggle is shown and an open panel switches to its "not set"
     * state. For anyone else, the toggle and the panel are hidden and the arrow is reset.
     */
    private void showGroupPortfolioBtn() {
        if (mPortfolio != null) {
            portfolioIv.setVisibility(View.VISIBLE);
            if (portfolioLay.getVisibility() == View.VISIBLE) {
                refreshPortfolioView(mPortfolio);
            }
        } else {
            if (isGroupCreator) {
                portfolioIv.setVisibility(View.VISIBLE);
                if (portfolioLay.getVisibility() == View.VISIBLE) {
                    refreshPortfolioView(null);
                }
            } else {
                portfolioIv.setVisibility(View.GONE);
                portfolioIv.setImageResource(R.drawable.down_circle);
                portfolioLay.setVisibility(View.GONE);
            }
        }
        // Showing or hiding the toggle can change the title layout's width. Posting the update
        // defers the re-measure until after the pending layout pass.
        if (titleWidth > 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    titleWidth = titleNameLay.getMeasuredWidth();
                    refreshTitle();
                }
            });
        }
    }

    /**
     * Created as a field during activity construction, so its messages are handled on the main
     * thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_LOAD_PORTFOLIO:
                    if (NIL.isSuccess(msg)) {
                        // arg1 equal to 1 marks the current user as the group's creator.
                        isGroupCreator = msg.arg1 == 1;
                        mPortfolio = (Portfolio) msg.obj;
                        showGroupPortfolioBtn();
                        // Opens the panel automatically only when it would have content, either a
                        // portfolio or the creator's "set portfolio" entry.
                        if (isFirstGetData && (isGroupCreator || mPortfolio != null)) {
                            popupPortfolioInfoWindow();
                            isFirstGetData = false;
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from any screen opened through onClick.
        PortfolioNetManager.getInstance().loadPortfolioByGroupId(mHandler.obtainMessage(EVENT_LOAD_PORTFOLIO), conversationId);
    }

    /**
     * A null portfolio shows the "not set" layout. Otherwise the view shows the name, the symbol
     * and the profit text, and colours the gain by the sign of total_gain: red above 0, green
     * below 0, gray at exactly 0.0.
     */
    public void refreshPortfolioView(Portfolio portfolio) {
        if (portfolio != null) {
            portfolioInfoLay.setVisibility(View.VISIBLE);
            portfolioNotSetLay.setVisibility(View.GONE);
            portfolioNameTv.setText(portfolio.name);
            portfolioCodeTv.setText(portfolio.symbol);
            portfolioGainTv.setText(portfolio.getProfitLoss2());
            if (0.0 < portfolio.total_gain) {
                portfolioGainTv.setBackgroundResource(R.drawable.btn_red_bg_shape);
            } else if (0.0 > portfolio.total_gain) {
                portfolioGainTv.setBackgroundResource(R.drawable.btn_green_bg_shape);
            } else {
                portfolioGainTv.setBackgroundResource(R.drawable.btn_gray_bg_shape);
            }
        } else {
            portfolioInfoLay.setVisibility(View.GONE);
            portfolioNotSetLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_group:
                gotoGroupDetail();
                break;
            case R.id.title_portfolio:
                // Toggles the panel and keeps the arrow in step with it: down when closed, up when
                // open. The panel opens only when it would have content.
                if (portfolioLay.getVisibility() == View.VISIBLE) {
                    portfolioIv.setImageResource(R.drawable.down_circle);
                    portfolioLay.setVisibility(View.GONE);
                } else if (isGroupCreator || mPortfolio != null) {
                    popupPortfolioInfoWindow();
                }
                break;
            case R.id.group_portfolio_info_layout:
                // The info layout is visible only after a non-null portfolio was shown, and its
                // symbol opens the detail screen.
                PortfolioDetailActivity.startMe(this, mPortfolio.symbol);
                break;
            case R.id.group_portfolio_set_layout:
                GroupPortfolioListActivity.startMe(this, conversationId, "");
                break;
        }
    }
}
