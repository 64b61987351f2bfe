/*
 * Centered dialog that lists a book's comments in pages of ten, with pull-to-refresh and
 * load-more. Requests go to the shared CommentPresenter, and replies come back as
 * NewCommentListRespBean events on the main thread, so the dialog is an EventBus subscriber only
 * between show and dismiss. The refreshing flag, set by whichever request ran last, decides
 * whether a reply replaces the list or appends to it. offset counts the items received so far and
 * pages the next request. Theme colors live in fields that the adapter reads on every bind.
 */
package com.zennora.reader.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Outline;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.glide.GlideCircleTransformWithBorder;
import com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean;
import com.zennora.reader.mvp.presenter.CommentPresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.RoundCornerRelativeLayout;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadDetailCommentDialog extends Dialog implements StateView.StateListener, OnRefreshLoadMoreListener {

    private int bookId = -1;
    /**
     * Start of the next page; each full reload resets it to 0 and each successful reply advances
     * it by its item count.
     */
    private int offset = 0;

    private RoundCornerRelativeLayout rootLayout;
    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View closeView;
    private StateView stateView;

    private BaseRecyclerAdapter<NewCommentListRespBean.DataBean.CommentItemBean> adapter;
    private Activity activity;

    /**
     * True while a first-page load is outstanding and false after a load-more request; the event
     * handler branches on it.
     */
    private boolean refreshing;

    /**
     * Field initialisers run after the Dialog constructor, so getContext() is already usable;
     * these defaults hold until applyTheme replaces them.
     */
    private int backgroundColor = getContext().getResources().getColor(R.color.white_main);
    private int textColor = getContext().getResources().getColor(R.color.gray_33);
    private int hintColor = getContext().getResources().getColor(R.color.gray_99);
    private int dividerColor = getContext().getResources().getColor(R.color.gray_e5);

    public ReadDetailCommentDialog(@NonNull Activity context, int bookId) {
        super(context, R.style.IOSDialogStyle);
        this.activity = context;
        this.bookId = bookId;
        setCanceledOnTouchOutside(true);
        // Views and listeners are built in the constructor rather than onCreate, so applyTheme
        // works even before the first show.
        initViews();
        initListeners();
    }

    private void initListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        stateView.setStateListener(this);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Registering after super.show means replies arrive only while the dialog is shown; show
        // must not be called again before dismiss, since EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);

        stateView.getEmptyView().setBackgroundColor(backgroundColor);
        stateView.showLoadingDelayed(200);
        loadComments();
    }

    private void loadComments() {
        // Each reload starts from offset 0 with ten items and marks the next reply as a
        // replacement of the list.
        refreshing = true;
        offset = 0;
        CommentPresenter.getInstance().requestCommentList(bookId, offset, 10);
    }

    private void initViews() {
        setContentView(R.layout.dialog_new_read_detail_commend);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is 90 percent of the screen width, truncated to int; a 1080 px screen gives
        // 972 px.
        int ws = (int) (0.9 * DensityUtil.getScreenWidth(getContext()));
        params.width = ws;
        window.setAttributes(params);

        rootLayout = findViewById(R.id.mReadDetailCommendRoot);
        titleView = findViewById(R.id.mReadDetailCommendTitle);
        refreshLayout = findViewById(R.id.mReadDetailCommendSmartRefreshLayout);
        recyclerView = findViewById(R.id.mReadDetailCommendRecyclerView);
        closeView = findViewById(R.id.mReadDetailCommendClose);
        stateView = findViewById(R.id.mReadDetailCommendStateView);

        recyclerView.setLayoutManager(new WKLinearLayoutManager(getContext()));
        adapter = new BaseRecyclerAdapter<NewCommentListRespBean.DataBean.CommentItemBean>(getContext(), R.layout.item_book_detail_comment_item_ex) {
            @Override
            public void convert(ViewHolder holder, int position, NewCommentListRespBean.DataBean.CommentItemBean item) {
                // A null entry is hidden instead of bound, but it keeps its slot in the list.
                if (item == null) {
                    holder.itemView.setVisibility(View.GONE);
                    return;
                }
                holder.itemView.setVisibility(View.VISIBLE);
                View rootView = holder.getView(R.id.rootView);

                rootView.setBackgroundColor(backgroundColor);


                TextView userName = holder.getView(R.id.comment_user_name);
                userName.setText(item.getUser_name());
                userName.setTextColor(hintColor);

                TextView content = holder.getView(R.id.comment_content);
                TextView expend = holder.getView(R.id.comment_expand);

                content.setText(item.getComment_content());
                content.setTextColor(textColor);

                // The expand label and the divider are themed but always hidden here.
                expend.setTextColor(hintColor);
                expend.setVisibility(View.GONE);

                View itemDivider = holder.getView(R.id.item_divider);
                itemDivider.setBackgroundColor(dividerColor);
                itemDivider.setVisibility(View.GONE);

                TextView commentTime = holder.getView(R.id.comment_time);
                commentTime.setTextColor(hintColor);
                // The comment time shows only when create_cn is non-empty; an empty value hides
                // the view instead of leaving a blank line.
                if (StringUtils.isEmpty(item.getCreate_cn())) {
                    commentTime.setVisibility(View.GONE);
                } else {
                    commentTime.setVisibility(View.VISIBLE);
                    commentTime.setText(item.getCreate_cn());
                }

                // The avatar is drawn as a circle with a 0.5 dp half-transparent gray border, and
                // the default avatar shows until the image loads.
                final int strokeWidth = DensityUtil.dp2px(0.5f);
                final int strokeColor = holder.itemView.getContext().getResources().getColor(R.color.gray_99_alpha_50);

                Glide.with(holder.itemView.getContext())
                        .load(item.getAvatar())
                        .placeholder(R.drawable.default_avatar)
                        .transform(new GlideCircleTransformWithBorder(holder.itemView.getContext(), strokeWidth, strokeColor))
                        .into((ImageView) holder.getView(R.id.comment_user_avatar));
            }
        };
        recyclerView.setAdapter(adapter);

        // On API 21 and later the root is clipped to a 16 dp rounded rectangle sized from the
        // view's current bounds.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            rootLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(),
                            view.getHeight(), DensityUtil.dp2px(16));
                }
            });
            rootLayout.setClipToOutline(true);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Marks the next reply as an append and requests ten items from the current offset; after
        // a first page of ten, that offset is 10.
        refreshing = false;
        CommentPresenter.getInstance().requestCommentList(bookId, offset, 10);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadComments();
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        loadComments();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the registration in show, so a dismissed dialog receives no more replies.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEmptyClick() {
        loadComments();
    }

    /**
     * convert reads these color fields on every bind, so notifyDataSetChanged repaints the visible
     * items with the new theme.
     */
    public void applyTheme(ThemeClassifyResourceModel resource) {
        // The background is also pushed straight to rootLayout, because notifyDataSetChanged
        // repaints only the items.
        backgroundColor = ReaderThemeHelper.createBackground(resource).getColor();
        rootLayout.setBgColor(backgroundColor);
        textColor = ReaderThemeHelper.getMainColor(resource);
        hintColor = ReaderThemeHelper.getMinorColor(resource);
        dividerColor = ReaderThemeHelper.getDividerColor(resource);

        titleView.setTextColor(textColor);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookCommendList(NewCommentListRespBean respBean) {
        // Only a reply with code 0 and data takes the success path; any other reply goes to the
        // failure branch below.
        if (respBean.getCode() == 0 && respBean.hasData()) {
            // A reply tagged with another book id is dropped, and an untagged reply is accepted
            // for this book.
            if (respBean.getTag() instanceof Integer) {
                if ((Integer) respBean.getTag() != bookId) {
                    return;
                }
            }
            NewCommentListRespBean.DataBean data = respBean.getData();
            if (refreshing) {
                refreshLayout.finishRefresh();
                adapter.setData(data.getItems());
                // A replacing reply with no items shows the no-data state, while a load-more reply
                // is appended and the state view hidden even when it is empty.
                if (data.getItems() == null || data.getItems().isEmpty()) {
                    stateView.showNoData();
                } else {
                    stateView.hide();
                }
            } else {
                refreshLayout.finishLoadMore();
                adapter.addData(data.getItems());
                stateView.hide();
            }

            if (data.getItems() != null) {
                // offset grows by the number of items actually received, so a first page of 10
                // followed by a reply of 7 leaves it at 17.
                offset += data.getItems().size();
            }
        } else {
            // A failed first page clears the list and offers retry. A failed next page ends the
            // load-more, hides the state view and keeps the loaded items.
            if (refreshing) {
                refreshLayout.finishRefresh();
                adapter.setData(null);
                stateView.showRetry();
            } else {
                refreshLayout.finishLoadMore();
                stateView.hide();
            }
        }
    }

    @Override
    public void openNetworkSettings(int fromAction) {
        // Opens network settings from the activity passed to the constructor and passes fromAction
        // on unchanged.
        IntentUtil.openNetworkSetting(activity, fromAction, true);
    }
}
