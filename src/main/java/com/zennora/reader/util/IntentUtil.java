package com.zennora.reader.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.activity.AccountSettingActivity;
import com.zennora.reader.activity.AliPayCashOutActivity;
import com.zennora.reader.activity.BookHistoryActivity;
import com.zennora.reader.activity.BookCommentAddActivity;
import com.zennora.reader.activity.BookRecommendEndListActivity;
import com.zennora.reader.activity.EditAvatarHostActivity;
import com.zennora.reader.activity.EditUserInfoActivity;
import com.zennora.reader.activity.EditUserInfoV2Activity;
import com.zennora.reader.activity.FeedbackActivity;
import com.zennora.reader.activity.FinishBookListActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.activity.NewBookHistoryActivity;
import com.zennora.reader.activity.NewChapterSubscribeActivity;
import com.zennora.reader.activity.RewardBookRankActivity;
import com.zennora.reader.activity.RewardRankActivity;
import com.zennora.reader.activity.TopicBookListActivity;
import com.zennora.reader.audioreader.AudioReaderActivity;
import com.zennora.reader.activity.login.LoginByPhoneActivity;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.NewChapterSubscribeJumpBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;

/**
 * Opens the app's screens. Screens with a route are reached through ARouter ("/go/..."), the
 * same paths the deep links (wkwfreader://app/go/...) use; the others by class.
 */
public class IntentUtil {

    private static final String TAG = "IntentUtil";
    /** The jump kind of a section whose more-list is the finished books of its tab. */
    private static final String JUMP_KIND_FINISH = "finish";

    public static final int REQUEST_LOGIN = 100;
    public static final int REQUEST_CHARGE = 207;
    public static final int REQUEST_SUBSCRIBE = 208;
    public static final int REQUEST_REWARD_RANK = 209;

    private static final String EXTRA_CHARGE_SOURCE = "wkwfreader.intent.extra.CHARGE_SOURCE";
    private static final String EXTRA_FROM_ITEM_CODE = "wkwfreader.intent.extra.FROM_ITEM_CODE";
    private static final String EXTRA_CAN_BACK = "wkwfreader.intent.extra.CAN_BACK";
    private static final String EXTRA_DATA = "wkwfreader.intent.extra.data";

    private static Postcard route(String path) {
        return ARouter.getInstance().build(path);
    }

    private static void go(Context context, Postcard postcard) {
        postcard.navigation(context);
    }

    private static void goForResult(Context context, Postcard postcard, int requestCode) {
        if (context instanceof Activity) {
            postcard.navigation((Activity) context, requestCode);
        } else {
            postcard.navigation(context);
        }
    }

