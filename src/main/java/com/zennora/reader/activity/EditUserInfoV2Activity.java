/*
 * Shows the user's avatar and nickname, and changes them through CacheManager. Values come from
 * the stored account, or from a CacheManager request when the account has none. The change button
 * asks CacheManager for a new nickname, and the reset button restores currentNickname. Each
 * callback with a non-empty name updates the User singleton and posts NicknameModifyEvent. Avatar
 * edits go through IntentUtil, and an AvatartModifyEvent reloads the image. On destroy, the
 * CacheManager state is released, and if a change is still in effect the chosen ids go to
 * AccountManager.updateUserProfile.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.bean.AvatarInfoBean;
import com.zennora.reader.bean.NicknameInfoBean;
import com.zennora.reader.config.User;
import com.zennora.reader.event.AccountRefreshEvent;
import com.zennora.reader.event.AvatartModifyEvent;
import com.zennora.reader.event.NicknameModifyEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.CacheManager;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One click listener serves the avatar row and both nickname buttons, dispatching on view id.
 */
public class EditUserInfoV2Activity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private View averageLayout;
    private CircleImageView avatarView;
    private TextView nickNameText;
    /**
     * Last nickname bean from CacheManager; its group_id and id are sent in onDestroy.
     */
    private NicknameInfoBean nicknameInfo;
    /**
     * Set only when the account had no avatar and CacheManager supplied one; otherwise onDestroy
     * sends an empty avatar id.
     */
    private AvatarInfoBean avatarInfo;
    /**
     * The stored nickname at start, passed to resetNickname; it stays null when the account had
     * none.
     */
    String currentNickname;
    /**
     * True after a change and false after a reset; only true triggers the profile update in
     * onDestroy.
     */
    private boolean nicknameChanged;
    private TextView changeNameButton;
    private TextView resetNameButton;

    @Override
    protected void setupContent() {
        setContentView(R.layout.activity_edit_user_info_v2);
        initView();
        initData();
        // Posted after the views and data are set up; false is passed to the event as is.
        EventBus.getDefault().post(new AccountRefreshEvent(false));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toolbar.setTitle(R.string.edit_user_info);
        return true;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void applyStatusBarColor(int color) {
        super.applyStatusBarColor(R.color.transparent);
    }

    private void initData() {
        setSupportActionBar(this.toolbar);
        // Preloads the cache before the account is read, so the request calls below can use it.
        CacheManager.getInstance().preload();
        User.UserAccount account = UserManager.getUserAccount();
        if (account == null)
            return;
        String avatar = account.avatar;
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(this).load(avatar).asBitmap().centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);
            CacheManager.getInstance().setCurrentAvatar(account.avatar);
        } else {
            // Asks for an avatar only when the account has none, and keeps the bean for the id
            // sent on destroy.
            CacheManager.getInstance().requestAvatar(new CacheManager.AvatarCallback() {
                @Override
                public void onAvatarLoaded(AvatarInfoBean infoBean) {
                    avatarInfo = infoBean;
                    GlideUtils.loadImgFromUrl(EditUserInfoV2Activity.this,
                            infoBean.url, avatarView, R.drawable.default_avatar);
                }
            });
        }
        if (!TextUtils.isEmpty(account.nickname)) {
            String nickName = account.nickname;
            currentNickname = nickName;
            nickNameText.setText(nickName);
            CacheManager.getInstance().setCurrentNickname(nickName);
        } else {
            // Without a stored nickname the shown name comes from CacheManager, and
            // currentNickname stays null.
            CacheManager.getInstance().requestNickname(new CacheManager.NicknameCallback() {
                @Override
                public void onNicknameLoaded(NicknameInfoBean nicknameInfoBean) {
                    nicknameInfo = nicknameInfoBean;
                    nickNameText.setText(nicknameInfoBean.name);
                }
            });
        }

    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        averageLayout = findViewById(R.id.average_layout);
        avatarView = findViewById(R.id.average_head);
        nickNameText = findViewById(R.id.nick_name_tv);
        averageLayout.setOnClickListener(this);
        changeNameButton = findViewById(R.id.change_name_btn);
        resetNameButton = findViewById(R.id.reset_name_btn);
        changeNameButton.setOnClickListener(this);
        resetNameButton.setOnClickListener(this);
    }

    private void openAvatarPicker() {
        IntentUtil.startAvatarPicker(this);
    }

    @Override
    public void finish() {
        // Every exit through finish reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.average_layout:
                openAvatarPicker();
                break;
            case R.id.change_name_btn:
                // nicknameChanged is set at once, before the callback runs; the callback enables
                // reset and publishes the name.
                CacheManager.getInstance().requestNickname(new CacheManager.NicknameCallback() {
                    @Override
                    public void onNicknameLoaded(NicknameInfoBean nicknameInfoBean) {
                        nicknameInfo = nicknameInfoBean;
                        nickNameText.setText(nicknameInfoBean.name);
                        resetNameButton.setEnabled(true);
                        if (!TextUtils.isEmpty(nicknameInfoBean.name)) {
                            User.getInstance().setNickname(nicknameInfoBean.name);
                            EventBus.getDefault().post(new NicknameModifyEvent());
                        }
                    }
                });
                nicknameChanged = true;
                break;
            case R.id.reset_name_btn:
                // Reset disables itself until the next change, and clears nicknameChanged so
                // onDestroy sends no update.
                CacheManager.getInstance().resetNickname(currentNickname, new CacheManager.NicknameCallback() {
                    @Override
                    public void onNicknameLoaded(NicknameInfoBean nicknameInfoBean) {
                        nicknameInfo = nicknameInfoBean;
                        nickNameText.setText(nicknameInfoBean.name);
                        if (!TextUtils.isEmpty(nicknameInfoBean.name)) {
                            User.getInstance().setNickname(nicknameInfoBean.name);
                            EventBus.getDefault().post(new NicknameModifyEvent());
                        }
                    }
                });
                resetNameButton.setEnabled(false);
                nicknameChanged = false;
                break;
            default:
                break;
        }
    }

    /**
     * Ignores the event's content and reloads the avatar from the stored account; with no account
     * or avatar nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handAvatarUpdated(AvatartModifyEvent event) {
        User.UserAccount account = UserManager.getUserAccount();
        if (account == null)
            return;
        String avatar = account.avatar;
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(this).load(avatar).asBitmap().centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);
            CacheManager.getInstance().setCurrentAvatar(account.avatar);
        }
    }

    @Override
    protected void onDestroy() {
        // CacheManager state is released first; the update call below uses only the ids already
        // kept in this activity's fields.
        CacheManager.getInstance().releaseAvatar();
        CacheManager.getInstance().releaseNickname();
        if (nicknameChanged) {
            AccountManager.getInstance().updateUserProfile(false,
                    avatarInfo == null ? "" : avatarInfo.id,
                    nicknameInfo == null ? "" : nicknameInfo.group_id,
                    nicknameInfo == null ? "" : nicknameInfo.id);
        }
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "wkr74";
    }

    @Override
    protected void onResume() {
        // Adds nothing to the base class behavior.
        super.onResume();
    }
}
