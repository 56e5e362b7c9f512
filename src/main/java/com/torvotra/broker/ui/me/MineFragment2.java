/*
 * The "mine" tab fragment shows the logged-in user's name, department, withdrawable funds and this
 * month's performance figures, and sends each tapped item to its screen. Data comes in two ways:
 * cached user and login JSON is read directly in updateMineInfos, while finance and broker status
 * come from WithdrawDepositHelper requests whose replies arrive as Messages tagged with the
 * EVENT_* codes and are routed by handleMainMessage. The finance state kept in mFinanceStatus
 * decides what a withdraw tap does: nothing while invalid, a WeChat authorization whose code is
 * sent to the server when auth is needed, and otherwise the withdraw or prompt screen. Every view
 * lookup goes through mParentView, so initView works only after onCreateView has inflated it.
 */
package com.torvotra.broker.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.obdatro.kingbroker.wxapi.WXAuthorizeEventHandler;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.share.WeChatHelper;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.futures.FuturesBrokerAttachActivity;
import com.torvotra.broker.ui.login.attach.AttachStatus;
import com.torvotra.broker.ui.login.attach.BrokerAttachActivity2;
import com.torvotra.broker.ui.promotion.InvitationCodeActivity;
import com.torvotra.broker.ui.withdraw.GainedThisMonthActivity;
import com.torvotra.broker.ui.withdraw.HistoryEffortActivity;
import com.torvotra.broker.ui.withdraw.WithdrawConfig;
import com.torvotra.broker.ui.withdraw.WithdrawDepositActivity;
import com.torvotra.broker.ui.withdraw.WithdrawDepositHelper;
import com.torvotra.broker.ui.withdraw.WithdrawDepositPromptActivity;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.ValidateUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.Zlog;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment2 extends BaseFragment {

    /**
     * Tag passed to the logging helpers and to XLog in onClick.
     */
    private static final String TAG = "MineFragment2";
    private static final boolean DEBUG = true;


    private static void log(String msg) {
        Zlog.dt(TAG, msg);
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }

    /**
     * Each request gets a Message built by obtainMessage with one of these codes, and
     * handleMainMessage switches on msg.what to route the reply, so the values must stay distinct
     * from each other.
     */
    private static final int EVENT_REQUEST_FINANCE_STATUS = 1001;
    private static final int EVENT_REQUEST_SEND_WECHAT_AUTH_CODE = 1002;
    private static final int EVENT_REQUEST_SEND_BROKER_STATUS = 1003;

    /**
     * Root view inflated in onCreateView; it stays null before that, and every lookup in initView
     * goes through it.
     */
    private View mParentView;

    private ImageView imgSettings;
    private ImageView imgVisitCard;
    /**
     * Shown when the user's status is not 4 and hidden when it is; both updateMineInfos and
     * handleBrokerStatus set it, and the network reply in handleBrokerStatus usually lands later,
     * so its value is the one left on screen.
     */
    private ImageView imgRedPointBrokerAffiliated;

    private TextView tvUserName;
    private TextView tvDepartmentName;
    private TextView tvAvailableCapital;
    /**
     * Hidden once the finance state no longer needs auth; nothing here makes it visible again, so
     * its visible state comes from the layout.
     */
    private TextView tvPromptWeChatLogin; // 提示用户授权微信登录

    private LinearLayout itemHistoryPerformance;  //历史业绩
    private LinearLayout itemWithdrawDeposit;     //提现
    private TextView itemCurrentPerformance;      //本月业绩
    /**
     * Filled in updateFinanceStatus from "kpipoint", "tradeamt" and "recomamt" through the Arith
     * formatters.
     */
    private TextView tvCurrentKpi;
    private TextView tvCurrentTrade;
    private TextView tvCurrentRecommend;

    private TextView itemPersonal;                      //个人资料   卡片刷新
    private LinearLayout itemBrokerAffiliated;
    private TextView itemBrokerageRecord;               //佣金记录   佣金
    private TextView itemPromotionInvitaion;
    private TextView itemFuturesBroker;                 //期货经纪业务
    private TextView itemAboutBroker;                   //关于经纪业务


    /**
     * 用户资料
     */
    private JSONObject mUserInfo;
    /**
     * Cached login JSON; its "roleName" is shown as the department name.
     */
    private JSONObject mLoginInfo;
    /**
     * Last successful finance reply, kept as handed to updateFinanceStatus.
     */
    private JSONObject mFinstate; // 账户提现信息
    /**
     * Starts INVALID so a withdraw tap does nothing until the first finance reply arrives;
     * replaced by each successful finance or WeChat-auth reply.
     */
    private WithdrawConfig.FinState mFinanceStatus = WithdrawConfig.FinState.INVALID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes from the XML are not
        // applied against the container.
        mParentView = inflater.inflate(R.layout.fragment_mine2, null);
        return mParentView;
    }

    /**
     * Only items that open a screen or start the withdraw flow register this fragment as click
     * listener; the name, department, capital and performance text views are display-only.
     */
    @Override
    public void initView() {
        imgSettings = (ImageView) mParentView.findViewById(R.id.img_mine_settings);
        imgSettings.setOnClickListener(this);

        imgVisitCard = (ImageView) mParentView.findViewById(R.id.img_mine_visitcard);
        imgVisitCard.setOnClickListener(this);

        tvUserName = (TextView) mParentView.findViewById(R.id.tv_mine_user_name);
        tvDepartmentName = (TextView) mParentView.findViewById(R.id.tv_mine_department_name);
        tvAvailableCapital = (TextView) mParentView.findViewById(R.id.tv_mine_available_capital);

        tvPromptWeChatLogin = (TextView) mParentView.findViewById(R.id.tv_mine_prompt_wechat_login);

        itemHistoryPerformance = (LinearLayout) mParentView.findViewById(R.id.mine_items_history_performance);
        itemHistoryPerformance.setOnClickListener(this);

        itemWithdrawDeposit = (LinearLayout) mParentView.findViewById(R.id.mine_items_withdraw_deposit);
        itemWithdrawDeposit.setOnClickListener(this);

        itemCurrentPerformance = (TextView) mParentView.findViewById(R.id.mine_items_current_performance);
        itemCurrentPerformance.setOnClickListener(this);
        tvCurrentKpi = (TextView) mParentView.findViewById(R.id.tv_current_kpi);
        tvCurrentTrade = (TextView) mParentView.findViewById(R.id.tv_current_trade);
        tvCurrentRecommend = (TextView) mParentView.findViewById(R.id.tv_current_recommend);

        itemPersonal = (TextView) mParentView.findViewById(R.id.mine_items_personal);
        itemPersonal.setOnClickListener(this);

        // The red dot itself takes no clicks; taps go to its parent item, which opens the broker
        // attach screen.
        imgRedPointBrokerAffiliated = (ImageView)mParentView.findViewById(R.id.img_mine_red_point_broker_affiliated);
        itemBrokerAffiliated = (LinearLayout) mParentView.findViewById(R.id.mine_items_broker_affiliated);
        itemBrokerAffiliated.setOnClickListener(this);

        itemBrokerageRecord = (TextView) mParentView.findViewById(R.id.mine_items_brokerage_record);
        itemBrokerageRecord.setOnClickListener(this);

        itemFuturesBroker = (TextView) mParentView.findViewById(R.id.mine_items_futures_broker);
        itemFuturesBroker.setOnClickListener(this);
        itemPromotionInvitaion = (TextView)mParentView.findViewById(R.id.mine_items_promotion_invitation);
        itemPromotionInvitaion.setOnClickListener(this);
        itemAboutBroker = (TextView) mParentView.findViewById(R.id.mine_items_about_broker);
        itemAboutBroker.setOnClickListener(this);
    }


    /** 请求网络 */
    private void requestSendWechatAuthCode(String code) {
        // The reply comes back to handleMainMessage, which on success stores the new finance state
        // and continues the withdraw flow.
        WithdrawDepositHelper.getInstance().requestSendWechatAuthCode(code, obtainMessage(EVENT_REQUEST_SEND_WECHAT_AUTH_CODE));
    }


    /**
     * Re-reads the cached user and login JSON on each call, so it reflects changes saved
     * elsewhere. With status 4 and an empty roleName, the department view keeps whatever
     * visibility it had before. optString gives "" for a missing key, so trim() gets a string. A
     * JSONException from the helpers is printed and leaves all views unchanged.
     */
    public void updateMineInfos() {
        try{
            mUserInfo = UserInfoHelper.getUserInfo();
            mLoginInfo = UserInfoHelper.getLoginInfo();
            String name = mUserInfo.optString("nickname").trim();
            tvUserName.setText(name);
            if( mUserInfo.optInt("status") == 4 ){ // 已挂靠
                String brokerDepartment = mLoginInfo.optString("roleName").trim();
                if( !TextUtils.isEmpty(brokerDepartment) ) {
                    tvDepartmentName.setText(brokerDepartment);
                    tvDepartmentName.setVisibility(View.VISIBLE);
                }
                imgRedPointBrokerAffiliated.setVisibility(View.GONE);
            } else {
                tvDepartmentName.setVisibility(View.GONE);
                imgRedPointBrokerAffiliated.setVisibility(View.VISIBLE);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field of the same name. The int "finstate" is mapped to a
     * FinState, which later gates the withdraw tap in onClick; optInt yields 0 when the key is
     * missing.
     */
    private void updateFinanceStatus( JSONObject mFinstate) {
        loge("updateFinanceStatus, result=" + mFinstate.toString());
        tvAvailableCapital.setText(mFinstate.optString("withdrawamt"));  // "可提现资金"
        mFinanceStatus = WithdrawConfig.FinState.valueOf(mFinstate.optInt("finstate"));
        if( !mFinanceStatus.isNeedAuth()) {
            tvPromptWeChatLogin.setVisibility(View.GONE);
        }
    /* 刷新业绩 */
        tvAvailableCapital.setText(mFinstate.optString("withdrawamt"));
        tvCurrentKpi.setText(Arith.valueOfScoreZH(mFinstate.optString("kpipoint")));
        tvCurrentTrade.setText(Arith.valueOfMoneyZH(mFinstate.optString("tradeamt")));
        tvCurrentRecommend.setText(Arith.valueOfMoneyZH(mFinstate.optString("recomamt")));

    }


    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_REQUEST_FINANCE_STATUS:
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    mFinstate = (JSONObject) msg.obj;
                    updateFinanceStatus(mFinstate);
                } else {
                    friendlyToast(msg.obj);
                }
                break;
            case EVENT_REQUEST_SEND_WECHAT_AUTH_CODE:
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    handleWeChatAuthCompleted((JSONObject) msg.obj);
                } else {
                    friendlyToast(msg.obj);
                }
                break;
            case EVENT_REQUEST_SEND_BROKER_STATUS:
                if( WithdrawDepositHelper.isSuccessed(msg) ) {
                    JSONObject response = (JSONObject) msg.obj;
                    handleBrokerStatus(response);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMineInfos();
        if( !isHidden() ) {
            WithdrawDepositHelper.getInstance().requestFinanceStatus(obtainMessage(EVENT_REQUEST_FINANCE_STATUS));
            WithdrawDepositHelper.getInstance().requestBrokerStatus(obtainMessage(EVENT_REQUEST_SEND_BROKER_STATUS));
            AttachStatus.loadAttachStatus(new AttachStatus.AttachStatusChangeListener() {
                @Override
                public void onChange(AttachStatus attachStatus) {
                    // A null attach status, or one whose futures item is not ok, shows the attach
                    // title; only an ok futures item switches the label to the manage title.
                    if( null != attachStatus) {
                        AttachStatus.AttachItem attachItem = attachStatus.getFuturesStatus();
                        if (attachItem.isOk()) {
                            itemFuturesBroker.setText(R.string.futures_broker_attach_manage_title);
                        } else {
                            itemFuturesBroker.setText(R.string.futures_broker_attach_title);
                        }
                    } else {
                        itemFuturesBroker.setText(R.string.futures_broker_attach_title);
                    }
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if( !hidden ) {
            WithdrawDepositHelper.getInstance().requestFinanceStatus(obtainMessage(EVENT_REQUEST_FINANCE_STATUS));
            WithdrawDepositHelper.getInstance().requestBrokerStatus(obtainMessage(EVENT_REQUEST_SEND_BROKER_STATUS));
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        XLog.d(TAG, "onClick() id=" + id);
        switch (id) {
            case R.id.img_mine_visitcard:    //名片
                VisitingCardActivity2.startMe(getActivity(), UserInfoHelper.getBid());
                break;
            case R.id.img_mine_settings:
                openAppSettings();
                break;
            case R.id.mine_items_history_performance:   // 历史业绩
                openHistoryPerformance();
                break;
            case R.id.mine_items_withdraw_deposit: // 提现
                // Example: before the first finance reply, or after it failed, the state is still
                // INVALID and the tap is ignored; a state needing auth shows the authorization
                // dialog, and any other state goes to openWithdrawDeposit.
                if( !mFinanceStatus.isInvalid() ) {
                    if( mFinanceStatus.isNeedAuth() ) {
                        showPromptAuthWechatLogin();
                    } else {
                        openWithdrawDeposit(mFinanceStatus);
                    }
                }
                break;
            case R.id.mine_items_current_performance:   //本月业绩
                openCurrentPerformance();
                break;
            case R.id.mine_items_personal:
                openPersonalInfo();
                break;
            case R.id.mine_items_broker_affiliated:  //经纪关系
                openBrokerAffiliated();
                break;
            case R.id.mine_items_brokerage_record://佣金记录
                openBrokerageRecord();
                break;
            case R.id.mine_items_futures_broker:
                openFuturesBroker();
                break;
            case R.id.mine_items_promotion_invitation:
                openPromotionInvitation();
                break;
            case R.id.mine_items_about_broker:
                openAboutBroker();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Reads the cached AttachStatus without reloading it. A futures item that is not ok opens the
     * attach screen; an ok one opens a web view at BASE_URL plus the finish path, passed in the
     * "url" extra.
     */
    private void openFuturesBroker() {
        AttachStatus attachStatus = AttachStatus.getAttachStatus();
        AttachStatus.AttachItem futuresStatus = attachStatus.getFuturesStatus();
        if( !futuresStatus.isOk()) {
            Intent i = new Intent(getActivity(), FuturesBrokerAttachActivity.class);
            startActivity(i);
        } else {
            Intent intent = new Intent(getActivity(), PostWebViewActivity.class);
            intent.putExtra("url", App.BASE_URL + "bfutureuser/finishaffiliated");
            startActivity(intent);
        }
    }

    // 打开推广邀请码
    private void openPromotionInvitation() {
        Intent i = new Intent(getActivity(), InvitationCodeActivity.class);
        startActivity(i);
    }
    // 打开本月业绩
    private void openCurrentPerformance() {
        Intent i = new Intent(getActivity(), GainedThisMonthActivity.class);
        startActivity(i);
    }

    /**
     * The left button only closes the dialog. The right button starts WeChat authorization, and
     * the code it returns is sent to the server through requestSendWechatAuthCode, whose reply
     * continues in handleMainMessage.
     */
    private void showPromptAuthWechatLogin() {
        loge("showPromptAuthWechatLogin");
        CustomAlertDialog.buildBy(getActivity(), R.string.withdraw_deposit_dialog_msg, R.string.withdraw_deposit_dialog_title,
                new CustomAlertDialog.CustomAlertDialogCallback() {
                    @Override
                    public void onLeftClick() {
                    }
                    @Override
                    public void onRightClick() {
                        WeChatHelper.weChatAuthorize(getActivity(), new WXAuthorizeEventHandler.WXAuthorizeListener() {
                            @Override
                            public void WXAuthorizeCode(int resultCode, String code) {
                                requestSendWechatAuthCode(code);
                            }
                        });
                    }
                })
                .show();
    }
    // 跳转提现
    private void openWithdrawDeposit(WithdrawConfig.FinState status) {
        if(getActivity() != null){
            if( mFinanceStatus.isNeedAuth()) {
                UIUtil.showToastDialog(getActivity(), "您还没有授权微信登录, 请点击'提现'去授权.");
            } else {
                if( mFinanceStatus.isNeedAttent()) {
                    Intent intent = new Intent(getActivity(), WithdrawDepositPromptActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), WithdrawDepositActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The reply to the sent auth code carries the new "finstate", which is stored before routing
     * so openWithdrawDeposit sees the updated state.
     */
    private void handleWeChatAuthCompleted(JSONObject obj) {
        mFinanceStatus = WithdrawConfig.FinState.valueOf(obj.optInt("finstate"));
        openWithdrawDeposit( mFinanceStatus);
    }

    /**
     * Status 4 shows the visiting card and hides the red dot; any other status makes the card
     * INVISIBLE, so it keeps its space in the layout, and shows the dot. A null reply changes
     * nothing.
     */
    private void handleBrokerStatus(JSONObject data) {
        if (data != null) {
            if (4 == data.optInt("status")) {
                imgVisitCard.setVisibility(View.VISIBLE);
                imgRedPointBrokerAffiliated.setVisibility(View.GONE);
            } else {
                imgVisitCard.setVisibility(View.INVISIBLE);
                imgRedPointBrokerAffiliated.setVisibility(View.VISIBLE);
            }
        }
    }

    // 打开历史业绩
    private void openHistoryPerformance() {
        Intent intent = new Intent(getActivity(), HistoryEffortActivity.class);
        startActivity(intent);
    }

    private void openBrokerageRecord() {
        Intent intent = new Intent(getActivity(), BrokerageRecordActivity.class);
        startActivity(intent);
    }

    private void openAboutBroker() {
        Intent intent = new Intent(getActivity(), AboutBrokerActivity.class);
        startActivity(intent);
    }

    // 打开个人信息
    private void openPersonalInfo() {
        // Started for a result so onActivityResult can reload user info when the personal-info
        // screen reports a change.
        Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
        startActivityForResult(intent,REQUEST_CODE_SET_INFO);
    }

    @Deprecated
    private void openScanUI() {
        // Opens the scanner only if the camera can be used; otherwise shows a short toast.
        if (ValidateUtil.isCameraCanUse()) {
            Intent intent = new Intent(getActivity(), ScanActivity.class);
            startActivity(intent);
        } else {
            UIUtil.toastShort(getActivity(), "摄像头不可用");
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }


    /**
     * 从个人信息界面返回后刷新数据
     */
    private static final  int REQUEST_CODE_SET_INFO = 2;
    /**
     * Result the personal-info screen returns to ask for a reload; it must match the check in
     * onActivityResult.
     */
    public static final int RESULT_CODE_SET_INFO = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SET_INFO && resultCode == RESULT_CODE_SET_INFO) {
            XLog.d("刷新头像:"+requestCode+"=="+resultCode);
            try {
                mUserInfo = UserInfoHelper.getUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void openBrokerAffiliated() {
        Intent intent = new Intent(getActivity(), BrokerAttachActivity2.class);
        startActivity(intent);
    }

}
