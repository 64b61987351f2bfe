/*
 * Form for writing a review of one book: a star rating plus text, submitted through
 * CommentPresenter. The book id comes from the "book_id" extra, and the screen closes at once when
 * it is missing or less than 1. The result arrives as CommentAddRespBean on the EventBus main
 * thread. On success it triggers a reload of the first review page and a refetch of book detail,
 * then opens the review list and closes this screen. Error codes map to specific toasts.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.CommentAddRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.CommentPresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookCommentAddActivity extends BaseActivity {
    private Toolbar toolbar;
    private RatingBar ratingBar;
    private TextView ratingDisplay;
    private EditText contentEdit;
    private int bookId = 0;
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        contentEdit = findViewById(com.wbl.ad.yzz.R.id.content);
        ratingBar = findViewById(R.id.book_ratingBar);
        ratingDisplay = findViewById(R.id.book_rating_display);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_book_comment_add);
        initView();

        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.add_comment);

        // Sizes the rating bar before the book id is checked, so this runs even if the screen then
        // closes.
        adjustRatingBarHeight();
        Intent intent = getIntent();
        if (intent.hasExtra("book_id")) {
            bookId = intent.getIntExtra("book_id", 0);
        }
        // An invalid id ends the screen before the rating and text listeners are set.
        if (bookId < 1) {
            ToastUtil.show(mContext, "载入失败");
            this.finish();
            return;
        }
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Zero stars is not allowed. setRating(1) fires this listener again with 1, which
                // also writes the same label.
                if (rating <= 0) {
                    BookCommentAddActivity.this.ratingBar.setRating(1);
                    ratingDisplay.setText("评 " + String.valueOf(1) + " 颗星");
                } else {
                    // Fractional ratings are truncated for display, so 3.5 shows as 3 stars.
                    ratingDisplay.setText("评 " + String.valueOf((int) rating) + " 颗星");
                }
            }
        });
        // Together these make the field multi-line and let text wrap instead of scrolling
        // sideways.
        contentEdit.setSingleLine(false);
        contentEdit.setHorizontallyScrolling(false);
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The Done key only validates and hides the keyboard; it does not submit. Empty
                // text returns false so default handling runs, and a failed content check returns
                // true while keeping the keyboard open.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String content = contentEdit.getText().toString().trim();
                    if (content.isEmpty()) {
                        return false;
                    }

                    if (!StringUtils.checkContent(mContext, content)) {
                        return true;
                    }

                    Context context = v.getContext();
                    InputMethodManager manager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Makes the rating bar's height match the star bitmap height. If decoding throws, for example
     * on a null bitmap, the height stays 0 and the layout is left as it is.
     */
    private void adjustRatingBarHeight() {
        int defHeight = 0;
        try {
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.ic_star_yellow);
            defHeight = bm.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (defHeight != 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ratingBar
                    .getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = defHeight;
            ratingBar.setLayoutParams(layoutParams);
        }
    }
    public void clickHandler(View view) {
        if (view.getId() == R.id.submit) {
            // Sent as an int, so a rating of 3.5 is submitted as 3.
            float rating = ratingBar.getRating();
            String content = contentEdit.getText().toString().trim();
            if (content.isEmpty()) {
                ToastUtil.show(mContext, "请填写评论内容");
                return;
            }

            // The offline check applies only when the user id is 0.
            if (UserManager.getUserId() == 0 && !NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.show(mContext, getString(R.string.network_exception_tips));
                return;
            }
            // Nothing is sent if StringUtils.checkContent rejects the text.
            if (StringUtils.checkContent(mContext, content)) {
                CommentPresenter.getInstance().addComment(bookId, (int) rating, content);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddComment(CommentAddRespBean respBean) {
        if (respBean.getCode() == 0) {
            ToastUtil.show(mContext, "评论成功，审核通过后发布");
            //评论成功，重新加载评论第一页
            CommentPresenter.getInstance().loadComments(bookId, 0,10,false);
            //更新相关的参数
            BookRepository.getInstance().prefetchBookDetail(bookId);
            // Opens the review list for the same book, then closes this form so that back does not
            // return to it.
            Intent intent = new Intent(mContext, BookCommentActivity.class);
            intent.putExtra("book_id", bookId);
            startActivity(intent);
            finish();
        } else if (respBean.getCode() == -3) {
            ToastUtil.show(getApplicationContext(), R.string.network_exception_tips);
        } else if (respBean.getCode() == 10109) {
            ToastUtil.show(mContext, "为了保证您的安全账号，需要绑定安全手机");
        } else if (respBean.getCode() == 501001) {
            ToastUtil.show(mContext, "你的积分不够，无法评论");
        } else {
            ToastUtil.show(mContext, "写书评失败");
        }
    }
    @Override
    protected void setStatusBarColor(int color) {
        super.setStatusBarColor(R.color.transparent);
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    protected String getPageCode() {
        return "wkr51";
    }
}
