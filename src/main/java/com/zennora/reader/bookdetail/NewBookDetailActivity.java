package com.zennora.reader.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.DownloadActivity;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bookdetail.api.BookDetailEntry;
import com.zennora.reader.bookdetail.description.DetailDescriptionFragment;
import com.zennora.reader.bookdetail.description.NewBookChapterFragment;
import com.zennora.reader.bookdetail.model.DetailStringHolder;
import com.zennora.reader.bookdetail.presenter.BookDetailPresenter;
import com.zennora.reader.bookdetail.presenter.BookDetailView;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendSimilarRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;

import java.util.List;

/**
 * A book's page: its cover, name and author over two tabs (the introduction with the books like
 * it and the comments, then the chapters), and the buttons that put it on the shelf, download its
 * chapters and read it. The book comes as the params of BookDetailEntry or, from a link, as the
 * bookid, name, from, upack_rec_id, cpack_uni_rec_id and user_voucher_id extras.
 */
@Route(path = "/go/newbookdetail")
public class NewBookDetailActivity extends BaseActivity implements BookDetailView,
        DetailDescriptionFragment.DescriptionListener, View.OnClickListener {

    private static final String EXTRA_PARAMS = "detail_params";
    private static final String PAY_FROM = "book_detail";

    protected BookDetailEntry.DetailParams params;
    private BookDetailPresenter presenter;
    private BookDetailRespBean.DataBean bookDetail;
    private TextView addShelfButton;
    private TextView downloadButton;
    private LoadingDialog loadingDialog;

    public static void start(Context context, BookDetailEntry.DetailParams params) {
        Intent intent = new Intent(context, NewBookDetailActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The book the screen shows, from its params or its link's extras. */
    protected BookDetailEntry.DetailParams buildParams() {
        Object params = getIntent().getSerializableExtra(EXTRA_PARAMS);
        if (params instanceof BookDetailEntry.DetailParams) {
            return (BookDetailEntry.DetailParams) params;
        }
        return new BookDetailEntry.Builder(getIntent().getIntExtra("bookid", getIntent().getIntExtra("book_id", 0)))
                .setBookName(getIntent().getStringExtra("name"))
                .setFrom(getIntent().getStringExtra("from"))
                .setUpackRecId(getIntent().getStringExtra("upack_rec_id"))
                .setCpackUniRecId(getIntent().getStringExtra("cpack_uni_rec_id"))
                .setUserVoucherId(getIntent().getStringExtra("user_voucher_id"))
                .setExtsourceid(getExtSourceId())
                .setPagecode(getPageCode())
                .build().getParams();
    }

    @Override
    protected void initContent() {
        params = buildParams();
        if (params.mBookId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_new_book_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(params.mBookName);
        ((TextView) findViewById(R.id.tv_book_name)).setText(params.mBookName);
        addShelfButton = findViewById(R.id.tv_add_shelf_text);
        downloadButton = findViewById(R.id.tv_download);
        addShelfButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        findViewById(R.id.tv_read_now).setOnClickListener(this);
        presenter = new BookDetailPresenter(this, params);
        refreshShelfState();

        final List<DetailStringHolder> tabs = presenter.getTabs();
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    DetailDescriptionFragment fragment = DetailDescriptionFragment.newInstance(params);
                    fragment.setListener(NewBookDetailActivity.this);
                    return fragment;
                }
                return NewBookChapterFragment.newInstance(params);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getText();
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // A page rebuilt after the screen was recreated gets its listener back.
        if (fragment instanceof DetailDescriptionFragment) {
            ((DetailDescriptionFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (presenter != null) {
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected int getBookId() {
        return params == null ? -1 : params.mBookId;
    }

    private void refreshShelfState() {
        boolean onShelf = PickupPresenter.getInstance().isOnShelf(params.mBookId);
        addShelfButton.setText(onShelf ? R.string.detail_on_shelf : R.string.addshelves);
        addShelfButton.setEnabled(!onShelf);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_add_shelf_text) {
            presenter.addToBookShelf(PAY_FROM);
            refreshShelfState();
        } else if (id == R.id.tv_download) {
            presenter.onBuyClick(PAY_FROM);
        } else if (id == R.id.tv_read_now) {
            onReadClicked();
        }
    }

    // ---- the description page ----

    @Override
    public void onDetailLoaded(BookDetailRespBean.DataBean body) {
        showBookInfo(body);
    }

    @Override
    public void onReadClicked() {
        presenter.increaseReadBtnClick();
        IntentUtil.startReader(this, params.mBookId);
    }

    @Override
    public void onCommentsShown() {
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onDescriptionShown() {
    }

    @Override
    public void onCollapsed() {
        onLoadFailed();
    }

    // ---- what the presenter shows ----

    public void showBookInfo(BookDetailRespBean.DataBean body) {
        if (body == null) {
            return;
        }
        bookDetail = body;
        presenter.setBookDetail(body);
        setToolbarTitle(body.getName());
        ((TextView) findViewById(R.id.tv_book_name)).setText(body.getName());
        ((TextView) findViewById(R.id.tv_author)).setText(body.getAuthor_name());
        StringBuilder info = new StringBuilder();
        for (String part : new String[]{body.getCate1_name(), body.getFinish_cn(), body.getWord_count_cn()}) {
            if (!TextUtils.isEmpty(part)) {
                info.append(info.length() > 0 ? " · " : "").append(part);
            }
        }
        ((TextView) findViewById(R.id.tv_book_info)).setText(info);
        GlideUtils.loadImgFromUrl(this, body.getCover(), (ImageView) findViewById(R.id.iv_cover));
    }

    public ReportBaseModel getReportBaseModel() {
        return new ReportBaseModel(getExtSourceId(), getPageCode(), getBookId(), null);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void refreshAfterLogin() {
        refreshShelfState();
    }

    @Override
    public void onShelfDetailLoaded(AddShelfCodeRespBean bean) {
        refreshShelfState();
    }

    @Override
    public void onDownloadOnlyChanged() {
        downloadButton.setText(R.string.detail_download);
    }

    @Override
    public void showRecommendSimilar(RecommendSimilarRespBean bean) {
    }

    @Override
    public void showPopOp(BookDetailRespBean.DataBean bookDetail, PopOpRespBean.DataBean data) {
    }

    @Override
    public void showVipList(BookDetailRespBean.DataBean bookDetailBean, VipListRespBean.DataBean dataBean, int vipRequestType) {
        IntentUtil.startVipPayActivity(this, "wkr15609", 0, 0);
    }

    @Override
    public void showCouponList(BookDetailRespBean.DataBean bookDetailBean, List<CouponBean> list, int chapterId,
                               String payFrom, boolean hasNeedsBuyChapters, String userVoucherId) {
        openDownload(chapterId);
    }

    @Override
    public void showSubscribeError() {
        ToastUtil.show(getString(R.string.detail_load_failed));
    }

    @Override
    public void showChapterContent(BookDetailRespBean.DataBean bookDetailBean,
                                   ChapterSubscribeFaceValueRespBean.DataBean faceValue, boolean cacheEmpty,
                                   boolean tagAlreadyExists, List<BookChapterModel> list, int chapterId,
                                   String payFrom, String userVoucherId) {
        openDownload(chapterId);
    }

    @Override
    public void showBuyChapterDialog(int bookId, String payFrom) {
        openDownload(0);
    }

    /** The chapters of the book to download or buy, from chapterId on. */
    private void openDownload(int chapterId) {
        Intent intent = new Intent(this, DownloadActivity.class);
        intent.putExtra("wkwfreader.intent.extra.BOOK_ID", params.mBookId);
        intent.putExtra("wkwfreader.intent.extra.CHAPTER_ID", Math.max(chapterId, 0));
        startActivity(intent);
    }

    @Override
    public void onLoadFailed() {
        ToastUtil.show(getString(R.string.detail_load_failed));
    }

    @Override
    public void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(message)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(message);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showFreeLimitTip(String payFrom) {
        ToastUtil.show(getString(R.string.detail_free_limit));
    }

    @Override
    public void updateDownloadProgress(BookDetailRespBean.DataBean bookDetail, int progress) {
        downloadButton.setText(progress >= 100 ? getString(R.string.detail_download)
                : getString(R.string.detail_downloading, progress));
    }

    @Override
    public void refreshSubscribeState(BookDetailRespBean.DataBean bookDetail) {
        refreshShelfState();
    }

    @Override
    public void showBuyConfirm() {
        openDownload(0);
    }
}
