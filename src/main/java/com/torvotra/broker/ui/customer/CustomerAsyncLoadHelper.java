/*
 * Keeps a process-wide cache of customers read through CustomerHelper, answers in-memory searches
 * over it by status, name and phone, and fetches promotional campaigns, their images and linked
 * user records over the network. getInstance builds one shared instance, and its constructor
 * starts a background HandlerThread. getCustomerList fills the cache on that thread and answers
 * through the caller's Message, with arg2 as the success flag. The two network loaders parse the
 * response into a list, put it in the reply Message's obj and send it to its target, but only when
 * the result code is 0. Most search methods read the cache directly and return null until
 * loadAllCustomer has filled it.
 */
package com.torvotra.broker.ui.customer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.CustomerStatus;
import com.torvotra.broker.bean.PromotionalCampaign;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.model.BUser;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.Fund;
import com.torvotra.broker.db.model.User;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于异步加载客户相关的数据信息
 * 
 */
public class CustomerAsyncLoadHelper {
	private static final String TAG = "CustomerAsyncLoadHelper";
	private static final boolean DEBUG = true;

	/**
	 * Filled by loadAllCustomer and emptied in place by clear. Some searches return this very list
	 * object, so a caller that changes a returned list can change the cache.
	 */
	private List<Customer> mAllCustomerListCache;
	private CustomerHelper mCustomerHelper;
	private static CustomerAsyncLoadHelper mInstance;

	public interface ResponseInterface {
		public void showLoading();

		public void dismissLoad();
	}

	private ResponseInterface mResponse;
	private Handler mWorkerHandler;
	/**
	 * Static so that one worker thread serves the shared instance; the constructor starts a thread
	 * only while this is still null.
	 */
	private static Looper sLooper = null;

	public void setResponseInterface(ResponseInterface response) {
		mResponse = response;
	}

	public static CustomerAsyncLoadHelper getInstance() {
		// Locking on the class keeps two threads from each creating an instance when both see null
		// at the same time.
		synchronized (CustomerAsyncLoadHelper.class) {
			if (mInstance == null) {
				mInstance = new CustomerAsyncLoadHelper();
			}
		}
		return mInstance;
	}

	private CustomerAsyncLoadHelper() {
		if (sLooper == null) {// 初始化一个 HandlerThread
			HandlerThread thread = new HandlerThread("Customer-Work_Thread");
			thread.start();
			sLooper = thread.getLooper();

		}
		// Used for post() and obtainMessage. Its handleMessage handles no message type and only
		// logs each one.
		mWorkerHandler = new WorkerHandler(sLooper);

		mCustomerHelper = CustomerHelper.getInstance();
	}

	/**
	 * 获取一个 Message
	 * 
	 * @param what
	 *            消息的类型，用于修改Message对象
	 * @return
	 */
	public Message obtainMessage(int what) {
		return obtainMessage(what, null);
	}

	/**
	 * 获取一个 Message
	 * 
	 * @param what
	 *            消息的类型，用于修改Message对象
	 * @param obj
	 *            消息关联的对象
	 * @return
	 */
	public Message obtainMessage(int what, Object obj) {
		// The returned Message targets the worker handler, not the caller's handler. Used as a
		// reply, it would reach WorkerHandler and only be logged.
		return mWorkerHandler.obtainMessage(what, obj);
	}

	/**
	 * 回复消息表示成功，并直接发送消息内容到 target----原始消息发起者的 Handler
	 * 
	 * @param reply
	 *            回复的消息
	 * @param obj
	 *            回复的消息对应的数据内容
	 */
	public void replySuccessed(Message reply, Object obj) {
		replyMessage(reply, obj, true, 0L);
	}

	/**
	 * 回复消息，并直接发送消息内容到 target----原始消息发起者的 Handler
	 * 
	 * @param reply
	 *            回复的消息
	 * @param obj
	 *            回复的消息对应的数据内容
	 * @param isSuccess
	 *            是否成功
	 * @param waitTime
	 *            等待多少毫秒发送回复
	 */
	public void replyMessage(Message reply, Object obj, boolean isSuccess, long waitTime) {
		// A reply without a target is dropped silently, so the caller gets no answer.
		if (reply != null && reply.getTarget() != null) {
			// Only arg2 (1 for success, 0 for failure) and obj are overwritten; what and arg1 keep
			// the caller's values.
			reply.arg2 = isSuccess ? 1 : 0;
			reply.obj = obj;
			reply.getTarget().sendMessageDelayed(reply, waitTime);
		}
	}

