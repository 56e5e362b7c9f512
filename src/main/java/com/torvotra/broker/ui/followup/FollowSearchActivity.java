package com.torvotra.broker.ui.followup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.db.model.FollowTodo;
import com.torvotra.broker.ui.base.BaseActivity;
import com.torvotra.broker.ui.common.SearchEditText;
import com.torvotra.broker.ui.followup.followtodo.FollowDetailActivity;
import com.torvotra.broker.ui.followup.followtodo.FollowTodoAdapter;
import com.torvotra.broker.ui.followup.followup.FollowDoneAdapter;
import com.torvotra.broker.ui.followup.followup.FollowDoneDetailActivity;

import java.util.List;

public class FollowSearchActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent key for the search mode. When the extra is absent, initViews falls back to
     * SEARCH_TYPE_TODO.
     */
    public static final String EXTRA_SEARCH_TYPE = "search_type";
    public static final int SEARCH_TYPE_TODO = 1;
    public static final int SEARCH_TYPE_DONE = 2;
    private View backBtn;
    private View completeBtn;
    private SearchEditText keywordEt;
    private PullToRefreshListView mList;
    private List<FollowDone> followDoneList;
    private FollowDoneAdapter followAdapter;
    private List<FollowTodo> followTodoList;
    private FollowTodoAdapter followTodoAdapter;
    private int searchType = SEARCH_TYPE_TODO;
    private View noDataV;

    @Override
    protected void initViews() {
        setContentView(R.layout.act_follow_search);
        this.backBtn = findViewById(R.id.title_left_text);
        this.completeBtn = findViewById(R.id.title_right_btn);
        this.keywordEt = (SearchEditText)findViewById(R.id.title_seach_edit);
        this.mList = (PullToRefreshListView)findViewById(R.id.follow_search_result_list);
        this.noDataV = findViewById(R.id.no_data_lay);

        this.backBtn.setOnClickListener(this);
        this.completeBtn.setOnClickListener(this);

        this.mList.setOnItemClickListener(this.itemClickListener);
        // Pull-to-refresh is switched off, so the widget behaves as a plain list.
        this.mList.setMode(PullToRefreshBase.Mode.DISABLED);

        // Any value other than SEARCH_TYPE_TODO, including unknown ones, takes the done-list
        // branch.
        this.searchType = this.getIntent().getIntExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_TODO);
        if (this.searchType == SEARCH_TYPE_TODO) {
            // followTodoList is still null at this point, so the adapter starts empty; doSearch
            // supplies rows later through setArray.
            this.followTodoAdapter = new FollowTodoAdapter(followTodoList, this);
            mList.setAdapter(followTodoAdapter);
            followTodoAdapter.notifyDataSetChanged();
        } else {
            this.followAdapter = new FollowDoneAdapter(followDoneList, this);
            mList.setAdapter(followAdapter);
            followAdapter.notifyDataSetChanged();
        }

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString();
                // Clearing the box only makes the list visible again. doSearch is not called, so
                // the adapter keeps the rows from the last search.
                if (TextUtils.isEmpty(keyword)) {
                    showNoDataLay(false);
                } else {
                    // This runs on every keystroke. Typing "abc" runs three database searches, one
                    // each for "a", "ab" and "abc".
                    doSearch(keyword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only one of the two adapters exists, the one chosen in initViews, so searchType must not
     * change after initViews.
     */
    private void doSearch(String keyword){
        if(searchType == SEARCH_TYPE_TODO){
            if(TextUtils.isEmpty(keyword)){
                this.followTodoAdapter.setArray(null);
                this.followTodoAdapter.notifyDataSetChanged();
            } else {
                // The field is reassigned, not just the adapter, because the item click listener
                // reads records from this same list.
                followTodoList = FollowTodoHelper.getInstance().searchFollowtodo(keyword, this);
                this.followTodoAdapter.setArray(followTodoList);
                this.followTodoAdapter.notifyDataSetChanged();
                showNoDataLay(followTodoList == null || followTodoList.isEmpty());
            }
        } else {
            if(TextUtils.isEmpty(keyword)){
                this.followAdapter.setArray(null);
                this.followAdapter.notifyDataSetChanged();
            } else {
                followDoneList = FollowDoneHelper.getInstance().searchFollowDone(keyword, this);
                this.followAdapter.setArray(followDoneList);
                this.followAdapter.notifyDataSetChanged();
                showNoDataLay(followDoneList == null || followDoneList.isEmpty());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled. A click on the complete button lands in default and does
        // nothing.
        switch (v.getId()){
            case R.id.title_left_text:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(searchType == SEARCH_TYPE_TODO){
                // The row id, not the position, is used as the index into the current result list.
                // This relies on the adapter's item id matching the list index.
                FollowTodo follow = followTodoList.get((int)id);
                Intent intent = new Intent(FollowSearchActivity.this, FollowDetailActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("follow_obj", follow);
                intent.putExtras(b);
                FollowSearchActivity.this.startActivityForResult(intent, 16);
            } else {
                FollowDone follow = followDoneList.get((int)id);
                Intent intent = new Intent(FollowSearchActivity.this, FollowDoneDetailActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("follow_obj", follow);
                intent.putExtras(b);
                FollowSearchActivity.this.startActivityForResult(intent, 16);
            }
        }
    };

    /**
     * Exactly one of the two views is visible after each call: true shows the empty view, false
     * shows the list.
     */
    private void showNoDataLay(boolean nodata){
        if(nodata){
            this.noDataV.setVisibility(View.VISIBLE);
            this.mList.setVisibility(View.GONE);
        } else {
            this.mList.setVisibility(View.VISIBLE);
            this.noDataV.setVisibility(View.GONE);
        }
    }
}
