/*
 * Dialog offering three ad-related actions: a VIP entry, closing the current ad, and a recommend
 * entry. Each action is routed to CloseAdListener along with the dialog itself, so the caller
 * decides whether to dismiss. The views are inflated and wired in onCreate, which runs on the
 * first show. The night overlay is therefore set in initViews, and show refreshes it again only
 * once the views exist. The page code passed to the constructor is kept so callers can read it
 * back.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

public class CloseAdDialog extends Dialog implements View.OnClickListener {

	private String pageCode = null;
	private CloseAdListener listener;

	private TextView vipTitleView;
	private TextView closeCurrentText;
	private TextView closeRecommendText;
	private View vipButton;
	private View closeCurrentView;
	private View closeRecommendView;
	private int position;

	private View nightModelView;

	public CloseAdDialog(@NonNull Context context, String mPageCode) {
		super(context, R.style.IOSDialogStyle);
		// Touching outside the dialog cancels it. The cancel listener is empty, so cancelling only
		// closes the dialog and calls no listener method.
		setCanceledOnTouchOutside(true);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		pageCode = mPageCode;

	}

	private void bindClickListeners() {
		vipButton.setOnClickListener(this);
		closeCurrentView.setOnClickListener(this);
		closeRecommendView.setOnClickListener(this);
	}

	private void initViews() {
		nightModelView = findViewById(R.id.ask_night_model);
		vipButton = findViewById(R.id.ll_vip_button);
		closeCurrentView = findViewById(R.id.ll_close_ad_current);
		closeRecommendView = findViewById(R.id.ll_close_ad_recommend);

		vipTitleView = findViewById(R.id.tv_vip_title);
		TextView closeAdSubTitleView = findViewById(R.id.tv_close_ad_sub_title);
		closeCurrentText = findViewById(R.id.tv_close_ad_current);
		closeRecommendText = findViewById(R.id.tv_close_ad_recommend);

		// Sets the overlay from the night mode that is current when the views are first created.
		nightModelView.setVisibility(ReaderConfig2.getInstance().isNightMode() ? View.VISIBLE : View.GONE);

		// These labels are set in code, so they replace whatever text the layout defines.
		vipTitleView.setText("成为VIP，全场免广告");
		closeCurrentText.setText("关闭当前广告");
		closeRecommendText.setText("为什么看到此广告");
	}

	public String getPageCode() {
		return pageCode;
	}

	public void setListener(CloseAdListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		// Clicks are routed by view id. No branch dismisses the dialog, which leaves that to the
		// listener, and every branch does nothing when no listener is set.
		switch (view.getId()) {
			case R.id.ll_vip_button:
				if (listener != null) {
					listener.onVipClick(this, view);
				}
				break;
			case R.id.ll_close_ad_current:
				if (listener != null) {
					listener.onCloseCurrentClick(this, view, position);
				}
				break;
			case R.id.ll_close_ad_recommend:
				if (listener != null) {
					listener.onCloseRecommendClick(this, view);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is inflated here, not in the constructor, so the view fields stay null until
		// the first show.
		setContentView(R.layout.audio_reader_dialog_close_ad);
		initViews();
		bindClickListeners();
	}

	@Override
	public void show() {
		// Before the first show nightModelView is still null. In that case initViews sets the
		// overlay while super.show() runs onCreate.
		if (nightModelView != null) {
			if (ReaderConfig2.getInstance().isNightMode()) {
				nightModelView.setVisibility(View.VISIBLE);
			} else {
				nightModelView.setVisibility(View.GONE);
			}
		}
		super.show();
	}

	public interface CloseAdListener {
		void onVipClick(CloseAdDialog dialog, View view);

		void onCloseCurrentClick(CloseAdDialog dialog, View view, int position);

		void onCloseRecommendClick(CloseAdDialog dialog, View view);
	}
}
