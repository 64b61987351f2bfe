/*
 * Fixed-width guide dialog for a single task that shows a title, an image resource and a go
 * button. It reports a show event each time its view is built and a click event when the go button
 * is tapped, then calls GuideClickListener.onGoClick and dismisses. Within this class only
 * showGuideDialog calls the private setData. The values live in plain fields rather than fragment
 * arguments, so an instance recreated by the framework dismisses itself in onCreate. Both stat
 * reports carry the task id in a JSON extra.
 */
package com.zennora.reader.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;

import org.json.JSONObject;

public class NewUserGuideDialog extends DialogFragment {

	private int taskId;
	private String titleText;
	private int guideImageRes;
	private String goButtonText;
	private TextView titleView;
	private ImageView guideImageView;
	private TextView goButton;

	private GuideClickListener guideClickListener;

	private void setData(int taskId, String title, int guideImage, String goButtonText, GuideClickListener listener) {
		this.taskId = taskId;
		this.titleText = title;
		this.guideImageRes = guideImage;
		this.goButtonText = goButtonText;
		guideClickListener = listener;
	}

	public static void showGuideDialog(FragmentManager manager, int taskId, String title, int guideImage, String goButtonText, GuideClickListener listener) {
		NewUserGuideDialog dialog = new NewUserGuideDialog();
		dialog.setData(taskId, title, guideImage, goButtonText, listener);
		// Shown under a fixed tag in the given FragmentManager.
		dialog.show(manager, "new_user_guide_dialog");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Window window = getDialog().getWindow();
		if (window != null) {
			// The no-title feature must be requested before super.onActivityCreated sets the
			// content. The size and background are applied afterwards.
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}
		super.onActivityCreated(savedInstanceState);
		if (window != null) {
			// Width is fixed at 260dp converted to pixels, and height wraps the content.
			int width = DensityUtil.dp2px(260f);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Recreated by the framework: the data and listener set by showGuideDialog are gone.
			dismiss();
		}
		// Sets the dialog theme; onCreate is where DialogFragment applies its style.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.IOSDialogStyle);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_level_task_guide, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The close button is looked up with an id from a different R class than the other views
		// in this layout.
		view.findViewById(com.shengpay.aggregate.R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleView = view.findViewById(R.id.tv_title);
		guideImageView = view.findViewById(R.id.iv_guide);
		goButton = view.findViewById(R.id.tv_go);

		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that ClickUtils treats as a fast double click are ignored. With no listener
				// set, the go button does nothing and does not even dismiss.
				if (!ClickUtils.isFastDoubleClick()) {
					if (guideClickListener != null) {
						try {
							JSONObject extJO = new JSONObject();
							extJO.put("task_id", taskId);
							StatReporter.getInstance().reportNativeClick(null, "wkr141", "wkr141011", "wkr14101101", -1, null, System.currentTimeMillis(), -1, extJO);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						guideClickListener.onGoClick();
						dismiss();
					}
				}
			}
		});

		titleView.setText(titleText);
		guideImageView.setImageResource(guideImageRes);
		goButton.setText(goButtonText);

		// The show event is reported every time the view is created, using the same codes and task
		// id as the click event.
		try {
			JSONObject extJO = new JSONObject();
			extJO.put("task_id", taskId);
			StatReporter.getInstance().reportShow(null, "wkr141", "wkr141011", "wkr14101101", -1, null, System.currentTimeMillis(), -1, extJO);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public interface GuideClickListener {
		void onGoClick();
	}

}
