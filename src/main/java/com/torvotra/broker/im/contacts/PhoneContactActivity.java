/*
 * Shows the phone's address-book contacts together with each number's status on the IM server,
 * with a search box that filters the list. On every resume a loading dialog is shown and the
 * import helper loads the system contacts asynchronously, handing them back through the Handler.
 * The contacts are sorted, flattened into one JSON entry per phone number and posted to the
 * phone-book endpoint. The server's reply becomes asyncContactList, minus the current user's own
 * entry, which both the search filter and the adapter read. Each row then shows a status label or
 * an add or SMS-invite button, chosen by the returned invite status.
 */
package com.torvotra.broker.im.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.Contact;
import com.torvotra.broker.im.contacts.beans.IMContact;
import com.torvotra.broker.im.friends.FriendDetailActivity;
import com.torvotra.broker.im.friends.FriendVerificationActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.customer.ImportContactHelper;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneContactActivity extends OldBaseActivity implements View.OnClickListener{
	/**
	 * Message codes for mHandler: delivering the loaded system contacts, and showing or hiding the
	 * loading dialog.
	 */
	private static final int EVENT_LOAD_SYSTEM_CONTACT = 1001;
	private static final int SHOW_LOADING_DIALOG = 1002;
	private static final int HIDE_LOADING_DIALOG = 1003;

	private ListView contactListView;
	private EditText searchEditText;
	private RecycleBaseAdapter<IMContact> importContactAdapter;
	private ImportContactHelper mImportContactHelper;
	private LinearLayout emptyLayout;

	private TextView emptyTitle;
	private TextView emptySubTitle;
	
	/**
	 * Shortest trimmed query that is also matched against phone numbers. For example, "13" only
	 * matches names containing "13", while "138" also matches contacts whose number string
	 * contains "138".
	 */
	private int LIMIT_SEARCH_CUSTOMER_BY_PHONENUM_LENGTH = 3;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * helper's result arrives back where the views can be touched.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			int code = msg.what;
			switch (code) {
				case EVENT_LOAD_SYSTEM_CONTACT:
					// The import helper puts the contact list in obj of the message it was given
					// in onResume, so the unchecked cast depends on that helper.
					List<Contact> mContactList = (List<Contact>) msg.obj;
					loadedSysContacts(mContactList);
					break;
				case SHOW_LOADING_DIALOG:
					showLoadingDialog();
					break;
				case HIDE_LOADING_DIALOG:
					dismissLoadingDialog();
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_import_phone_contacts);
		registerTitleBack();
		setScreenTitle(getString(R.string.phone_contact));
		
		contactListView = (ListView) findViewById(R.id.list_import_contact_listview);
		searchEditText = (EditText) findViewById(R.id.act_choose_broker_et_search);
		emptyLayout = (LinearLayout) findViewById(R.id.no_contact_layout);
		
		emptyTitle = (TextView) findViewById(R.id.no_contact_title);
		emptySubTitle = (TextView) findViewById(R.id.no_contact_subtitle);

		initListener();
		// Creates the helper and the adapter that onResume and the search filter both use, so it
		// has to run before the activity resumes.
		initValue();
	}
	
	private void initListener() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every edit, including one that clears the box, which restores the
				// full server list.
				searchContactList(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Position of the one row that shows the divider above the first contact with invite status
	 * -2, or -1 while no row has claimed it. Each new search result resets it so a row in the new
	 * list can claim it.
	 */
	private int dividerPosition = -1;
	private void searchContactList(String searchText) {
		List<IMContact> contactList = searchContactListByNameAndPhoneNumber(searchText);
		if(contactList != null && contactList.size() > 0) {
			contactListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			dividerPosition = -1;
			// Sorting uses IMContact's natural ordering, matching the order used when the
			// unfiltered list is shown.
			Collections.sort(contactList);
			importContactAdapter.setDataList(contactList);
			importContactAdapter.notifyDataSetChanged();
		} else {
			contactListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	private List<IMContact> searchContactListByNameAndPhoneNumber(String inputkey) {
		List<IMContact> searchedList = new ArrayList<IMContact>();
		// A blank query returns the server list object itself rather than a filtered copy. Before
		// the server has answered this is null, which the caller treats as empty.
		if (StringUtil.isTrimEmpty(inputkey)) {
			searchedList = asyncContactList;
		} else if (!StringUtil.isTrimEmpty(inputkey) && asyncContactList != null && !asyncContactList.isEmpty()) {
            String s = inputkey.trim();
            for (IMContact contact : asyncContactList) {
                // Name matching is a plain substring test. The phone test runs only when the name
                // misses, so each contact is added at most once.
                if (contact.getDisplayName().contains(s)) {
                    searchedList.add(contact);
                } else if (s.length() >= LIMIT_SEARCH_CUSTOMER_BY_PHONENUM_LENGTH
                        && contact.getPhoneNumbers().contains(s)) {
                    searchedList.add(contact);
                }
            }
		}
		return searchedList;
	}
	
	private void initValue() {
		emptyTitle.setText(getString(R.string.no_contact));
		emptySubTitle.setVisibility(View.GONE);
		
		mImportContactHelper = ImportContactHelper.getInstance(this);
		importContactAdapter = new RecycleBaseAdapter<IMContact>() {

			@Override
			protected RecycleViewHolder<IMContact> onCreateViewHolder(ViewGroup parent) {
				RecycleViewHolder<IMContact> holder = null;
				// Inflating with the parent but without attaching gives the row the list's layout
				// params and leaves attaching to the ListView.
				View view = LayoutInflater.from(PhoneContactActivity.this).inflate(R.layout.item_act_add_contacts_list, parent, false);
				holder = new ViewHolder(view, this);
				return holder;
			}
		};
		contactListView.setAdapter(importContactAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume reloads contacts and statuses, so coming back from the verification or SMS
		// screens shows fresh invite states. The dialog is posted first so it appears before
		// loading starts.
		mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
		// The message already carries EVENT_LOAD_SYSTEM_CONTACT, and the helper fills in obj and
		// sends it.
		mImportContactHelper.asyncLoadSysContacts(mHandler.obtainMessage(EVENT_LOAD_SYSTEM_CONTACT));
	}

	private List<IMContact> asyncContactList;
	private void loadedSysContacts(List<Contact> sysContactList) {
		// With no address-book contacts no request is made, so the dialog has to be dismissed
		// here. Otherwise it stays up until the server callback dismisses it.
		if (sysContactList != null && sysContactList.size() > 0) {
			Collections.sort(sysContactList);
			syncContactStatus(sysContactList);
		} else {
			dismissLoadingDialog();
			contactListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds one JSON object per phone number, or returns null if any step throws. For example, a
	 * contact named Ann with "111,222" gives two objects, {mobilephone:"111", displayName:"Ann"}
	 * and {mobilephone:"222", displayName:"Ann"}. A contact with a single number gives one object.
	 */
	private JSONArray composeContactJSON(List<Contact> sysContactList) {
		JSONArray array = null;
		try {
		    array = new JSONArray();
			for (int i = 0; i < sysContactList.size(); i++) {
				Contact contact = sysContactList.get(i);
				if (contact != null) {
					String phones = contact.getPhoneNumbers();
					// Only comma-separated strings are split. Any other value, including null, is
					// sent unchanged as one entry.
					if (phones != null && phones.contains(",")) {
						String[] phoneArr = phones.split(",");
						if (phoneArr != null && phoneArr.length > 0) {
							for (int j = 0; j < phoneArr.length; j++) {
								JSONObject jsonObj = new JSONObject();
								jsonObj.put("mobilephone", phoneArr[j]);
								jsonObj.put("displayName", contact.getDisplayName());
								array.put(jsonObj);
							}
						}
					} else {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("mobilephone", contact.getPhoneNumbers());
						jsonObj.put("displayName", contact.getDisplayName());
						array.put(jsonObj);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			array = null;
		}
		return array;
	}
	
	private void syncContactStatus(List<Contact> sysContactList) {
		JSONObject jo = new JSONObject();
		// The token goes into the same body as phone_book, so one request carries both
		// authentication and contacts.
		NetUtil.addToken(jo);
		try {
			jo.put("phone_book", composeContactJSON(sysContactList));
		} catch (Exception e) {
			e.printStackTrace();
		}

		App.doVolleyRequest(App.IM_URL + "namelist/getimphonebook", jo, new BaseRequestListener() {

			@Override
			public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
				// The dialog is dismissed before the reply code is checked, so it closes on both
				// success and error replies.
				dismissLoadingDialog();
				if (code == 0) {
					try {
						if (resultJObj != null) {
							JSONObject dataObject = resultJObj.optJSONObject("data");
							if (dataObject != null) {
								JSONArray phoneArray = dataObject.optJSONArray("phone_book");
								if (phoneArray != null && phoneArray.length() > 0) {
									// The list is rebuilt only when the reply holds a non-empty
									// phone_book. Otherwise the list from an earlier resume, if
									// any, stays in place and is shown below.
									asyncContactList = new ArrayList<IMContact>();
									for (int j = 0; j < phoneArray.length(); j++) {
										JSONObject contactObject = phoneArray.optJSONObject(j);
										if (contactObject != null) {
											IMContact contact = new IMContact();
											// Each server entry carries one number, so a split
											// contact comes back as separate rows.
											contact.addPhoneNumber(contactObject.optString("mobilephone"));
											contact.setDisplayName(contactObject.optString("displayName"));
											contact.setPhotoData(contactObject.optString("avater"));
											contact.setType(contactObject.optInt("type"));
											contact.setInviteType(contactObject.optInt("inv_status"));
											String clientId = contactObject.optString("client_id");
											contact.setClientID(clientId);
											String nickName = contactObject.optString("nickname");
											contact.setNickName(nickName);
											
											// the current user's own entry is left out
											String ownClientID = UserInfoHelper.getImClientId();
                                            // Entries whose client id equals the logged-in user's
                                            // IM client id are skipped; entries with an empty
                                            // client id are always kept.
                                            if (!StringUtil.isEmpty(clientId) && ownClientID.equals(clientId)) {
                                            } else {
                                                asyncContactList.add(contact);
                                            }
										}
									}
								}
							}
						}
						if (asyncContactList != null && asyncContactList.size() > 0) {
							// Re-applies whatever the user typed while the request was running, so
							// the reloaded list respects the current query.
							String searchTxt = searchEditText.getText().toString();
							if(StringUtil.isEmpty(searchTxt)) {
								contactListView.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.GONE);
								Collections.sort(asyncContactList);
								importContactAdapter.setDataList(asyncContactList);
								importContactAdapter.notifyDataSetChanged();
							} else {
								searchContactList(searchTxt);
							}
						} else {
							contactListView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A non-zero code shows the server's message, or a generic network error when
					// the message is empty.
					contactListView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(msgStr)) {
						UIUtil.toastShort(PhoneContactActivity.this, msgStr);
					} else {
						UIUtil.toastShort(PhoneContactActivity.this, PhoneContactActivity.this.getString(R.string.network_internet_error));
					}
				}
			}

			@Override
			public void onRequestFail(VolleyError error) {
				// A transport failure leaves the list hidden and shows the same generic network
				// error as an empty server message.
				contactListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				UIUtil.toastShort(PhoneContactActivity.this, PhoneContactActivity.this.getString(R.string.network_internet_error));
				dismissLoadingDialog();
			}

		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Binds one IMContact to a recycled row. Every visibility is set on each bind so no state
	 * carries over from the previous contact.
	 */
	private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<IMContact> {
		View root;
		ImageView imgHeadIcon;
		TextView tvName;
		TextView btnOperation;
		TextView tvStatus;
		TextView tvPhone;
		TextView tvSource;
		View divider;
		TextView tvNickName;
		public ViewHolder(View parent, RecycleBaseAdapter<IMContact> adapter) {
			super(parent, adapter);
			root = findView(R.id.item_root);
			imgHeadIcon = (ImageView) findView(R.id.iv_contact_avatar);
			tvName = (TextView) findView(R.id.tv_contact_name);
			btnOperation = (TextView) findView(R.id.btn_contact_operation);
			tvStatus = (TextView) findView(R.id.text_contact_status);
			tvPhone = (TextView) findView(R.id.tv_contact_phone);
			tvSource = (TextView) findView(R.id.tv_broker_user);
			divider = findView(R.id.view_divider);
			tvNickName = (TextView) findView(R.id.tv_contact_nickname);
		}

		@Override
		protected void update(final IMContact record, final int position) {
			String name = record.getDisplayName();
			if (!StringUtil.isEmpty(name)) {
				tvName.setText(name);
			} else {
				tvName.setText("");
			}
			String nickName = record.getNickName();
			if (!StringUtil.isEmpty(nickName)) {
				tvNickName.setVisibility(View.VISIBLE);
				tvNickName.setText("(" + nickName + ")");
			} else {
				tvNickName.setVisibility(View.GONE);
				tvNickName.setText("");
			}
			
			final int type = record.getType();
			// Only contact types 1 and 4 show the source label.
			if (type == 1 || type == 4) {
				tvSource.setVisibility(View.VISIBLE);
			} else {
				tvSource.setVisibility(View.GONE);
			}
			
			if (!StringUtil.isEmpty(record.getPhoneNumbers())) {
				tvPhone.setText(record.getPhoneNumbers());
			} else {
				tvPhone.setText("");
			}
			
			// Hidden first because rows are recycled; only the row at dividerPosition turns it
			// back on.
			divider.setVisibility(View.GONE);
			
			final int inviteType = record.getInviteType();
			// Contacts with status -2 get no avatar; everyone else gets the remote photo or the
			// default picture.
			if(inviteType != -2){ 
				imgHeadIcon.setVisibility(View.VISIBLE);
				String photoData = record.getPhotoData();
				if (!StringUtil.isEmpty(photoData)) {
					loadImage(imgHeadIcon, photoData, R.drawable.default_avatar);
				} else {
					imgHeadIcon.setImageResource(R.drawable.default_avatar);
				}
			} else {
				imgHeadIcon.setVisibility(View.GONE);
			}
			switch (inviteType) {
				case -2:
					// The first -2 row to be bound claims the divider, and the same position keeps
					// it when it is bound again.
					if(dividerPosition == -1 || dividerPosition == position){
						dividerPosition = position;
						divider.setVisibility(View.VISIBLE);
					}
					tvStatus.setVisibility(View.GONE);
					btnOperation.setVisibility(View.VISIBLE);
					btnOperation.setText(getString(R.string.invite));
					break;
				case -1:
					
					break;
				case 0:  //内部用户、未邀请
					tvStatus.setVisibility(View.GONE);
					btnOperation.setVisibility(View.VISIBLE);
					btnOperation.setText(getString(R.string.add));
					break;
				case 1: //等待对方验证
					tvStatus.setVisibility(View.VISIBLE);
					btnOperation.setVisibility(View.GONE);
					tvStatus.setText(getString(R.string.wait_accept));
					break;
				case 2: //朋友
					tvStatus.setVisibility(View.VISIBLE);
					btnOperation.setVisibility(View.GONE);
					tvStatus.setText(getString(R.string.added));
					break;
				
				
				default:
					tvStatus.setVisibility(View.GONE);
					btnOperation.setVisibility(View.GONE);
					break;
			}
			
			// Status 0 opens friend verification with the client id, type and name. Any other
			// status whose button is visible, which is only -2 here, opens an SMS invite instead.
			btnOperation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (inviteType == 0) {
						FriendVerificationActivity.open(PhoneContactActivity.this, record.getClientID(), type, record.getDisplayName());
					} else {
						sendSms(record.getPhoneNumbers());
					}
				}
			});
			
			// Rows without a client id ignore taps, since FriendDetailActivity is opened by client
			// id.
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!TextUtils.isEmpty(record.getClientID())) {
						FriendDetailActivity.open(PhoneContactActivity.this, record.getClientID());
					}
				}
			});
		}
		
		//短信邀请好友
		private void sendSms(String phoneNumber) {
			// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number, with
			// the invite text prefilled through the sms_body extra.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:" + phoneNumber));
			sendIntent.putExtra("sms_body", getString(R.string.contact_message));
			startActivity(sendIntent);
		}
	}
}
