/*
 * Lists the people the user recommended for one kind, paged from the server at 100 rows a page and
 * optionally filtered by the phone number typed in the search box. The intent gives the kind, the
 * column count and the title; a column count of 3 shows the third header and the adapter's state
 * column. The first load, the page buttons and the search box all go through getData. Each
 * response replaces the adapter data and sets currentPage and totalPage, which setPageLay then
 * uses to show the pager and enable its buttons.
 */
package com.torvotra.broker.ui.recommend;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.Recommend;
import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.volley.BrokerParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.EntityList;
import com.torvotra.broker.util.AppUtil;
import com.torvotra.broker.util.UIUtil;

import java.lang.reflect.Type;

public class RecommendListActivity extends BaseTitleActivity implements BrokerRequestUiCallback<BrokerParser<EntityList<Recommend>>>, TextWatcher, View.OnClickListener {
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_COLUMN = "column";
    public static final String EXTRA_TITLE = "title";
    public static final int COLUMN_2 = 2;
    public static final int COLUMN_3 = 3;
    private String titleTx;
    private int kind;// 推荐类型：1.理财 2.股票 3.商险 4.开户权限 5.imaster 6.开户
    private int column;// 列表显示的列数

    private View pageLay, lastPageBtn, nextPageBtn, firstPageBtn, searchLay, searchBtn;
    private EditText searchEt;
    private ImageView clearBtn;
    private TextView title01, title03;
    private ListView listV;


    private RecommendListAdapter adapter;
    /**
     * Both start at 1 and change only from server responses; each page button works out its target
     * page from currentPage.
     */
    private int totalPage = 1, currentPage = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData(1, true);
    }

    @Override
    protected void initViews() {
        // kind defaults to -1 and column to 2 when the extras are missing.
        kind = getIntent().getIntExtra(EXTRA_KIND, -1);
        column = getIntent().getIntExtra(EXTRA_COLUMN, 2);
        titleTx = getIntent().getStringExtra(EXTRA_TITLE);
        setContentView(R.layout.act_recommend_list);
        pageLay = findViewById(R.id.recommend_page_lay);
        lastPageBtn = findViewById(R.id.recommend_page_last);
        nextPageBtn = findViewById(R.id.recommend_page_next);
        firstPageBtn = findViewById(R.id.recommend_page_first);
        searchBtn = findViewById(R.id.recommend_search);
        searchLay = findViewById(R.id.recommend_search_lay);
        searchEt = (EditText) findViewById(R.id.recommend_search_et);
        clearBtn = (ImageView) findViewById(R.id.recommend_search_clear);
        title01 = (TextView) findViewById(R.id.recommend_title_0);
        title03 = (TextView) findViewById(R.id.recommend_title_2);
        listV = (ListView) findViewById(R.id.recommend_list);
        lastPageBtn.setOnClickListener(this);
        nextPageBtn.setOnClickListener(this);
        firstPageBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        searchEt.addTextChangedListener(this);
        clearBtn.setOnClickListener(this);
        // A column value other than 2 or 3 leaves the third header as the layout defines it.
        switch (column) {
            case COLUMN_2:
                title03.setVisibility(View.GONE);
                break;
            case COLUMN_3:
                title03.setVisibility(View.VISIBLE);
                break;
        }

        initListView();
    }

    @Override
    protected void initTitle() {
        setTitleContent(titleTx);
    }

    private void initListView() {
        adapter = new RecommendListAdapter(this);
        adapter.setType(column);
        listV.setAdapter(adapter);
    }

    /**
     * true opens the search bar and the keyboard in place of the search button; false hides both
     * and brings the button back.
     */
    private void setSearch(boolean flag) {
        if (flag) {
            searchLay.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.GONE);
            searchEt.requestFocus();
            AppUtil.showSoftKeyboard(this, searchEt);
        } else {
            AppUtil.hideSoftKeyboard(this, searchEt);
            searchLay.setVisibility(View.GONE);
            searchBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend_search:
                setSearch(true);
                break;
            case R.id.recommend_search_clear:
                // Setting empty text fires onTextChanged with length 0, which reloads page 1 and
                // hides this button.
                searchEt.setText("");
                break;
            case R.id.recommend_page_last:
                // On page 1 this asks for page 0, which getData ignores.
                getData(currentPage - 1, true);
                break;
            case R.id.recommend_page_first:
                getData(1, true);
                break;
            case R.id.recommend_page_next:
                getData(currentPage + 1, true);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void getData(int page, boolean loading) {
        // Pages below 1 are dropped. getData reads searchEt, so it must run only after initViews
        // has bound the views; the trimmed search text is sent as the phone filter.
        if (1 <= page) {
            String tel = searchEt.getText().toString().trim();
            if (loading)
                UIUtil.showLoadingDialog(this, "加载中...");
            // The anonymous TypeToken subclass keeps the generic type EntityList<Recommend> so the
            // parser can build that type at runtime.
            Type type = new TypeToken<EntityList<Recommend>>() {
            }.getType();
            BrokerServerFace.getRecommendedList(kind, tel, page, 100, this, new BrokerParser<EntityList<Recommend>>(type));
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the screen closes.
        AppUtil.hideSoftKeyboard(this, searchEt);
        super.onBackPressed();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestSuccessful(BrokerParser<EntityList<Recommend>> response) {
        EntityList<Recommend> data = response.getData();
        if (data != null) {
            // Page numbers come from the response, not from the page that was requested.
            currentPage = data.getPage();
            totalPage = data.getTotalPage();
            adapter.setData(data.getDetail());
            // Scrolls back to the top after each page or search result.
            listV.setSelection(0);
            setPageLay();
        }
    }

    @Override
    public void onRequestFailed(ErrorMsg error) {

    }

    private void setPageLay() {
        // E.g. currentPage 2 of totalPage 3 shows the pager with both previous and next enabled;
        // totalPage 1 hides the pager.
        if (totalPage > 1) {
            pageLay.setVisibility(View.VISIBLE);
        } else {
            pageLay.setVisibility(View.GONE);
        }
        lastPageBtn.setEnabled(currentPage > 1);
        nextPageBtn.setEnabled(currentPage < totalPage);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Searches once the text has 5 or more characters, and reloads page 1 when the box is
        // emptied; lengths 1 to 4 send nothing. These requests start at page 1 and show no loading
        // dialog, so typing is not interrupted.
        int len = charSequence.length();
        clearBtn.setVisibility(View.VISIBLE);
        if (len >= 5) {
            getData(1, false);
        } else if (len == 0) {
            getData(1, false);
            clearBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BrokerServerFace.cancelGetRecommendedList();
    }
}
