/*
 * Shows free books in sections, with a spinner that switches between two channel types and
 * pull-to-refresh. onSetupContent reads the channel type from User and sets up the list and then
 * the spinner. Each selection the spinner reports stores a changed channel on User and
 * AccountManager and calls FreeBookPresenter.loadFreeBooks. Responses arrive on the main thread as
 * BookIndexRespBean events. Only those tagged "free" are handled, and they either replace the
 * adapter's sections or show a no-network panel. Clicks and exposures are recorded with
 * ClickStatManager and StatReporter under the page "wkr36" and tags of the form "wkr3601_" plus
 * the section's tab key. onResume brings the spinner back in line when the channel was changed
 * elsewhere.
 */
package com.zennora.reader.activity;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.FreeAdapter;
import com.zennora.reader.adapter.PayWayItemDecoration;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.FreeBookPresenter;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.stat.StatisticsPosition;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/free")
public class FreeActivity extends BaseActivity implements FreeAdapter.BookClickListener,
        OnRefreshListener {

    private FreeAdapter freeAdapter;
    /**
     * Set by onRefresh and reloadData, and cleared by the next successful "free" response.
     */
    private boolean refreshing;

    /**
     * 1 for the first spinner entry and 2 for the second; kept equal to User's channel type.
     */
    private int channelType;

    private Toolbar toolbar;
    private Spinner channelSpinner;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View noNetworkView;
    private TextView settingButton;
    private TextView retryButton;

    /**
     * A book item reports its own book, using its position inside its section. A model item of
     * view type 4 reports every book of its model, using the list index as the position. Any other
     * item reports nothing.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            FreeAdapter.Item item = freeAdapter.getItemAt(position);
            if (item == null) {
                return;
            }
            if (item instanceof FreeAdapter.BookItem) {
                FreeAdapter.BookItem bookItem = (FreeAdapter.BookItem) item;
                BookInfoBean bookInfoBean = bookItem.getBook();
                int p = bookItem.getPosition();
                reportBookShow(p, bookInfoBean, item.getTabKey());
                reportItemClick(bookInfoBean.getId(), item.getTabKey());
            } else if (item instanceof FreeAdapter.ModelItem) {
                if (item.getViewType() == 4) {
                    List<BookInfoBean> bookInfoBeans = ((FreeAdapter.ModelItem) item).getModel().getList();
                    for (int i = 0; i < bookInfoBeans.size(); i++) {
                        BookInfoBean bookInfoBean = bookInfoBeans.get(i);
                        reportBookShow(i, bookInfoBean, item.getTabKey());
                        reportItemClick(bookInfoBean.getId(), item.getTabKey());
                    }
                }
            }
        }
    });

    /**
     * Uses this activity as the adapter's book-click listener and as the refresh listener; a
     * change to the exposure callback must still match the item types this adapter produces.
     */
    private void setupRecycler() {

        LinearLayoutManager layout = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layout);
        PayWayItemDecoration decoration = new PayWayItemDecoration(this, 10);
        recyclerView.addItemDecoration(decoration);
        freeAdapter = new FreeAdapter(getApplicationContext());
        freeAdapter.setListener(this);
        recyclerView.setAdapter(freeAdapter);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Fills the spinner from the channels string array and tints its background white. The
     * listener is attached before the initial selection is set.
     */
    private void setupChannelSpinner() {
        Resources resources = getResources();
        ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.spinner_item,
                resources.getStringArray(R.array.channels));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelSpinner.setAdapter(adapter);
        channelSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white_main), PorterDuff.Mode.SRC_ATOP);
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entry 0 maps to channel 1 and entry 1 to channel 2; any other position leaves
                // channelType as it was.
                if (position == 0) {
                    channelType = 1;
                } else if (position == 1) {
                    channelType = 2;
                }
                // The account is updated only on a real change, so re-selecting the same channel
                // does not call setSex again.
                if (User.getInstance().getChannelType() != channelType) {
                    User.getInstance().setChannelType(channelType);
                    AccountManager.getInstance().setSex(channelType);
                }
                // Runs on every reported selection, including one that keeps the same channel.
                FreeBookPresenter.getInstance().loadFreeBooks();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Any channel other than 1 selects the second entry.
        if (channelType == 1) {
            channelSpinner.setSelection(0);
        } else {
            channelSpinner.setSelection(1);
        }
    }

    /**
     * Returns at once for a null book; otherwise it maps the section tab key to a
     * StatisticsPosition constant, and unknown keys match no case.
     */
    private void reportBookShow(int position, BookInfoBean bookInfoBean, String tabKey) {
        StatisticsPosition statisticsPosition;
        if (bookInfoBean == null) {
            return;
        }
        // A null tabKey is mapped to "", because switch on a String dereferences it.
        switch (tabKey == null ? "" : tabKey) {
            case "xsmf_f":
                statisticsPosition = StatCode.FREE_XSMF;
                break;
            case "mfxs_f":
                statisticsPosition = StatCode.FREE_MFXS;
                break;
            case "mjxz_f":
                statisticsPosition = StatCode.FREE_MJXZ;
                break;
            case "mfxsb_f":
                statisticsPosition = StatCode.FREE_MFXSB;
                break;

        }
    }

    /**
     * Looks up the views of activity_free, so it must run after setContentView.
     */
    private void initView() {
        LinearLayout parentLayout = findViewById(R.id.layout_parent);
        toolbar = findViewById(R.id.toolbar);
        channelSpinner = findViewById(R.id.spinner);
        refreshLayout = findViewById(R.id.srl_free);
        recyclerView = findViewById(R.id.recycler_view_free);
        TextView errorText = findViewById(R.id.errTip);
        LinearLayout layout = findViewById(R.id.click_area);
        noNetworkView = findViewById(R.id.no_network);
        settingButton = findViewById(R.id.button_set);
        retryButton = findViewById(R.id.button_try);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Marks a refresh and asks the presenter for fresh data; the response handler finishes the
        // indicator.
        refreshing = true;
        FreeBookPresenter.getInstance().refreshFreeBooks();
    }

    @Override
    public void onMoreClick(BookIndexModel model) {
        if (model == null) {
            return;
        }
        String tabKey = (model.getTab_key() != null) ? model.getTab_key() : "";
        switch (tabKey) {
            case "xsmf_f":
                ClickStatManager.getInstance().recordClick(StatCode.FREE_XSMF.code, -1);
                break;
            case "mfxs_f":
                ClickStatManager.getInstance().recordClick(StatCode.FREE_MFXS.code, -1);
                break;
            case "mjxz_f":
                ClickStatManager.getInstance().recordClick(StatCode.FREE_MJXZ.code, -1);
                break;
            case "mfxsb_f":
                ClickStatManager.getInstance().recordClick(StatCode.FREE_MFXSB.code, -1);
        }
        if (!TextUtils.isEmpty(tabKey)) {
            StatReporter.getInstance().recordBookshelfPath("wkr3601_" + tabKey);
        }
        IntentUtil.startBookListPage(context, model.getJump_kind(),
                model.getReview_route(), model.getName(),
                model.getTab_key(), "", null);
    }

    /**
     * Reports a show event, not a click, with the tag "wkr3601_" plus tabKey, or a null tag when
     * the key is empty. Both exposure callers pass a book id as the int argument.
     */
    public void reportItemClick(int position, String tabKey) {
        String statTag = null;
        if (!TextUtils.isEmpty(tabKey)) {
            statTag = "wkr3601_" + tabKey;
        }
        StatReporter.getInstance().reportShow(getExtSourceId(), getStatPage(), statTag, null, -1,
                query(), System.currentTimeMillis(), position, null);

    }

    @Override
    public void onBookItemClick(int position, BookInfoBean bookInfoBean, String tabKey) {
        if (bookInfoBean == null) {
            return;
        }
        if (tabKey == null) {
            tabKey = "";
        }
        switch (tabKey) {
            case "xsmf_f":
                ClickStatManager.getInstance().recordClick(StatCode.FREE_XSMF.code, -1);
                break;
            case "mfxs_f":
                ClickStatManager.getInstance().recordClick(StatCode.FREE_MFXS.code, -1);
                break;
            case "mjxz_f":
                ClickStatManager.getInstance().recordClick(StatCode.FREE_MJXZ.code, -1);
                break;
            case "mfxsb_f":
                ClickStatManager.getInstance().recordClick(StatCode.FREE_MFXSB.code, -1);
        }
        String statTag = null;
        if (!TextUtils.isEmpty(tabKey)) {
            statTag = "wkr3601_" + tabKey;
            StatReporter.getInstance().recordBookshelfPath(statTag);
        }
        IntentUtil.openBookDetail(context, bookInfoBean.getId(), bookInfoBean.getName());
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPage(), statTag, null, -1,
                query(), System.currentTimeMillis(), bookInfoBean.getId(), null);
    }

    @Override
    public void onBannerClick(BannerInfoBean bannerInfoBean, String tabKey) {

    }

    @Override
    public void onBookCoverClick(BookInfoBean bookInfoBean, String tabKey) {
        if (bookInfoBean == null) {
            return;
        }
        if (!TextUtils.isEmpty(tabKey)) {
            StatReporter.getInstance().recordBookshelfPath("wkr3601_" + tabKey);
        }
        IntentUtil.startReader(context, bookInfoBean.getId());
    }

    public void showNoNetwork() {
        setNoNetworkVisible(true);
    }

    /**
     * Shows either the list or the no-network panel. The panel's two buttons get their listeners
     * again each time it is shown.
     */
    public void setNoNetworkVisible(boolean show) {
        if (!show) {
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(getButtonClickListener(buttonAction.SET_NETWORK));
            retryButton.setOnClickListener(getButtonClickListener(buttonAction.TRY_REFRESH));
        }
    }

    @Override
    protected void onSetupContent() {
        setContentView(R.layout.activity_free);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.free_book);
        channelType = User.getInstance().getChannelType();
        setupRecycler();
        setupChannelSpinner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFreeList(BookIndexRespBean bean) {
        if (!"free".equals(bean.getTag())) {
            return;
        }
        refreshLayout.finishRefresh();
        if (bean.getCode() == 0) {
            if (refreshing) {
                refreshing = false;
            }
            BookIndexRespBean.DataBean data = bean.getData();
            List<BookIndexModel> models = data.getItems();
            if (models == null) {
                setNoNetworkVisible(true);
            } else {
                setNoNetworkVisible(false);
                scrollListener.resetExposure(recyclerView);
                freeAdapter.setData(models);
            }
        } else if (bean.getCode() == -3) {
            showNoNetwork();
        }
    }

    @Override
    protected void reloadData() {
        refreshing = true;
        if (NetworkUtils.isNetworkAvailable(this)) {
            FreeBookPresenter.getInstance().refreshFreeBooks();
        } else {
            FreeBookPresenter.getInstance().loadFreeBooks();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int currentChannel = User.getInstance().getChannelType();
        if (currentChannel != channelType) {
            channelType = currentChannel;
            if (channelType == 1) {
                channelSpinner.setSelection(0);
            } else {
                channelSpinner.setSelection(1);
            }
        }
    }

    @Override
    protected void setStatusBarColor(int resId) {
        // Ignores the requested color and always asks for a transparent status bar.
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected String getStatPage() {
        return "wkr36";
    }

    @Override
    protected boolean supportsSwipeBack() {
        return true;
    }
}
