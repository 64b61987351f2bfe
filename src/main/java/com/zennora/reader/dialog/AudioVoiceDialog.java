/*
 * Bottom-sheet dialog that lists voice entries and reports the user's choices through
 * AudioVoiceListener. The constructor inflates the layout and builds the adapter right away, so
 * setData and setListener can be chained straight after construction. setData decides which entry
 * is drawn bold and selected. Tapping a row dismisses the dialog and reports the tapped bean,
 * tapping the toolbar dismisses it and reports a close, and the scroll listener forwards each
 * exposed position. Night mode is read from ReaderConfig2 again on every show.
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
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.RespBean.AudioVoiceNameBean.DataBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.WKLinearLayoutManager;

import java.util.List;

public class AudioVoiceDialog extends Dialog {
	private AudioVoiceListener listener;
	private BaseRecyclerAdapter<DataBean> adapter;
	private RecyclerView recyclerView;
	private View nightModelView;
	private View toolbarView;
	/**
	 * Entry drawn as selected. Rows are matched against it by voice type rather than by identity,
	 * so a bean with the same type taken from another list still counts as selected.
	 */
	private DataBean selectedBean;
	/**
	 * Passes each position the scroll listener reports as exposed on to onSpeedSelected. bindViews
	 * attaches it to the list.
	 */
	private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
		@Override
		public void onItemExposed(int itemPosition) {
			if (listener != null) {
				listener.onSpeedSelected(itemPosition);
			}
		}
	});

	public AudioVoiceDialog(@NonNull Context context) {
		super(context, R.style.bottom_pop_dialog);
		// This runs in the constructor rather than in onCreate, so the adapter exists before any
		// setData call reaches it.
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_audio_book_voice);
		bindViews();
		setListeners();
	}

	private void setListeners() {
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The dialog is dismissed before the callback runs. selectedBean moves only when a
				// listener is set, so with no listener the highlight stays where it was.
				dismiss();
				if (listener != null) {
					selectedBean = adapter.getItem(position);
					listener.onVoiceSelected(selectedBean);
				}
			}
		});
		toolbarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onCloseClick();
				}
			}
		});
	}

	private void bindViews() {
		nightModelView = findViewById(R.id.audio_night_model);
		toolbarView = findViewById(R.id.audio_reader_voice_toolbar);
		recyclerView = findViewById(R.id.audio_reader_voice_recyclerView);
		recyclerView.setLayoutManager(new WKLinearLayoutManager(getContext()));
		recyclerView.addOnScrollListener(scrollListener);
		adapter = new BaseRecyclerAdapter<DataBean>(getContext(), R.layout.item_dialog_audio_book_speed) {
			@SuppressLint("SetTextI18n")
			@Override
			public void convert(ViewHolder holder, int position, DataBean bean) {
				TextView nameView = holder.getView(R.id.item_dialog_audio_speed_name);
				nameView.setText(bean.getVoice_name());
				// Matching rows get the selected state and bold type. Every other row is reset in
				// the else branch, because a recycled holder would otherwise keep the previous
				// row's styling.
				if (selectedBean != null && selectedBean.getVoice_type().equals(bean.getVoice_type())) {
					nameView.setSelected(true);
					nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					nameView.setSelected(false);
					nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			}
		};
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Stores dataBean as the selected entry, so passing null leaves no row highlighted, and hands
	 * the list to the adapter. The list must be non-null because isEmpty is called on it. Returns
	 * this for chaining, as in new AudioVoiceDialog(ctx).setData(current,
	 * voices).setListener(l).show().
	 */
	public AudioVoiceDialog setData(DataBean dataBean, @NonNull List<DataBean> list) {
		if (selectedBean == null && !list.isEmpty()) {
			selectedBean = list.get(0);
		}
		selectedBean = dataBean;
		adapter.setData(list);
		return this;
	}

	public AudioVoiceDialog setListener(AudioVoiceListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		if (window != null) {
			// Stretches the window to full width and pins it to the bottom of the screen. This
			// happens in onCreate, once the window exists and before it is first laid out.
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setGravity(Gravity.BOTTOM);
			getWindow().setAttributes(layoutParams);
		}
	}

	@Override
	public void show() {
		super.show();
		ReaderConfig2 rc2 = ReaderConfig2.getInstance();
		// Shows the overlay view in night mode and removes it from layout otherwise.
		if (rc2.isNightMode()) {
			nightModelView.setVisibility(View.VISIBLE);
		} else {
			nightModelView.setVisibility(View.GONE);
		}
	}

	public interface AudioVoiceListener {
		void onVoiceSelected(DataBean bean);

		void onSpeedSelected(int position);

		void onCloseClick();
	}
}
