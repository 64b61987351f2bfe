/*
 * A bottom, full-width dialog that lists PlaybackProgress entries as timing options and reports
 * the tapped one through TimingSelectListener. Views, adapter and click handlers are built in the
 * constructor, so data and listener can be set before show. Each row's label depends on the
 * entry's state, and the shared selectedItem field marks as selected every row whose type equals
 * its type. Each show refreshes the night-mode overlay from ReaderConfig2.
 */
package com.zennora.reader.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.audioreader.model.PlaybackProgress;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.WKLinearLayoutManager;

import java.util.List;

public class AudioTimingDialog extends Dialog {

    private RecyclerView recyclerView;
    private View closeView;
    private BaseRecyclerAdapter<PlaybackProgress> adapter;
    private View nightModelView;

    /**
     * Rows whose type equals this entry's type are drawn selected; it is set by setData or by a
     * tap.
     */
    private PlaybackProgress selectedItem;

    private TimingSelectListener listener;

    public AudioTimingDialog(@NonNull Context context) {
        super(context, R.style.bottom_pop_dialog);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_audio_book_timing);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The dialog closes first, and selectedItem is updated only when a listener is
                // present. Without one, a tap just closes the dialog.
                dismiss();
                if (listener != null) {
                    selectedItem = adapter.getItem(position);
                    listener.onTimingSelected(selectedItem);
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
    }

    private void initViews() {
        nightModelView = findViewById(R.id.audio_night_model);
        closeView = findViewById(R.id.audio_reader_timing_toolbar);
        recyclerView = findViewById(R.id.audio_reader_timing_recyclerView);
        recyclerView.setLayoutManager(new WKLinearLayoutManager(getContext()));
        adapter = new BaseRecyclerAdapter<PlaybackProgress>(getContext(), R.layout.item_dialog_audio_book_timing) {
            @SuppressLint("SetTextI18n")
            @Override
            public void convert(ViewHolder holder, int position, PlaybackProgress data) {
                TextView textView = holder.getView(R.id.item_dialog_audio_timing_name);
                // State 0 and state 1 show fixed labels. State 2 builds its label from getPosition
                // read as milliseconds.
                switch (data.getState()) {
                    case 0:
                        textView.setText("不开启");
                        break;
                    case 1:
                        textView.setText("听完当前章");
                        break;
                    case 2:
                        // Integer division truncates to whole minutes: 1800000 / 1000 / 60 = 30,
                        // so the label is "30" plus the suffix, and 90500 gives 1.
                        textView.setText(data.getPosition() / 1000 / 60 + "分钟后");
                        break;
                }
                // Entries match by type, not by id, so every entry that shares the selected
                // entry's type is shown selected.
                if (selectedItem != null && selectedItem.getType() == data.getType()) {
                    textView.setSelected(true);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    textView.setSelected(false);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    public AudioTimingDialog setData(PlaybackProgress currentProgress, @NonNull List<PlaybackProgress> data) {
        // A null currentProgress falls back to the first entry. If the list is also empty, nothing
        // is selected. data must not be null, because isEmpty is called on it.
        selectedItem = ((currentProgress == null && !data.isEmpty())) ? data.get(0) : currentProgress;
        adapter.setData(data);
        return this;
    }

    public AudioTimingDialog setListener(TimingSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The full width plus bottom gravity pins the window across the bottom of the screen.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void show() {
        super.show();
        // The overlay is checked again on every show, so a night-mode change between shows is
        // picked up. The view already exists from the constructor.
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        } else {
            nightModelView.setVisibility(View.GONE);
        }
    }

    public interface TimingSelectListener {
        void onTimingSelected(PlaybackProgress data);

        void onCloseClick();
    }
}
