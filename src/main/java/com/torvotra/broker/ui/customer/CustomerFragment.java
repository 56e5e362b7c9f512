/*
 * Shows the broker's customers as an alphabet-indexed, pull-to-refresh list, filtered by a status
 * chosen from a drop-down popup under the title. The full list is fetched asynchronously through
 * CustomerAsyncLoadHelper and comes back as a message to handleMainMessage; filtered lists are
 * fetched synchronously. Both paths end in loadedCustomerList, which chooses between the list, an
 * empty-filter page and a no-data page. Local broadcasts from the sync service and EventBus events
 * trigger reloads, close the download dialog, update the conflict banner or the new-friend counts.
 * The shared customerStatus field decides which path every reload takes.
 */
package com.torvotra.broker.ui.customer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.event.ContactShowTipEvent;
import com.avoscloud.leanchatlib.event.RequestFriendListEvent;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.CustomerStatus;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.service.BrokerIntentService;
import com.torvotra.broker.service.TokenEvent;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.common.AbnormalCustomerMainLayout;
import com.torvotra.broker.ui.common.AlphabetIndexer;
import com.torvotra.broker.ui.common.FriendListHeadView;
import com.torvotra.broker.ui.common.LetterListView;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.customer.view.CustomerTitle;
import com.torvotra.broker.util.BroadcastUtil;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.PhoneUtil;
import com.torvotra.broker.util.PreferencesUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFragment extends BaseFragment {

    /**
     * 设置页面全局变量需要管理在此处
     */
    /* REQUEST */
    private static final int EVENT_REQUEST_LOAD_CUSTOMER_LIST = 101;
    private static final int EVENT_REQUEST_LOAD_CUSTOMER_CAMPAIGN_DATA = 201;

    /**
     * Request codes for activities started from this screen. onActivityResult here only calls
     * super, so none of them is acted on in this class.
     */
    public static final int REQUEST_CODE_ADD_CUSTOMER = 0;
    public static final int REQUEST_CODE_IMPORT_CUSTOMER = 2;
    public static final int REQUEST_CODE_WHOSE_HERE = 4;
    public static final int REQUEST_CODE_CUSTOMER_DETAIL = 5;
    public static final int REQUEST_CODE_MERGE_CONFLICT = 6;
    /* VIEW */
    private PopupWindow popupWindow;
    private CustomerTitle baseTitle;
    private CheckBox titleContent;
    private LinearLayout topLetterLayout;
    private FrameLayout mainListContainer;
    private LinearLayout conflictPromptContainer;
    private TextView tvConflictPrompt;
    private ImageView imgConflictClose;
    private FriendListHeadView headViewNotExist;
    private TextView tvTopLetter;
    private PullToRefreshListView customerListView;
    private RecycleBaseAdapter<Customer> customerListAdapter;
    private FriendListHeadView headView;
    private LetterListView letterSideBar;
    private TextView tvToastLetter;
    private AbnormalCustomerMainLayout abnormalLayout;
    private RelativeLayout customerNotExistLayout;
    /* DATA */
    private static final String TAG = CustomerFragment.class.getSimpleName();
    /**
     * While false, log and loge print nothing, so the receiver's action logging and the
     * refresh-callback logging are silent.
     */
    private static final boolean DEBUG = false;
    /**
     * Filter value meaning no status filter. It is the only value that sends loadCustomerList down
     * the asynchronous full-list path; every other value is a status code taken from
     * CustomerStatus.
     */
    private static final int CUSTOMER_STATUS_ALL = 10;
    /**
     * Current filter, set by the popup in onClick and read on every reload. Because it survives
     * onResume and broadcast reloads, a chosen filter stays in force until the user picks another.
     */
    private int customerStatus = CUSTOMER_STATUS_ALL;

    private Context mContext;
    private SectionIndexer mSectionIndexer;
    /**
     * Source of all customer data here: the async full-list load, the synchronous search by
     * status, hasCustomer for the empty-page decision, and clear on logout.
     */
    private CustomerAsyncLoadHelper mCustomerAsyncLoadHelper;

    /**
     * String.valueOf turns a null text into the literal "null" rather than failing inside Log.d.
     */
    private static void log(String text) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(text));
        }
    }

    private static void loge(String text) {
        if (DEBUG) {
            Log.e(TAG, text);
        }
    }

    /*
     * android life cycle callback
     */
    @Override
    protected void handleMainMessage(Message msg) {
        // Handles results posted back to the fragment. The list case casts msg.obj unchecked, so
        // whoever fills the message built in loadCustomerList must put a List of Customer there,
        // or null, which loadedCustomerList treats as empty.
        int what = msg.what;
        switch (what) {
            case EVENT_REQUEST_LOAD_CUSTOMER_LIST:
                loadedCustomerList((List<Customer>) msg.obj);
                break;

            default:
                log("handleMainMessage(what=" + what + ") not be handle.");
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the receiver keeps working while the
        // fragment is hidden or its view is torn down. Registration is skipped when getActivity()
        // is still null at this point.
        registerCustomerChangeReceiver();
        // Subscribes this fragment to the RequestFriendListEvent and TokenEvent handlers below.
        // Unregistration happens in onDestroyView, not onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // mContext and the helper are set here, before the view is returned, because the adapter's
        // row inflation and every load use them.
        mContext = getActivity();
        mCustomerAsyncLoadHelper = CustomerAsyncLoadHelper.getInstance();
        mParent = inflater.inflate(R.layout.fragment_customer2, container, false);
        return mParent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the EventBus callbacks, which touch views that are gone after this point.
        EventBus.getDefault().unregister(this);
    }


    // 请求成功，需刷新
    public void onEvent(RequestFriendListEvent event) {
        // 请求新的朋友数量
        getNewFriendsNumber();
    }

    /*
     * android components callback and init method
     */
    @SuppressWarnings({ "unchecked", "deprecation" })
    @Override
    public void initTitle() {
        // Builds the title bar: the CheckBox title opens the status popup, the right icon starts
        // AddCustomerActivity for a result, and the left icon opens customer search.
        // initPopupWindow runs here, and it is what creates popupWindowView, which initView later
        // reads.
        baseTitle = (CustomerTitle) mParent.findViewById(com.torvotra.commonlib.R.id.title);
        titleContent = (CheckBox) baseTitle.findViewById(R.id.title_name);
        initPopupWindow(titleContent);
        titleContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWindow(v);
            }
        });
        baseTitle.setRightBg(R.drawable.home_icon_newfriend);
        
        // Makes the title bar's bottom line a translucent color instead of its default.
        baseTitle.setBottomLineColor( getResources().getColor(R.color.transparent20));
        baseTitle.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddCustomerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_CUSTOMER);
            }
        });
        
        baseTitle.showLiftView();
        baseTitle.setLiftImage(R.drawable.home_icon_search);
        baseTitle.setTitleBgColor(getResources().getColor(R.color.transparent));
        baseTitle.setLiftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SearchCustomerActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void initView() {
        // Finds the list, sidebar, banner and empty-page views and wires their listeners. The
        // popup part at the end reads popupWindowView, so initTitle must have run first or that
        // lookup throws a NullPointerException.
        mainListContainer = (FrameLayout) findView(R.id.fragment_customer_list_container);
        topLetterLayout = (LinearLayout) findView(R.id.fragment_customer_letter_layout);
        conflictPromptContainer = (LinearLayout) findView(R.id.tv_fragment_customer_conflict_container);
        headView = new FriendListHeadView(getActivity());
        headViewNotExist = (FriendListHeadView) findView(R.id.head_view_customer_not_exist);
        tvConflictPrompt = (TextView) findView(R.id.tv_fragment_customer_conflict_prompt);
        tvConflictPrompt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Started through the activity, not the fragment, so the result for
                // REQUEST_CODE_MERGE_CONFLICT goes to the activity's onActivityResult.
                Intent i = new Intent(getActivity(), MergeConflictActivity.class);
                getActivity().startActivityForResult(i, REQUEST_CODE_MERGE_CONFLICT);
            }
        });
        imgConflictClose = (ImageView) findView(R.id.img_fragment_customer_conflict_close);
        imgConflictClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only hides the banner. The stored conflict count is unchanged, so the next
                // showConflictPrompt call shows the banner again while that count is above zero.
                conflictPromptContainer.setVisibility(View.GONE);
            }
        });
        tvTopLetter = (TextView) findView(R.id.tv_fragment_customer_top_letter);

        customerListView = (PullToRefreshListView) findView(R.id.list_fragment_customer_listview);
        letterSideBar = (LetterListView) findView(R.id.list_fragment_customer_letter_sidebar);
        tvToastLetter = (TextView) findView(R.id.tv_fragment_customer_toast_letter);
        abnormalLayout = (AbnormalCustomerMainLayout) findView(R.id.fragment_customer_abnormal_layer);
        customerNotExistLayout = (RelativeLayout) findView(R.id.item_customers_not_exist);

        // Rows are inflated from item_fragment_customer_list2 and bound by the inner ViewHolder.
        // The adapter's data is replaced as a whole through setDataList in loadedCustomerList.
        customerListAdapter = new RecycleBaseAdapter<Customer>() {

            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_fragment_customer_list2, parent, false);
                return new ViewHolder(view, this);
            }
        };
        ListView lv = customerListView.getRefreshableView();
        // This header, not the one made earlier in initView, is the one added to the list and
        // later given the new-friend count.
        headView = new FriendListHeadView(getActivity());
        lv.addHeaderView(headView);
        customerListView.setAdapter(customerListAdapter);
        customerListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 下拉刷新
        customerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                log("onPullDownToRefresh");
                // The letter strip is hidden while a sync runs and shown again by
                // loadedCustomerList once a non-empty list arrives.
                topLetterLayout.setVisibility(View.INVISIBLE);
                // Asks the service to sync. The reply comes back as a local broadcast that reloads
                // the list, and that reload calls onRefreshComplete to end the pull animation.
                BrokerIntentService.syncCustomerAndUploadLocalChanged(getActivity());
            }

            // PULL_FROM_START mode never triggers pull-up, so this callback only logs.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                log("onPullUpToRefresh");
            }

        });
        // Section lookups used by both the sidebar and the row letter headers read the adapter's
        // current list, so they follow whatever list setDataList last received.
        mSectionIndexer = new AlphabetIndexer<RecycleBaseAdapter<Customer>>(
                customerListAdapter);

        letterSideBar
                .setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(int selectionIndex, String stringAtIndex,
                            int letterCount) {
                        // The position is relative to the adapter data, while setSelection counts
                        // the ListView's headers too. For example, a section starting at data
                        // position 5 with 2 header views scrolls to row 7.
                        final int position = mSectionIndexer.getPositionForSection(selectionIndex);
                        // -3 按下，-2 移动，-1 抬起
                        switch (letterCount) {
                            case -3: {
                                tvToastLetter.setVisibility(View.VISIBLE);
                                tvToastLetter.setText(stringAtIndex);
                                ListView lv = customerListView.getRefreshableView();
                                lv.setSelection(position + lv.getHeaderViewsCount());
                                break;
                            }
                            // A move updates the letter bubble and scrolls but leaves its
                            // visibility unchanged, since the press case already made it visible.
                            case -2: {
                                tvToastLetter.setText(stringAtIndex);
                                ListView lv = customerListView.getRefreshableView();
                                lv.setSelection(position + lv.getHeaderViewsCount());
                                break;
                            }
                            // Lift hides the bubble without scrolling, so the list stays where the
                            // last move left it.
                            case -1:
                                tvToastLetter.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
        
        // 弹出框点击事件
        TextView allCustomer = (TextView) popupWindowView.findViewById(R.id.customer_search_show_all_customer);
        // These lookups also cover notOpenAccountHasRegist, which initPopupWindow does not wire.
        // The five listeners it does set are simply set again here.
        TextView myCustomer = (TextView) popupWindowView.findViewById(R.id.customer_search_show_my_customer);
        TextView notOpenAccount = (TextView) popupWindowView.findViewById(R.id.customer_search_show_not_open_account);
        TextView notOpenAccountHasRegist = (TextView) popupWindowView.findViewById(R.id.customer_search_show_has_regist_not_open_account);
        TextView openAccount = (TextView) popupWindowView.findViewById(R.id.customer_search_show_open_account);
        TextView otherCustomer = (TextView) popupWindowView.findViewById(R.id.customer_search_show_other_customer);
        // The transparent area of the full-screen popup closes it on tap without changing the
        // filter.
        View transparentView = (View) popupWindowView.findViewById(R.id.customer_popup_transparent_view);
        transparentView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        allCustomer.setOnClickListener(this);
        myCustomer.setOnClickListener(this);
        notOpenAccount.setOnClickListener(this);
        openAccount.setOnClickListener(this);
        otherCustomer.setOnClickListener(this);
        notOpenAccountHasRegist.setOnClickListener(this);
    }

    /**
     * 弹出框选择切换事件
     */
    @Override
    public void onClick(View view) {
        // Maps the tapped popup entry to a title text and a filter value, then closes the popup
        // and reloads. The reload always uses a synchronous search by status, even for the
        // all-customers entry, unlike loadCustomerList, which sends "all" through the asynchronous
        // load.
        int id = view.getId();
        switch (id) {
        case R.id.customer_search_show_all_customer:  // 全部客户
            titleContent.setText(R.string.contact);
            customerStatus = CUSTOMER_STATUS_ALL;
            break;
        case R.id.customer_search_show_my_customer:  // 我的客户
            titleContent.setText(CustomerStatus.MY_CUSTOMER.getStatusDesc());
            customerStatus =  CustomerStatus.MY_CUSTOMER.getStatus();
            break;
        case R.id.customer_search_show_not_open_account:  // 未开户
            titleContent.setText(CustomerStatus.NOT_REGISTER.getStatusDesc());
            customerStatus =  CustomerStatus.NOT_REGISTER.getStatus();
            break;
        case R.id.customer_search_show_open_account:  // 已开户
            titleContent.setText(CustomerStatus.SUBSCRIBE.getStatusDesc());
            customerStatus =  CustomerStatus.SUBSCRIBE.getStatus();
            break;
        case R.id.customer_search_show_other_customer:  // 其他客户
            titleContent.setText(CustomerStatus.OTHERS_CUSTOMER.getStatusDesc());
            customerStatus =  CustomerStatus.OTHERS_CUSTOMER.getStatus();
            break;
        // This case has no break and falls into the empty default, so it ends the same way as the
        // others.
        case R.id.customer_search_show_has_regist_not_open_account: // 金融云开户号未开投资户
            titleContent.setText(CustomerStatus.NOT_SUBSCRIBE.getStatusDesc());
            customerStatus =  CustomerStatus.NOT_SUBSCRIBE.getStatus();
        default :
            break;
        }
        // Dismissing also fires the popup's dismiss listener, which unchecks the title CheckBox.
        popupWindow.dismiss();
        List<Customer> customers = mCustomerAsyncLoadHelper.searchCustomerByStatus(customerStatus);
        loadedCustomerList(customers);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        // Reloads on every resume with the current filter, so edits made in other screens show up
        // when the user returns.
        loadCustomerList();
        // A stored value of 1 means a full customer download is in progress. The dialog shown here
        // is closed by the download-completed or download-failed broadcast.
        if (PreferencesUtil.getInt(App.SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS, 0) == 1) { // 显示下载dialog
            showLoadingDialog();
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment becomes visible again. The list itself is not reloaded here, only
        // the download dialog is restored.
        if (!hidden) {
            if (PreferencesUtil.getInt(App.SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS, 0) == 1) { // 显示下载dialog
                showLoadingDialog();
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate. It is skipped if the fragment is already
        // detached, since getActivity() is null then.
        unRegisterCustomerChangeReceiver();
    }
    
    /**
     * Content view of the status popup. It is created in initPopupWindow and read in initView to
     * wire the entry listeners.
     */
    private View popupWindowView;
    /**
     * 单击后弹出框pop
     * @param v
     */
    private void showWindow(View v) {
        // 先得到 CheckBox 控件在屏幕上的位置
        int[] location = new int[2];
        // The popup is anchored to baseTitle with a zero offset, so it drops down directly under
        // the whole title bar. The computed location is not used for placement.
        titleContent.getLocationInWindow(location);
        // 在 anchor 控件的左下角显示
        popupWindow.showAsDropDown(baseTitle, 0, 0);
    }
    /**
     * 弹出框pop
     */
    @SuppressWarnings("deprecation")
    private void initPopupWindow(View v) {
        // Creates the status popup once, at title setup. It covers the screen width and the
        // display height minus the title CheckBox's height at this moment; for example, a
        // 1920-pixel display and a 120-pixel title give a popup 1800 pixels tall.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        popupWindowView = layoutInflater.inflate(R.layout.view_custom_show, null);

        TextView allCustomer = (TextView) popupWindowView.findViewById(R.id.customer_search_show_all_customer);
        TextView myCustomer = (TextView) popupWindowView.findViewById(R.id.customer_search_show_my_customer);
        TextView notOpenAccount = (TextView) popupWindowView.findViewById(R.id.customer_search_show_not_open_account);
        TextView openAccount = (TextView) popupWindowView.findViewById(R.id.customer_search_show_open_account);
        TextView otherCustomer = (TextView) popupWindowView.findViewById(R.id.customer_search_show_other_customer);

        allCustomer.setOnClickListener(this);
        myCustomer.setOnClickListener(this);
        notOpenAccount.setOnClickListener(this);
        openAccount.setOnClickListener(this);
        otherCustomer.setOnClickListener(this);

        WindowManager wm = getActivity().getWindowManager();
        // getHeight and getWidth on Display are the deprecated calls covered by the
        // SuppressWarnings above.
        int winHeight = wm.getDefaultDisplay().getHeight() - titleContent.getHeight();
        int winWidth = wm.getDefaultDisplay().getWidth();
        popupWindow = new PopupWindow(popupWindowView, winWidth, winHeight);
        popupWindow.setAnimationStyle(R.style.full_screen_dialog);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Keeps the CheckBox arrow state in step with the popup. Without this the title
                // would stay checked after an outside tap or a back press closes the popup.
                titleContent.setChecked(false);
            }
        });
        // 弹出窗口可获取焦点
        popupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }


    private void showConflictPrompt() {
        // The conflict count is read from preferences, so any code that stores that key controls
        // the banner. A count of 3, for example, shows the conflict_prompt text formatted with 3;
        // zero or less hides the banner.
        int conflictNum = PreferencesUtil.getInt("com.torvotra.broker.KEY_CUSTOMER_CONFLICT_COUNT");
        if (conflictNum > 0) {
            conflictPromptContainer.setVisibility(View.VISIBLE);
            tvConflictPrompt.setText(String.format(getString(R.string.conflict_prompt), conflictNum));
        } else {
            conflictPromptContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one customer row: section letter, name, status badge, call button, row tap and avatar.
     * Views are found once in the constructor and reused for every customer the row shows.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<Customer> {
        TextView tvLetter;
        ImageView imgHeadIcon;
        TextView tvName;
        TextView tvAccount;
        ImageView imgCallBtn;
        LinearLayout itemLayout;

        public ViewHolder(View itemView, RecycleBaseAdapter<Customer> adapter) {
            super(itemView, adapter);
            tvLetter = (TextView) findView(R.id.tv_fragment_customer_list_item_top_letter);
            imgHeadIcon = (ImageView) findView(R.id.img_fragment_customer_list_item_headicon);
            tvName = (TextView) findView(R.id.tv_fragment_customer_list_item_name);
            tvAccount = (TextView) findView(R.id.tv_fragment_customer_list_item_account_status);
            imgCallBtn = (ImageView) findView(R.id.img_fragment_customer_list_item_call_button);
            itemLayout = (LinearLayout) findView(R.id.item_fragment_customer_list_layout);
        }

        @Override
        protected void update(final Customer customer, int position) {
            // 设置sortLetter
            int section = mSectionIndexer.getSectionForPosition(position);
            // The letter header shows only on the first row of each section. For example, if rows
            // 0 to 2 hold A names and row 3 is the first B name, section lookups return 0 for rows
            // 0 to 2 and 3 for row 3, so only rows 0 and 3 show a letter.
            if (position == mSectionIndexer.getPositionForSection(section)) {
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(customer.getSortKey());
            } else {
                tvLetter.setVisibility(View.GONE);
            }
            tvName.setText(customer.getTruename2());

            setAccountStatus(customer);
            setCallButton(customer);
            setIntoDetailCustomerListener(customer);
            String avatar = customer.getAvatar();
            // A blank or whitespace-only avatar URL shows the default head icon right away.
            // Otherwise ImageLoader loads the URL, using the same icon through the display
            // options.
            if (!StringUtil.isTrimEmpty(avatar)) {
                ImageLoader.getInstance().displayImage(avatar, imgHeadIcon,
                        PhotoUtils.getIconDisplayImageOptions(R.drawable.icon_head_90));
            } else {
                imgHeadIcon.setImageResource(R.drawable.icon_head_90);
            }
        }

        private void setCallButton(final Customer customer) {
            // Rows without extended data get an INVISIBLE button, not GONE, so the row keeps its
            // width and its layout does not shift.
            if (customer.hasExtendData()) {
                imgCallBtn.setVisibility(View.VISIBLE);
                imgCallBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialogBuilder builder = DialogBuilder.start(mContext,
                                DialogBuilder.TYPE_SINGLE_SELECT);
                        // The dialog is built on each tap from the customer's current numbers.
                        // Entries that fail StringUtil.isPhone are skipped, so the dialog can open
                        // with fewer options than there are stored numbers, or with none at all.
                        List<String> mobilePhones = customer.getMobilePhones();
                        for (final String phoneNum : mobilePhones) {
                            if (!StringUtil.isPhone(phoneNum)) {
                                continue;
                            }
                            builder.addOption(new DialogBuilder.OptionItem(phoneNum, 0,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            // The customer's cid is passed along with the chosen
                                            // number.
                                            PhoneUtil.makeCall(getActivity(), phoneNum,
                                                    customer.getCid());
                                        }
                                    }));
                        }
                        Dialog dialog = builder.done();
                        dialog.show();
                    }
                });
            } else {
                imgCallBtn.setVisibility(View.INVISIBLE);
            }
        }

        public void setAccountStatus(Customer customer) {
            // The badge text and background both come from the status CustomerStatus.parseCustomer
            // derives for this customer, not from the list's current filter.
            final CustomerStatus customerStatus = CustomerStatus.parseCustomer(customer);
            tvAccount.setText(customerStatus.getStatusDesc());
            tvAccount.setBackgroundResource(customerStatus.getStatusBgResId());
        }

        private void setIntoDetailCustomerListener(final Customer customer) {
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    long customerId = customer.getId();
                    // Only ids of zero or more open the detail screen. A negative id shows a toast
                    // instead. The detail screen is started through the activity, so its result
                    // goes to the activity.
                    if (customerId >= 0) {
                        Intent intent = new Intent(mContext, CustomerDetailActivity.class);
                        intent.putExtra("EXTRA_KEY_CUSTOMER_ID", customerId);
                        getActivity().startActivityForResult(intent, REQUEST_CODE_CUSTOMER_DETAIL);
                    } else {
                        UIUtil.toastShort(mContext, "customer.ID is invalid!");
                    }
                }
            });
        }
    }

    /**
     * Fetches the people who have sent the user a friend request and shows their count in both
     * head views and the no-data layout. A ContactShowTipEvent is posted on every path, including
     * server errors and network failures; its count is set only when data.inv_me is present.
     */
    public void getNewFriendsNumber() {
        JSONObject jo = new JSONObject();
        NetUtil.addToken(jo);
        App.doVolleyRequest(App.IM_URL + "namelist/invmelist", jo,
                new BaseRequestListener() {

                    @Override
                    public void onRequestSuc(int code, String msg, JSONObject resultJObj) throws JSONException {
                        ContactShowTipEvent event = new ContactShowTipEvent();
                        // Code 0 means success. Any other code shows the server's msg as a toast,
                        // if the fragment is still attached, and still posts the event with its
                        // default count.
                        if (code == 0) {
                            if (resultJObj != null) {
                                try {
                                    JSONObject dataObject = resultJObj.optJSONObject("data");
                                    if (dataObject != null) {
                                        JSONArray invArray = dataObject.optJSONArray("inv_me");
                                        if (invArray != null) {
                                            int length = invArray.length();
                                            // The count is the length of the inv_me array; for
                                            // example, three pending requests set 3 in each view.
                                            // The adapter is then notified so the list redraws
                                            // around the updated header.
                                            headView.setNewFriendsNum(length);
                                            headViewNotExist.setNewFriendsNum(length);
                                            abnormalLayout.setNewFriendNum(length);
                                            event.newFriendApplyCount = length;
                                            customerListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                UIUtil.toastShort(getActivity(), msg);
                            }
                        }
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onRequestFail(VolleyError error) {
                        // On a network failure an event with the default count is still posted, so
                        // listeners waiting on it are not left without a reply.
                        EventBus.getDefault().post(new ContactShowTipEvent());
                    }

                });
    }

    /**
     * The only reload entry point for broadcasts and onResume. With no filter, the full list loads
     * asynchronously and returns through handleMainMessage; with a filter, the status search runs
     * on the calling thread and its result is shown at once.
     */
    private void loadCustomerList() {
        log("getCustomerList");
        if (CUSTOMER_STATUS_ALL == customerStatus) {
            mCustomerAsyncLoadHelper.getCustomerList(obtainMessage(EVENT_REQUEST_LOAD_CUSTOMER_LIST));
        } else {
            List<Customer> customers = mCustomerAsyncLoadHelper.searchCustomerByStatus(customerStatus);
            loadedCustomerList(customers);
        }
    }
    
    private void loadedCustomerList(List<Customer> list) {
        // A null list is treated the same as an empty one. The "not exist" page shows only when
        // customers exist overall but the current non-default status matches none of them.
        // Otherwise the no-data page offers contact import and a reload that starts a sync.
        if (null == list || list.isEmpty()) { // 客户空页面
            if (mCustomerAsyncLoadHelper.hasCustomer() && !CustomerStatus.valueOf(customerStatus).isDefault()) { // 有客户但是根据条件分类为空
                mainListContainer.setVisibility(View.GONE);
                abnormalLayout.setVisibility(View.GONE);
                customerNotExistLayout.setVisibility(View.VISIBLE);
            } else { // 没有数据
                mainListContainer.setVisibility(View.GONE);
                abnormalLayout.setVisibility(View.VISIBLE);
                customerNotExistLayout.setVisibility(View.GONE);
                abnormalLayout.setForwardTo("从通讯录导入", new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ImportContactsActivity.class);
                        startActivity(intent);
                    }
                });
                // 刷新重新加载客户
                abnormalLayout.reLoadCustomer(R.drawable.btn_img_reload, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        topLetterLayout.setVisibility(View.INVISIBLE);
                        BrokerIntentService.syncCustomerAndUploadLocalChanged(getActivity());
                    }
                });
            }
        } else { // 客户列表页面
            // The list is sorted in place by Customer's natural ordering before it reaches the
            // adapter, so the caller's list is reordered too. The row letters and sidebar jumps
            // read this order through the alphabet indexer.
            Collections.sort(list);
            abnormalLayout.setVisibility(View.GONE);
            customerNotExistLayout.setVisibility(View.GONE);
            topLetterLayout.setVisibility(View.VISIBLE);
            mainListContainer.setVisibility(View.VISIBLE);
            customerListAdapter.setDataList(list);
            // The conflict banner is refreshed only when a non-empty list is shown.
            showConflictPrompt();
        }
        // Runs on both the empty and the non-empty path, so a pull-to-refresh always stops
        // spinning once a load finishes.
        customerListView.onRefreshComplete();
    }

    @Deprecated
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void registerCustomerChangeReceiver() {
        log("registerCustomerChangeReceiver");
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            // Actions of the sync service this screen listens to. They arrive through the local
            // broadcast manager only, so they must be sent through that same manager.
            filter.addAction("com.torvotra.broker.service.action.ACTION_BROADCAST_REFRESH_LOCAL_CUSTOEMR");
            filter.addAction("com.torvotra.broker.service.action.ACTION_BROADCAST_CUSTOMERLIST_EXIST_CONFLICT");
            filter.addAction("com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSTOEMR_COMPLETED");
            filter.addAction("com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSTOEMR_FAILED");
            filter.addAction("com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSER_COMPLETED");
            filter.addAction("com.torvotra.broker.service.action.ACTION_BROADCAST_SYNC_CUSTOMER_FAILED");
            BroadcastUtil.getLocalBroadcastManager().registerReceiver(customersChangedReceiver,
                    filter);
        }
    }

    private void unRegisterCustomerChangeReceiver() {
        log("unRegisterCustomerChangeReceiver");
        if (getActivity() != null) {
            BroadcastUtil.getLocalBroadcastManager().unregisterReceiver(customersChangedReceiver);
        }
    }

    /**
     * Turns sync-service broadcasts into screen updates. A local refresh reloads the list, a
     * finished full download reloads it and closes the loading dialog, a failed download only
     * closes the dialog, and a failed sync shows a toast and then reloads whatever is stored
     * locally.
     */
    private BroadcastReceiver customersChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            loge(" onReceive action=" + action);
            switch (action) {
                case "com.torvotra.broker.service.action.ACTION_BROADCAST_REFRESH_LOCAL_CUSTOEMR":
                    loadCustomerList();
                    break;
                case "com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSTOEMR_COMPLETED":
                    loadCustomerList();
                    dismissLoadingDialog();
                    break;
                case "com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSTOEMR_FAILED":
                    dismissLoadingDialog();
                    break;
                case "com.torvotra.broker.service.action.ACTION_BROADCAST_SYNC_CUSTOMER_FAILED":
                    friendlyToast("加载客户列表异常!");
                    loadCustomerList();
                    break;
                // Only the banner is refreshed, not the list. The case falls into the empty
                // default.
                case "com.torvotra.broker.service.action.ACTION_BROADCAST_CUSTOMERLIST_EXIST_CONFLICT":
                    showConflictPrompt();
                default:
                    break;
            }
        }
    };

    /*
     * caller method
     */
    /* EventBus */
    public void onEvent(TokenEvent event) {
        // Response to a token event: empties the adapter and the helper's cache, requests garbage
        // collection, then finishes the host activity. getActivity() is used without a null check,
        // so this handler expects the fragment to still be attached.
        Log.d("event", "onTokenEvent");
        customerListAdapter.setDataList(new ArrayList<Customer>(0));
        mCustomerAsyncLoadHelper.clear(); // 首先清除缓存，否则可能存在内存不足
        System.gc();
        getActivity().finish();
    }

}
