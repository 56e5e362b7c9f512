/*
 * Lets the user pick device contacts to import as customers: a helper loads them in the
 * background, and the result comes back through handleMainMessage into a letter-sectioned list.
 * Typing in the search box filters the loaded list by name or phone text and redisplays it through
 * loadedSysContacts, which sorts by bucket and refreshes the adapter and the selection state. Row
 * checkboxes and the title's right button all edit one shared set of selected contacts, and
 * setSelectStatus keeps the right-button label and the add-button count in step with it. The add
 * button hands that set to the helper; on completion, changes are uploaded, the selection is
 * cleared and the rows are redrawn. The side letter bar, the pinned section header and each row's
 * letter all query the same AlphabetIndexer over the adapter.
 */
package com.torvotra.broker.ui.customer;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.Contact;
import com.torvotra.broker.service.BrokerIntentService;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.AlphabetIndexer;
import com.torvotra.broker.ui.common.LetterListView;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;
import com.torvotra.broker.ui.common.SearchEditText;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.Zlog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p/>
 * Description: A activity for importing contacts
 */
public class ImportContactsActivity extends BaseTitleActivity {

    /**
     * Gates both log helpers; when false, log and loge write nothing.
     */
    private final static boolean DEBUG = true;
    private final static String TAG = ImportContactsActivity.class.getSimpleName();

    /*handler event*/
    private final static int EVENT_LOAD_SYSTEM_CONTACT = 1001;
    private final static int EVENT_IMPORT_CONTACT = 1002;
    /**
     * Reply to an import; handleMainMessage reads a Boolean from its obj.
     */
    private final static int EVENT_IMPORT_CONTACT_LIST = 1003;
    private final static int EVENT_SHOW_DIALOG_HANDLING = 1004;
    private final static int EVENT_DISMISS_DIALOG = 1005;

    /**
     * Labels for the title's right button: SELECT_ALL while a press would add contacts,
     * SELECT_NONE while a press would clear them.
     */
    private final static String SELECT_ALL = "全选";
    private final static String SELECT_NONE = "取消全选";

    private Context mContext;

    /**
     * One helper instance runs both the load and the import, and each call is handed a message
     * that later returns to handleMainMessage.
     */
    private ImportContactHelper mImportContactHelper;

    // views
    private FrameLayout mContainerLayout;
    private SearchEditText searchContactView;

    // 当前搜索key
    private String mCurrSearchKey;

    // 导入触点用到的变量
    private LinearLayout topLetterLayout;
    private TextView tvTopLetter; // 置顶显示的字母.
    private TextView tvToastLetter; // 触摸弹出的字母.
    private ListView contactListView; // 联系人ListView
    private RecycleBaseAdapter<Contact> importContactAdapter; // 联系人适配器
    private LetterListView letterSideBar; // 字母排序边栏
    private SectionIndexer mSectionIndexer;
    private Button btnAddSelection;


    /**
     * Shared by the row checkboxes, the select-all toggle and the add button; as a HashSet,
     * membership follows Contact's equals and hashCode, so adding a contact twice keeps one entry.
     */
    private Set<Contact> mSelectContacts;
    /**
     * Last direction of the select-all toggle; selectAllOrCancelAllContact checks it against the
     * real selection before flipping.
     */
    private boolean mIsSelectAll = false;
    /**
     * Null or empty when nothing is shown; with an empty search key it is the very same object as
     * mAllSysContactList.
     */
    private List<Contact> mContactList; // 当前显示的Contact list，如搜索结果也显示在这里.
    private List<Contact> mAllSysContactList; // 系统中所有的联系人.

