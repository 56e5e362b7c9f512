/*
 * Runs the app's main screen: four bottom radio tabs that swap lazily created fragments inside
 * main_context, plus red-dot badges that EventBus handlers show and hide. At creation it starts a
 * check service, downloads customers, registers connectivity and home-key receivers, and requests
 * one location fix. The fix is uploaded to the server, converted from GPS coordinates first when
 * needed. It also loads the IM conversation list and each conversation's latest messages into
 * local rooms, turns server-driven RoutineEvent checks into dialogs, and switches tabs for a
 * forward-page intent extra. currFragment and the cached tab fragments are shared by every path
 * that changes tabs, and all such paths go through switchFragment.
 */
package com.torvotra.broker.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.android.volley.VolleyError;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.event.ContactShowTipEvent;
import com.avoscloud.leanchatlib.event.MessageListOnShowEvent;
import com.avoscloud.leanchatlib.event.MessageShowTipEvent;
import com.avoscloud.leanchatlib.event.RequestConversationListAndLastMsgEvent;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.AVIMConversationCacheUtils;
import com.avoscloud.leanchatlib.utils.ChatMuteHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.parser.BaseBrokerParser;
import com.torvotra.broker.network.parser.ShareProductResultParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.receiver.BrokerReceiver;
import com.torvotra.broker.receiver.HomeKeyReceiver;
import com.torvotra.broker.service.BrokerIntentService;
import com.torvotra.broker.service.CheckService;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.base.BaseFragmentActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.common.SpecialConfirmDialog;
import com.torvotra.broker.ui.common.event.NextCheckEvent;
import com.torvotra.broker.ui.common.event.RoutineEvent;
import com.torvotra.broker.ui.customer.CustomerFragment;
import com.torvotra.broker.ui.home.ComplaintRewordNoticeActivity;
import com.torvotra.broker.ui.home.HomeFragment;
import com.torvotra.broker.ui.login.attach.BrokerAttachActivity2;
import com.torvotra.broker.ui.me.MineFragment2;
import com.torvotra.broker.ui.message.MessageListFragment;
import com.torvotra.broker.util.AppUtil;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener, AMapLocationListener {
    public static final String EXTRA_IS_FIRST_LOGIN = "is_first_login";
    
    private final String   TAG = MainActivity.class.getSimpleName();
    
    /**
     * Bottom tab buttons. Checking any of them calls onCheckedChanged, which picks and shows the
     * matching fragment.
     */
    private RadioButton   homePageRb;
    private RadioButton   customerRb;
    private RadioButton   mineRb;
    private RadioButton   msgRb;
    
    /**
     * Red-dot badges beside the tabs. The contact and message badges are toggled by the
     * ContactShowTipEvent and MessageShowTipEvent handlers.
     */
    private View     newContactMsgTip;
    private View     newMessageTip;
    private View     newMineMsgTip;
    
    /**
     * Fragment now visible in main_context. It is null until the first switchFragment call, and
     * switchFragment hides it before showing another.
     */
    private BaseFragment    currFragment;
    /**
     * Tab fragments are created on first selection and then kept, so returning to a tab reuses the
     * same instance and its state.
     */
    private MessageListFragment   msgFragment;
    private BaseFragment    mineFragment;

    private CustomerFragment    customerFragment;
    private BaseFragment    homeFragment;

    /**
     * Created in initLocationData. onDestroy releases the client and clears both fields.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * The flag records whether brokerReceiver is registered, so unregisterReceiver is only called
     * on a registered instance; Android throws for one that isn't.
     */
    private BrokerReceiver brokerReceiver;
    private boolean isFirstLogin = false;
    /**
     * True when the activity is recreated from saved state. initViews uses it once to drop
     * restored fragments and then clears it.
     */
    private boolean isRestart = false;
    private boolean brokerReceiverRegisted = false;
    
    private HomeKeyReceiver mHomeKeyReceiver = null;
    
    
    /**
     * Puts a page key in the intent for handleForwardToPage. Only page_follow_todo and
     * page_to_contact select a tab; any other value starts the activity without switching.
     */
    public static void startMe(Context ctx, String forwardToPage) {
        Intent intent = new Intent(ctx, MainActivity.class);        
        intent.putExtra("key_forward_to_page", forwardToPage);
        ctx.startActivity(intent);
    }
    
    @Override
    protected void initViews() {
        // After recreation the framework re-attaches the old fragment instances, which the fresh
        // fields no longer reference. Popping the back stack and removing each of them keeps them
        // from lying hidden under the new fragments that tab selection adds.
        if(isRestart) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            List<Fragment> restored = getSupportFragmentManager().getFragments();
            if(restored != null) {
                FragmentTransaction removeFt = getSupportFragmentManager().beginTransaction();
                for(Fragment f : restored) {
                    if(f != null) {
                        removeFt.remove(f);
                    }
                }
                removeFt.commitAllowingStateLoss();
                // Runs the removals at once, so they are done before the layout is set and the
                // home tab adds its fragment.
                getSupportFragmentManager().executePendingTransactions();
            }
            isRestart = false;
        }
        setContentView(R.layout.act_main);
        customerRb = (RadioButton)findViewById(R.id.tab_customer);
        msgRb = (RadioButton)findViewById(R.id.tab_follow);
        mineRb = (RadioButton)findViewById(R.id.tab_mine);
        homePageRb = (RadioButton)findViewById(R.id.tab_home);
        // 添加新消息提示红点
        
        newContactMsgTip = findViewById(R.id.main_tab_contact_new_tip);
        newMessageTip = findViewById(R.id.main_tab_message_new_tip);
        newMineMsgTip = findViewById(R.id.main_tab_mine_new_tip);

        // The listeners must be set before setChecked below, or checking the home tab would show
        // no fragment.
        customerRb.setOnCheckedChangeListener(this);
        msgRb.setOnCheckedChangeListener(this);
        mineRb.setOnCheckedChangeListener(this);
        homePageRb.setOnCheckedChangeListener(this);
        
        //初始化定位SDK
        initLocationData();
        
        // Fires onCheckedChanged for the home tab, which creates HomeFragment. Because
        // currFragment is still null, the fragment is simply added.
        homePageRb.setChecked(true);
     // 尝试删除注册界面activity
        App.getApp().deleteRegAct();
        
        // 获取所有可分享的理财产品
        BrokerServerFace.getSharedProducts(null, new ShareProductResultParser());
    }
    
    /**
     * Configures a single high-accuracy fix with address lookup. The listener and options are set
     * before startLocation so that the one result, with its address, reaches onLocationChanged.
     */
    private void initLocationData(){
        
        // 初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        locationClient.setLocationListener(this);

        // 设置是否只定位一次,默认为false
        locationOption.setOnceLocation(true);
        // 设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }
    
    /**
     * Uses hide/show instead of replace, so fragments added once keep their views. Example: from
     * home to a customer tab never opened, home is hidden and customer is added. On returning to
     * home, customer is hidden and home, already added, is shown. Picking the current fragment
     * again commits an empty transaction. commitAllowingStateLoss lets this run after state is
     * saved, such as from onNewIntent, but the change can be lost if the activity is then killed.
     */
    private void switchFragment(BaseFragment to, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(currFragment == null) {
            ft.add(R.id.main_context, to);
        } else if(currFragment != to) {
            if(to.isAdded()) {
                ft.hide(currFragment).show(to);
            } else {
                ft.hide(currFragment).add(R.id.main_context, to);
            }
        }
        ft.commitAllowingStateLoss();
        currFragment = to;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so it is already set for anything the base class runs
        // during creation. registerSticky delivers earlier sticky events to the onEvent handlers
        // at once, possibly before the views exist. This is why several handlers check their view
        // for null.
        isRestart = savedInstanceState != null;
        EventBus.getDefault().registerSticky(this);
        super.onCreate(savedInstanceState);
        
        // The static flag is set before startService, so it is already true when the service's own
        // code runs later on the main thread.
        CheckService.isStartFromMain = true;
        startService(new Intent(this, CheckService.class));
        BrokerIntentService.downloadAllCustomerFromServer(this);
        // Listens for connectivity changes until onDestroy.
        registerBrokerReceiver();
        
        AppUtil.enableStrictMode();
        
        registerHomeKeyReceiver(this);
    }
    
    
    /**
     * Sends the token-bearing body to the IM server's conversation-list endpoint. Only code 0 with
     * a data object is used, and failures are ignored. Also triggered by
     * RequestConversationListAndLastMsgEvent.
     */
    public void requestConversation() {

        // 请求参数
        JSONObject jo = new JSONObject();

        // If adding the token throws, the error is only printed and the request is still sent.
        try {
            NetUtil.addToken(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(App.IM_URL + "namelist/getconvlist", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) throws JSONException {

                if (code == 0 && resultJObj != null) {
                    JSONObject dataObject = resultJObj.optJSONObject("data");
                    if (dataObject != null&&code == 0) {
                        // Example: a convs value of ["a","b"] parses to a two-element list. A
                        // missing key gives an empty string, which Gson turns into null, so no
                        // rooms are inserted.
                        String convids = dataObject.optString("convs");
                        List<String> convs = null;
                        convs = new Gson().fromJson(convids, new TypeToken<List<String>>() {}.getType());
                        updateConversationList(convs);
                        ChatMuteHelper.getMutedList(convs);
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
              
            }
        });
    }
    
    /**
     * Inserts each usable id into the local rooms table, then looks up the conversations. It asks
     * each one for up to 10 messages, and the first message returned becomes that room's last
     * message.
     */
    private void updateConversationList(final List<String> convList){
    	if(convList != null && convList.size() > 0){
    		
			int size = convList.size();
			for(int i = 0;i<size;i++){
				String conv_id = convList.get(i);
				// Skips null ids and ids that StringUtil.isEmpty rejects, so no blank room rows
				// are written.
				if(conv_id != null && !StringUtil.isEmpty(conv_id)){
					ChatManager.getInstance().getRoomsTable().insertRoom(conv_id);
				}
			}
    	}
    	
    	AVIMConversationCacheUtils.findConversationsByConversationIds((List<String>) convList,  new AVIMConversationQueryCallback() {
			
			@Override
			public void done(List<AVIMConversation> list, AVIMException arg1) {
				
				// Checked once per lookup, before any message query. Its result is captured by
				// every message callback below.
				boolean showTip = MainActivity.this.querySystemNewMessage();
				if(list != null && list.size() > 0){
					int size = list.size();
					for(int i = 0; i < size; i++){
						final AVIMConversation conversation = list.get(i);
						if(conversation != null){
							conversation.queryMessages(10, new AVIMMessagesQueryCallback() {
								
								@Override
								public void done(List<AVIMMessage> list, AVIMException e) {
									
									if(list != null && list.size() > 0){
										AVIMMessage message = list.get(0);
										if(message != null){
											Room room = ChatManager.getInstance().findRecentRoomByConvId(conversation.getConversationId());
											// A room with unread messages posts a show-tip event
											// only when the system check found nothing, because
											// that check has already posted one otherwise.
											if(room.getUnreadCount() > 0 && showTip == false){
												MessageShowTipEvent event = new MessageShowTipEvent();
												event.isShowTip = true;
												EventBus.getDefault().post(event);
											}
											room.setLastMessage(message);
										}
									}
								}
							});
						}
					}
				}
				
			}
		});
    }
  
    /**
     * Returns true if unread to-dos, unread reports or unread system messages number above zero.
     * The counts are checked in that order and stop at the first hit. Only a true result posts a
     * MessageShowTipEvent, so a false result leaves the badge as it was.
     */
    private boolean querySystemNewMessage(){
    	
    	MessageShowTipEvent event = new MessageShowTipEvent();
    	boolean showTip = false;
    	int unreadschedule = (int) FollowTodoHelper.getInstance().getUnReadCount();
    	if(unreadschedule > 0){
    		showTip = true;
    	}
    	if(showTip == false && FollowMessageHelper.getInstance().getUnreadReportCount() > 0){
    		showTip = true;
    	}
    	if(showTip == false && FollowMessageHelper.getInstance().getUnreadSystemMessageCount() > 0){
  			showTip = true;
  		}
    	if(showTip == true){
    		event.isShowTip = showTip;
    		EventBus.getDefault().post(event);
    	}
    	return showTip;
    }
    
    public void onEvent(RequestConversationListAndLastMsgEvent event) {
    	requestConversation();
    }
    
    /**
     * Selects the message tab, which shows the message fragment through onCheckedChanged. msgRb is
     * checked for null because a sticky event can arrive before initViews.
     */
    public void onEvent(MessageListOnShowEvent event) {
        if(event != null && msgRb !=null) {
            msgRb.setChecked(true);
        }
    }
    
    /**
     * The badge shows only for a positive new-friend-apply count. Zero or a negative count hides
     * it.
     */
    public void onEvent(ContactShowTipEvent event) {
        if(event != null && newContactMsgTip !=null) {
            if(event.newFriendApplyCount > 0) {
                newContactMsgTip.setVisibility(View.VISIBLE);
            } else {
                newContactMsgTip.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * A null event or one with isShowTip false hides the message badge.
     */
    public void onEvent(MessageShowTipEvent event) {
    	
    	if(event != null && event.isShowTip) {
    		newMessageTip.setVisibility(View.VISIBLE);
    	} else {
    		newMessageTip.setVisibility(View.GONE);
    	}
    }
    
    /**
     * After handling the launch intent, it is replaced by a copy without the page key. Later
     * onStart calls, such as on returning from another screen, then don't switch tabs again, and
     * the original Intent object is left unchanged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        handleForwardToPage(getIntent());
        if(getIntent() != null) {
            setIntent(new Intent(getIntent()));
            getIntent().removeExtra("key_forward_to_page");
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is handled but not stored with setIntent, so getIntent() still returns
        // the earlier one.
        handleForwardToPage(intent);
    }
    
    private void handleForwardToPage(Intent intent) {
        // With no page key there is nothing to do, so the current tab stays.
        if(intent == null || !intent.hasExtra("key_forward_to_page"))   {      
            return;
        }
        
        final String PAGE_FOLLOW_TODO = "page_follow_todo";
        final String PAGE_CONTACT_LIST = "page_to_contact";
        
        String tab = intent.getStringExtra("key_forward_to_page");
        switch(tab) {
            case PAGE_FOLLOW_TODO:
                // setChecked fires the listener synchronously only when the tab wasn't already
                // checked, and that listener creates msgFragment. The null check covers the case
                // where the fragment was never created.
                msgRb.setChecked(true);
                if(msgFragment != null) {
                    msgFragment.setNewIntent(intent);
                }
                break;
            case PAGE_CONTACT_LIST:
                // If the customer tab is already checked, setChecked fires nothing. The explicit
                // switch and friend-count refresh below still bring the customer page forward.
                customerRb.setChecked(true);
                if(customerFragment == null) {
                    customerFragment = new CustomerFragment();
                }
                switchFragment(customerFragment, "customer");
                customerFragment.getNewFriendsNumber();
                
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        // Releases in turn what onCreate and initViews set up: EventBus registration, the check
        // service, both receivers, then the location client.
        super.onDestroy();
        
        EventBus.getDefault().unregister(this);
        stopService(new Intent(this, CheckService.class));
        unregisterBrokerReceiver();
        
        unregisterHomeKeyReceiver(this);
        
        if(locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Calls with b false, which come from a button being unchecked, are ignored.
        if(b) {
            switch(compoundButton.getId()) {
                case R.id.tab_home:
                    if(homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    switchFragment(homeFragment, "first");
                    break;
                case R.id.tab_customer:
                    if(customerFragment == null) {
                        customerFragment = new CustomerFragment();
                    }
                    switchFragment(customerFragment, "customer");
                    // Refreshes the new-friend count every time the customer tab is shown, not
                    // only the first time.
                    customerFragment.getNewFriendsNumber();
                    break;
                case R.id.tab_follow:
                    if(msgFragment == null) {
                        msgFragment = new MessageListFragment();
                    }
                    switchFragment(msgFragment, "message");
                    // Without an IM client the message fragment is shown but not asked to reload
                    // its conversations.
                    if (ChatManager.getInstance().getImClient() != null) {
                    	msgFragment.requestConversation();
                    	msgFragment.checkInitStatue();
                    }
                    
                    break;
                case R.id.tab_mine:
                    if(mineFragment == null) {
                        mineFragment = new MineFragment2();
                    }
                    switchFragment(mineFragment, "mine");
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        
        // super.onBackPressed is never called, so back never finishes this activity directly. The
        // right button exits the whole app through App.exitApp, and the left button runs no code.
        CustomAlertDialog.buildBy(this, "确定要退出经纪宝么？", new CustomAlertDialog.CustomAlertDialogCallback() {
            @Override
            public void onLeftClick() {
            }
            @Override
            public void onRightClick() {
                App.getApp().exitApp();
            }
        }).show();
    }
    
    /**
     * Calling this again first unregisters the previous receiver instance, so no more than one
     * instance stays registered from here.
     */
    private void registerBrokerReceiver() {
        if(brokerReceiverRegisted) {
            unregisterReceiver(brokerReceiver);
        }
        brokerReceiver = new BrokerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
        registerReceiver(brokerReceiver, filter);
        brokerReceiverRegisted = true;
    }
    
    private void unregisterBrokerReceiver() {
        if(brokerReceiverRegisted) {
            unregisterReceiver(brokerReceiver);
        }
        // Cleared even when nothing was registered, so a repeated call is a no-op.
        brokerReceiverRegisted = false;
    }
    
    private void checkUpgrade() {
        String url = App.getApp().getAppUpgradeUrl();
        if(TextUtils.isEmpty(url)) return ;
        Intent i = new Intent(this, UpdateAppActivity.class);

        i.putExtra("KEY_URL", url);
        i.putExtra("KEY_FORCE_UPDATE", false);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
    
    /**
     * 注册home键监听
     * @param context
     */
    private void registerHomeKeyReceiver(Context context) {
        mHomeKeyReceiver = new HomeKeyReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, which includes
        // pressing the home key.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }
    
    /**
     * 取消注册home监听
     * @param context
     */
    private void unregisterHomeKeyReceiver(Context context) {
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }
    
    /**
     * Acts on the check's action field. A missing field reads as -1, and that value or any other
     * one outside 5 to 8 does nothing. Example: {"action":7,"orderId":12} builds a dialog whose
     * right button calls acceptTeamInvite(12).
     */
    public void onEvent(RoutineEvent routineEvent) {
        JSONObject check = routineEvent.check;
        final String title;
        final String desc;
        final String nativeTitle;
        final String leftText;
        final String rightText;
        // These are declared final and left unassigned because each case sets only what it uses,
        // and the anonymous callbacks need final locals.
        final int orderId;
        final int action = check.optInt("action", -1);
        switch (action) {
            case 5:
                title = check.optString("title");
                desc = check.optString("desc");
                nativeTitle = check.optString("native_title");
                showCheckDialog(title, desc, nativeTitle, action);
                break;
            case 6:
                title = check.optString("title");
                String url = check.optString("url");
                ComplaintRewordNoticeActivity.start(this, title, url);
                break;
            case 7:
                
                title = check.optString("title");
                desc = check.optString("desc");
                leftText = check.optString("leftbtn");
                rightText = check.optString("rightbtn");
                // A missing orderId becomes -1 and is still sent with whichever answer the user
                // picks.
                orderId = check.optInt("orderId", -1);
                
                final CustomAlertDialog dialog = CustomAlertDialog
                        .buildBy(this, desc, title, new CustomAlertDialog.CustomAlertDialogCallback() {
                            @Override
                            public void onLeftClick() {
                                refuseTeamInvite(orderId);
                            }
                            
                            @Override
                            public void onRightClick() {
                                acceptTeamInvite(orderId);
                            }
                        })
                        .setLeftButton(leftText)
                        .setLeftButtonColor(getResources().getColor(R.color.col009be7))
                        .setRightButton(rightText);
                
                // Not cancelable, so the user must choose one of the two buttons.
                dialog.setCancelable(false);
                dialog.show();
                break;
            case 8:
                
                title = check.optString("title");
                desc = check.optString("desc");
                // The server's native_title labels the right button. Pressing it selects the
                // message tab, and the left button has an empty label.
                rightText = check.optString("native_title");
                
                CustomAlertDialog daiog2 = CustomAlertDialog.buildBy(this, desc, title, new CustomAlertDialog.CustomAlertDialogCallback() {
                    @Override
                    public void onLeftClick() {
                    }
                    
                    @Override
                    public void onRightClick() {
                        msgRb.setChecked(true);
                    }
                })
                .setLeftButton("")
                .setRightButton(rightText);
                
                daiog2.show();
                break;
        }
    }
    
    /**
     * Shows a loading dialog and sends an answer of 1 for this order. Only a response code of 0
     * opens BrokerAttachActivity2, and failures trigger nothing here.
     */
    private void acceptTeamInvite(int orderId) {
        UIUtil.showLoadingDialog(this);
        BrokerServerFace.acceptTeamInvite(1, orderId, new BrokerRequestUiCallback<BaseBrokerParser>() {
            
            @Override
            public void onRequestSuccessful(BaseBrokerParser response) {
                int code = response.code;
                
                if(code == 0) {
                    startActivity(new Intent(MainActivity.this, BrokerAttachActivity2.class));
                }
            }
            
            @Override
            public void onRequestFailed(ErrorMsg error) {
            }
        });
    }
    
    private void refuseTeamInvite(int orderId) {
        // Uses the same endpoint with -1 as the answer and no callback, so the result is not
        // handled.
        BrokerServerFace.acceptTeamInvite(-1, orderId, null);// 拒绝邀请不做界面处理
    }
    
    /**
     * Shows a non-cancelable tip whose confirm button opens BrokerAttachActivity2 only for action
     * 5. Cancel posts a NextCheckEvent, which the confirm path never does.
     */
    private void showCheckDialog(String title, String desc, String nativeTitle, final int action) {
        createTipDialog(title, desc, "", "", nativeTitle, new SpecialConfirmDialog.CustomAlertDialogCallback() {
            @Override
            public void onButtonClick() {
                switch (action) {
                    case 5:
                        startActivity(new Intent(MainActivity.this, BrokerAttachActivity2.class));
                        break;
                    default:
                        break;
                }
            }
            
            @Override
            public void onCancelClick() {
                EventBus.getDefault().post(new NextCheckEvent());
            }
        }).show();
    }
    private SpecialConfirmDialog createTipDialog(String title, String msg1, String msg2, String msg3, String confirmText,
            SpecialConfirmDialog.CustomAlertDialogCallback callback) {
        // Builds the dialog without showing it. Callers must call show() and get a dialog that
        // back and outside touches cannot dismiss.
        SpecialConfirmDialog dialog = new SpecialConfirmDialog(this);
        dialog.setDialogTitle(title)
                .setMessageContent(msg1, 0)
                .setMessageSubContent(msg2)
                .setMessageSubContentList(msg3)
                .setConfirmButton(confirmText)
                .setDialogCallback(callback);
        dialog.setCancelable(false);
        return dialog;
    }

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		
		// Only a fix with error code 0 is uploaded. A null or failed result is dropped, and since
		// the client locates once, no new fix is requested.
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) {
				
				CoordinateConverter converter = new CoordinateConverter(this);
				double latitude = aMapLocation.getLatitude();
				double longitude = aMapLocation.getLongitude();
				boolean isAMapDataAvailable = converter.isAMapDataAvailable(latitude, longitude);
				
				// When the point is outside the map provider's own data area, the raw GPS reading
				// is converted to the provider's coordinate system before upload. Inside it, the
				// coordinates are sent as they are.
				if(isAMapDataAvailable == false){
					
					// 将GPS坐标转换为高德坐标后上传
					try{
						DPoint point = new DPoint();
						point.setLatitude(latitude);
						point.setLongitude(longitude);
						converter.from(CoordinateConverter.CoordType.GPS);
						converter.coord(point);
						DPoint terminalPoint = converter.convert();
						// Longitude comes first, matching the parameter order of
						// uploadBrokerLocation.
						uploadBrokerLocation(String.valueOf(terminalPoint.getLongitude()), String.valueOf(terminalPoint.getLatitude()),
								aMapLocation);
						
					}catch (Exception e){

						// A failed conversion is only printed, and no location is uploaded for
						// this fix.
						e.printStackTrace();
					}
				} else {
					
					//使用高德坐标系上传
					uploadBrokerLocation(String.valueOf(longitude), String.valueOf(latitude), aMapLocation);
				}
			}
		}
	}
	
	/**
	 * Builds a token-bearing body with the coordinates as strings, a fixed csys value and the
	 * address parts, then posts it. The response is only logged, whatever its code.
	 */
	private void uploadBrokerLocation(final String longtitude, final String latitude, AMapLocation aMapLocation) {

		String country = aMapLocation.getCountry();
		String province = aMapLocation.getProvince();
		String city = aMapLocation.getCity();
		String district = aMapLocation.getDistrict();
		String address = aMapLocation.getAddress();
		XLog.i("locationl address:"+address);
		
		JSONObject jo = new JSONObject();
		NetUtil.addToken(jo);
		
		try {
			
			jo.put("longitude", longtitude);
			jo.put("latitude", latitude);
			jo.put("csys", "2");
			jo.put("country", country);
			jo.put("province", province);
			jo.put("city", city);
			jo.put("district", district);
			jo.put("address", address);
		} catch (Exception e1) {
		}

		XLog.i("locationl parameter: "+jo.toString());

		App.doVolleyRequest(App.BASE_URL + "buser/uploadposition", jo, new BaseRequestListener() {
			
			@Override
			public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {

				if (code == 0) {

					XLog.i("locationl onRequestSuccess " + msgStr);

				} else {

					// 返回错误，不进行处理
					XLog.i("locationl onRequestFail " + msgStr);
				}
			}

			@Override
			public void onRequestFail(VolleyError error) {

				XLog.i("locationl onRequestFail");

			}
		});
	}
}
