package com.zennora.reader.activity;

import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zennora.reader.adapter.SearchResultAdapter;
import com.zennora.reader.bean.SearchHeadBean;
import com.zennora.reader.bean.SearchRecommendBookBean;
import com.zennora.reader.database.model.SearchHistoryModel;
import com.zennora.reader.dialog.HotReadingDialog;
import com.zennora.reader.dialog.RecommendBooksDialog;
import com.zennora.reader.fragment.SearchListFragment;
import com.zennora.reader.mvp.model.RespBean.TagBean;
import com.zennora.reader.mvp.presenter.SearchPresenter;
import com.zennora.reader.mvp.presenter.SearchRecommendManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Searching for books. Before a search the page lists the words searched before (newest first,
 * ten at most, kept on the device); a search shows the books found under the search box, and when
 * none is found the former words show again below.
 */
public class SearchActivity extends BaseActivity implements SearchResultAdapter.OnSearchActionListener {

    private static final String PREFS = "search_history";
    private static final String KEY_WORDS = "words";
    private static final int MAX_HISTORY = 10;

    private EditText searchEdit;
    private View resultContainer;
    private RecyclerView indexList;
    private SearchResultAdapter indexAdapter;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        searchEdit = findViewById(R.id.et_search);
        resultContainer = findViewById(R.id.fl_container);
        indexList = findViewById(R.id.recyclerView);
        indexList.setLayoutManager(new LinearLayoutManager(this));
        indexAdapter = new SearchResultAdapter();
        indexAdapter.setOnSearchActionListener(this);
        indexList.setAdapter(indexAdapter);
        indexAdapter.updateHistory(loadHistory());
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString());
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        SearchRecommendManager.getInstance().resetOperated();
        SearchRecommendManager.getInstance().loadRecommend();
        String keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    /** The search box takes the toolbar's room: no title behind it. */
    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    /** Shows the books found for keyword and remembers the word. */
    protected void search(String keyword) {
        keyword = keyword == null ? "" : keyword.trim();
        if (keyword.isEmpty()) {
            return;
        }
        if (!keyword.equals(searchEdit.getText().toString())) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
        }
        SearchRecommendManager.getInstance().setOperated(true);
        saveHistory(keyword);
        indexAdapter.updateHistory(loadHistory());
        resultContainer.setVisibility(View.VISIBLE);
        indexList.setVisibility(View.GONE);
        SearchListFragment fragment = SearchListFragment.newInstance(keyword, 0, String.valueOf(System.currentTimeMillis()));
        // Scrolling far down the results offers the hot reading panel, once.
        fragment.setScrollLimitListener(new SearchListFragment.ScrollLimitListener() {
            @Override
            public void onLimitReached() {
                if (getSupportFragmentManager().findFragmentByTag("hot_reading") == null) {
                    HotReadingDialog.newInstance("wkr50").show(getSupportFragmentManager(), "hot_reading");
                }
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }

    /** When a search found nothing, the former words show below its result. */
    public void showEmptyRecommend(boolean show) {
        indexList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private List<SearchHistoryModel> loadHistory() {
        List<SearchHistoryModel> history = new ArrayList<>();
        String words = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_WORDS, "");
        for (String word : TextUtils.split(words, "\n")) {
            if (!word.isEmpty()) {
                SearchHistoryModel model = new SearchHistoryModel();
                model.keyword = word;
                history.add(model);
            }
        }
        return history;
    }

    private void saveHistory(String keyword) {
        List<String> words = new ArrayList<>();
        words.add(keyword);
        for (SearchHistoryModel model : loadHistory()) {
            if (!model.keyword.equals(keyword) && words.size() < MAX_HISTORY) {
                words.add(model.keyword);
            }
        }
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_WORDS, TextUtils.join("\n", words)).apply();
    }

    @Override
    public void onBackPressed() {
        if (resultContainer.getVisibility() == View.VISIBLE && TextUtils.isEmpty(getIntent().getStringExtra("keyword"))) {
            resultContainer.setVisibility(View.GONE);
            indexList.setVisibility(View.VISIBLE);
            return;
        }
        // Leaving without having searched offers the recommended books once.
        if (SearchRecommendManager.getInstance().canShowRecommendDialog()) {
            SearchRecommendManager.getInstance().increaseDialogCount();
            SearchRecommendManager.getInstance().setOperated(true);
            new RecommendBooksDialog(this).setData(SearchRecommendManager.getInstance().getRecommendList())
                    .setPresenter(new SearchPresenter()).setOutsideCancelable(true).show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onHistoryClick(SearchHistoryModel historyModel) {
        search(historyModel.keyword);
    }

    @Override
    public void onSearchMoreClick(SearchHeadBean searchHeadBean) {
        search(searchEdit.getText().toString());
    }

    @Override
    public void onCateTagClick(TagBean tagBean) {
        search(tagBean.getTag_name());
    }

    @Override
    public void onRefreshHotClick() {
        indexAdapter.updateHistory(loadHistory());
    }

    @Override
    public void onClearHistoryClick() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        editor.remove(KEY_WORDS).apply();
        indexAdapter.updateHistory(null);
    }

    @Override
    public void onTagItemClick(TagBean tagBean) {
        search(tagBean.getTag_name());
    }

    @Override
    public void onBookItemClick(SearchRecommendBookBean searchRecommendBookBean, int position) {
        onRecBookClick(searchRecommendBookBean);
    }

    @Override
    public void onRecBookClick(SearchRecommendBookBean item) {
        if (item != null && item.getBook_info() != null) {
            IntentUtil.openBookDetail(this, item.getBook_info().getId(), item.getBook_info().getName());
        }
    }

    @Override
    public void onRecBookExposed(SearchRecommendBookBean item) {
    }

    @Override
    public void onTagExposed(TagBean tag) {
    }
}
