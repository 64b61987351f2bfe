/*
 * Dialog for choosing between a male and a female option, encoded as 1 and 2 just as the
 * User.getSex checks use them. onCreate binds the views and mirrors the user's stored sex into the
 * selection. Tapping an option selects it, notifies the listener and reveals the confirm view, and
 * clicking the confirm view reports the chosen value and dismisses. The close view reports onClose
 * and dismisses, and every dismissal also reports onDismiss. Outside touches do not close the
 * dialog, and the night overlay is refreshed on each show.
 */
package com.zennora.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.tianman.R;

public class SexSelectDialog extends AlertDialog implements View.OnClickListener {
	private SexSelectListener listener;
	private View closeView;
	private View maleView;
	private View maleIconView;
	private View maleSelectView;
	private View femaleView;
	private View femaleIconView;
	private View femaleSelectView;
	private TextView intoStoneView;
	private View nightModelView;

	public SexSelectDialog(@NonNull Context context) {
		super(context, R.style.IOSDialogStyle);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns 1 when the male icon view is selected, 2 for the female icon view, and 0 otherwise.
	 * Male wins if both report as selected.
	 */
	private int getSelectedSex() {
		return maleIconView.isSelected() ? 1 : femaleIconView.isSelected() ? 2 : 0;
	}

	private void updateSexState() {
		// With no User instance nothing is changed, and the confirm view keeps its visibility from
		// the layout.
		if(User.getInstance() != null){
			if (User.getInstance().getSex() == 1) {
				//男频选中
				maleView.setSelected(true);
				maleSelectView.setSelected(true);
				femaleView.setSelected(false);
				femaleSelectView.setSelected(false);
				setIntoStoneVisible(true);
			} else if (User.getInstance().getSex() == 2) {
				maleView.setSelected(false);
				maleSelectView.setSelected(false);
				femaleView.setSelected(true);
				femaleSelectView.setSelected(true);
				setIntoStoneVisible(true);
			} else {
				maleView.setSelected(false);
				maleSelectView.setSelected(false);
				femaleView.setSelected(false);
				femaleSelectView.setSelected(false);
				setIntoStoneVisible(false);
			}
		}
	}

	/**
	 * INVISIBLE keeps the view's space in the layout. Dropping the click listener means the
	 * confirm view can report a choice only after a sex has been selected.
	 */
	private void setIntoStoneVisible(boolean visible) {
		if (visible) {
			intoStoneView.setVisibility(View.VISIBLE);
			intoStoneView.setOnClickListener(this);
		} else {
			intoStoneView.setVisibility(View.INVISIBLE);
			intoStoneView.setOnClickListener(null);
		}
	}

	public void setListener(SexSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Tapping an option does not dismiss the dialog; only the close and confirm views do. Any
		// dismissal also fires the onDismiss listener set in onCreate, so onClose or
		// onSexConfirmed is always followed by onDismiss.
		switch (v.getId()) {
			case R.id.sex_select_close:
				if (listener != null) {
					listener.onClose();
				}
				dismiss();
				break;
			case R.id.sex_select_male:
				//男频选中
				maleView.setSelected(true);
				maleSelectView.setSelected(true);
				femaleView.setSelected(false);
				femaleSelectView.setSelected(false);
				intoStoneView.setVisibility(View.VISIBLE);
				if (listener != null) {
					listener.onMaleSelected();
				}
				setIntoStoneVisible(true);
				break;
			case R.id.sex_select_female:
				maleView.setSelected(false);
				maleSelectView.setSelected(false);
				femaleView.setSelected(true);
				femaleSelectView.setSelected(true);
				intoStoneView.setVisibility(View.VISIBLE);
				if (listener != null) {
					listener.onFemaleSelected();
				}
				setIntoStoneVisible(true);
				break;
			case R.id.sex_select_into_stone:
				if (listener != null) {
					// The reported value is read from the icon views' selected state through
					// getSelectedSex, so it is 0 if neither icon view is selected.
					listener.onSexConfirmed(getSelectedSex());
				}
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sex_select);
		closeView = findViewById(R.id.sex_select_close);
		maleView = findViewById(R.id.sex_select_male);
		maleIconView = findViewById(R.id.sex_select_male_iv);
		maleSelectView = findViewById(R.id.sex_select_male_view);
		femaleView = findViewById(R.id.sex_select_female);
		femaleIconView = findViewById(R.id.sex_select_female_iv);
		femaleSelectView = findViewById(R.id.sex_select_female_view);
		intoStoneView = findViewById(R.id.sex_select_into_stone);
		nightModelView = findViewById(R.id.sex_select_night_model);
		// intoStoneView is not wired here. setIntoStoneVisible attaches its listener only once a
		// sex is selected, either from the stored value or from a tap.
		closeView.setOnClickListener(this);
		maleView.setOnClickListener(this);
		femaleView.setOnClickListener(this);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
		// Runs after all the lookups, because it writes to the views just found.
		updateSexState();
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void show() {
		super.show();
		// Null until onCreate has run. super.show() triggers onCreate on the first show, so the
		// view exists by the time this check runs.
		if (nightModelView != null) {
			if (ReaderConfig2.getInstance().isNightMode()) {
				nightModelView.setVisibility(View.VISIBLE);
			} else {
				nightModelView.setVisibility(View.GONE);
			}
		}
	}
}