    /**
     * The route's activity as a plain intent, so that a fragment gets the result itself.
     */
    private static void goForResult(Fragment fragment, Postcard postcard, int requestCode) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(context, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        fragment.startActivityForResult(intent, requestCode);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.w(TAG, "no activity for " + intent);
        }
    }

    // Links

    /**
     * A web address opens in the app's web page; any other link (wkwfreader://app/go/... or
     * another app's scheme) goes to the router, then to the system.
     */
    public static boolean openUrl(Context context, String url) {
        return openUrl(context, url, null);
    }

    public static boolean openUrl(Context context, String url, Bundle extras) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Postcard postcard = route("/go/web").withString("url", url);
            if (extras != null) {
                postcard.with(extras);
            }
            go(context, postcard);
            return true;
        }
        Uri uri = Uri.parse(url);
        if (MainActivity.isTabLink(uri)) {
            // The main tabs have no route: MainActivity switches to the tab the link names.
            Intent intent = new Intent(context, MainActivity.class).setData(uri);
            if (extras != null) {
                intent.putExtras(extras);
            }
            start(context, intent);
            return true;
        }
        if ("wkwfreader".equals(uri.getScheme())) {
            Postcard postcard = ARouter.getInstance().build(uri);
            if (extras != null) {
                postcard.with(extras);
            }
            go(context, postcard);
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        start(context, intent);
        return true;
    }

    public static boolean openWechatPay(Context context, String payUrl) {
        return openUrl(context, payUrl);
    }

    /**
     * A server action: 1 opens the link in the web page, any other type as a deep link.
     */
    public static boolean dispatchAction(Context context, int actionType, String actionUrl) {
        return openUrl(context, actionUrl);
    }

    // Sign-in and settings

    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginByPhoneActivity.class);
        intent.putExtra(EXTRA_CAN_BACK, true);
        start(context, intent);
    }

    public static void startLoginForResult(Activity activity, int requestCode, boolean canBack) {
        Intent intent = new Intent(activity, LoginByPhoneActivity.class);
        intent.putExtra(EXTRA_CAN_BACK, canBack);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The system's network settings, for the "no network" page's button; the page reloads on the
     * result.
     */
    public static void openNetworkSetting(Activity activity, int requestCode, boolean forResult) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        try {
            if (forResult) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            LogUtil.w(TAG, "no network settings screen");
        }
    }

    /**
     * The launcher on its bookstore tab, from a page inside it (the bookshelf's empty state); for
     * a result, the page hears back under the request code.
     */
    public static void startBookStore(Fragment fragment, int requestCode, boolean forResult) {
        Intent intent = new Intent(fragment.getContext(), MainActivity.class).setData(Uri.parse("wkwfreader://app/go/bookstore"));
        if (forResult) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
    }

    public static void openNetworkSetting(Fragment fragment, int requestCode, boolean forResult) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        try {
            if (forResult) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            LogUtil.w(TAG, "no network settings screen");
        }
    }

    // Book detail and reader

    private static Postcard bookDetail(int bookId, String name, String upackRecId, String cpackUniRecId) {
        return route("/go/bookdetail").withInt("bookid", bookId).withString("name", name)
                .withString("upack_rec_id", upackRecId).withString("cpack_uni_rec_id", cpackUniRecId);
    }

    public static void openBookDetail(Context context, int bookId) {
        go(context, bookDetail(bookId, null, null, null));
    }

    public static void openBookDetail(Context context, int bookId, String name) {
        go(context, bookDetail(bookId, name, null, null));
    }

    public static void openBookDetail(Context context, int bookId, String name, boolean isRecommend) {
        go(context, bookDetail(bookId, name, null, null).withBoolean("is_recommend", isRecommend));
    }

    public static void openBookDetail(Context context, int bookId, boolean isRecommend, String upackRecId, String cpackUniRecId) {
        go(context, bookDetail(bookId, null, upackRecId, cpackUniRecId).withBoolean("is_recommend", isRecommend));
    }

    public static void openBookDetail(Context context, int bookId, String name, boolean isRecommend, String upackRecId, String cpackUniRecId) {
        go(context, bookDetail(bookId, name, upackRecId, cpackUniRecId).withBoolean("is_recommend", isRecommend));
    }

    public static void openBook(Context context, int bookId, String name, String upackRecId, String cpackUniRecId, boolean isRecommend) {
        openBookDetail(context, bookId, name, isRecommend, upackRecId, cpackUniRecId);
    }

    public static void startBookDetail(Context context, int bookId, boolean isRecommend) {
        go(context, bookDetail(bookId, null, null, null).withBoolean("is_recommend", isRecommend));
    }

    private static Postcard reader(int bookId, int chapterId, String upackRecId, String cpackUniRecId, String from) {
        Postcard postcard = route("/go/read").withInt("bookid", bookId)
                .withString("upack_rec_id", upackRecId).withString("cpack_uni_rec_id", cpackUniRecId).withString("from", from);
        if (chapterId > 0) {
            postcard.withInt("chapterid", chapterId);
        }
        return postcard;
    }

    public static void startReader(Context context, int bookId) {
        go(context, reader(bookId, 0, null, null, null));
    }

    public static void startReader(Context context, int bookId, int chapterId, int offset) {
        go(context, reader(bookId, chapterId, null, null, null).withInt("chapter_offset", offset));
    }

    public static void startReader(Context context, int bookId, int chapterId, String upackRecId, String cpackUniRecId, String from) {
        go(context, reader(bookId, chapterId, upackRecId, cpackUniRecId, from));
    }

    public static void openReader(Context context, int bookId, String name, String from, String upackRecId, String cpackUniRecId) {
        go(context, reader(bookId, 0, upackRecId, cpackUniRecId, from));
    }

    public static void openReaderChapter(Context context, int bookId, int chapterId, String upackRecId, String cpackUniRecId) {
        go(context, reader(bookId, chapterId, upackRecId, cpackUniRecId, null));
    }

    /**
     * Audio books open in the reader too; it plays the book when its audio flag is set.
     */
    public static void openAudioBook(Context context, int bookId) {
        openAudioChapter(context, bookId, 0);
    }

    /** The audio reader at the chapter; chapter 0 goes on where the book was left. */
    public static void openAudioChapter(Context context, int bookId, int chapterId) {
        Intent intent = new Intent(context, AudioReaderActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", chapterId);
        start(context, intent);
    }

    public static void openVideoPage(Context context, int bookId, String upackRecId, String cpackUniRecId) {
        openBookDetail(context, bookId, false, upackRecId, cpackUniRecId);
    }

    public static void openCommentAdd(Context context, int bookId) {
        Intent intent = new Intent(context, BookCommentAddActivity.class);
        intent.putExtra("book_id", bookId);
        start(context, intent);
    }

    public static void startRecommendEndList(Context context, int bookId) {
        Intent intent = new Intent(context, BookRecommendEndListActivity.class);
        intent.putExtra("book_id", bookId);
        start(context, intent);
    }

    // Lists, categories, search

    public static void startHomePage(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * The main screen on the given tab ("bookstore", "bookshelf" ...); false without a tab.
     */
    public static boolean gotoMain(Context context, String tab) {
        if (TextUtils.isEmpty(tab)) {
            return false;
        }
        return openUrl(context, "wkwfreader://app/go/" + tab);
    }

    public static void openSearch(Context context) {
        go(context, route("/go/search"));
    }

    public static void startSearchWithKeyword(Context context, String keyword) {
        go(context, route("/go/search").withString("keyword", keyword));
    }

    public static void startCategoryActivity(Context context) {
        go(context, route("/go/categoryindex"));
    }

    public static void openMoreCategory(Context context, int channelId) {
        go(context, route("/go/categoryindex").withInt("channel", channelId));
    }

    public static void openCategoryBooks(Context context, String title, int cate1Id, int cate2Id, String rankId, boolean isAudio, int type, int channelId) {
        go(context, route("/go/category").withString("title", title).withInt("cate1_id", cate1Id).withInt("cate2_id", cate2Id)
                .withString("rank_id", rankId).withBoolean("is_audio", isAudio).withInt("type", type).withInt("channel_id", channelId));
    }

    public static void openCategoryDetail(Context context, String title, int cate1Id, int cate2Id, int type, boolean isAudio, int channelId) {
        go(context, route("/go/categorydetail").withString("page_title", title).withInt("cate1_id", cate1Id).withInt("cate2_id", cate2Id)
                .withInt("type", type).withBoolean("is_audio", isAudio).withInt("channel_id", channelId));
    }

    public static void openHotReadingList(Context context, int type) {
        go(context, route("/go/dayhotrank").withInt("type", type));
    }

    public static void openBookList(Context context) {
        go(context, route("/go/booklistsquare"));
    }

    /**
     * A book list section: its own route when the server gives one, else the index page of the
     * list.
     */
    public static void openSectionList(Context context, String kind, String route, String title, String tabKey, String abKey, String listKey) {
        if (!TextUtils.isEmpty(route) && openUrl(context, route)) {
            return;
        }
        go(context, route("/go/bookindex").withString("page_title", title).withString("tab_key", tabKey)
                .withString("taichi_ab_key", abKey).withString("channel_key", listKey).withString("route", kind));
    }

    public static void openMoreList(Context context, String title, String tabKey, String listKey, String abKey, String route) {
        openSectionList(context, "list", route, title, tabKey, abKey, listKey);
    }

    /**
     * The books of a topic's section: its own route when the server gives one, else the list its
     * jump kind names, else the topic's book list of that tab.
     */
    public static void openMore(Context context, String jumpKind, String route, String title, String tabKey, String abKey, String listKey) {
        if (!TextUtils.isEmpty(route) && openUrl(context, route)) {
            return;
        }
        if (!openJumpKind(context, jumpKind, title, tabKey)) {
            start(context, new Intent(context, TopicBookListActivity.class).putExtra("page_title", title).putExtra("tab_key", tabKey));
        }
    }

    /**
     * The book list page of a section: its own route when the server gives one, else the list its
     * jump kind names, else the store's list page of that tab.
     */
    public static void startBookListPage(Context context, String jumpKind, String route, String title, String tabKey, String abKey, String listKey) {
        if (TextUtils.isEmpty(route) && openJumpKind(context, jumpKind, title, tabKey)) {
            return;
        }
        openSectionList(context, jumpKind, route, title, tabKey, abKey, listKey);
    }

    /** Opens the list a section's jump kind names (finish: the finished books of its tab). */
    private static boolean openJumpKind(Context context, String jumpKind, String title, String tabKey) {
        if (!JUMP_KIND_FINISH.equals(jumpKind)) {
            return false;
        }
        start(context, new Intent(context, FinishBookListActivity.class).putExtra("page_title", title).putExtra("tab_key", tabKey));
        return true;
    }

    public static void openBrowseHistory(Context context) {
        start(context, new Intent(context, BookHistoryActivity.class));
    }

    // Account pages

    /** A user who has still to set a nickname picks one of the suggested ones. */
    public static void openAccountInfo(Context context) {
        User.UserAccount account = UserManager.getUserAccount();
        boolean suggest = account != null && account.need_set_nickname();
        start(context, new Intent(context, suggest ? EditUserInfoV2Activity.class : EditUserInfoActivity.class));
    }

    /** The avatar is chosen among the suggested ones in the avatar dialog. */
    public static void startAvatarPicker(Activity activity) {
        start(activity, new Intent(activity, EditAvatarHostActivity.class));
    }

    public static void openFeedback(Context context, String from) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("from", from);
        start(context, intent);
    }

    public static void openUserLevel(Context context) {
        go(context, route("/go/userlevel"));
    }

    public static void openMyVoucher(Context context) {
        go(context, route("/go/mycoupon"));
    }

    public static void openVoucherHistory(Context context) {
        go(context, route("/go/couponhistory"));
    }

    public static void openMyRedPackets(Context context) {
        go(context, route("/go/redpackethistory"));
    }

    public static void openRedPacketDetail(Context context, String redPacketId) {
        go(context, route("/go/redpackethistory").withString("red_package_id", redPacketId));
    }

    public static void openEarnOnlineAmount(Context context, int amount) {
        go(context, route("/go/earninfo").withInt("earn_type", 1));
    }

    public static void startBindAccount(Context context, int money, int transferType) {
        start(context, new Intent(context, AliPayCashOutActivity.class).putExtra("cash_out_amount", money)
                .putExtra("cash_out_transfer_type", transferType));
    }

    public static void startCashOutResult(Context context, String orderId, int transferType) {
        go(context, route("/go/cashoutsuccess").withString("order_id", orderId).withInt("cash_out_transfer_type", transferType));
    }

    // Charge and VIP

    public static void openCharge(Context context, String fromItemCode, int source) {
        go(context, route("/go/charge").withString(EXTRA_FROM_ITEM_CODE, fromItemCode).withInt(EXTRA_CHARGE_SOURCE, source));
    }

    /**
     * The charge page for a shortfall of needPoint points; with newPage the new charge page,
     * which tops up exactly that amount. The result comes back with the request tag.
     */
    public static void startCharge(Activity activity, boolean newPage, int needPoint, String fromItemCode, String tag, int source, String buttonType) {
        Postcard postcard;
        if (newPage) {
            postcard = route("/go/newcharge").withInt("need_charge_point", needPoint);
        } else {
            postcard = route("/go/charge").withBoolean("is_supplement", needPoint > 0).withString("supplement_source", buttonType);
        }
        // Either page hands the tag back in NewChargeSuccessEvent once the order is paid.
        postcard.withString(EXTRA_FROM_ITEM_CODE, fromItemCode).withInt(EXTRA_CHARGE_SOURCE, source).withString("new_charge_from_tag", tag);
        goForResult(activity, postcard, REQUEST_CHARGE);
    }

    /**
     * The single purchase page for what the jump bean describes; its result goes to the fragment.
     */
    public static void openSubscribeCharge(Activity activity, Fragment fragment, NewChapterSubscribeJumpBean jumpBean) {
        Intent intent = new Intent(activity, NewChapterSubscribeActivity.class);
        intent.putExtra(EXTRA_DATA, jumpBean);
        fragment.startActivityForResult(intent, REQUEST_SUBSCRIBE);
    }

    public static void openVip(Context context, String fromItemCode) {
        go(context, route("/go/vip").withString("fromitemcode", fromItemCode));
    }

    public static void openVip(Fragment fragment, String fromItemCode) {
        if (fragment.getContext() != null) {
            openVip(fragment.getContext(), fromItemCode);
        }
    }

    public static void startVipPayActivity(Activity activity, String fromItemCode, int defaultVipTime, int requestCode) {
        goForResult(activity, route("/go/vip").withString("fromitemcode", fromItemCode).withInt("default_vip_time", defaultVipTime), requestCode);
    }

    // Rewards for authors

    /** The tip page of the book, with the author, cover and mark the caller has of it. */
    private static Postcard rewardAuthor(RewardAuthorBean reward, boolean showRank) {
        return route("/go/rewardauthor").withInt("book_id", reward.getBookId()).withInt("mark", reward.getBookMark())
                .withString("author_name", reward.getName()).withString("cover", reward.getBookCover()).withBoolean("show_rank", showRank);
    }

    /** The tip page's own book (its REWARD_INFO argument), else just the book's id. */
    private static RewardAuthorBean rewardOf(Fragment fragment, int bookId) {
        RewardAuthorBean reward = fragment.getArguments() == null ? null
                : (RewardAuthorBean) fragment.getArguments().getParcelable("wkwfreader.intent.extra.REWARD_INFO");
        if (reward == null) {
            reward = new RewardAuthorBean();
            reward.setBookId(bookId);
        }
        return reward;
    }

    public static void openGiveReward(Fragment fragment, int bookId) {
        if (fragment.getContext() != null) {
            go(fragment.getContext(), rewardAuthor(rewardOf(fragment, bookId), false));
        }
    }

    public static void startRewardUsers(Fragment fragment, int bookId) {
        if (fragment.getContext() != null) {
            go(fragment.getContext(), rewardAuthor(rewardOf(fragment, bookId), true));
        }
    }

    /**
     * The reward ranks at the rank type, opened from the rewarding of a book (the fragment's
     * REWARD_INFO), whose rewarding their reward button opens.
     */
    public static void startBookRank(Fragment fragment, int rankType) {
        if (fragment.getContext() == null) {
            return;
        }
        RewardAuthorBean reward = fragment.getArguments() == null ? null
                : (RewardAuthorBean) fragment.getArguments().getParcelable("wkwfreader.intent.extra.REWARD_INFO");
        fragment.startActivity(new Intent(fragment.getContext(), RewardBookRankActivity.class)
                .putExtra("wkwfreader.intent.extra.RANK_TYPE", rankType)
                .putExtra("book_id", reward == null ? 0 : reward.getBookId()));
    }

    /** The ranks of a book's rewards at the tab (rank type); its reward button answers RESULT_OK (209). */
    public static void openRewardRank(Activity activity, int bookId, int tab, String tag) {
        activity.startActivityForResult(new Intent(activity, RewardRankActivity.class)
                .putExtra("wkwfreader.intent.extra.BOOK_ID", bookId)
                .putExtra("wkwfreader.intent.extra.RANK_TYPE", tab), REQUEST_REWARD_RANK);
    }

    public static void showRewardAuthor(Activity activity, RewardAuthorBean rewardAuthor, boolean showRank, String fromItemCode) {
        if (rewardAuthor == null) {
            return;
        }
        // A caller that knows the book only by its id (the end page): the author and cover of the book as stored.
        BookDetailModel book = TextUtils.isEmpty(rewardAuthor.getName())
                ? BookDetailDao.forBook(rewardAuthor.getBookId()).getBookDetail(rewardAuthor.getBookId()) : null;
        if (book != null) {
            rewardAuthor.setName(book.author_name);
            rewardAuthor.setBookCover(book.cover);
        }
        go(activity, rewardAuthor(rewardAuthor, showRank).withString("fromitemcode", fromItemCode));
    }

    // Bookshelf entries

    private static final String[] MAIN_TABS = {MainActivity.TAB_BOOKSHELF, MainActivity.TAB_BOOKSTORE,
            MainActivity.TAB_DISCOVERY, MainActivity.TAB_EARN, MainActivity.TAB_ACCOUNT};

    private static void openMainTab(Context context, String tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB, tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * A stored pending target is a main tab index (0 shelf, 1 store, 2 discovery, 3 earn,
     * 4 account); other values open nothing.
     */
    public static void openTarget(Context context, int target) {
        if (context == null || target < 0 || target >= MAIN_TABS.length) {
            return;
        }
        openMainTab(context, MAIN_TABS[target]);
    }

    /**
     * The book library is the book store tab of the main screen.
     */
    public static void openBookLibrary(Context context) {
        if (context != null) {
            openMainTab(context, MainActivity.TAB_BOOKSTORE);
        }
    }

    /**
     * The benefit centre is a web page whose URL the server config supplies; nothing opens
     * without one.
     */
    public static void openBenefitPage(Context context) {
        String url = PrefsHelper.getBenefitCenterUrl();
        if (context != null && !TextUtils.isEmpty(url)) {
            openUrl(context, url);
        }
    }

    /**
     * The settings screen, reached from the shelf's menu.
     */
    public static void startBookshelfSetting(Context context) {
        if (context != null) {
            start(context, new Intent(context, AccountSettingActivity.class));
        }
    }

    /**
     * The reading history with the given page title.
     */
    public static void startReadHistory(Context context, String title) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NewBookHistoryActivity.class);
        intent.putExtra("title", title);
        start(context, intent);
    }

    /**
     * Opens a recommended book in the reader, carrying the recommendation ids for the stats.
     */
    public static void startReaderFromRecommend(Context context, int bookId, String upackRecId, String cpackUniRecId) {
        if (context != null) {
            startReader(context, bookId, 0, upackRecId, cpackUniRecId, null);
        }
    }

    /**
     * A shelf book: an audio book opens the player, any other book the reader, which resumes at
     * the saved reading progress.
     */
    public static void openBookFromShelf(Context context, int bookId, BookShelfModel book) {
        if (context == null || bookId <= 0) {
            return;
        }
        if (book != null && book.audio_flag == 1) {
            openAudioBook(context, book.audio_book_id > 0 ? book.audio_book_id : bookId);
            return;
        }
        startReader(context, bookId);
    }
}
