/*
 * Lets the user pick a new avatar and nickname, then saves the choice when the dialog closes.
 * onCreate shows the current account values and asks CacheManager for a candidate avatar and
 * nickname. Tapping the avatar area or the change-name button asks for another candidate, and each
 * callback stores the returned bean in avatarInfo or nicknameInfo and updates the view. dismiss()
 * sends the held beans to AccountManager, updates the local User and posts modify events. show()
 * and both taps report statistics under codes derived from StatReporter's current from-item code
 * through three parallel lookup tables.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennora.reader.bean.AvatarInfoBean;
import com.zennora.reader.bean.NicknameInfoBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.event.AccountRefreshEvent;
import com.zennora.reader.event.AvatartModifyEvent;
import com.zennora.reader.event.NicknameModifyEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.CacheManager;
import com.zennora.reader.util.UserManager;

import org.greenrobot.eventbus.EventBus;

public class EditAvatarDialog extends Dialog implements View.OnClickListener {
    private TextView okButton;

    private TextView nickNameView;
    private View changeNameButton;

    private ImageView avatarView;
    private View avatarLayout;

    private View nightModelView;
    /**
     * Last avatar delivered by CacheManager. While it is null, dismiss() sends an empty avatar id
     * and leaves the stored avatar untouched.
     */
    AvatarInfoBean avatarInfo;
    /**
     * Last nickname delivered by CacheManager. While it is null, dismiss() sends empty group and
     * id values and leaves the stored nickname untouched.
     */
    NicknameInfoBean nicknameInfo;

    /**
     * Optional; notified after each show().
     */
    private ShowListener showListener;

    public EditAvatarDialog(@NonNull Context context, ShowListener showListener) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        this.showListener = showListener;
    }

    /**
     * Shows the account's current nickname and avatar at once, with default_avatar as the
     * placeholder, then requests a candidate of each from CacheManager after calling init(). When
     * a callback arrives, its candidate replaces what is shown and becomes the value that
     * dismiss() will save.
     */
    private void loadUserInfo() {
        nickNameView.setText(UserManager.getUserAccount().nickname);
        GlideUtils.loadImgFromUrl(getContext(), UserManager.getUserAccount().avatar, avatarView,R.drawable.default_avatar);
        EventBus.getDefault().post(new AccountRefreshEvent(false));
        CacheManager.getInstance().init();
        CacheManager.getInstance().requestAvatar(new CacheManager.AvatarCallback() {
            @Override
            public void onAvatarLoaded(AvatarInfoBean avatarInfoBean) {
                avatarInfo = avatarInfoBean;
                GlideUtils.loadImgFromUrl(getContext(), avatarInfoBean.url, avatarView,R.drawable.default_avatar);
            }
        });
        CacheManager.getInstance().requestNickname(new CacheManager.NicknameCallback() {
            @Override
            public void onNicknameLoaded(NicknameInfoBean nicknameInfoBean) {
                nicknameInfo = nicknameInfoBean;
                nickNameView.setText(nicknameInfoBean.name);
            }
        });
    }

    /**
     * Called by onCreate right after the layout is set; the view is kept in nightModelView so
     * show() can refresh the overlay later.
     */
    private void applyNightMode() {
        nightModelView = findViewById(R.id.night_model);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        } else {
            nightModelView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the longest code of a trio; the three mappers share the same seven keys. For
     * "wkr40202" they give "wkr4", "wkr407" and "wkr40701", and both "wkr102501" and "wkr101601"
     * lead to the same trio. A null or empty code, "wkr720501" or any unlisted code gives "" from
     * every mapper, which makes the callers skip the report.
     */
    private String mapStatCodeExtended() {
        String currentCode = StatReporter.getInstance().getFromItemCode();
        if (TextUtils.isEmpty(currentCode)) {
            return "";
        }
        switch (currentCode) {
            case "wkr40202":
                currentCode = "wkr40701";
                break;
            case "wkr20901":
                currentCode = "wkr201101";
                break;
            case "wkr102501":
                currentCode = "wkr102701";
                break;
            case "wkr101601":
                currentCode = "wkr102701";
                break;
            case "wkr180101":
                currentCode = "wkr180102";
                break;
            case "wkr720501":
                currentCode = "";
                break;
            case "wkr650106":
                currentCode = "wkr650201";
                break;
            default:
                currentCode = "";
                break;
        }
        return currentCode;
    }

    /**
     * Shortest code of the trio: for "wkr20901" it returns "wkr2", next to "wkr2011" and
     * "wkr201101" from the other two mappers.
     */
    private String mapStatCodeShort() {
        String currentCode = StatReporter.getInstance().getFromItemCode();
        if (TextUtils.isEmpty(currentCode)) {
            return "";
        }
        switch (currentCode) {
            case "wkr40202":
                currentCode = "wkr4";
                break;
            case "wkr20901":
                currentCode = "wkr2";
                break;
            case "wkr102501":
                currentCode = "wkr1";
                break;
            case "wkr101601":
                currentCode = "wkr1";
                break;
            case "wkr180101":
                currentCode = "wkr18";
                break;
            case "wkr720501":
                currentCode = "";
                break;
            case "wkr650106":
                currentCode = "wkr65";
                break;
            default:
                currentCode = "";
                break;
        }
        return currentCode;
    }

    /**
     * Middle code of the trio; for example, "wkr180101" becomes "wkr1801".
     */
    private String mapStatCodeMedium() {
        String currentCode = StatReporter.getInstance().getFromItemCode();
        if (TextUtils.isEmpty(currentCode)) {
            return "";
        }
        switch (currentCode) {
            case "wkr40202":
                currentCode = "wkr407";
                break;
            case "wkr20901":
                currentCode = "wkr2011";
                break;
            case "wkr102501":
                currentCode = "wkr1027";
                break;
            case "wkr101601":
                currentCode = "wkr1027";
                break;
            case "wkr180101":
                currentCode = "wkr1801";
                break;
            case "wkr720501":
                currentCode = "";
                break;
            case "wkr650106":
                currentCode = "wkr6502";
                break;
            default:
                currentCode = "";
                break;
        }
        return currentCode;
    }

    /**
     * Runs on every call to dismiss(), including the one from the OK button. Ids default to ""
     * when no candidate was loaded, so updateUserProfile is called even if the user changed
     * nothing.
     */
    @Override
    public void dismiss() {
        String avatarId = "";
        if (avatarInfo != null) {
            avatarId = avatarInfo.id;
        }

        String nickNameId = "";
        String nickNameGroup = "";
        if (nicknameInfo != null) {
            nickNameId = nicknameInfo.id;
            nickNameGroup = nicknameInfo.group_id;
        }

        AccountManager.getInstance().updateUserProfile(true, avatarId, nickNameGroup, nickNameId);

        // The local user data and the modify events are updated only for non-empty values. A bean
        // with an empty name or url leaves the stored value as it is and sends no event.
        String name = "";
        if (nicknameInfo != null) {
            name = nicknameInfo.name;
        }

        if (!TextUtils.isEmpty(name)) {
            User.getInstance().setNickname(name);
            EventBus.getDefault().post(new NicknameModifyEvent());
        }

        String url = "";
        if (avatarInfo != null) {
            url = avatarInfo.url;
        }
        if (!TextUtils.isEmpty(url)) {
            User.getInstance().setAvatar(url);
            EventBus.getDefault().post(new AvatartModifyEvent());
        }
        // super.dismiss() comes last, so the profile update and the events are sent before the
        // window goes away.
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_ok_btn:
                dismiss();
                break;
            // Each tap requests another avatar, and the callback overwrites avatarInfo, so only
            // the last one delivered before dismiss() is saved. This path loads the image without
            // the default_avatar placeholder.
            case R.id.avatar_layout: {
                CacheManager.getInstance().requestAvatar(new CacheManager.AvatarCallback() {
                    @Override
                    public void onAvatarLoaded(AvatarInfoBean avatarInfoBean) {
                        avatarInfo = avatarInfoBean;
                        GlideUtils.loadImgFromUrl(getContext(), avatarInfoBean.url, avatarView);
                    }
                });
                String currentCodeShort = mapStatCodeShort();
                String currentCodeMedium = mapStatCodeMedium();
                String currentCodeExtended = mapStatCodeExtended();
                // Reported only when at least one mapped code is non-empty. All three come from
                // the same key, so they are either all set or all "".
                if (!TextUtils.isEmpty(currentCodeShort) || !TextUtils.isEmpty(currentCodeMedium) || !TextUtils.isEmpty(currentCodeExtended)) {
                    StatReporter.getInstance().reportNativeClick(null,
                            currentCodeShort,
                            currentCodeMedium,
                            currentCodeExtended,
                            -1, null, System.currentTimeMillis(), -1, null);
                }
                break;
            }
            // Each tap requests another nickname; the callback overwrites nicknameInfo and the
            // shown name, so only the last one delivered is saved.
            case R.id.change_name_btn: {
                CacheManager.getInstance().requestNickname(new CacheManager.NicknameCallback() {
                    @Override
                    public void onNicknameLoaded(NicknameInfoBean nicknameInfoBean) {
                        nicknameInfo = nicknameInfoBean;
                        nickNameView.setText(nicknameInfoBean.name);
                    }
                });
                String currentCodeShort = mapStatCodeShort();
                String currentCodeMedium = mapStatCodeMedium();
                String currentCodeExtended = mapStatCodeExtended();
                if (!TextUtils.isEmpty(currentCodeShort) || !TextUtils.isEmpty(currentCodeMedium) || !TextUtils.isEmpty(currentCodeExtended)) {
                    StatReporter.getInstance().reportNativeClick(null,
                            currentCodeShort,
                            currentCodeMedium,
                            currentCodeExtended,
                            -1, null, System.currentTimeMillis(), -1, null);
                }
                break;
            }
        }
    }

    /**
     * applyNightMode runs right after setContentView because it needs the inflated overlay.
     * loadUserInfo runs last because its code and callbacks write to avatarView and nickNameView,
     * which must already be bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_avatar_layout);
        applyNightMode();

        okButton = findViewById(R.id.choose_ok_btn);
        nickNameView = findViewById(R.id.nick_name_tv);
        changeNameButton = findViewById(R.id.change_name_btn);
        avatarView = findViewById(R.id.avatar_iv);
        avatarLayout = findViewById(R.id.avatar_layout);
        ProgressBar progressBar = findViewById(com.wbl.ad.yzz.R.id.progress_bar);
        okButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        changeNameButton.setOnClickListener(this);
        loadUserInfo();
    }

    @Override
    public void show() {
        // super.show() runs first because the first show triggers onCreate, which assigns
        // nightModelView; reading that view before then would hit null. The overlay is re-checked
        // on each show, so a night-mode change since the last show is picked up.
        super.show();
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        } else {
            nightModelView.setVisibility(View.GONE);
        }
        if (showListener != null) {
            showListener.onShow();
        }
        // The same three-code lookup as the taps, but reported as a show event.
        String currentCodeShort = mapStatCodeShort();
        String currentCodeMedium = mapStatCodeMedium();
        String currentCodeExtended = mapStatCodeExtended();
        if (!TextUtils.isEmpty(currentCodeShort) || !TextUtils.isEmpty(currentCodeMedium) || !TextUtils.isEmpty(currentCodeExtended)) {
            StatReporter.getInstance().reportShow(null,
                    currentCodeShort,
                    currentCodeMedium,
                    currentCodeExtended,
                    -1, null, System.currentTimeMillis(), -1, null);
        }
    }

    public interface ShowListener {
        void onShow();
    }
}