    /**
     * Receives both the messages this activity posts and the replies from the helper; each branch
     * that ends a background step first dismisses the loading dialog.
     */
    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_LOAD_SYSTEM_CONTACT:
                UIUtil.dismissLoadingDialog();
                mAllSysContactList = (List<Contact>) msg.obj;
                // The loaded list is filtered with the current key rather than shown raw, so text
                // typed while loading still applies.
                List<Contact> tmpList = searchContactListByNameAndPhoneNumber(mCurrSearchKey);
                loadedSysContacts(tmpList);
                break;
            case EVENT_IMPORT_CONTACT_LIST:
                UIUtil.dismissLoadingDialog();
                boolean success = (Boolean) msg.obj;
                // After the upload call, clearSelection resets the labels and count, and the
                // redraw makes each row show its current isImport state.
                BrokerIntentService.uploadCustomerChangedToServer(mContext); // 上传改变结果到服务器
                clearSelection();
                importContactAdapter.notifyDataSetChanged();

                break;
            case EVENT_SHOW_DIALOG_HANDLING:
                UIUtil.showLoadingDialog(this);
                break;
            case EVENT_DISMISS_DIALOG:
                UIUtil.dismissLoadingDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData starts the contact load right after super.onCreate and creates mSelectContacts,
        // which the add button and the rows read.
        initData();
    }

    @Override
    public void initTitle() {
        setTitleContent(R.string.import_client);
    }

    @Override
    protected void onRightClick() {
        // The right title button is the select-all / select-none toggle.
        selectAllOrCancelAllContact();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_import_contacts);

        // Row inflation and the gray row text both read mContext.
        mContext = this;
        mContainerLayout = (FrameLayout) findView(R.id.import_contact_container);
        searchContactView = (SearchEditText) findView(R.id.import_contact_search_contact);


        topLetterLayout = (LinearLayout) findView(R.id.import_contact_letter_layout);
        tvTopLetter = (TextView) findView(R.id.tv_import_contact_top_letter);
        tvToastLetter = (TextView) findView(R.id.tv_import_contact_toast_letter); // sidebar toast
        contactListView = (ListView) findView(R.id.list_import_contact_listview);
        letterSideBar = (LetterListView) findView(R.id.list_import_contact_letter_sidebar);
        btnAddSelection = (Button) findView(R.id.btn_import_contact_add_selection);

        btnAddSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection set object itself is passed to the helper; clearSelection empties
                // that same set once the import reply arrives.
                importContacts2(mSelectContacts);
            }
        });

        // 设置联系人列表的Adapter
        importContactAdapter = new RecycleBaseAdapter<Contact>() {
            @Override
            protected RecycleViewHolder<Contact> onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_import_contact_list, parent, false);
                return new ViewHolder(view, this);
            }
        };
        contactListView.setAdapter(importContactAdapter);
        // Built over the adapter, so section positions follow whatever list setDataList last
        // installed.
        mSectionIndexer = new AlphabetIndexer<Contact>(importContactAdapter);
        // 设置导入表侧边栏
        letterSideBar.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int section, String letter, int action) {
                // The position is computed once per callback: action -3 shows the floating letter
                // and jumps, -2 updates it and jumps, -1 hides it, and any other value does
                // nothing.
                int position = mSectionIndexer.getPositionForSection(section);
                switch (action) {
                    case -3:
                        tvToastLetter.setVisibility(View.VISIBLE);
                        tvToastLetter.setText(letter);
                        contactListView.setSelection(position);
                        break;
                    case -2:
                        tvToastLetter.setText(letter);
                        contactListView.setSelection(position);
                        break;
                    case -1:
                        tvToastLetter.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

            }
        });

        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts at -1 so the first callback always sets the header text; after that, the text
            // is rewritten only when the top row changes.
            private int lastFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                /*如果adapter数据为空，则不处理，直接跳出*/
                if (importContactAdapter.getCount() == 0) {
                    return;
                }
                int section = mSectionIndexer.getSectionForPosition(firstVisibleItem);

                if (firstVisibleItem != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLetterLayout.getLayoutParams();
                    params.topMargin = 0;
                    topLetterLayout.setLayoutParams(params);
                    // The header shows the sort key of the first row in the section that owns the
                    // top visible row; topMargin goes back to 0 first, so a header pushed up
                    // earlier slides back into place.
                    tvTopLetter.setText(((Contact) importContactAdapter.getItem(mSectionIndexer.getPositionForSection(section))).getSortKey()); // 设置置顶假title的值.
                }
                // Push-up effect: when the row just below the top one starts a new section, the
                // header is shifted up by how far the top row's bottom has risen above the
                // header's height.
                int nextSection = mSectionIndexer.getSectionForPosition(firstVisibleItem + 1);
                if (nextSection > 0) {
                    int nextSecPosition = mSectionIndexer.getPositionForSection(nextSection);
                    if (nextSecPosition == firstVisibleItem + 1) {
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = topLetterLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) topLetterLayout
                                    .getLayoutParams();
                            if (bottom < titleHeight) {
                                // Example: header 40 px tall, top row's bottom at 25 px, so
                                // topMargin = 25 - 40 = -15 and the header slides up 15 px; once
                                // the bottom reaches 40 or more, the margin returns to 0.
                                float pushedDistance = bottom - titleHeight;
                                marginLayoutParams.topMargin = (int) pushedDistance;
                                topLetterLayout.setLayoutParams(marginLayoutParams);
                            } else {
                                // setLayoutParams runs only when the margin really changes, which
                                // avoids a relayout on every scroll callback.
                                if (marginLayoutParams.topMargin != 0) {
                                    marginLayoutParams.topMargin = 0;
                                    topLetterLayout.setLayoutParams(marginLayoutParams);
                                }
                            }
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        // 实时搜索
        searchContactView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The pinned header is hidden as soon as the search text changes.
                topLetterLayout.setVisibility(View.GONE);

                mCurrSearchKey = s.toString();
                // The key is stored trimmed so that a later load reply filters with the same key.
                mCurrSearchKey = mCurrSearchKey == null ? "" : mCurrSearchKey.trim();

                List<Contact> tmpList = searchContactListByNameAndPhoneNumber(mCurrSearchKey);
                loadedSysContacts(tmpList);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void initData() {
        mImportContactHelper = ImportContactHelper.getInstance();
        mSelectContacts = new HashSet<Contact>();
        loadSysContacts();
    }


    /**
     * Does nothing when no contacts are shown; otherwise it flips the toggle, updates the label,
     * the add count and the rows.
     */
    private void selectAllOrCancelAllContact() {
        if (mContactList == null || mContactList.isEmpty()) {
            return;
        }
        // Trace: previously false gives true (select all); previously true with every selectable
        // contact selected gives false (clear); previously true but one contact since unchecked
        // gives true again, so it re-selects all.
        mIsSelectAll = !mIsSelectAll || !isSelectAllContact();

        if (mIsSelectAll) {
            setRightButton(SELECT_NONE);
            selectAllContact();
            // If every shown contact is already imported, nothing was added, so the label falls
            // back to SELECT_ALL.
            if (mSelectContacts.isEmpty()) {
                setRightButton(SELECT_ALL);
            }
        } else {
            setRightButton(SELECT_ALL);
            removeAllContact();
        }
        updateAddButtonText();
        notifyContactListChanged();
    }

    private void removeAllContact() {
        mSelectContacts.removeAll(mSelectContacts);
    }

    /**
     * Adds only the not-yet-imported contacts of the shown list; contacts hidden by the search
     * keep whatever state they had.
     */
    private void selectAllContact() {
        if (mContactList == null || mContactList.isEmpty())
            return;

        for (Contact c : mContactList) {
            if (!c.isImport()) {
                mSelectContacts.add(c);
            }
        }
    }

    /**
     * True when every non-imported contact in the shown list is selected, which includes a list
     * where all are imported; false for a null or empty list.
     */
    private boolean isSelectAllContact() {
        if (mContactList != null && !mContactList.isEmpty()) {
            for (Contact contact : mContactList) {
                if (!contact.isImport() && !mSelectContacts.contains(contact)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * The non-empty check excludes the all-imported case that isSelectAllContact counts as true;
     * with no list shown, the label and count are left untouched.
     */
    private void setSelectStatus() {
        if (mContactList == null || mContactList.isEmpty())
            return;

        if (isSelectAllContact() && !mSelectContacts.isEmpty()) {
            setRightButton(SELECT_NONE);
        } else {
            setRightButton(SELECT_ALL);
        }
        updateAddButtonText();
        notifyContactListChanged();
    }


    //--------------------------
    //    util methods
    //--------------------------
    private void updateAddButtonText() {
        // The count is the whole set's size, so it includes selected contacts currently filtered
        // out of view.
        btnAddSelection.setText(StringUtil.getString(R.string.import_contact_add_selection_btn_text, mSelectContacts.size()));
    }

    private void notifyContactListChanged() {
        importContactAdapter.notifyDataSetChanged();
    }

    private void loadSysContacts() {
        log("loadSysContacts");
        sendMainMessage(obtainMessage(EVENT_SHOW_DIALOG_HANDLING));
        // The helper is handed the EVENT_LOAD_SYSTEM_CONTACT message, and handleMainMessage later
        // reads a List<Contact> from its obj.
        mImportContactHelper.asyncLoadSysContacts(obtainMessage(EVENT_LOAD_SYSTEM_CONTACT));
    }

    private void loadedSysContacts(List<Contact> list) {
        log("loadedSysContacts count=" + (list == null ? 0 : list.size()));
        // For a null or empty result, the container is hidden but the adapter keeps its previous
        // data.
        if (list == null || list.isEmpty()) {
            mContactList = list;
            mContainerLayout.setVisibility(View.INVISIBLE);
            return;
        }

        // Sorts in place by ascending bucket; with an empty key this sorts mAllSysContactList
        // itself, so the full list stays in bucket order.
        Collections.sort(list, new Comparator<Contact>() {
            @Override
            public int compare(Contact contact1, Contact contact2) {
                return contact1.getBucket() - contact2.getBucket();
            }
        });

        mContactList = list;

        importContactAdapter.setDataList(list);
        // Must follow setDataList so that isSelectAllContact checks the newly shown list.
        setSelectStatus();
        mContainerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the distinct sort keys in sorted order, or null for a null or empty list; for
     * example, keys A, B, A give ["A", "B"].
     */
    private String[] extractIndexer(List<Contact> contacts) {
        String[] indexer = null;

        if (contacts == null || contacts.isEmpty()) {
            return indexer;
        }
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < contacts.size(); i++) {
            set.add(contacts.get(i).getSortKey());
        }

        indexer = new String[set.size()];

        int index = 0;
        for (String keyString : set) {
            indexer[index++] = keyString;
        }

        Arrays.sort(indexer);

        return indexer;
    }

    private void importContacts2(Set<Contact> contacts) {
        // The helper replies with EVENT_IMPORT_CONTACT_LIST, carrying a Boolean in obj.
        sendMainMessage(obtainMessage(EVENT_SHOW_DIALOG_HANDLING));
        mImportContactHelper.importContact(obtainMessage(EVENT_IMPORT_CONTACT_LIST), contacts);
    }

    /**
     * Empties the set and resyncs the label, the add count and the rows through setSelectStatus.
     */
    private void clearSelection() {
        mSelectContacts.clear();
        setSelectStatus();
    }


    /**
     * An empty key returns mAllSysContactList itself, which is null before the load, and
     * loadedSysContacts then hides the list. Otherwise a contact is kept once if its display name
     * contains the key, or its phone text does for keys of 3 or more characters; "13" matches
     * names only, while "138" also matches numbers.
     */
    private List<Contact> searchContactListByNameAndPhoneNumber(String inputKey) {
        List<Contact> matchResult = new ArrayList<Contact>();
        if (StringUtil.isTrimEmpty(inputKey)) { // 如果是空，为了不重新操作cpu和时间，返回最初的系统联系人列表.
            return mAllSysContactList;
        }

        if (StringUtil.isTrimEmpty(inputKey) || mAllSysContactList == null || mAllSysContactList.isEmpty()) // 如果输入搜索key或系统联系人列表为空，
            // 直接返回空列表.
            return matchResult;

        inputKey = inputKey.trim(); // 清除空白字符

        XLog.e(TAG, "searchContactListByNameAndPhoneNumber inputkey=" + inputKey);

        for (Contact c : mAllSysContactList) {
            if (c.getDisplayName().contains(inputKey)) { // 可以根据姓名搜索
                matchResult.add(c);
            } else if (inputKey.length() >= 3 && c.getPhoneNumbers().contains(inputKey)) { // 根据手机号搜索，如果号码为3个及以上的搜索条件时，才能进入搜索。
                matchResult.add(c);
            }
        }
        return matchResult;
    }

    private static void loge(String msg) {
        if (DEBUG)
            Zlog.e(TAG, msg);
    }

    private static void log(String msg) {
        if (DEBUG)
            Zlog.d(TAG, msg);
    }

    /*--------------------------
    * ViewHolder
     *--------------------------*/
    private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<Contact> {

        /**
         * Child views found once per inflated row and reused as the row is recycled.
         */
        private TextView tvLetter;
        private CheckBox cbSelect;
        private ImageView imgHeadIcon;
        private TextView tvName;
        private TextView tvPhoneNumbers;
        private Button btnAdd;

        public ViewHolder(View itemView, RecycleBaseAdapter<Contact> mAdapter) {
            super(itemView, mAdapter);
            tvLetter = (TextView) findView(R.id.tv_import_contact_item_letter);
            cbSelect = (CheckBox) findView(R.id.cb_import_contact_item_select);
            imgHeadIcon = (ImageView) findView(R.id.img_import_contact_item_headicon);
            tvName = (TextView) findView(R.id.tv_import_contact_item_name);
            tvPhoneNumbers = (TextView) findView(R.id.tv_import_contact_item_phonenumbers);
            btnAdd = (Button) findView(R.id.btn_import_contact_item_add);
        }

        @Override
        protected void update(final Contact record, int position) {
            log("ViewHolder.updateByLocal >>> " + record.toString());


            tvName.setText(record.getDisplayName());
            tvPhoneNumbers.setText(record.getPhoneNumbers());

            // A row shows its letter only when it is the first row of its section; for example,
            // with rows 0 to 2 under A and row 3 under B, only rows 0 and 3 show a letter.
            int section = mSectionIndexer.getSectionForPosition(position);
            if (position == mSectionIndexer.getPositionForSection(section)) {
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(record.getSortKey());
            } else {
                tvLetter.setVisibility(View.GONE);
            }

            // Imported contacts get no checkbox and a gray, disabled row button instead.
            if (record.isImport()) {
                cbSelect.setVisibility(View.INVISIBLE);
                setAddBtnDisabled();
            } else {
                cbSelect.setVisibility(View.VISIBLE);
                setAddBtnEnabled();

                // The listener is replaced on each bind because recycled views carry the previous
                // record. It is attached before setChecked, so the restored state below also runs
                // through it and through setSelectStatus.
                cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            mSelectContacts.add(record);
                        } else {
                            mSelectContacts.remove(record);
                        }
                        setSelectStatus();

                    }
                });

                if (mSelectContacts.contains(record)) {
                    cbSelect.setChecked(true);
                } else {
                    cbSelect.setChecked(false);
                }
            }
        }

        /**
         * Hides the row button; contacts that are not yet imported are chosen through the checkbox
         * instead.
         */
        private void setAddBtnEnabled() {
            btnAdd.setVisibility(View.INVISIBLE);
        }

        /**
         * The imported state: button visible but unclickable, background removed, and gray text
         * taken from resources.
         */
        private void setAddBtnDisabled() {
            btnAdd.setVisibility(View.VISIBLE);
            btnAdd.setEnabled(false);
            btnAdd.setText(R.string.un_add);
            btnAdd.setBackgroundResource(0);
            btnAdd.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_9));
        }
    }

}