	/**
	 * 在工作线程中获取客户列表
	 * 
	 * @param reply
	 */
	public void getCustomerList(final Message reply) {
		mWorkerHandler.post(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread, so the database read stays off the caller's thread.
				// The reply is always marked successful, even when the list is empty or null.
				replySuccessed(reply, loadAllCustomer(false));
			}
		});
	}

	/**
	 * 加载所有客户基本信息
	 */

	public List<Customer> loadAllCustomer(boolean isForce) {
		// A reload happens when forced or when the cache is null or empty. If the database has no
		// customers, every call queries it again, because the empty result never counts as cached.
		if (isForce || mAllCustomerListCache == null || mAllCustomerListCache.isEmpty()) {
			mAllCustomerListCache = mCustomerHelper.getAllCustomerList();
		}
		return mAllCustomerListCache;
	}

	public void clear() {
		// The list is emptied in place rather than replaced, so lists already handed out as this
		// same object also become empty. The next loadAllCustomer reloads because the cache is
		// empty.
		if (mAllCustomerListCache != null && mAllCustomerListCache.size() > 0) {
			mAllCustomerListCache.clear();
		}
	}

	/**
	 * 获取客户总数
	 * 
	 * @return
	 */
	public int getCustomerCount() {
		// Counts only what is cached; this never triggers a load.
		return mAllCustomerListCache == null ? 0 : mAllCustomerListCache.size();
	}

	/**
	 * 是否存在任何客户，不论那种类型
	 * 
	 * @return
	 */
	public boolean hasCustomer() {
		return getCustomerCount() > 0;
	}

	public List<Customer> searchCustomerByStatusAndKeyword(String keyword, int statusInt) {
		return searchCustomerByStatusAndKeyword(keyword, CustomerStatus.valueOf(statusInt));
	}

	public List<Customer> searchCustomerByStatusAndKeyword(String keyword, CustomerStatus status) {
		// Filters by status first and then by keyword. An invalid status gives back the whole
		// cache.
		List<Customer> customerListByStatus = searchCustomerByStatus(status);

		List<Customer> searchedList = null;
		// A blank keyword or an empty status result returns null, not an empty list.
		if (StringUtil.isTrimEmpty(keyword) || (customerListByStatus == null || customerListByStatus.isEmpty())) {
			// 无搜索内容则显示不显示列表
		} else {
			searchedList = new ArrayList<Customer>();
			for (Customer customer : customerListByStatus) {
				// Matching is a plain case-sensitive substring test. The phone number is tried
				// only when the keyword has at least 3 characters: "13" matches names only, while
				// "138" also matches phone numbers containing "138".
				if (customer.getTruename().contains(keyword)) {
					searchedList.add(customer);
				} else {
					// 如果keyword不少于3个字符，则判断手机号
					if (keyword.length() >= 3) {
						if (customer.getPhoneNumberStr().contains(keyword)) {
							searchedList.add(customer);
						}
					}
				}
			}
		}
		return searchedList;
	}

	public List<Customer> searchCustomerByName(String keyword) {
		return searchCustomerByName(keyword, mAllCustomerListCache);
	}

	public List<Customer> searchCustomerByName(String keyword, List<Customer> sourceList) {
		List<Customer> searchedList = null;
		// Returns null for a blank keyword or an empty source. Otherwise it returns a new list of
		// the customers whose true name contains the keyword.
		if (StringUtil.isTrimEmpty(keyword) || (sourceList == null || sourceList.isEmpty())) {
			// 无搜索内容则显示不显示列表
		} else {
			searchedList = new ArrayList<Customer>();
			for (Customer customer : sourceList) {
				if (customer.getTruename().contains(keyword)) {
					searchedList.add(customer);
				}
			}
		}
		return searchedList;
	}

	public List<Customer> searchCustomerByStatus(int statusInt) {
		return searchCustomerByStatus(CustomerStatus.valueOf(statusInt));
	}

	public List<Customer> searchCustomerByStatus(CustomerStatus status) {
		return searchCustomerByStatus(status, mAllCustomerListCache);
	}

	private List<Customer> searchCustomerByStatus(CustomerStatus status, List<Customer> sourceList) {
		List<Customer> searchedList = null;
		if (sourceList == null || sourceList.isEmpty()) {
			// 无搜索内容则显示不显示列表
		} else {
			searchedList = new ArrayList<Customer>();
			// A null or invalid status selects nothing to filter on.
			if (status != null && status.isValid()) {
				for (Customer customer : sourceList) {
					if (status == customer.getCustomerStatus()) {
						searchedList.add(customer);
					}
				}
			} else {
				// Returns the source list itself rather than a copy. Called through
				// searchCustomerByStatus(CustomerStatus), that is the cache.
				searchedList = sourceList;
			}

		}
		return searchedList;
	}


	public List<Customer> searchCustomerByPhone(String keyword) {
		return searchCustomerByPhone(keyword, mAllCustomerListCache);
	}

	public List<Customer> searchCustomerByPhone(String keyword, List<Customer> sourceList) {
		List<Customer> searchedList = null;
		// Only keywords that StringUtil.isPhone accepts are searched; any other keyword yields
		// null.
		if (!StringUtil.isPhone(keyword) || (sourceList == null || sourceList.isEmpty())) {
			// 无搜索内容则显示不显示列表
		} else {
			searchedList = new ArrayList<Customer>();
			for (Customer customer : sourceList) {
				if (customer.getPhoneNumberStr().contains(keyword)) {
					searchedList.add(customer);
				}
			}
		}
		return searchedList;
	}

	/**
	 * 根据电话号码查找联系人姓名
	 * 
	 * @param phone
	 * @return
	 */
	public String getContactByPhoneNumber(String phone) {
		if (mAllCustomerListCache != null && !mAllCustomerListCache.isEmpty()) {
			int size = mAllCustomerListCache.size();
			for (int i = 0; i < size; ++i) {
				Customer customer = mAllCustomerListCache.get(i);
				// Returns the name of the first cached customer whose phone string contains the
				// given number. When the cache is empty or nothing matches, it returns an empty
				// string instead of null.
				if (customer.getPhoneNumberStr().contains(phone)) {
					return customer.getTruename();
				}
			}
		}
		return "";
	}

	public void loadCustomerCampaignData(final Message replyMsg) {
		// Without a good network nothing is sent, and the reply Message is never delivered.
		if (NetUtil.goodNet()) {
			String url = App.BASE_URL + "ogn/imgurl";
			JSONObject jo = new JSONObject();
			NetUtil.addToken(jo);

			App.getApp().doVolleyRequest(url, jo, new BaseRequestListener() {

				@Override
				public void onRequestSuc(int code_net, String response, JSONObject resultJObj) {
					// A nonzero code or a failed request sends no reply at all, so callers must
					// not wait on one.
					if (code_net == 0) {
						JSONArray data = resultJObj.optJSONArray("data");
						// A response without a "data" array still sends an empty list.
						int length = 0;
						List<PromotionalCampaign> list = new ArrayList<PromotionalCampaign>();
						if (data != null) {
							length = data.length();
						}
						for (int i = 0; i < length; i++) {
							PromotionalCampaign campaign = new PromotionalCampaign();
							JSONObject joCampaign = null;
							try {
								joCampaign = data.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							campaign.setTitle(joCampaign.optString("title"));
							campaign.setWeburl(joCampaign.optString("weburl"));
							campaign.setImageurl(joCampaign.optString("imageurl"));
							list.add(campaign);
						}
						replyMsg.obj = list;
						replyMsg.sendToTarget();
					}
				}

				@Override
				public void onRequestFail(VolleyError error) {

				}
			});

		}

	}

	/**
	 * Images are paired with campaigns by index, so imgs needs at least as many views as there are
	 * campaigns. Each stored image URL is relative and gets BASE_URL prepended.
	 */
	public void loadAllCampaignImages(List<PromotionalCampaign> campaigns, List<ImageView> imgs) {
		if (campaigns != null && campaigns.size() > 0) {
			int size = campaigns.size();
			for (int i = 0; i < size; i++) {
				String imageurl = campaigns.get(i).getImageurl();
				imageurl = App.BASE_URL + imageurl;
				ImageView img = imgs.get(i);
				loadCustomerCampaignImage(imageurl, img);
			}

		}
	}

	public void loadCustomerCampaignImage(String url, final ImageView img) {

		// A maximum width and height of 0 asks Volley not to scale the bitmap down. RGB_565
		// decodes it at 2 bytes per pixel without alpha. On error the view keeps whatever image it
		// already had.
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				img.setImageBitmap(response);
			}
		}, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		App.getVolleyRequestQueue().add(imageRequest);
	}
	
	public void loadCuserInfo(Customer customer, final Message replyMsg) {
		// Without a good network or with a null customer, nothing is sent and no reply follows.
		if (NetUtil.goodNet() && null != customer) {
			JSONObject jo = new JSONObject();
			NetUtil.addToken(jo);
			
			// 附加上需要查询的联系人的电话号码
			List<String> phones = customer.getAvailabelMobilePhones();
			JSONArray ja = new JSONArray();
			// With no available phones, an empty "customerMobilephones" array is still sent.
			if (phones != null && !phones.isEmpty()) {
				for (String phone: phones) {
					ja.put(phone);
				}
			}

			try {
				jo.put("customerMobilephones", ja);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String url = App.BASE_URL+"bcustomer/getmycusers200";
			App.getApp().doVolleyRequest(url, jo, new BaseRequestListener() {

				@Override
				public void onRequestSuc(int code_net, String response, JSONObject resultJObj) {
					if(code_net == 0){
						List<User> users = new ArrayList<User>();
						JSONArray jaUser = resultJObj.optJSONArray("data");
						if(jaUser != null && jaUser.length() > 0){
							for(int i=0;i<jaUser.length();i++){
								JSONObject joUser;
								try {
									joUser = jaUser.getJSONObject(i);
									User cus = null;
									// The presence of "broker_status" makes the entry a BUser,
									// filled with only a few fields. Otherwise it becomes a plain
									// User with full profile fields and its funds.
									if(joUser.has("broker_status")){
										cus = new BUser();
										cus.setStatus(joUser.optInt("broker_status"));
										cus.setNickname(joUser.optString("nickname"));
										cus.setMobilephone(joUser.optString("mobilephone"));
										cus.setClient_id(joUser.optString("client_id"));
										cus.setFriend_status(joUser.optInt("friend_status"));
										cus.setConv_id(joUser.optString("conv_id"));
									} else {
										cus = new User();
										cus.setC_user_id(joUser.optString("c_user_id"));
										cus.setTruename(joUser.optString("truename"));
										cus.setMobilephone(joUser.optString("mobilephone"));
										cus.setSex(joUser.optInt("sex"));
										cus.setStatus(joUser.optInt("status"));
										cus.setAddr(joUser.optString("addr"));
										cus.setBirthday(DateUtil.StringToDate(joUser.optString("birthday")));
										cus.setDisplay_name(joUser.optString("display_name"));
										cus.setAvater(joUser.optString("avater"));
										cus.setJob(joUser.optString("job"));
										cus.setCompany(joUser.optString("company"));
										cus.setBapp_broker_id(joUser.optString("bapp_broker_id"));
										cus.setBuser_name(joUser.optString("buser_name"));
										cus.setNickname(joUser.optString("nickname"));
										cus.setMaxCommission(joUser.optDouble("maxCommission"));
										cus.setMinCommission(joUser.optDouble("minCommission"));
										cus.setDepartment(joUser.optString("roleName"));
										cus.setClient_id(joUser.optString("client_id"));
										cus.setFriend_status(joUser.optInt("friend_status"));
										cus.setConv_id(joUser.optString("conv_id"));
										//处理fund
										JSONArray jaFunds = joUser.optJSONArray("funds");
										if(jaFunds != null && jaFunds.length() > 0){
											List<Fund> fundList = null;
											// If reading the fund list throws DaoException, a
											// fresh list is attached to the user and filled
											// instead.
											try{
												fundList = cus.getFundList();
											}catch(DaoException e){
												log("not acquire user's fundList for user=" + cus.toString() + ", and init in this.");
												fundList = new ArrayList<Fund>();
												cus.setFundList(fundList);
											}
											
											for(int j=0;j<jaFunds.length();j++){
												JSONObject joFund = jaFunds.optJSONObject(j);
												Fund f = new Fund();
												f.setC_user_id(joFund.optString("c_user_id"));
												f.setCust_id(joFund.optString("cust_id"));
												f.setCommission(joFund.optDouble("commission"));
												f.setStatus(joFund.optString("status"));
												f.setNext_set_time(joFund.optString("next_set_time",""));
												fundList.add(f);
											}
										}
									}
									users.add(cus);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
						// On code 0 the reply is always sent, even when the list is empty.
						replyMsg.obj = users;
						replyMsg.sendToTarget();
					}
				}

				@Override
				public void onRequestFail(VolleyError error) {
				}
			});
		}
	}


	
	/**
	 * 用于执行操作的异步线程任务类
	 *
	 */
	private class MyAsyncTask extends AsyncTask<Runnable, Void, Void> {
		/**
		 * Runs every given Runnable in turn on the task's background thread.
		 */
		@Override
		protected Void doInBackground(Runnable... params) {
			if (params != null && params.length > 0) {
				for (Runnable r : params) {
					r.run();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// showLoading runs before the work and dismissLoad after it, so setResponseInterface
			// must be called before the task executes.
			mResponse.showLoading();
		}

		@Override
		protected void onPostExecute(Void result) {
			mResponse.dismissLoad();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	protected class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// No message type is handled; every message only produces a warning log.
			int event = msg.what;
			Zlog.w(TAG, "handleMessage(what=" + event + ") not be handle");
		}

	}
	
	private static void log(String msg) {
		// DEBUG is a constant, so whether this logs is fixed at build time.
		if (DEBUG) {
			Zlog.d(TAG, msg);
		}
	}

}
