/*
 * A full-width dialog pinned to the bottom of the screen that lists speed choices in a
 * RecyclerView and reports the tapped one through SpeedSelectListener. The constructor inflates
 * the layout, builds the adapter and wires clicks at once, so setData and setListener can be
 * called before show. The selectedItem field is shared between setData, the tap handler and the
 * row binder, which compares ids to mark one row selected and bold. Each show also refreshes a
 * night-mode overlay from ReaderConfig2.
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
import com.zennora.reader.audioreader.model.SpeedItem;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.WKLinearLayoutManager;

import java.util.List;

public class AudioSpeedDialog extends Dialog {

    private RecyclerView recyclerView;
    private View closeView;
    private BaseRecyclerAdapter<SpeedItem> adapter;
    private View nightModelView;

    /**
     * Whichever item has the same id as this one is drawn selected and bold; setData sets it and a
     * tap replaces it.
     */
    private SpeedItem selectedItem;

    private SpeedSelectListener listener;

    public AudioSpeedDialog(@NonNull Context context) {
        super(context, R.style.bottom_pop_dialog);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_audio_book_speed);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The dialog closes before the callback runs. selectedItem changes only inside the
                // listener check, so with no listener a tap just closes the dialog.
                dismiss();
                if (listener != null) {
                    selectedItem = adapter.getItem(position);
                    listener.onSpeedSelected(selectedItem);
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
        closeView = findViewById(R.id.audio_reader_speed_toolbar);
        recyclerView = findViewById(R.id.audio_reader_speed_recyclerView);
        recyclerView.setLayoutManager(new WKLinearLayoutManager(getContext()));
        adapter = new BaseRecyclerAdapter<SpeedItem>(getContext(), R.layout.item_dialog_audio_book_speed) {
            @SuppressLint("SetTextI18n")
            @Override
            public void convert(ViewHolder holder, int position, SpeedItem data) {
                TextView textView = holder.getView(R.id.item_dialog_audio_speed_name);
                // speedLevel counts quarter steps. Even levels get one decimal and odd levels get
                // two, so level 4 shows 1.0, level 6 shows 1.5 and level 5 shows 1.25 (5 * 0.25),
                // each followed by the fixed suffix.
                int speed = data.getSpeedLevel();
                if (speed % 2 == 0) {
                    textView.setText(String.format("%.1f倍速", speed * 0.25f));
                } else {
                    textView.setText(String.format("%.2f倍速", speed * 0.25f));
                }
                // Items match by id rather than by reference, so an item taken from another list
                // instance still lights up its row.
                if (selectedItem != null && selectedItem.getId() == data.getId()) {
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

    public AudioSpeedDialog setData(SpeedItem currentItem, @NonNull List<SpeedItem> data) {
        // When currentItem is null, the first entry is preselected. If the list is empty,
        // selectedItem stays null and no row is marked. data must not be null, because isEmpty is
        // called on it.
        selectedItem = (currentItem == null && !data.isEmpty()) ? data.get(0) : currentItem;
        adapter.setData(data);
        return this;
    }

    public AudioSpeedDialog setListener(SpeedSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // A MATCH_PARENT width combined with bottom gravity makes the window span the screen
            // width along its bottom edge.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void show() {
        super.show();
        // The overlay is checked again on every show, because night mode can change between shows.
        // The views exist from the constructor, so nightModelView is never null here.
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        } else {
            nightModelView.setVisibility(View.GONE);
        }
    }

    public interface SpeedSelectListener {
        void onSpeedSelected(SpeedItem data);

        void onCloseClick();
    }
}
