/*
 * Shows one customer on two swipeable tabs, contact info and follow-ups, with a header button for
 * each tab and a right title button whose action depends on the current tab. initViews loads the
 * customer by the id in the Intent and closes the screen when none is found. Header clicks
 * (setSelect) and swipes (onPageSelected) both go through setTab, which records mCurrentTab.
 * onRightClick opens the customer editor on tab 0 or the new follow-up screen on tab 1. After the
 * editor returns, onActivityResult reloads the customer and refreshes the info fragment.
 */
package com.torvotra.broker.ui.customer;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.ui.base.BaseTitleFragmentActivity;
import com.torvotra.broker.ui.followup.followup.AddFollowActivity;
import com.torvotra.broker.ui.followup.followup.FollowupFragment;
import com.torvotra.broker.util.XLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户信息总览界面
 * 
 * 
 */
public class CustomerDetailActivity extends BaseTitleFragmentActivity implements View.OnClickListener {
	public static final String TAG = "CustomerDetailActivity";
	public static final boolean DEBUG = true;

	public static final String EXTRA_KEY_CUSTOMER_ID = "EXTRA_KEY_CUSTOMER_ID";
	public static final String EXTRA_KEY_CUSTOMER_STATUS_TEXT = "EXTRA_KEY_CUSTOMER_STATUS_TEXT";
	/**
	 * The editor's request code; onActivityResult checks it as the literal 1.
	 */
	public static final int REQUEST_CODE_CONTACT_TYPE_ADD = 1;

	private Button btnContactInfo, btnFollow;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments;// Fragment集合
	private CustomerInfoFragment mTab01;// 第一个tab
	private FollowupFragment mTab02;
	/**
	 * Decides both what the right button opens and whether onActivityResult handles a result.
	 */
	private int mCurrentTab = 0;//当前的tab

	private Customer mCustomer;// 联系人

	private static final int TAB_CONTACT_WAY = 0;
	private static final int TAB_FOLLOW = 1;

	@Override
	public void initTitle() {
		setTitleContent("联系人详情");
		// Sets the title and the "编辑" button for the first tab, which the pager shows at start.
		setRightTitle(0);
	}

	@Override
	protected void onRightClick() {
		if (mCurrentTab == TAB_CONTACT_WAY) {// 编辑联系方式
			XLog.d(TAG, "start EditCustomerActivity <<false>> customer._id=" + mCustomer.getId());
			Intent i = new Intent(CustomerDetailActivity.this, EditCustomerActivity.class);
			i.putExtra("key_customer_id", mCustomer.getId());
			startActivityForResult(i, CustomerDetailActivity.REQUEST_CODE_CONTACT_TYPE_ADD);
		} else if (mCurrentTab == TAB_FOLLOW) {// 跟进--新增

			Intent i = new Intent(CustomerDetailActivity.this, AddFollowActivity.class);
			JSONObject data = new JSONObject();
			try {
				// The follow-up screen gets a JSON string with the customer's cid, first mobile
				// phone and true name. With no phones, "phone" is an empty string.
				data.put("cid", mCustomer.getCid());
				List<String> phoneList = mCustomer.getMobilePhones();
				data.put("phone", (phoneList == null || phoneList.isEmpty()) ? ""  : phoneList.get(0));
				data.put("truename", mCustomer.getTruename());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			i.putExtra("customer", data.toString());  
			// onActivityResult handles only request code 1 while on the first tab, so this result
			// is ignored.
			startActivityForResult(i, 16);
		}
	}

	private void setRightTitle(int type) {
		// Any type other than the two tab constants leaves the title and button unchanged.
		switch (type) {
		case TAB_CONTACT_WAY:
			setTitleContent("联系人详情");
			setRightButton("编辑");
			break;
		case TAB_FOLLOW:
			setTitleContent("跟进");
			setRightButton("新增跟进");
			break;
		}
	}

	@Override
	public void initViews() {
		setContentView(R.layout.act_customer_detail_main2);
		mViewPager = (ViewPager) findView(R.id.customer_detail_viewpager);
		btnContactInfo = (Button) findView(R.id.btn_customer_detail_contact_info);
		btnContactInfo.setOnClickListener(this);
		btnFollow = (Button) findView(R.id.btn_customer_detail_follow);
		btnFollow.setOnClickListener(this);
		
        // A missing extra gives id 0, and the screen closes when the lookup finds no customer.
        long customerId = getIntent().getLongExtra(EXTRA_KEY_CUSTOMER_ID, 0L);
        mCustomer = CustomerHelper.getInstance().getCustomerById(customerId);
		if (mCustomer == null) {
			finish();
		} else {
			mFragments = new ArrayList<Fragment>();
			mTab01 = new CustomerInfoFragment();
			mTab01.setCustomer(mCustomer);
			mTab02 = new FollowupFragment();
			mTab02.setCustomer(mCustomer);
			mTab02.showSearch(false);
			mFragments.add(mTab01);
			mFragments.add(mTab02);
			mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

				@Override
				public int getCount() {
					return mFragments.size();
				}

				@Override
				public Fragment getItem(int position) {
					return mFragments.get(position);
				}
			};

			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Swiping reaches setTab directly and does not call setCurrentItem again.
					int currentItem = mViewPager.getCurrentItem();
					setTab(currentItem);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_customer_detail_contact_info:
			setSelect(0);
			break;
		case R.id.btn_customer_detail_follow:
			setSelect(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换界面：先调用 setTab 更新标题和按钮样式，再切换 ViewPager 的页面
	 * 
	 * @param index
	 */
	private void setSelect(int index) {
		setTab(index);
		mViewPager.setCurrentItem(index);
	}

	private void setTab(int index) {
		
		
		mCurrentTab = index;
		setRightTitle(index);

		// Both buttons are reset first, then only the selected one is highlighted; an index other
		// than 0 or 1 leaves both plain.
		resetButtonStyle();
		switch (index) {
		case TAB_CONTACT_WAY:
			btnContactInfo.setBackgroundColor(getResources().getColor(R.color.btn_color_red));
			btnContactInfo.setTextColor(getResources().getColor(R.color.color_white));

			break;
		case TAB_FOLLOW:
			btnFollow.setBackgroundColor(getResources().getColor(R.color.btn_color_red));
			btnFollow.setTextColor(getResources().getColor(R.color.color_white));

			break;

		default:
			break;
		}
	}

	private void resetButtonStyle() {
		btnContactInfo.setBackgroundColor(getResources().getColor(R.color.color_white));
		btnContactInfo.setTextColor(getResources().getColor(R.color.text_color_gray_6));

		btnFollow.setBackgroundColor(getResources().getColor(R.color.color_white));
		btnFollow.setTextColor(getResources().getColor(R.color.text_color_gray_6));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only while the contact tab is showing, and only for request 1 with
		// RESULT_OK and a positive customer id.
		if (mCurrentTab == TAB_CONTACT_WAY) {
			if(data != null) {
				if(requestCode == 1) {
					if(resultCode == RESULT_OK){
						long id = data.getLongExtra("key_customer_id", -1);
						if (id > 0L) {
	                        mCustomer = CustomerHelper.getInstance().getCustomerById(id);
	                        if (mCustomer == null) {
	                            finish();
	                        }
							mTab01.refreshCustomer(mCustomer);
						}
					}
				}
				
			}
		}
	}

}
