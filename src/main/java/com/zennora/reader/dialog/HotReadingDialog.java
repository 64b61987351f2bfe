/*
 * Bottom-anchored dialog fragment that hosts one of two content fragments in its fl_root
 * container, chosen by PrefsHelper.getHotReadingType. The page code travels through the fragment
 * arguments: newInstance stores it, onCreate reads it, and showContentFragment passes it to
 * whichever child it builds. Each child's close callback dismisses this dialog, with state loss
 * allowed. Back presses and outside touches cannot cancel the dialog, and cancel and dismiss
 * events go to a DialogCallback that is held only through weak references.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.zennora.reader.fragment.BookClassificationFragment;
import com.zennora.reader.fragment.HotReadingBottomFragment;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.PrefsHelper;

import java.lang.ref.WeakReference;

public class HotReadingDialog extends AppCompatDialogFragment {
	/**
	 * Must be set before onActivityCreated, which wraps it into the cancel and dismiss listeners.
	 * Calling setListener after that point does not reach those listeners.
	 */
	private DialogCallback listener;
	private String pageCode;

	private void showContentFragment() {
		// A type of 0 shows HotReadingBottomFragment and any other value shows
		// BookClassificationFragment. replace removes any child already in fl_root, so only one
		// content fragment is ever present.
		if (PrefsHelper.getHotReadingType() == 0) {
			HotReadingBottomFragment contentFragment = HotReadingBottomFragment.newInstance(pageCode);
			// commitAllowingStateLoss lets the transaction go ahead even after state has been
			// saved. The close listener is then set on the same instance that was committed.
			getChildFragmentManager().beginTransaction().replace(R.id.fl_root, contentFragment, HotReadingBottomFragment.class.getSimpleName()).commitAllowingStateLoss();
			contentFragment.setCloseListener(new HotReadingBottomFragment.OnCloseClickListener() {
				@Override
				public void onCloseClick() {
					dismissAllowingStateLoss();
				}
			});
		} else {
			BookClassificationFragment contentFragment = BookClassificationFragment.newInstance(pageCode);
			getChildFragmentManager().beginTransaction().replace(R.id.fl_root, contentFragment, BookClassificationFragment.class.getSimpleName()).commitAllowingStateLoss();
			contentFragment.setCloseListener(new BookClassificationFragment.OnCloseListener() {
				@Override
				public void onCloseClick() {
					HotReadingDialog.this.dismissAllowingStateLoss();
				}
			});
		}
	}

	/**
	 * Public no-argument constructor so the framework can recreate the fragment. Data is passed
	 * through newInstance arguments instead.
	 */
	public HotReadingDialog() {

	}

	public static HotReadingDialog newInstance(String mPageCode) {
		Bundle args = new Bundle();
		// onCreate reads the page code back under this same key.
		args.putString("args_from_pagecode", mPageCode);

		HotReadingDialog fragment = new HotReadingDialog();
		fragment.setArguments(args);

		return fragment;
	}

	public void setListener(DialogCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		if (getDialog().getWindow() == null) {
			return;
		}

		// requestFeature has to run before super.onActivityCreated adds the dialog's content,
		// because requesting a window feature after content exists throws.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_hot_reading);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		// Back and outside touches are ignored, so the dialog closes only through a child's close
		// callback or a direct dismiss.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
		// Both listeners hold the callback weakly. If the callback object has been garbage
		// collected, the events are silently dropped.
		getDialog().setOnCancelListener(new WeakCancelListener(listener));
		getDialog().setOnDismissListener(new WeakDismissListener(listener));
	}

	/**
	 * Forwards a cancel to the callback only while the callback is still reachable and the event
	 * source is a Dialog.
	 */
	private static class WeakCancelListener implements DialogInterface.OnCancelListener {

		private final WeakReference<DialogCallback> callbackRef;

		public WeakCancelListener(DialogCallback callback) {
			callbackRef = new WeakReference<DialogCallback>(callback);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (callbackRef.get() != null && dialog instanceof Dialog) {
				callbackRef.get().onDialogAction((Dialog) dialog);
			}

		}
	}

	/**
	 * The dismiss counterpart of WeakCancelListener, with the same reachability and type checks
	 * before calling onDialogAction.
	 */
	private static class WeakDismissListener implements DialogInterface.OnDismissListener {

		private final WeakReference<DialogCallback> callbackRef;

		public WeakDismissListener(DialogCallback callback) {
			callbackRef = new WeakReference<DialogCallback>(callback);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (callbackRef.get() != null && dialog instanceof Dialog) {
				callbackRef.get().onDialogAction((Dialog) dialog);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the fragment to be built through newInstance, which supplies the arguments read
		// here.
		pageCode = getArguments().getString("args_from_pagecode");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_hot_reading, container);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FrameLayout rootLayout = view.findViewById(R.id.fl_root);
		// Runs once the view exists, because the child transaction needs fl_root to be inflated.
		showContentFragment();
	}
}
