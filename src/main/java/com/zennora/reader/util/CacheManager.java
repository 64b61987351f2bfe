package com.zennora.reader.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.AvatarInfoBean;
import com.zennora.reader.bean.NicknameInfoBean;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.RespBean.AvatarListRespBean;
import com.zennora.reader.mvp.model.RespBean.NicknameListRespBean;
import com.zennora.reader.network.service.AccountService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The avatars and nicknames the server suggests when a user edits the profile. They are fetched
 * a list at a time and handed out one by one, never the one the user has now; an empty queue is
 * refilled in the background and the callback runs on the main thread, only when there is one to
 * hand out.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final LinkedList<AvatarInfoBean> avatars = new LinkedList<>();
    private final LinkedList<NicknameInfoBean> nicknames = new LinkedList<>();
    private String currentAvatar;
    private String currentNickname;
    private int nicknamePage = 1;

    public interface AvatarCallback {
        void onAvatarLoaded(AvatarInfoBean avatarInfoBean);
    }

    public interface NicknameCallback {
        void onNicknameLoaded(NicknameInfoBean nicknameInfoBean);
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts with the account's own avatar and nickname as the current ones.
     */
    public void init() {
        User.UserAccount account = UserManager.getUserAccount();
        setCurrentAvatar(account.avatar);
        setCurrentNickname(account.nickname);
    }

    /**
     * Fetches both lists ahead of the first request.
     */
    public void preload() {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                fillAvatars();
                fillNicknames();
            }
        });
    }

    public synchronized void setCurrentAvatar(String url) {
        currentAvatar = url;
    }

    public synchronized void setCurrentNickname(String name) {
        currentNickname = name;
    }

    public void requestAvatar(final AvatarCallback callback) {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final AvatarInfoBean avatar = nextAvatar();
                if (avatar == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAvatarLoaded(avatar);
                    }
                });
            }
        });
    }

    /**
     * The name the user had before a change, current, handed back (nothing when there was none).
     */
    public void resetNickname(String current, NicknameCallback callback) {
        if (current != null) {
            NicknameInfoBean nickname = new NicknameInfoBean();
            nickname.name = current;
            callback.onNicknameLoaded(nickname);
        }
    }

    /**
     * A nickname other than current.
     */
    public void requestNickname(final NicknameCallback callback) {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final NicknameInfoBean nickname = nextNickname();
                if (nickname == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNicknameLoaded(nickname);
                    }
                });
            }
        });
    }

    private AvatarInfoBean nextAvatar() {
        for (int round = 0; round < 2; round++) {
            synchronized (this) {
                while (!avatars.isEmpty()) {
                    AvatarInfoBean avatar = avatars.removeFirst();
                    if (avatar != null && !TextUtils.equals(avatar.url, currentAvatar)) {
                        return avatar;
                    }
                }
            }
            fillAvatars();
        }
        return null;
    }

    /**
     * The queue is read up to three times: a refill past the last page gets nothing and starts the
     * pages over, so the next refill brings the first page again.
     */
    private NicknameInfoBean nextNickname() {
        for (int round = 0; round < 3; round++) {
            synchronized (this) {
                while (!nicknames.isEmpty()) {
                    NicknameInfoBean nickname = nicknames.removeFirst();
                    if (nickname != null && !TextUtils.equals(nickname.name, currentNickname)) {
                        return nickname;
                    }
                }
            }
            if (round < 2) {
                fillNicknames();
            }
        }
        return null;
    }

    private void fillAvatars() {
        AvatarListRespBean response = AccountService.getInstance().getAvatarList();
        if (response != null && response.getCode() == 0 && response.getData() != null) {
            synchronized (this) {
                avatars.addAll(response.getData());
            }
        }
    }

    private void fillNicknames() {
        int page;
        synchronized (this) {
            page = nicknamePage++;
        }
        NicknameListRespBean response = AccountService.getInstance().getNicknameList(User.getInstance().getSex(), page);
        if (response != null && response.getCode() == 0 && response.getData() != null) {
            List<NicknameInfoBean> list = new ArrayList<>(response.getData());
            synchronized (this) {
                if (list.isEmpty()) {
                    nicknamePage = 1;
                }
                nicknames.addAll(list);
            }
        }
    }

    public synchronized void releaseAvatar() {
        avatars.clear();
    }

    public synchronized void releaseNickname() {
        nicknames.clear();
    }

    /**
     * Forgets everything fetched, as after a change of user.
     */
    public synchronized void clear() {
        avatars.clear();
        nicknames.clear();
        currentAvatar = null;
        currentNickname = null;
        nicknamePage = 1;
    }
}
