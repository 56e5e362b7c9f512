/*
 * Lets the user type a phone number and, once it is a valid phone, looks up matching customers and
 * shows either the existing customers or a form to add a new one. The text watcher drives this:
 * each valid edit builds a fresh fragment and replaces the container's content, while an invalid
 * entry only hides the container. The right title-bar button opens contact import.
 */
package com.torvotra.broker.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.ui.base.BaseTitleFragmentActivity;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;

import java.util.List;

/**功能简述:
 * 添加客户页面.</p>
 */
public class AddCustomerActivity extends BaseTitleFragmentActivity  {
	private static final int EVENT_REQUEST_SEARCH_CUSTOMER_LIST = 101;//查询客户列表
	private final static String TAG = "AddCustomerActivity";

	private EditText etPhoneNum;
	private RelativeLayout customerLayout;
	private ExistCustomerFragment customerExistFragment;//已存在的客户列表fragment
	private AddCustomerFragment addCustomerFragment;//添加客户布局
	/**
	 * Lookup helper set in initData after super.onCreate; the watcher searches with it for each
	 * valid number.
	 */
	private CustomerAsyncLoadHelper mCustomerAsyncLoadHelper;
	/**
	 * Last valid number typed; it is passed to the add form so the form starts with that mobile
	 * contact.
	 */
	private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		initData();
    }

	@Override
	public void initViews() {
		setContentView(R.layout.act_add_customer);
		etPhoneNum = (EditText) findViewById(R.id.add_customer_et_search);
		// The watcher fires on every edit, including edits that leave the number invalid.
		etPhoneNum.addTextChangedListener(editSearchNumTextWatcher);
		customerLayout = (RelativeLayout)findViewById(R.id.add_customer_fragment_container);
	}

	@Override
	public void initTitle() {
		setTitleContent(R.string.add_customer_add_customer);
		setRightButton(getString(R.string.import_client));
	}

	public void initData(){
		mCustomerAsyncLoadHelper = CustomerAsyncLoadHelper.getInstance();
		customerExistFragment = new ExistCustomerFragment();
		addCustomerFragment = new AddCustomerFragment();
	}

	@Override
	protected void onRightClick() {
		Intent intent = new Intent(this, ImportContactsActivity.class);
		startActivity(intent);
	}

	/**输入手机号码监听接口*/
	private TextWatcher editSearchNumTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void afterTextChanged(Editable editable) {
			String phoneNum = editable.toString().trim();

			// A valid number with matches shows ExistCustomerFragment with that list; with no
			// matches it shows AddCustomerFragment prefilled with the number.
			// searchCustomerByPhone returns its result directly, on this thread.
			if (StringUtil.isPhone(phoneNum)) {
				phoneNumber = phoneNum;
				List<Customer> customerList = mCustomerAsyncLoadHelper.searchCustomerByPhone(phoneNum);
				setCustomerLayoutVisible(true);
				if(customerList!=null && customerList.size()>0){
					// A new fragment per edit keeps each result independent of the one shown
					// before.
					customerExistFragment = new ExistCustomerFragment();
					customerExistFragment.setCustomerList(customerList);
					Zlog.et(TAG, "afterTextChanged customerExistFragment="+customerExistFragment);
					setFragment(R.id.add_customer_fragment_container, customerExistFragment);
				}else{
					addCustomerFragment = new AddCustomerFragment();
					// Must be set before the fragment builds its views, since
					// AddCustomerFragment.initView reads it.
					addCustomerFragment.setPhoneNum(phoneNumber);
					setFragment(R.id.add_customer_fragment_container, addCustomerFragment);
				}
			}else{//不是规范的手机号码 隐藏
				setCustomerLayoutVisible(false);
			}
		}
	};

	/**
	 * 设置模糊搜索布局是否可见
	 * @param visible
     */
	public void setCustomerLayoutVisible(boolean visible) {
		// INVISIBLE keeps the container's space, so the layout doesn't shift as the number turns
		// valid or invalid.
		customerLayout.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 替换Fragment
	 * @param id 容器id
	 * @param fragment Fragment
     */
	public void setFragment(int id, Fragment fragment){
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(id, fragment);
		// commitAllowingStateLoss lets the replace go through even after state is saved, but such
		// a change can be lost if the activity is recreated.
		fragmentTransaction.commitAllowingStateLoss();
	}

}
