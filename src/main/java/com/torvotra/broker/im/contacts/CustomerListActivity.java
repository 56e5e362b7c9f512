/*
 * Fetches the current user's IM contacts from the server on every resume and turns each phone_book
 * entry into an IMContact. The list is sorted and handed to an adapter that feeds the list view.
 * An AlphabetIndexer over that adapter is used by three parts: the letter sidebar to jump to a
 * section, the scroll listener to pin and push the top section header, and each row to decide
 * whether to show its letter. When the request fails with a non-zero code or no contacts come
 * back, the list container is hidden and the empty layout is shown.
 */
package com.torvotra.broker.im.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.im.contacts.beans.IMContact;
import com.torvotra.broker.im.friends.FriendDetailActivity;
import com.torvotra.broker.im.friends.FriendVerificationActivity;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.AlphabetIndexer;
import com.torvotra.broker.ui.common.LetterListView;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经纪人客户列表
 */
public class CustomerListActivity extends OldBaseActivity implements View.OnClickListener {
    private FrameLayout mContainerLayout;
    private LinearLayout emptyLayout;
    private Button importDataBtn;
    private ListView customerListView;
    private LinearLayout topLetterLayout;
    private TextView tvTopLetter;
    private TextView tvToastLetter;
    private LetterListView letterSideBar;
    /**
     * Replaced only when a response holds a non-empty phone_book; otherwise it keeps the previous
     * request's list, or null before the first one.
     */
    private List<IMContact> asyncContactList;
    /**
     * Created once in initValue over customerListAdapter and shared by the sidebar listener, the
     * scroll listener and ViewHolder.update to convert between row positions and section indexes.
     */
    private SectionIndexer mSectionIndexer;
    private RecycleBaseAdapter<IMContact> customerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_customer_list);
        registerTitleBack();
        setScreenTitle(getString(R.string.broker_contacter));

        mContainerLayout = findViewById(R.id.import_contact_container);
        emptyLayout = findViewById(R.id.no_contact_layout);
        importDataBtn = findViewById(R.id.btn_forward_to_other);
        importDataBtn.setOnClickListener(this);

        customerListView = findViewById(R.id.list_fragment_customer_listview);
        topLetterLayout = findViewById(R.id.import_contact_letter_layout);
        tvTopLetter = findViewById(R.id.tv_import_contact_top_letter);
        tvToastLetter = findViewById(R.id.tv_import_contact_toast_letter);
        letterSideBar = findViewById(R.id.list_import_contact_letter_sidebar);

        // Must run after every findViewById above, because it attaches the adapter and listeners
        // to customerListView and letterSideBar.
        initValue();
    }

    private void initValue() {

        // Each new row inflates the item layout with the list as parent but unattached, so its
        // layout params fit the ListView while the adapter owns attachment.
        customerListAdapter = new RecycleBaseAdapter<IMContact>() {
            @Override
            protected RecycleViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(CustomerListActivity.this).inflate(R.layout.item_customer_add_contacts_list, parent, false);
                return new ViewHolder(view, this);
            }
        };
        customerListView.setAdapter(customerListAdapter);
        // Built after the adapter exists because it wraps it; nothing that reads sections runs
        // before this line.
        mSectionIndexer = new AlphabetIndexer<>(customerListAdapter);

        letterSideBar.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(int sectionIndex,
                    String sectionText, int softKeyboardState) {
                int position = mSectionIndexer.getPositionForSection(sectionIndex);
                // -3 shows the floating letter and jumps to the section's first row, -2 updates
                // the letter and jumps, -1 hides the letter, and any other value is ignored.
                switch (softKeyboardState) {
                    case -3:
                        tvToastLetter.setVisibility(View.VISIBLE);
                        tvToastLetter.setText(sectionText);
                        customerListView.setSelection(position);
                        break;
                    case -2:
                        tvToastLetter.setText(sectionText);
                        customerListView.setSelection(position);
                        break;
                    case -1:
                        tvToastLetter.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });

        customerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at -1, which no real position can equal, so the first onScroll call always
            // sets the header text.
            private int lastFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // With no rows there is no item from which to read the header's sort key, so
                // nothing is updated.
                if (customerListAdapter.getCount() == 0) {
                    return;
                }
                int section = mSectionIndexer.getSectionForPosition(firstVisibleItem);
                // Only when the top row changes, this resets the header margin and sets the header
                // text to the sort key of the first row of the top row's section.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLetterLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    topLetterLayout.setLayoutParams(params);
                    tvTopLetter.setText(((IMContact) customerListAdapter.getItem(
                                            mSectionIndexer
                                                    .getPositionForSection(section)))
                                    .getSortKey()
                    );
                }
                // Looks at the row just below the top one; nextSection > 0 excludes section 0,
                // which can never be the next section down.
                int nextSection = mSectionIndexer.getSectionForPosition(firstVisibleItem + 1);
                if (nextSection > 0) {
                    int nextSecPosition = mSectionIndexer
                            .getPositionForSection(nextSection);
                    // True only when the row below the top one starts a new section, which is when
                    // that section should push the pinned header up.
                    if (nextSecPosition == firstVisibleItem + 1) {
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = topLetterLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLetterLayout.getLayoutParams();
                            // Moves the header up by the overlap. Example: with a 60 px header and
                            // the top row's bottom at 40 px, topMargin becomes -20, so the
                            // incoming section appears to push it out.
                            if (bottom < titleHeight) {
                                float pushedDistance = bottom - titleHeight;
                                params.topMargin = (int) pushedDistance;
                                topLetterLayout.setLayoutParams(params);
                            } else {
                                // Resets the margin only when it is non-zero, so the header is not
                                // laid out again on every scroll event.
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

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, including the first one after onCreate, so the adapter is
        // first filled here rather than in onCreate.
        syncContactStatus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_forward_to_other:
                MainActivity.startMe(this, "page_to_contact");
                break;

            default:
                break;
        }
    }

    /**
     * Posts the token and the user's mobile phone to bcustomer/getmyimusers; the loading dialog
     * opened here is closed in both the success and the failure callback.
     */
    private void syncContactStatus() {
        showLoadingDialog();
        JSONObject jo = new JSONObject();
        // If putting the phone number fails, the error is only logged and the request is still
        // sent without "mobilephone".
        NetUtil.addToken(jo);
        try {
            jo.put("mobilephone", UserInfoHelper.getMobilePhone());
        } catch (Exception e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.BASE_URL + "bcustomer/getmyimusers", jo,
                new BaseRequestListener() {
                    @Override
                    public void onRequestSuc(int retcode, String retinfo,
                            JSONObject jo) {
                        dismissLoadingDialog();
                        // Success path: rebuilds the list from data.phone_book, skipping entries
                        // that are not JSON objects.
                        if (retcode == 0) {
                            try {
                                if (jo != null) {
                                    JSONObject dataObj = jo.optJSONObject("data");
                                    if (dataObj != null) {
                                        JSONArray phoneBookArray = dataObj.optJSONArray("phone_book");
                                        if (phoneBookArray != null && phoneBookArray.length() > 0) {
                                            asyncContactList = new ArrayList<>();
                                            for (int i = 0; i < phoneBookArray.length(); i++) {
                                                JSONObject personObj = phoneBookArray.optJSONObject(i);

                                                if (personObj != null) {
                                                    IMContact contact = new IMContact();
                                                    // friend_status is stored as the invite type that
                                                    // drives the Add button or status text in update; a
                                                    // missing key gives 0, which shows Add.
                                                    int friendStatus = personObj.optInt("friend_status");
                                                    contact.setInviteType(friendStatus);
                                                    int type = personObj.optInt("type");
                                                    contact.setType(type);
                                                    contact.addPhoneNumber(personObj.optString("mobilephone"));
                                                    String displayName = personObj.optString("name");
                                                    contact.setDisplayName(displayName);
                                                    // The display name is also the sort key, and the
                                                    // bucket is taken from StringUtil.convertFirstLetter
                                                    // of that key.
                                                    contact.setSortKey(displayName);
                                                    String firstLetter = contact.getSortKey();
                                                    contact.setBucket(StringUtil.convertFirstLetter(firstLetter));
                                                    contact.setLetterSort(true);
                                                    String headImage = personObj.optString("avater");
                                                    contact.setPhotoData(headImage);
                                                    String clientId = personObj.optString("client_id");
                                                    contact.setClientID(clientId);
                                                    asyncContactList.add(contact);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Sorted with IMContact's natural ordering before reaching the
                                // adapter, because section starts and the row letter headers treat
                                // each section as one consecutive run of rows.
                                if (null != asyncContactList && asyncContactList.size() > 0) {
                                    Collections.sort(asyncContactList);
                                    mContainerLayout.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    customerListAdapter.setDataList(asyncContactList);
                                } else {
                                    mContainerLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                // Any exception while parsing or binding is only logged, and the
                                // visibility of the list and empty layout stays as it was.
                                e.printStackTrace();
                            }
                        } else {
                            // A non-zero retcode hides the list and shows the server message, or a
                            // generic network error text when the message is empty.
                            mContainerLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            if (!StringUtil.isEmpty(retinfo)) {
                                UIUtil.toastShort(CustomerListActivity.this, retinfo);
                            } else {
                                UIUtil.toastShort(
                                        CustomerListActivity.this,
                                        getString(R.string.network_net_error));
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(
                            VolleyError volleyError) {
                        // On transport failure the list and empty layout keep their current
                        // visibility; only a toast is shown.
                        UIUtil.toastShort(
                                CustomerListActivity.this,
                                getString(R.string.network_internet_error));
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * The field initializers run after the super constructor has stored convertView, so each
     * findView call looks up views in this row once, when the holder is created.
     */
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<IMContact> {
        View root = findView(R.id.item_root);
        ImageView imgHeadIcon = (ImageView) findView(R.id.iv_contact_avatar);
        TextView tvName = (TextView) findView(R.id.tv_contact_name);
        Button btnOperation = (Button) findView(R.id.btn_contact_operation);
        TextView tvStatus = (TextView) findView(R.id.text_contact_status);
        TextView tvPhone = (TextView) findView(R.id.tv_contact_phone);
        TextView tvLetter = (TextView) findView(R.id.tv_import_contact_item_letter);
        TextView tvSource = (TextView) findView(R.id.tv_broker_user);

        public ViewHolder(View convertView, RecycleBaseAdapter<IMContact> adapter) {
            super(convertView, adapter);
        }

        @Override
        protected void update(IMContact record, int position) {
            // Shows the letter only on the first row of each section, which is the row whose
            // position equals its section's start; for example, if section B starts at position 5,
            // row 5 shows "B" and rows 6 and later hide it.
            int section = mSectionIndexer.getSectionForPosition(position);
            if (position == mSectionIndexer.getPositionForSection(section)) {
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(record.getSortKey());
            } else {
                tvLetter.setVisibility(View.GONE);
            }

            String name = record.getDisplayName();
            if (!StringUtil.isEmpty(name)) {
                tvName.setText(name);
            } else {
                tvName.setText("");
            }
            if (!StringUtil.isEmpty(record.getPhoneNumbers())) {
                tvPhone.setText(record.getPhoneNumbers());
            } else {
                tvPhone.setText("");
            }
            String url = record.getPhotoData();
            // An empty URL sets the default avatar directly, which also replaces any image left on
            // a recycled row.
            if (!StringUtil.isEmpty(url)) {
                CustomerListActivity.this.loadImage(imgHeadIcon, url, R.drawable.default_avatar);
            } else {
                imgHeadIcon.setImageResource(R.drawable.default_avatar);
            }
            int type = record.getType();
            // Types 1 and 4 show the tvSource label; any other type hides it, so a recycled row
            // does not carry it over.
            if (type == 1 || type == 4) {
                tvSource.setVisibility(View.VISIBLE);
            } else {
                tvSource.setVisibility(View.GONE);
            }
            int inviteType = record.getInviteType();
            // 0, -1 and any unlisted value show the Add button, 1 shows the waiting text, and 2 or
            // 3 show the added text; each branch sets both views' visibility because rows are
            // reused.
            switch (inviteType) {
                case 0: //不是好友
                case -1:
                    tvStatus.setVisibility(View.GONE);
                    btnOperation.setVisibility(View.VISIBLE);
                    btnOperation.setText(getString(R.string.add));
                    break;
                case 1: //等待验证
                    tvStatus.setVisibility(View.VISIBLE);
                    btnOperation.setVisibility(View.GONE);
                    tvStatus.setText(getString(R.string.wait_accept));
                    break;
                case 2:
                case 3:
                    tvStatus.setVisibility(View.VISIBLE);
                    btnOperation.setVisibility(View.GONE);
                    tvStatus.setText(getString(R.string.added));
                    break;
                default:
                    tvStatus.setVisibility(View.GONE);
                    btnOperation.setVisibility(View.VISIBLE);
                    btnOperation.setText(getString(R.string.add));
                    break;
            }

            // Listeners are set again on every bind so a reused row acts on its current record;
            // Add passes the client id, type and an empty string to FriendVerificationActivity.
            btnOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendVerificationActivity.open(CustomerListActivity.this, record.getClientID(), record.getType(), "");
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows with no client id ignore taps instead of opening a detail screen with
                    // nothing to load.
                    if (!TextUtils.isEmpty(record.getClientID())) {
                        FriendDetailActivity.open(CustomerListActivity.this, record.getClientID());
                    }
                }
            });
        }
    }
}
