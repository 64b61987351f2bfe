/*
 * Shows a bottom-anchored, full-width chapter list for an audio book, highlights the row whose
 * chapter id matches the current audio, and forwards what the user does to a ChapterListListener.
 * The constructor builds views and the adapter first and then attaches listeners. Callers push
 * data with setChapterData, which replaces the adapter data, switches the state view between "no
 * data" and hidden, and decides whether the fast scroll bar is enabled. Toggling sort reverses the
 * adapter's list in place. Focus, selection, sort, dismiss and retry are reported only while a
 * listener is set.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.RecyclerViewFastScrollBar;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKLinearLayoutManager;

import java.util.Collections;
import java.util.List;

public class AudioChapterListDialog extends Dialog
{
    private View nightModeView;

    private View chapterToolbar;
    private TextView chapterName;
    private View updateLayout;
    private TextView updateInfo;
    private TextView sortTypeView;
    private RecyclerView chapterList;
    private RecyclerViewFastScrollBar fastScrollBar;
    private StateView stateView;

    private BaseRecyclerAdapter<AudioInfo> chapterAdapter;

    private AudioInfo currentAudio;

    private ChapterListListener listener;

    /**
     * Reports each exposed row to the listener as a focused chapter; negative positions are
     * ignored, and nothing happens until setListener has been called.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int pos) {
            if (pos >= 0) {
                if (listener != null) {
                    listener.onChapterFocus(chapterAdapter.getItem(pos));
                }
            }
        }
    });

    public AudioChapterListDialog(@NonNull Context context)
    {
        super(context, R.style.bottom_pop_dialog);
        // findViews must run before bindListeners, because bindListeners uses chapterAdapter and
        // the views that findViews creates; swapping them would throw a NullPointerException.
        initContent();
    }

    private void initContent()
    {
        setContentView(R.layout.dialog_audio_book_chapter_list);
        findViews();
        bindListeners();
    }

    private void bindListeners()
    {
        chapterList.addOnScrollListener(scrollListener);

        chapterToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDismissed fires only when a visible dialog is closed by the toolbar, so a tap
                // while hidden reports nothing.
                if (isShowing())
                {
                    dismiss();
                    if (listener != null){
                        listener.onDismissed();
                    }
                }
            }
        });
        sortTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the initial order (label "正序", sortType 0). Unselected means
                // reversed (label "倒序", sortType 1). For example, the first tap from the initial
                // state deselects and reports 1.
                if (v.isSelected()){
                    sortTypeView.setSelected(false);
                    sortTypeView.setText("倒序");
                } else {
                    sortTypeView.setSelected(true);
                    sortTypeView.setText("正序");
                }
                if (listener != null) {
                    listener.onSortChanged(sortTypeView.isSelected()?0:1);
                }
                // The listener is told before the rows are reversed. The adapter is then notified
                // so every visible row rebinds in the new order.
                Collections.reverse(chapterAdapter.getData());
                chapterAdapter.notifyDataSetChanged();
            }
        });
        chapterAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
             @Override
             public void onItemClick(View view, int position) {
                 AudioInfo audioInfo = chapterAdapter.getItem(position);
                 if (listener != null) {
                     listener.onChapterSelected(audioInfo);
                     // The dialog closes on selection only when a listener exists; without one, a
                     // tap does nothing.
                     dismiss();
                 }
             }
         });
        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void openNetworkSettings(int currentStatus) {
            }

            @Override
            public void onRetry() {
                if (listener != null) {
                    listener.onStateRetry();
                    // The loading state is shown only when a listener is present to perform the
                    // retry.
                    stateView.showLoading();
                }
            }

            @Override
            public void onEmptyClick() {
            }
        });
    }

    private void findViews()
    {
        nightModeView = findViewById(R.id.audio_night_model);
        chapterToolbar = findViewById(R.id.audio_reader_chapter_toolbar);
        chapterName = findViewById(R.id.audio_reader_chapter_name);
        updateLayout = findViewById(R.id.audio_reader_update_layout);
        updateInfo = findViewById(R.id.audio_reader_update_info);
        sortTypeView = findViewById(R.id.audio_reader_sort_type);
        chapterList = findViewById(R.id.audio_reader_chapter_recyclerView);
        fastScrollBar = findViewById(R.id.audio_reader_chapter_fastScrollBar);
        stateView = findViewById(R.id.stateView);

        chapterList.setLayoutManager(new WKLinearLayoutManager(getContext()));
        fastScrollBar.setRecyclerView(chapterList);
        // Starts in the selected state, which matches sortType 0 in the sort toggle.
        sortTypeView.setSelected(true);
        sortTypeView.setText("正序");

        chapterAdapter = new BaseRecyclerAdapter<AudioInfo>(getContext(), R.layout.item_audio_book_chapter) {
            @Override
            public void convert(ViewHolder holder, int realPosition, AudioInfo audioInfo)
            {
                TextView tvTitle = holder.getView(R.id.item_audio_book_chapter_name);
                boolean selected = false;
                // Chapters match on chapter id alone. With no current audio, no row is
                // highlighted.
                if (currentAudio != null && audioInfo.getChapterId() == currentAudio.getChapterId())
                {
                    selected = true;
                }
                tvTitle.setText(audioInfo.getChapterName());
                // Colour and typeface are set on every bind, both for match and non-match, so a
                // recycled row never keeps a stale highlight.
                tvTitle.setTextColor(AudioChapterListDialog.this.getContext().getResources().getColor(selected ? R.color.red_main : R.color.gray_66));
                tvTitle.setTypeface(Typeface.defaultFromStyle(selected ? Typeface.BOLD : Typeface.NORMAL));
            }
        };
        chapterList.setAdapter(chapterAdapter);
    }

    /**
     * The chapter name is overwritten only for a non-null currentAudio, and the update text only
     * for a non-empty string; otherwise the earlier values stay. Returns this for chaining.
     */
    public AudioChapterListDialog setChapterData(String update, AudioInfo currentAudio, List<AudioInfo> audios)
    {
        this.currentAudio = currentAudio;
        if (currentAudio != null)
        {
            chapterName.setText(currentAudio.getChapterName());
        }
        if (!StringUtils.isEmpty(update))
        {
            updateInfo.setText(update);
        }

        scrollListener.resetExposure(chapterList);
        chapterAdapter.setData(audios);
        // A null or empty list shows the "no data" state; any other list hides the state view.
        if (audios == null || audios.isEmpty())
        {
            stateView.showNoData();
        } else {
            stateView.hide();
        }
        // The cast relies on findViews having installed a WKLinearLayoutManager.
        LinearLayoutManager layoutManager = (WKLinearLayoutManager) chapterList.getLayoutManager();
        // Visible rows = last - first + 1. For example, first 0 and last 9 give 10 visible rows,
        // so 25 items enable the bar and 8 disable it.
        if (chapterAdapter.getItemCount() > layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1) {
            fastScrollBar.setEnabled(true);
        } else {
            fastScrollBar.setEnabled(false);
        }
        return this;
    }

    public AudioChapterListDialog setListener(ChapterListListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void show()
    {
        super.show();

        // Night mode is checked on every show, so a change between shows takes effect the next
        // time the dialog opens.
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }

    }

    public interface ChapterListListener
    {
        void onChapterFocus(AudioInfo audioInfo);
        void onChapterSelected(AudioInfo audioInfo);
        void onSortChanged(int sortType);
        void onDismissed();
        void onStateRetry();
    }
}
