/*
 * Shows the user's chat groups as an alphabetically sectioned list with a pinned section header
 * and a letter side bar. Each onResume empties groupDataList and calls requestData, which sends
 * the token to the group list endpoint, builds IMGroup entries, sorts them and hands them to the
 * adapter, or shows the empty layout with a toast. The adapter, mSectionIndexer, the scroll
 * listener and ViewHolder all read the same adapter rows to map positions to sections. Tapping a
 * row opens the group chat and the title's add image opens contact import; both set the
 * "is_from_list" preference, which onDestroy clears.
 */
package com.torvotra.broker.im.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.im.chat.activity.GroupChatActivity;
import com.torvotra.broker.im.group.beans.IMGroup;
import com.torvotra.broker.im.group.contacts.ImportGroupContactActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitle;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.AlphabetIndexer;
import com.torvotra.broker.ui.common.LetterListView;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.PreferencesUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组列表
 */
public class GroupListActivity extends OldBaseActivity implements View.OnClickListener {
	private ImageView titleAddImg;
	private ListView groupList;
	private LinearLayout emptyLayout;
	private LinearLayout topLetterLayout;
	private TextView tvTopLetter;
	private TextView tvToastLetter;
	private LetterListView letterSideBar;
	private RecycleBaseAdapter<IMGroup> groupListAdapter;
	/**
	 * Refilled in place on every onResume; item clicks index into it directly, so its order must
	 * match the adapter's rows.
	 */
	private List<IMGroup> groupDataList;
	/**
	 * Maps list positions to letter sections and back, computed from groupListAdapter's rows; used
	 * by the side bar, the pinned header and each row's letter.
	 */
	private SectionIndexer mSectionIndexer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_group_list);

		BaseTitle baseTitle = (BaseTitle) findViewById(com.torvotra.commonlib.R.id.title);
		baseTitle.setTitleContent(getString(R.string.group_title));
		baseTitle.setRightImg(R.drawable.right_add);
		titleAddImg = (ImageView) findViewById(R.id.title_right_img);
		titleAddImg.setOnClickListener(this);
		registerTitleBack();

		groupList = (ListView) findViewById(R.id.list_group_listview);
		emptyLayout = (LinearLayout) findViewById(R.id.no_group_layout);
		topLetterLayout = (LinearLayout) findViewById(R.id.import_contact_letter_layout);
		tvTopLetter = (TextView) findViewById(R.id.tv_import_contact_top_letter);
		tvToastLetter = (TextView) findViewById(R.id.tv_import_contact_toast_letter);
		letterSideBar = (LetterListView) findViewById(R.id.list_import_contact_letter_sidebar);
		// initValue uses the views found above, so it runs last.
		initValue();
	}

	private void initValue() {
		groupListAdapter = new RecycleBaseAdapter<IMGroup>() {
			@Override
			protected RecycleViewHolder<IMGroup> onCreateViewHolder(ViewGroup parent) {
				View view = LayoutInflater.from(GroupListActivity.this).inflate(R.layout.item_group_list, parent, false);
				return new ViewHolder(view, this);
			}
		};
		groupList.setAdapter(groupListAdapter);
		mSectionIndexer = new AlphabetIndexer<IMGroup>(groupListAdapter);
		letterSideBar.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(int selectionIndex, String sectionLetter, int state) {
				int position = mSectionIndexer.getPositionForSection(selectionIndex);
				switch (state) {
					// State -3 shows the floating letter and jumps; -2 only updates the letter and
					// jumps; -1 hides it; any other state does nothing.
					case -3:
						tvToastLetter.setVisibility(View.VISIBLE);
						tvToastLetter.setText(sectionLetter);
						groupList.setSelection(position);
						break;
					case -2:
						tvToastLetter.setText(sectionLetter);
						groupList.setSelection(position);
						break;
					case -1:
						tvToastLetter.setVisibility(View.GONE);
						break;
				}
			}
		});
		groupList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Starts at -1 so the first onScroll always sets the pinned header's letter and resets
			// its margin.
			private int lastFirstVisibleItem = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Nothing to pin while the list is empty; getItem below would have no row to read.
				if (groupListAdapter.getCount() == 0) {
					return;
				}
				int section = mSectionIndexer.getSectionForPosition(firstVisibleItem);
				// Only when the first visible row changes: the header returns to its resting
				// margin and shows the sort key of the first item in that row's section.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLetterLayout.getLayoutParams();
					params.topMargin = 0;
					topLetterLayout.setLayoutParams(params);
					tvTopLetter.setText((groupListAdapter.getItem(mSectionIndexer.getPositionForSection(section))).getSortKey());
				}

				// If the row after the first visible one starts a new section, the header is
				// pushed up by how far the first row's bottom overlaps it.
				int nextSection = mSectionIndexer.getSectionForPosition(firstVisibleItem + 1);
				if (nextSection > 0) {
					int nextSecPosition = mSectionIndexer.getPositionForSection(nextSection);
					if (nextSecPosition == firstVisibleItem + 1) {
						View childView = view.getChildAt(0);
						if (childView != null) {
							int titleHeight = topLetterLayout.getHeight();
							int bottom = childView.getBottom();
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLetterLayout.getLayoutParams();
							// Example: header 40 px tall and first row bottom at 25 px gives
							// topMargin -15, sliding the header up as the next section's row
							// arrives; at 40 px or more the margin goes back to 0.
							if (bottom < titleHeight) {
								float pushedDistance = bottom - titleHeight;
								params.topMargin = (int) pushedDistance;
								topLetterLayout.setLayoutParams(params);
							} else {
								if (params.topMargin != 0) {
									params.topMargin = 0;
									topLetterLayout.setLayoutParams(params);
								}
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});

		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are looked up by click position in groupDataList, which was sorted before
				// being given to the adapter.
				if (groupDataList != null && groupDataList.size() > 0) {
					if (groupDataList.get(position) != null) {
						IMGroup groupBean = groupDataList.get(position);

						GroupChatActivity.open(GroupListActivity.this,groupBean.getGroupID());
						// The flag stays true until onDestroy resets it.
						PreferencesUtil.putBoolean("is_from_list", true);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared and refetched on every resume, so returning from a chat or import screen shows
		// the groups as the server now reports them.
		if (groupDataList != null) {
			groupDataList.clear();
		} else {
			groupDataList = new ArrayList<IMGroup>();
		}
		requestData();
	}

	private void requestData() {
		showLoadingDialog();
		JSONObject jo = new JSONObject();
		// The token is the only field in the request body.
		NetUtil.addToken(jo);
		App.doVolleyRequest(App.IM_URL + "group/grouplist", jo,
				new BaseRequestListener() {
					@Override
					public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
						dismissLoadingDialog();
						// Code 0 is treated as success; any other code shows the empty layout and
						// the server message, or the generic network error text when the message
						// is empty.
						if (code == 0) {
							try {
								if (resultJObj != null) {
									JSONArray dataArray = resultJObj.optJSONArray("data");
									if (dataArray != null && dataArray.length() > 0) {
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject dataObject = dataArray.optJSONObject(i);
											if (dataObject != null) {
												IMGroup imGroup = new IMGroup();
												imGroup.setGroupID(dataObject.optString("gid"));
												imGroup.setGroupAvater(dataObject.optString("portrait"));
												imGroup.setCreateClientAuth(dataObject.optInt("user_auth"));
												imGroup.setCreateClientType(dataObject.optInt("user_type"));
												imGroup.setGroupStatus(dataObject.optInt("status"));

												String groupRemark = dataObject.optString("comment");
												imGroup.setGroupRemark(groupRemark);
												String gName = dataObject.optString("gname");
												imGroup.setGroupName(gName);
												// The sort key is the remark when set, otherwise the
												// group name, and the bucket comes from
												// StringUtil.convertFirstLetter on that key.
												// Example: empty comment and gname "Alpha" give sort
												// key "Alpha".
												if (!StringUtil.isEmpty(groupRemark)) {
													imGroup.setSortKey(groupRemark);
													String firstLetter = imGroup.getSortKey();
													imGroup.setBucket(StringUtil
															.convertFirstLetter(firstLetter));
												} else {
													imGroup.setSortKey(gName);
													String firstLetter = imGroup.getSortKey();
													imGroup.setBucket(StringUtil
															.convertFirstLetter(firstLetter));
												}

												// Without "portfolios" both portfolio fields stay
												// unset, which later hides the portfolio row.
												JSONObject portfolioObject = dataObject.optJSONObject("portfolios");
												if (portfolioObject != null) {
													imGroup.setPortfolioName(portfolioObject.optString("name"));
													imGroup.setPortfolioRate(portfolioObject.optString("total_gain"));
												}
												groupDataList.add(imGroup);
											}
										}
									}

									if (groupDataList != null && groupDataList.size() > 0) {
										// Sorted by IMGroup's own ordering before reaching the
										// adapter, so sections from mSectionIndexer and click
										// positions line up with the rows.
										Collections.sort(groupDataList);
										groupList.setVisibility(View.VISIBLE);
										emptyLayout.setVisibility(View.GONE);
										groupListAdapter.setDataList(groupDataList);
										groupListAdapter.notifyDataSetChanged();
									} else {
										groupList.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
									}
								} else {
									groupList.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);

									if (!StringUtil.isEmpty(msgStr)) {
										UIUtil.toastShort(GroupListActivity.this,
												msgStr);
									} else {
										UIUtil.toastShort(GroupListActivity.this,
												getString(R.string.network_internet_error));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							groupList.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							if (!StringUtil.isEmpty(msgStr)) {
								UIUtil.toastShort(GroupListActivity.this, msgStr);
							} else {
								UIUtil.toastShort(GroupListActivity.this,
										getString(R.string.network_internet_error));
							}
						}
					}

					@Override
					public void onRequestFail(VolleyError error) {
						groupList.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						UIUtil.toastShort(GroupListActivity.this,
								getString(R.string.network_internet_error));
						dismissLoadingDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_right_img:
				Intent intent = new Intent(this, ImportGroupContactActivity.class);
				startActivity(intent);
				PreferencesUtil.putBoolean("is_from_list", true);
				break;
			default:
				break;
		}
	}

	private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<IMGroup> {
		ImageView groupAvatar;
		TextView groupNameTV;
		LinearLayout portfolioLayout;
		TextView portfolioNameTV;
		TextView portfolioRateTV;
		TextView groupInfo;
		TextView tvLetter;

		public ViewHolder(View parent, RecycleBaseAdapter<IMGroup> adapter) {
			super(parent, adapter);
			groupAvatar = (ImageView) findView(R.id.iv_group_avatar);
			groupNameTV = (TextView) findView(R.id.tv_group_name);
			portfolioLayout = (LinearLayout) findView(R.id.ll_portfolio_layout);
			portfolioNameTV = (TextView) findView(R.id.tv_protfolio_name);
			portfolioRateTV = (TextView) findView(R.id.tv_protfolio_rate);
			groupInfo = (TextView) findView(R.id.tv_group_info);
			tvLetter = (TextView) findView(R.id.tv_group_item_letter);
		}

		@Override
		protected void update(IMGroup imGroup, int position) {
			// A row shows its letter header only when it is the first position of its section; row
			// 0 also sets the pinned header before any scroll has happened.
			int section = mSectionIndexer.getSectionForPosition(position);
			if (position == mSectionIndexer.getPositionForSection(section)) {
				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText(imGroup.getSortKey());
				if (position == 0) {
					tvTopLetter.setText(imGroup.getSortKey());
				}
			} else {
				tvLetter.setVisibility(View.GONE);
			}

			String groupUrl = imGroup.getGroupAvater();
			// Status equal to GROUP_TYPE_DEFAULT uses the orange placeholder and any other status
			// the blue one; with a URL the placeholder is passed to loadImage, without one it is
			// shown directly.
			if (IMGroup.GROUP_TYPE_DEFAULT == imGroup.getGroupStatus()) {
				if (!StringUtil.isEmpty(groupUrl)) {
					loadImage(groupAvatar, groupUrl, R.drawable.head_group_orange);
				} else {
					groupAvatar.setImageResource(R.drawable.head_group_orange);
				}
			} else {
				if (!StringUtil.isEmpty(groupUrl)) {
					loadImage(groupAvatar, groupUrl, R.drawable.head_group_blue);
				} else {
					groupAvatar.setImageResource(R.drawable.head_group_blue);
				}
			}

			String groupRemark = imGroup.getGroupRemark();
			// Shows the remark first, then the group name, else an empty string so a recycled row
			// keeps no old text.
			if (!StringUtil.isEmpty(groupRemark)) {
				groupNameTV.setText(groupRemark);
			} else {
				String groupName = imGroup.getGroupName();
				if (!StringUtil.isEmpty(groupName)) {
					groupNameTV.setText(groupName);
				} else {
					groupNameTV.setText("");
				}
			}

			String portfolioName = imGroup.getPortfolioName();
			String portfolioRate = imGroup.getPortfolioRate();
			// The portfolio row needs both a name and a rate; otherwise it is hidden, which also
			// clears it on recycled rows.
			if (!StringUtil.isEmpty(portfolioName)
					&& !StringUtil.isEmpty(portfolioRate)) {
				portfolioLayout.setVisibility(View.VISIBLE);
				portfolioNameTV.setText(portfolioName);
				portfolioRateTV.setText(getProfitLoss(portfolioRate));
			} else {
				portfolioLayout.setVisibility(View.GONE);
			}
		}

		private CharSequence getProfitLoss(String total_gain) {
			double gain = Arith.toDouble(total_gain);
			// Example: "0.12" parses to 0.12 > 0, so "+" is prefixed and the text is wrapped red;
			// zero stays uncoloured, negative values get green and no "+".
			if (gain > 0) {// 盈利
				String gains = "+" + Arith.valueOf100Percentage(gain);
				return StringUtil.htmlFormat(StringUtil.redWrap(gains));
			} else if (gain == 0) {// 不盈利不亏损
				String num = Arith.valueOf100Percentage(gain);
				return num;
			} else {// 亏损
				String num = Arith.valueOf100Percentage(gain);
				return StringUtil.htmlFormat(StringUtil.greenWrap(num));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the flag set by row clicks and the add button.
		PreferencesUtil.putBoolean("is_from_list", false);
	}
}
