/*
 * Shows a contact's profile and lets the viewer chat with, add, annotate or delete them. Intent
 * extras give the target client id and, optionally, a conversation id. Each onResume calls
 * getData, which fetches the detail through FriendServerInterface. setupViews then fills the
 * header, status label, private rows, portfolio preview and button visibility from the parsed
 * FriendDetailParser. Clicks open other screens or DeleteFriendDialog. The dialog's confirm event
 * triggers deleteFriend, which on success removes the local chat room, broadcasts
 * DeleteFriendEvent and closes this screen.
 */
package com.torvotra.broker.im.friends;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.event.DeleteFriendConfirmEvent;
import com.avoscloud.leanchatlib.event.DeleteFriendEvent;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.im.chat.activity.SingleChatActivity;
import com.torvotra.broker.network.parser.BaseBrokerParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.portfolio.PortfolioDetailActivity;
import com.torvotra.broker.ui.portfolio.beans.Portfolio;
import com.torvotra.broker.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 联系人详情
 */

public class FriendDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Compared with the parsed user type in setupViews. IMASTER_USER selects the customer-status
     * labels; any other value selects the broker labels.
     */
    public static final int BROKER_USER = 1;
    public static final int IMASTER_USER = 2;

    // layout
    private ListContainerLayout portfolioList;
    private ImageView headerIv;
    private TextView friendNameTv;
    private TextView friendStatusTv;
    private View chatBtn;
    private View addFriendBtn;
    private View setRemarkV;
    private TextView friendPortfilioNumTv;
    private TextView friendPhoneTv;
    private TextView friendRemark;
    private TextView trueNameTv;
    private TextView fromTv;

    private View deleteFriendBtn;
    private View portfolioMoreBtn;
    private View morePortfolioLay;
    private View friendOwnLay;
    private View friendPhoneLay;
    private View friendPhoneLayDivider;
    private View fromDivider;
    private View fromLay;
    private View trueNameLay;
    private View trueNameDivider;


    private String clientId;
    /**
     * Comes from the intent first and is replaced by a non-empty server conv_id. Whether it is
     * empty afterwards decides if the screen treats the contact as a friend.
     */
    private String conversationId;
    /**
     * remark and displayName are cached from the last response for the remark screen and the
     * delete dialog.
     */
    private String remark;
    private String displayName;

    /**
     * Forwarded to the verification screen when adding this contact.
     */
    private int friendType;

    /**
     * Holds the full server list even when only three rows are shown, so the "more" screen
     * receives every portfolio.
     */
    private List<Portfolio> portfolios;

    public static void open(Context context, String clientId) {
        Intent i = new Intent(context, FriendDetailActivity.class);
        i.putExtra("target_client_id", clientId);
        context.startActivity(i);
    }

    public static void open(Context context, String clientId, String conversationId) {
        Intent i = new Intent(context, FriendDetailActivity.class);
        i.putExtra("target_client_id", clientId);
        i.putExtra("conversation_id", conversationId);
        context.startActivity(i);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so DeleteFriendConfirmEvent is handled only
        // while this activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_friend_detail);
        initView();
    }

    @Override
    public void initTitle() {
        setTitleContent("个人资料");
    }


    public void initView() {
        portfolioList = (ListContainerLayout) findView(R.id.portfolio_list);
        headerIv = (ImageView) findView(R.id.friend_header_icon);
        friendNameTv = (TextView) findView(R.id.friend_name);
        friendStatusTv = (TextView) findView(R.id.friend_status);
        chatBtn = findView(R.id.friend_chat_btn);
        addFriendBtn = findView(R.id.friend_add_btn);
        setRemarkV = findView(R.id.friend_set_remark);
        friendPhoneTv = (TextView) findView(R.id.friend_phone);
        deleteFriendBtn = findView(R.id.friend_delete);
        portfolioMoreBtn = findView(R.id.friend_portfolio_more);
        morePortfolioLay = findView(R.id.friend_portfolio_more_lay);
        friendPortfilioNumTv = (TextView) findView(R.id.friend_portfolio_tv);
        friendRemark = (TextView) findView(R.id.friend_remark);
        friendOwnLay = findView(R.id.friend_own_msg_lay);
        friendPhoneLay = findView(R.id.friend_phone_lay);
        friendPhoneLayDivider = findView(R.id.friend_phone_lay_divider);
        trueNameTv = (TextView) findView(R.id.friend_true_name);
        trueNameLay = findView(R.id.friend_true_name_lay);
        trueNameDivider = findView(R.id.friend_true_name_divider);
        fromLay = findView(R.id.friend_from_lay);
        fromTv = (TextView) findView(R.id.friend_from);
        fromDivider = findView(R.id.friend_from_divider);

        chatBtn.setOnClickListener(this);
        addFriendBtn.setOnClickListener(this);
        setRemarkV.setOnClickListener(this);
        deleteFriendBtn.setOnClickListener(this);
        portfolioMoreBtn.setOnClickListener(this);


        // A missing "target_client_id" extra leaves clientId null, and that null is passed to
        // every request and screen below.
        clientId = getIntent().getStringExtra("target_client_id");
        conversationId = getIntent().getStringExtra("conversation_id");
        initViewCreator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is refetched on every resume, not once in create. setupViews therefore has
        // to cope with being run repeatedly.
        getData();

    }

    private void initViewCreator() {

        // Each portfolio row reuses the stock item layout. It hides the price, shows name, symbol
        // and the profit text, and opens the portfolio's detail by symbol on tap.
        portfolioList.setItemViewCreator(new ListContainerLayout.ItemViewCreator<Portfolio>() {
            @Override
            protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
                return inflater.inflate(R.layout.item_stock, container, false);
            }

            @Override
            protected void setData(final Portfolio itemBean) {
                findView(R.id.price).setVisibility(View.INVISIBLE);
                setText(R.id.name, itemBean.name);
                setText(R.id.code, itemBean.symbol);
                TextView rat = (TextView) findView(R.id.rat);
                rat.setText(itemBean.getProfitLoss2());

                // The sign of total_gain picks the badge colour. For example, 12.5 gives red, -3
                // gives green and 0 gives gray.
                if (itemBean.total_gain > 0) {
                    rat.setBackgroundResource(R.drawable.btn_red_bg_shape);
                } else if (itemBean.total_gain < 0) {
                    rat.setBackgroundResource(R.drawable.btn_green_bg_shape);
                } else if (itemBean.total_gain == 0) {
                    rat.setBackgroundResource(R.drawable.btn_gray_bg_shape);
                }
                getItemView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //跳转到组合详情
                        PortfolioDetailActivity.startMe(FriendDetailActivity.this, itemBean.symbol);
                    }
                });
            }
        });
    }

    private void setupViews(FriendDetailParser result) {
        remark = result.remark;
        displayName = result.displayName;
        friendType = result.userType;
        ImageLoader.getInstance().displayImage(result.avater, headerIv, PhotoUtils.avatarImageOptions);
        friendNameTv.setText(displayName);
        int status = result.status;

        // For IMASTER_USER contacts, status 450 shows the gray "他人客户" label, 451 and 401 show blue
        // labels, and any other value shows the gray "未开户" label. Other user types get the orange
        // label, with a distinct text only for status 4.
        if (friendType == IMASTER_USER) {
            if (status == 450) {
                setCustomerStatus("他人客户", R.drawable.shape_gray_bg_2radiu);
            } else if (status == 451) {
                setCustomerStatus("我的客户", R.drawable.shape_blue_bg_2radiu);
            } else if (status == 401) {
                setCustomerStatus("已开户", R.drawable.shape_blue_bg_2radiu);
            } else {
                setCustomerStatus("未开户", R.drawable.shape_gray_bg_2radiu);
            }
        } else {
            if (status == 4) {
                setCustomerStatus("经纪人", R.drawable.shape_orange_bg);
            } else {
                setCustomerStatus("经纪宝用户", R.drawable.shape_orange_bg);
            }
        }

        // The private section appears only for friends. An empty phone hides the phone, true-name
        // and source rows together; otherwise all three are shown, with a fixed source text. The
        // remark falls back to "未设置" when empty.
        if (result.isFriend) {
            friendOwnLay.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(result.phone)) {
                friendPhoneLay.setVisibility(View.GONE);
                friendPhoneLayDivider.setVisibility(View.GONE);
                trueNameLay.setVisibility(View.GONE);
                trueNameDivider.setVisibility(View.GONE);
                fromLay.setVisibility(View.GONE);
                fromDivider.setVisibility(View.GONE);
            } else {
                friendPhoneTv.setText(result.phone);
                friendPhoneLay.setVisibility(View.VISIBLE);
                friendPhoneLayDivider.setVisibility(View.VISIBLE);
                trueNameTv.setText(result.name);
                trueNameLay.setVisibility(View.VISIBLE);
                trueNameDivider.setVisibility(View.VISIBLE);
                fromTv.setText("联系人导入");
                fromLay.setVisibility(View.VISIBLE);
                fromDivider.setVisibility(View.VISIBLE);
            }

            friendRemark.setText(TextUtils.isEmpty(result.remark) ? "未设置" : result.remark);
        } else {
            friendOwnLay.setVisibility(View.GONE);
        }
        if (result.portfolios == null || result.portfolios.size() == 0) {
            morePortfolioLay.setVisibility(View.GONE);
            portfolioList.setVisibility(View.GONE);
        } else {
            // Existing rows are cleared first because setupViews runs on each resume and would
            // otherwise stack duplicate rows.
            portfolioList.removeAllItemViews();
            portfolios = result.portfolios;
            friendPortfilioNumTv.setText("他的组合(" + portfolios.size() + ")");
            // Three or fewer portfolios are all listed. With five, for example, the header reads
            // "他的组合(5)", only the first three rows are added, and the rest are reachable through
            // the more button.
            if (portfolios.size() <= 3) {
                portfolioList.setDataList(portfolios);
            } else {
                portfolioList.addItemView(portfolios.get(0));
                portfolioList.addItemView(portfolios.get(1));
                portfolioList.addItemView(portfolios.get(2));
            }
            morePortfolioLay.setVisibility(View.VISIBLE);
            portfolioList.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(result.convId)) {
            conversationId = result.convId;
        }
        // An empty conversation id here means the contact is not a friend. The add button is shown
        // unless the profile is the viewer's own, and chat and delete are hidden.
        if (TextUtils.isEmpty(conversationId)) {
            //不是好友，显示添加好友按钮（自己除外），隐藏发消息和删除按钮
            if (!UserInfoHelper.isMyself(clientId)) {
                addFriendBtn.setVisibility(View.VISIBLE);
            }
            chatBtn.setVisibility(View.INVISIBLE);
            deleteFriendBtn.setVisibility(View.GONE);
        } else {
            //是好友，隐藏添加按钮，显示发消息和删除按钮
            addFriendBtn.setVisibility(View.INVISIBLE);
            chatBtn.setVisibility(View.VISIBLE);
            deleteFriendBtn.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.friend_chat_btn://发消息
                SingleChatActivity.open(this, conversationId);
                break;
            case R.id.friend_add_btn://验证好友
                FriendVerificationActivity.open(this, clientId, friendType);
                break;
            case R.id.friend_set_remark://设置备注
                if (!TextUtils.isEmpty(clientId)) {
                    // The remark screen is prefilled with the current remark, or with the display
                    // name when no remark is set.
                    FriendRemarkActivity.open(this, TextUtils.isEmpty(remark) ? displayName : remark, clientId, conversationId);
                }
                break;
            case R.id.friend_portfolio_more://查看更多组合
                FriendDetailSeeMoreActivity.openMorePortfolio(this, portfolios, displayName);
                break;
            case R.id.friend_delete://删除该好友
                // Nothing is deleted here. Deletion waits for the dialog's confirm event, which
                // reaches onEvent below.
                DeleteFriendDialog dialog = new DeleteFriendDialog(this);
                dialog.setName(displayName);
                dialog.show();
                break;

            default:
                break;
        }
    }


    private void getData() {
        // Without a login the screen closes with a toast and no request is sent.
        if (!UserInfoHelper.isLogin()) {
            UIUtil.toastShort(this, "请先登录！");
            finish();
        } else {
            FriendServerInterface.getFriendDetail(clientId, new BrokerRequestUiCallback<FriendDetailParser>() {

                @Override
                public void onRequestSuccessful(FriendDetailParser result) {
                    setupViews(result);
                }

                // Failures are ignored, so the views keep whatever the previous response set.
                @Override
                public void onRequestFailed(ErrorMsg errorObj) {
                }
            }, this);
        }
    }

    private void deleteFriend() {
        // The literal 2 is passed through to FriendServerInterface as given.
        FriendServerInterface.deleteFriend(clientId, 2, new BrokerRequestUiCallback<BaseBrokerParser>() {

            @Override
            public void onRequestSuccessful(BaseBrokerParser result) {
                // Success needs result code 0, a data object, and err_no equal to 0. A missing
                // err_no also counts, since optInt defaults to 0. Any other outcome leaves the
                // screen open with no message.
                if (result.code == 0 && result.data != null) {
                    JSONObject data = result.data;
                    int deleteCode = data.optInt("err_no");
                    if (deleteCode == 0) {
                        //直接做删除对话的动作
                        ChatManager.getInstance().getRoomsTable().deleteRoom(conversationId);
                        UIUtil.toastShort(FriendDetailActivity.this, "删除好友成功");
                        EventBus.getDefault().post(new DeleteFriendEvent());
                        finish();
                    }

                }
            }

            @Override
            public void onRequestFailed(ErrorMsg errorObj) {

            }

        }, this);
    }

    private void setCustomerStatus(String text, int res) {
        friendStatusTv.setText(text);
        friendStatusTv.setBackgroundResource(res);
    }

    public void onEvent(DeleteFriendConfirmEvent event) {
        deleteFriend();
    }

}
