/*
 * Shows a brief full-screen overlay with a random verse, the user's avatar, nickname and level
 * icon, at most once per calendar day. showDailyToast checks the level and the stored last-shown
 * day and records the current time. Half a second later it adds a new instance through show, which
 * commits with state loss allowed and schedules dismissal after three seconds. One static
 * main-thread handler carries these delayed posts for every instance, and onDestroyView clears
 * everything queued on it. The window is transparent and lets touches and focus pass through to
 * the activity below.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.config.User;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AvatarCircleTransform;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.UserManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

public class LevelToastDialog extends DialogFragment {
    /**
     * onViewCreated picks one entry uniformly at random each time the view is built.
     */
    private static final String[] verses = new String[]{"海上生明月，天涯共此时", "枝上柳绵吹又少，天涯何处无芳草", "只愿君心似我心，定不负相思意", "天涯地角有穷时，只有相思无尽处",
    "泪眼问花花不语，乱红飞过千秋去", "衣带渐宽终不悔，为伊消得人憔悴", "无可奈何花落去，似曾相识燕归来", "两情若是久长时，又岂在朝朝暮暮",
    "三十功名尘与土，八千里路云和月", "莫等闲、白了少年头，空悲切", "稻花香里说丰年，听取蛙声一片", "千古兴亡多少事，不尽长江滚滚来",
    "抽刀断水水更流，举杯消愁愁更愁", "曾经沧海难为水，除却巫山不是云", "沧海月明珠有泪，蓝田日暖玉生烟", "此情可待成追忆，只是当时已惘然",
    "金风玉露一相逢，便胜却人间无数", "无边落木萧萧下，不尽长江滚滚来", "风急天高猿啸哀，渚清沙白鸟飞回", "问世间，情为何物，直教生死相许",
    "人生若只如初见，何事秋风悲画扇", "人有悲欢离合，月有阴晴圆缺", "无可奈何花落去，似曾相识燕归来", "日日思君不见君，共饮长江水",
    "当时明月在，曾照彩云归", "人生自是有情痴，此恨不关风与月"};

    /**
     * Static and shared by every instance and by showDailyToast, so clearing it affects all
     * pending posts.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());


    public static void showDailyToast(final FragmentActivity activity) {
        int level = DeviceUtils.getLevel();
        // A level of zero or below means no toast is shown at all.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || level <= 0) {
            return;
        }
        // The delayed post holds the activity weakly so it can check whether the activity has gone
        // away before showing.
        final WeakReference activityRef = new WeakReference<>(activity);
        Calendar curCal = Calendar.getInstance(Locale.getDefault());
        long nowTime = System.currentTimeMillis();
        curCal.setTimeInMillis(nowTime);
        // Both times are cut to local midnight so that only the calendar day is compared.
        curCal.set(Calendar.HOUR_OF_DAY, 0);
        curCal.set(Calendar.MINUTE, 0);
        curCal.set(Calendar.SECOND, 0);
        curCal.set(Calendar.MILLISECOND, 0);


        Calendar prevCal = Calendar.getInstance(Locale.getDefault());
        prevCal.setTimeInMillis(PrefsHelper.getLastLevelToastTime());
        prevCal.set(Calendar.HOUR_OF_DAY, 0);
        prevCal.set(Calendar.MINUTE, 0);
        prevCal.set(Calendar.SECOND, 0);
        prevCal.set(Calendar.MILLISECOND, 0);

        // Counts the days between the two midnights; rounding absorbs days of 23 or 25 hours. For
        // example, last shown yesterday at 22:00 and now 08:00 gives midnights one day apart, so
        // interval is 1 and the toast shows.
        long interval = Math.round((curCal.getTimeInMillis() - prevCal.getTimeInMillis()) / (24d * 60 * 60 * 1000));

        // Show at most once per calendar day
        if (interval <= 0) {
            // A stored time later than today also gives zero or less and returns here.
            return;
        }
        // Recorded before the delayed post, so the day counts as shown even if the activity is
        // gone when the post runs.
        PrefsHelper.setLastLevelToastTime(nowTime);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity ac = (Activity) activityRef.get();
                if (ac == null || ac.isFinishing() || ac.isDestroyed()) {
                    return;
                }
                FragmentManager manager = activity.getSupportFragmentManager();
                if (manager == null) {
                    return;
                }
                new LevelToastDialog().show(manager, "level_toast_dialog");
            }
        }, 500);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_user_level_toast, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must come before super.onActivityCreated, which sets the dialog's content
        // view; Android rejects feature requests once content is set.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }


        super.onActivityCreated(savedInstanceState);

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Assigns the flags rather than adding them, which replaces any earlier ones;
            // NOT_TOUCHABLE and NOT_FOCUSABLE let taps and keys reach the activity underneath.
            lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key cannot close it; only the timed dismissal does.
        setCancelable(false);
        // After recreation, show was never called on this instance, so the three-second dismissal
        // is scheduled here instead.
        if (savedInstanceState != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            }, 3000);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commit with state loss allowed, updating DialogFragment's internal flags by reflection
        try {
            // If either field is missing or cannot be set, the catch falls back to the normal
            // show, whose plain commit throws once the activity has saved its state.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            dismissed.setAccessible(true);
            dismissed.setBoolean(this, false);
            dismissed.setAccessible(false);
            shownByMe.setAccessible(true);
            shownByMe.setBoolean(this, true);
            shownByMe.setAccessible(false);

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
            super.show(manager, tag);
        }

        // Scheduled whether or not the reflection path succeeded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 3000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every callback on the static handler, including other instances'
        // pending dismissals and a pending showDailyToast post.
        handler.removeCallbacksAndMessages(null);
    }

    private TextView verseView;

    private View avatarBgView;

    private ImageView avatarView;

    private TextView nickNameView;

    private ImageView levelView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        verseView = view.findViewById(R.id.tv_verse);

        avatarBgView = view.findViewById(R.id.v_avatar_bg);

        avatarView = view.findViewById(R.id.iv_avatar);

        nickNameView = view.findViewById(R.id.tv_nick_name);

        levelView = view.findViewById(R.id.iv_level);

        double random = Math.random();

        // Math.random is in [0,1), so the index always stays inside the array; for example, 0.5
        // over 26 entries gives index 13.
        verseView.setText(verses[(int) (verses.length * random)]);

        if (DeviceUtils.hasAvatarRing()) {
            avatarBgView.setBackgroundResource(R.drawable.shape_circle_round_line);
        } else {
            avatarBgView.setBackgroundResource(R.drawable.default_avatar);
        }

        User.UserAccount account = UserManager.getUserAccount();

        // Without an avatar URL the image view keeps its layout content; otherwise the picture is
        // cropped to a circle and cached on disk.
        if (!TextUtils.isEmpty(account.avatar)) {
            Glide.with(this).load(account.avatar)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new AvatarCircleTransform(getContext()))
                    .into(avatarView);
        }

        nickNameView.setText(account.nickname);

        // Reads the level again here, not the value checked in showDailyToast.
        levelView.setImageDrawable(DeviceUtils.getLevelDrawable(getContext(), DeviceUtils.getLevel()));
    }
}
