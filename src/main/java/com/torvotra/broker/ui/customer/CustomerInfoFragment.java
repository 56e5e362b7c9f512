/*
 * Shows one customer's header (name, status badge and avatar), call and SMS buttons and an
 * extended-info view, then fills a list of related users loaded in the background. setCustomer
 * must run before initView, because initView ends in setCustomerInfo, which reads mCustomer.
 * refreshCustomer swaps in another customer later and clears both lists first. User loading goes
 * through CustomerAsyncLoadHelper with an EVENT_LOAD_CUSER_INFO message, which comes back through
 * handleMainMessage to loadedCUserInfo. That callback can replace the status badge computed from
 * the customer alone with one derived from the loaded users.
 */
package com.torvotra.broker.ui.customer;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.ContactType;
import com.torvotra.broker.bean.CustomerStatus;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.db.model.User;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.customer.view.CustomerExtendView;
import com.torvotra.broker.ui.customer.view.CustomerInfoItemViewCreator;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.PhoneUtil;
import com.torvotra.broker.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerInfoFragment extends BaseFragment {


    private static final boolean DEBUG = false;

    private final static String TAG = "CustomerInfoFragment";

    /**
     * 重复客户  consumer user
     * cuser
     */
    @Deprecated
    private LinearLayout customerCUserInfoLayout;

    @Deprecated
    private LinearLayout customerCUserInfoContainer;

    /**
     * 显示客户详细信息的container
     */
    @Deprecated
    private LinearLayout customerDetailInfoLayout;  // 客户信息显示区域


    private ListContainerLayout mCustomerDetialContainer;

    private Customer mCustomer;

    private LinearLayout customerInfoLayout;  //客户信息条目容器

    private ImageView imgHeadicon;  //客户头像
    private TextView tvName; //客户真实姓名
    private TextView tvStatus; // 客户类型状态

    private ImageView imgCall;  //拨打电话
    private ImageView imgSms; //发送短信


    private CustomerInfoItemViewCreator mCustomerInfoItemViewCreator = null;

    /**
     * Message id that ties each loadCUserInfo request to its answer in handleMainMessage.
     */
    private final static int EVENT_LOAD_CUSER_INFO = 1001;

    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_LOAD_CUSER_INFO:
                // Unchecked cast: the loader is expected to put a List of User in msg.obj for this
                // message id.
                loadedCUserInfo((List<User>) msg.obj);
                break;
        }
    }

    /**
     * 传入要查看详情的customer
     *
     * @param customer 客户
     */
    public void setCustomer(Customer customer) {
        // Only stores the customer and updates no view; call it before initView, or use
        // refreshCustomer once the views exist.
        mCustomer = customer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_detail2, container, false);
    }

    @Override
    public void initView() {
        //客户的基本信息
        customerInfoLayout = (LinearLayout) findView(R.id.customer_info_container);
        imgHeadicon = (ImageView) findView(R.id.customer_info_avatar_imageView);
        tvName = (TextView) findView(R.id.customer_info_name_textView);
        tvStatus = (TextView) findView(R.id.customer_info_status);
        imgCall = (ImageView) findView(R.id.customer_info_call_button);
        imgSms = (ImageView) findView(R.id.customer_info_sms_button);

        //客户详细信息条目的容器
        mCustomerDetialContainer = (ListContainerLayout) findView(R.id.customer_info_list_container);
        mCustomerInfoItemViewCreator = new CustomerInfoItemViewCreator(getActivity());

        extendInfoView = (CustomerExtendView) findView(R.id.customer_detail_customer_info_view);
        // Must come last here, since setCustomerInfo uses every view looked up above, including
        // extendInfoView.
        setCustomerInfo();
    }

    private CustomerExtendView extendInfoView;

    private void setCustomerInfo() {
        // With no customer the header keeps whatever the layout shows by default.
        if (mCustomer != null) {  //customer非空时显示客户信息条目
            //客户信息条目是通用类型：显示客户的联系方式和状态
            //1、设置客户姓名和状态
            tvName.setText(mCustomer.getTruename2());

            CustomerStatus customerStatus = CustomerStatus.parseCustomer(mCustomer);
            setCustomerStatus(customerStatus);

            //2:初始化拨打电话和发送短信的监听器
            initTelephonyButton();

            extendInfoView.setCustomer(mCustomer);

            //3:设置客户头像
            String avatar = mCustomer.getAvatar();
            // A blank avatar skips loading, so the image view keeps its current picture; after a
            // refresh that can still be the previous customer's avatar.
            if (!StringUtil.isTrimEmpty(avatar)) {
                ImageLoader.getInstance().displayImage(avatar, imgHeadicon, PhotoUtils.getIconDisplayImageOptions(R.drawable.icon_head_90));
            }


        }
    }

    private void setCustomerStatus(CustomerStatus customerStatus) {
        tvStatus.setText(customerStatus.getStatusDesc());
        tvStatus.setBackgroundResource(customerStatus.getStatusBgResId());
    }

    /**
     * Clears both lists before rebinding so rows of the old customer don't stay. Users are then
     * loaded twice: once at once, and again 3000 ms later through a Runnable posted on
     * extendInfoView.
     */
    public void refreshCustomer(Customer mCustomer) {
        extendInfoView.clearExtendListView();
        mCustomerDetialContainer.removeAllItemViews();
        this.mCustomer = mCustomer;
        setCustomerInfo();

        extendInfoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCUserInfo();
            }
        }, 3000);
        loadCUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads related users each time the fragment comes back to the foreground.
        loadCUserInfo();
    }

    private void loadCUserInfo() {
        CustomerAsyncLoadHelper.getInstance().loadCuserInfo(mCustomer,
                obtainMessage(EVENT_LOAD_CUSER_INFO));
    }

    private void loadedCUserInfo(List<User> users) {
        // A null or empty result changes nothing: the badge and the rows from an earlier load
        // stay.
        if (users != null && !users.isEmpty()) {
            setCustomerStatus(CustomerStatus.getCustomerStatusByUser(users));

            //按状态倒序排列
            Collections.sort(users, new Comparator<User>() {
                @Override
                public int compare(User lhs, User rhs) {
                    // Negating the comparison reverses the order: if compareUsers(a, b) returns
                    // -1, this returns 1, so b is placed before a.
                    return CustomerStatus.compareUsers(lhs, rhs) * -1;
                }
            });

            // Rows are removed before appending because loads repeat (resume, refresh, delayed
            // reload); without this the same users would stack up.
            mCustomerDetialContainer.removeAllItemViews();
            mCustomerDetialContainer.appendDataList(mCustomerInfoItemViewCreator, users);
        }
    }


    private void initTelephonyButton() {
        // The listeners read the mCustomer field at click time, so after refreshCustomer they
        // offer the new customer's numbers.
        imgSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder builder = DialogBuilder.start(getActivity(), DialogBuilder.TYPE_SINGLE_SELECT);
                for (final CustomerExtend extend : mCustomer.getCustomerExtendList()) {
                    // Only mobile-type contact entries become options. Each option keeps its own
                    // final extend, so a tap texts that exact number.
                    if (ContactType.isMobile(extend.getType())) {
                        builder.addOption(new DialogBuilder.OptionItem(extend.getValue(), 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneUtil.sendSms(getActivity(), extend.getValue(), mCustomer.getCid());
                            }
                        }));
                    }
                }

                Dialog dialog = builder.done();
                dialog.show();
            }
        });

        // Same dialog as the SMS button, but the chosen number is dialed through
        // PhoneUtil.makeCall.
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder builder = DialogBuilder.start(getActivity(), DialogBuilder.TYPE_SINGLE_SELECT);
                for (final CustomerExtend extend : mCustomer.getCustomerExtendList()) {
                    if (ContactType.isMobile(extend.getType())) {
                        builder.addOption(new DialogBuilder.OptionItem(extend.getValue(), 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneUtil.makeCall(getActivity(), extend.getValue(), mCustomer.getCid());
                            }
                        }));
                    }
                }

                Dialog dialog = builder.done();
                dialog.show();
            }
        });

    }

}
