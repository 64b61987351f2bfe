/*
 * Bottom-anchored, full-width dialog shown when leaving the reader, offering quit, continue and a
 * list of recommended books. onCreate binds the response passed to the constructor on the first
 * show, filling the title and the QuitBookAdapter. Each button click and each book click is
 * forwarded to a ReaderBackListener and then closes the dialog. Back presses and outside touches
 * are ignored, so these clicks are the only ways to close it.
 */
package com.zennora.reader.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.adapter.QuitBookAdapter;
import com.zennora.reader.mvp.model.RespBean.QuitBookInfoBean;
import com.zennora.reader.mvp.model.RespBean.QuitRecommendRespBean;
import com.zennora.reader.tianman.R;

public class ReaderBackDialog extends Dialog implements View.OnClickListener {

    private ImageView closeIcon;
    private TextView titleView;
    private RecyclerView recyclerView;
    private TextView quitView;
    private TextView continueView;

    /**
     * May stay null; every forward checks it, so the dialog still closes without a listener.
     */
    private ReaderBackListener listener;

    private QuitBookAdapter adapter;
    private QuitRecommendRespBean recommendResp;

    public ReaderBackDialog(@NonNull Context context, QuitRecommendRespBean recommendResp) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        this.recommendResp = recommendResp;
    }

    private void bindListeners() {
        closeIcon.setOnClickListener(this);
        quitView.setOnClickListener(this);
        continueView.setOnClickListener(this);

        // Add and shown events are only forwarded, while a book click is forwarded and then
        // dismisses the dialog.
        adapter.setListener(new QuitBookAdapter.OnBookListener() {
            @Override
            public void onBookAdd(int position, QuitBookInfoBean book) {
                if (listener != null) {
                    listener.onBookAdd(position, book);
                }
            }

            @Override
            public void onBookShown(int position, QuitBookInfoBean book) {
                if (listener != null) {
                    listener.onBookShown(position, book);
                }
            }

            @Override
            public void onBookClick(int position, QuitBookInfoBean book) {
                if (listener != null) {
                    listener.onBookClick(position, book);
                }
                dismiss();
            }
        });
    }

    private void initViews() {
        closeIcon = findViewById(R.id.iv_close);
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);
        quitView = findViewById(R.id.tv_quit);
        continueView = findViewById(R.id.tv_continue);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created only when absent, so a second setup reuses the same instance.
        if (adapter == null) {
            adapter = new QuitBookAdapter(getContext());
        }
        recyclerView.setAdapter(adapter);

        // Without a response the title and list keep their layout defaults; with one, getData must
        // be non-null.
        if (recommendResp != null) {
            titleView.setText(recommendResp.getData().getTitle());
            adapter.setData(recommendResp.getData().getList());
        }
    }

    public void setListener(ReaderBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close has no break, so the listener receives onClose and then onQuit, and dismiss
            // runs once in each branch.
            case R.id.iv_close:
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
                // 关闭后继续按退出处理
            case R.id.tv_quit:
                if (listener != null) {
                    listener.onQuit();
                }
                dismiss();
                break;

            case R.id.tv_continue:
                if (listener != null) {
                    listener.onContinue();
                }
                dismiss();
                break;
        }
    }

    /**
     * With an empty body the back key neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        // prevent default back press.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reader_back);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            getWindow().setAttributes(lp);
        }

        // The views exist only after setContentView, and bindListeners uses both them and the
        // adapter, so initViews must run first.
        initViews();
        bindListeners();
    }

    @Override
    public void show() {
        super.show();
    }

    public interface ReaderBackListener {
        void onClose();

        void onQuit();

        void onContinue();

        void onBookAdd(int pos, QuitBookInfoBean bookInfo);

        void onBookClick(int pos, QuitBookInfoBean bookInfo);

        void onBookShown(int pos, QuitBookInfoBean bookInfo);
    }

}
