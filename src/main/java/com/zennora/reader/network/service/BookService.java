package com.zennora.reader.network.service;

import com.zennora.reader.bean.BottomBubbleAdConfBean;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.bean.SearchBookBean;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.mvp.model.AudioBookFreeTimeBean;
import com.zennora.reader.mvp.model.BookHistoryStatusBean;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.mvp.model.ReadCommentListResp;
import com.zennora.reader.mvp.model.ReqBean.BookMarkReqBean;
import com.zennora.reader.mvp.model.ReqBean.BuyBookReqBean;
import com.zennora.reader.mvp.model.RequestBookDetailExtParams;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.AudioResp;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookCateListRespBean;
import com.zennora.reader.mvp.model.RespBean.BookClassificationRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.BookHistoryRespBean;
import com.zennora.reader.mvp.model.RespBean.BookHistoryStatusRespBean;
import com.zennora.reader.mvp.model.RespBean.BookHistoryTjRespBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.BookListDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.BookListRespBean;
import com.zennora.reader.mvp.model.RespBean.BookMarkRespBean;
import com.zennora.reader.mvp.model.RespBean.BookOptionRespBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.mvp.model.RespBean.BookStoreTabListRespBean;
import com.zennora.reader.mvp.model.RespBean.BookSyncRespBean;
import com.zennora.reader.mvp.model.RespBean.BookThemeResourceRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.CategoryRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBannerListRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBannerRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterTextAdInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.CheckChapterRespBean;
import com.zennora.reader.mvp.model.RespBean.CommentAddRespBean;
import com.zennora.reader.mvp.model.RespBean.CommentPageRespBean;
import com.zennora.reader.mvp.model.RespBean.FilterOptionsRespBean;
import com.zennora.reader.mvp.model.RespBean.FinishBookListRespBean;
import com.zennora.reader.mvp.model.RespBean.HotReadingRespBean;
import com.zennora.reader.mvp.model.RespBean.LevelRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.LikeChaptersRespBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.mvp.model.RespBean.NewCommentListRespBean;
import com.zennora.reader.mvp.model.RespBean.NotificationPermissionInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.QuitRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.RankBooksRespBean;
import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;
import com.zennora.reader.mvp.model.RespBean.RankListRespBean;
import com.zennora.reader.mvp.model.RespBean.RankUsersRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadBookEndRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadBookInRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadEarnCoinsRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadTimeReportRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadTimeStartRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendEndListRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendListRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendSimilarRespBean;
import com.zennora.reader.mvp.model.RespBean.ReportBookAdRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardAllRankRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardBookRankRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardDanmakusRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardGiftListRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardGiftListV2RespBean;
import com.zennora.reader.mvp.model.RespBean.RewardPackageListRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardRankRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardRecordRespBean;
import com.zennora.reader.mvp.model.RespBean.SearchBoxRespBean;
import com.zennora.reader.mvp.model.RespBean.SubmitPickupBookRespBean;
import com.zennora.reader.mvp.model.RespBean.SubscribeChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.FontConfResp;
import com.zennora.reader.mvp.model.RespBean.SubscribeRespBean;
import com.zennora.reader.mvp.model.RespBean.ThemeListRespBean;
import com.zennora.reader.mvp.model.RespBean.TopicBookListRespbean;
import com.zennora.reader.mvp.model.RespBean.TopicRespBean;
import com.zennora.reader.mvp.model.RespBean.VipBookListRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListTabRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherFitBookListRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Books, chapters, shelf history, bookmarks, the bookstore pages and the reading rewards.
 */
public class BookService extends BaseService<BookService> {

    private static final BookService instance = new BookService();

    public static BookService getInstance() {
        return instance;
    }

    public ChapterBannerListRespBean getChapterBannerList(int bookId) {
        return get(Api.GET_CHAPTER_BANNER_LIST, ChapterBannerListRespBean.class, "book_id", bookId);
    }

    public ReadBookEndRespBean getReadBookEnd(int bookId) {
        return get(Api.GET_READ_BOOK_END, ReadBookEndRespBean.class, "book_id", bookId);
    }

    public ReadBookInRespBean getReadBookIn(int bookId, int chapterId) {
        return get(Api.GET_READ_BOOK_IN, ReadBookInRespBean.class, "book_id", bookId, "chapter_id", chapterId);
    }

    public ChapterBannerRespBean getChapterRecBooks(int bookId, int chapterId) {
        return get(Api.GET_CHAPTER_REC_BOOKS, ChapterBannerRespBean.class, "book_id", bookId, "chapter_id", chapterId);
    }

    public ChapterBannerRespBean getChapterBanner(int bookId, int chapterId, float ratio, int singlePage, int count) {
        return get(Api.GET_CHAPTER_BANNER, ChapterBannerRespBean.class, "book_id", bookId, "chapter_id", chapterId, "ratio", ratio, "single_page", singlePage, "count", count);
    }

    public ReadTimeReportRespBean postReadTimeEnd(JSONObject items) {
        return post(Api.POST_READ_TIME_END, ReadTimeReportRespBean.class, items.toString());
    }

    public ReadTimeStartRespBean postReadTimeStart(int chapterId, long startTime) {
        return post(Api.POST_READ_TIME_START, ReadTimeStartRespBean.class, null, "chapter_id", chapterId, "start_time", startTime);
    }

    public BookHistoryStatusRespBean getBookHistoryStatus(List<BookHistoryStatusBean> items) {
        return post(Api.GET_BOOK_HISTORY_STATUS, BookHistoryStatusRespBean.class, items);
    }

    public SubscribeChargeRespBean getSubscribeChargeOptionV2(String userIdentify, int payMask, int styleType) {
        return get(Api.GET_SUBSCRIBE_CHARGE_OPTION_V2, SubscribeChargeRespBean.class, "user_identify", userIdentify, "pay_mask", payMask, "style_type", styleType);
    }

    public RewardRecordRespBean getRewardRecord(int bookId) {
        return get(Api.GET_REWARD_RECORD, RewardRecordRespBean.class, "book_id", bookId);
    }

    public ChapterBatchBuyRespBean batchSubChapters(int bookId, int chapterId, int chapterCount, String acId, int acType) {
        return post(Api.BATCH_SUB_CHAPTERS, ChapterBatchBuyRespBean.class, null, "book_id", bookId, "chapter_id", chapterId, "chapter_count", chapterCount, "ac_id", acId, "ac_type", acType);
    }

    public BookListRespBean getPickupBookList(int pickupId, int page, int pageSize, int style) {
        return get(Api.GET_PICKUP_BOOK_LIST, BookListRespBean.class, "pickup_id", pickupId, "page", page, "page_size", pageSize, "style", style);
    }

    public BaseRespBean uploadReadProgress(int bookId, int chapterId, int chapterOffset, int percent, String chapterName, int lastReadTime, int readFlag, int seqId, int version, int weight, int readDuration, long readDurationInSeconds, int pushFlag) {
        return post(Api.UPLOAD_READ_PROGRESS, BaseRespBean.class, null, "book_id", bookId, "chapter_id", chapterId, "chapter_offset", chapterOffset, "percent", percent, "chapter_name", chapterName, "last_read_time", lastReadTime, "read_flag", readFlag, "seq_id", seqId, "version", version, "weight", weight, "read_duration", readDuration, "read_duration_in_seconds", readDurationInSeconds, "push_flag", pushFlag);
    }

    public BuyBookRespBean buyBookWithChapter(BuyBookReqBean buyBookReqBean) {
        return post(Api.BUY_BOOK_WITH_CHAPTER, BuyBookRespBean.class, buyBookReqBean);
    }

    public RewardGiftListRespBean getRewardGiftList(int style) {
        return get(Api.GET_REWARD_GIFT_LIST, RewardGiftListRespBean.class, "style", style);
    }

    public LevelRecommendBookRespBean getLevelRecommendBook(int bookId, int feedType) {
        return get(Api.GET_LEVEL_RECOMMEND_BOOK, LevelRecommendBookRespBean.class, "book_id", bookId, "feed_type", feedType);
    }

    public RewardGiftListV2RespBean getRewardGiftListV2() {
        return get(Api.GET_REWARD_GIFT_LIST_V2, RewardGiftListV2RespBean.class);
    }

    public LikeChaptersRespBean getLikeChapters(int bookId) {
        return get(Api.GET_LIKE_CHAPTERS, LikeChaptersRespBean.class, "book_id", bookId);
    }

    public BaseRespBean setAdBookSubscribe(int bookId, int chapterId, int autoBuy) {
        return post(Api.SET_AD_BOOK_SUBSCRIBE, BaseRespBean.class, null, "book_id", bookId, "chapter_id", chapterId, "auto_buy", autoBuy);
    }

    public BaseRespBean setAutoBuy(int bookId, int autoBuy) {
        return post(Api.SET_AUTO_BUY, BaseRespBean.class, null, "book_id", bookId, "auto_buy", autoBuy);
    }

    public BaseRespBean setBookListDetailBookCollectionData(int bookId, String msg) {
        return post(Api.SET_BOOK_LIST_DETAIL_BOOK_COLLECTION_DATA, BaseRespBean.class, null, "book_id", bookId, "msg", msg);
    }

    public BaseRespBean setBookListDetailBookLikeData(int bookId, String msg, int likeCount) {
        return post(Api.SET_BOOK_LIST_DETAIL_BOOK_LIKE_DATA, BaseRespBean.class, null, "book_id", bookId, "msg", msg, "like_count", likeCount);
    }

    public BookMarkRespBean uploadBookmark(BookMarkReqBean bookMarkReqBean) {
        return post(Api.UPLOAD_BOOKMARK, BookMarkRespBean.class, bookMarkReqBean);
    }

    public NewReadDetailResp getNewReadDetail(int bookId) {
        return get(Api.GET_NEW_READ_DETAIL, NewReadDetailResp.class, "book_id", bookId);
    }

    public RecommendBookRespBean getNewUserRecomBook(int bookId, int feedType) {
        return get(Api.GET_NEW_USER_RECOM_BOOK, RecommendBookRespBean.class, "book_id", bookId, "feed_type", feedType);
    }

    public SubmitPickupBookRespBean submitPickupBook(int bookId, int pickupId) {
        return post(Api.SUBMIT_PICKUP_BOOK, SubmitPickupBookRespBean.class, null, "book_id", bookId, "pickup_id", pickupId);
    }

    public NotificationPermissionInfoRespBean postNotificationPermissionInfo() {
        return post(Api.POST_NOTIFICATION_PERMISSION_INFO, NotificationPermissionInfoRespBean.class, null);
    }

    public FilterOptionsRespBean getPickupBookOptions(int pickupId) {
        return get(Api.GET_PICKUP_BOOK_OPTIONS, FilterOptionsRespBean.class, "pickup_id", pickupId);
    }

    public QuitRecommendRespBean getQuitRecommend(int bookId, int in) {
        return get(Api.GET_QUIT_RECOMMEND, QuitRecommendRespBean.class, "book_id", bookId, "in", in);
    }

    public ReadConfigRespBean getReadConfig(int bookId, int source) {
        return get(Api.GET_READ_CONFIG, ReadConfigRespBean.class, "book_id", bookId, "source", source);
    }

    public BaseRespBean syncBookHistory(List<BookHistoryModel> items, int type, boolean requestSync) {
        return post(Api.SYNC_BOOK_HISTORY, BaseRespBean.class, items, "type", type, "request_sync", requestSync);
    }

    public ReadEarnCoinsRespBean getReadEarnCoinsInfo(int bookId) {
        return get(Api.GET_READ_EARN_COINS_INFO, ReadEarnCoinsRespBean.class, "book_id", bookId);
    }

    public BookSyncRespBean syncBookmark(List<BookmarkModel> items) {
        return post(Api.SYNC_BOOKMARK, BookSyncRespBean.class, items);
    }

    public ChapterBatchBuyRespBean freeActiveSubBatch(int bookId, int chapterId, int chapterCount, String acId) {
        return post(Api.FREE_ACTIVE_SUB_BATCH, ChapterBatchBuyRespBean.class, null, "book_id", bookId, "chapter_id", chapterId, "chapter_count", chapterCount, "ac_id", acId);
    }

    public AudioBookFreeTimeBean getAudioBookFreeTime() {
        return get(Api.GET_AUDIO_BOOK_FREE_TIME, AudioBookFreeTimeBean.class);
    }

    public RecommendBookRespBean getRecommendSameAuthorInfo(int bookId) {
        return get(Api.GET_RECOMMEND_SAME_AUTHOR_INFO, RecommendBookRespBean.class, "book_id", bookId);
    }

    public ReadCommentListResp readCommentList(int bookId) {
        return get(Api.READ_COMMENT_LIST, ReadCommentListResp.class, "book_id", bookId);
    }

    public BookCateListRespBean getBookCategory(int bookId, int type, int cate1Id) {
        return get(Api.GET_BOOK_CATEGORY2, BookCateListRespBean.class, "book_id", bookId, "type", type, "cate1_id", cate1Id);
    }

    public BaseRespBean<RewardAuthorBean> getRewardConfig(int bookId) {
        return get(Api.GET_REWARD_CONFIG, respOf(RewardAuthorBean.class), "book_id", bookId);
    }

    public BaseRespBean<List<BookChapterModel>> getBookDetailChapter(int bookId) {
        return get(Api.GET_BOOK_DETAIL_CHAPTER, respOf(listOf(BookChapterModel.class)), "book_id", bookId);
    }

    public RewardDanmakusRespBean getRewardDanmakus(int bookId, int chapterId, int count, int danmuId) {
        return get(Api.GET_REWARD_DANMAKUS, RewardDanmakusRespBean.class, "book_id", bookId, "chapter_id", chapterId, "count", count, "danmu_id", danmuId);
    }

    public BookDetailRespBean getBookDetail(int bookId, int from, RequestBookDetailExtParams ext) {
        return get(Api.GET_BOOK_DETAIL, BookDetailRespBean.class, "book_id", bookId, "from", from, "ext", ext);
    }

    public BookReadRespBean readChapter(int bookId, int chapterId, int autoBuy) {
        return get(Api.READ_CHAPTER, BookReadRespBean.class, "book_id", bookId, "chapter_id", chapterId, "auto_buy", autoBuy);
    }

    public BookShelfRespBean getBookShelf() {
        return get(Api.GET_BOOK_SHELF, BookShelfRespBean.class);
    }

    public AddShelfCodeRespBean addBookShelf(int bookId) {
        return post(Api.ADD_BOOK_SHELF, AddShelfCodeRespBean.class, null, "book_id", bookId);
    }

    public BookShelfDeleteRespBean deleteBookShelf(String bookIds) {
        return post(Api.DELETE_BOOK_SHELF, BookShelfDeleteRespBean.class, null, "book_ids", bookIds);
    }

    public RewardPackageListRespBean getRewardPackageList() {
        return get(Api.GET_REWARD_PACKAGE_LIST, RewardPackageListRespBean.class);
    }

    public BookHistoryRespBean getBookHistory(int type, int page) {
        return get(Api.GET_BOOK_HISTORY, BookHistoryRespBean.class, "type", type, "page", page);
    }

    public BookIndexRespBean getBookIndexPage(String module, String action, String title, int cateIndex, int size) {
        return get(Api.BOOKSTORE + module + "/" + action, BookIndexRespBean.class, "title", title, "cate_index", cateIndex, "size", size);
    }

    public BookIndexRespBean getBookMallPage(String module, String action, String title, String cateName, int cateIndex, int size, String cateId) {
        return get(Api.BOOKSTORE + module + "/" + action, BookIndexRespBean.class, "title", title, "cate_name", cateName, "cate_index", cateIndex, "size", size, "cate_id", cateId);
    }

    public BookIndexRespBean getBookReadAdDef(String module, String action, String title, int cateIndex, int size) {
        return get(Api.BOOKSTORE + module + "/" + action, BookIndexRespBean.class, "title", title, "cate_index", cateIndex, "size", size);
    }

    public ThemeListRespBean getThemeList(int cate1Id) {
        return get(Api.GET_THEME_LIST, ThemeListRespBean.class, "cate1_id", cate1Id);
    }

    public SubscribeRespBean getSubscribeOptions(int bookId, int chapterId) {
        return get(Api.GET_SUBSCRIBE_OPTIONS, SubscribeRespBean.class, "book_id", bookId, "chapter_id", chapterId);
    }

    public FontConfResp getFontConfig() {
        return get(Api.GET_FONT_CONFIG, FontConfResp.class);
    }

    public BookListRespBean getBookList(SearchBookBean search, int page) {
        return get(Api.GET_BOOK_LIST, BookListRespBean.class, "search", search, "page", page);
    }

    public BookHistoryTjRespBean getTjBookHistory(int cate1Id) {
        return get(Api.GET_TJ_BOOK_HISTORY, BookHistoryTjRespBean.class, "cate1_id", cate1Id);
    }

    public BookListDetailRespBean getBookListDetailData(String key, int page, int cateIndex) {
        return get(Api.GET_BOOK_LIST_DETAIL_DATA, BookListDetailRespBean.class, "key", key, "page", page, "cate_index", cateIndex);
    }

    public BookOptionRespBean getBookOptions() {
        return get(Api.GET_BOOK_OPTIONS, BookOptionRespBean.class);
    }

    public BookOptionRespBean getBookOptionsV2(int oneId, int sex, int gender, int start, int limit) {
        return get(Api.GET_BOOK_OPTIONS_V2, BookOptionRespBean.class, "one_id", oneId, "sex", sex, "gender", gender, "start", start, "limit", limit);
    }

    public BaseRespBean notificationReward(int notifyType) {
        return post(Api.NOTIFICATION_REWARD, BaseRespBean.class, null, "notify_type", notifyType);
    }

    public RecommendEndListRespBean getBookRecommendEndPage(int bookId, int page, int pageSize) {
        return get(Api.GET_BOOK_RECOMMEND_END_PAGE, RecommendEndListRespBean.class, "book_id", bookId, "page", page, "page_size", pageSize);
    }

    public RecommendListRespBean getBookRecommendPage(int bookId, String qurl, int pos, int page, int dbt) {
        return get(Api.GET_BOOK_RECOMMEND_PAGE, RecommendListRespBean.class, "book_id", bookId, "qurl", qurl, "pos", pos, "page", page, "dbt", dbt);
    }

    public VipBookListRespBean getVipListData(String title, int page) {
        return get(Api.GET_VIP_LIST_DATA, VipBookListRespBean.class, "title", title, "page", page);
    }

    public RecommendSimilarRespBean getBookRecommendSimilar(int bookId) {
        return get(Api.GET_BOOK_RECOMMEND_SIMILAR, RecommendSimilarRespBean.class, "book_id", bookId);
    }

    public VipListTabRespBean getVipListTabs() {
        return get(Api.GET_VIP_LIST_TABS, VipListTabRespBean.class);
    }

    public BaseRespBean<BottomBubbleAdConfBean> getBookShelfBubbleAd() {
        return get(Api.GET_BOOK_SHELF_BUBBLE_AD, respOf(BottomBubbleAdConfBean.class));
    }

    public BookThemeResourceRespBean getCate1IdThemeResourceModel(int cate1Id) {
        return get(Api.GET_CATE1_ID_THEME_RESOURCE_MODEL, BookThemeResourceRespBean.class, "cate1_id", cate1Id);
    }

    public FilterOptionsRespBean getVoucherBookOptions(HashMap<String, String> params) {
        return get(Api.GET_VOUCHER_BOOK_OPTIONS, FilterOptionsRespBean.class, pairs(params));
    }

    public RecommendBookRespBean getRecommendBook(int bookId, int start, int count) {
        return get(Api.GET_RECOMMEND_BOOK, RecommendBookRespBean.class, "book_id", bookId, "start", start, "count", count);
    }

    public WFADRespBean getChapterPayAd(int bookId, int cateId) {
        return get(Api.GET_CHAPTER_PAY_AD, WFADRespBean.class, "book_id", bookId, "cate_id", cateId);
    }

    public AudioBookFreeTimeBean postAudioBookUsedTime() {
        return post(Api.POST_AUDIO_BOOK_USED_TIME, AudioBookFreeTimeBean.class, null);
    }

    public BaseRespBean readreport(int bookId, int seconds, int percent) {
        return post(Api.READREPORT, BaseRespBean.class, null, "book_id", bookId, "seconds", seconds, "percent", percent);
    }

    public ChapterSubscribeFaceValueRespBean getChapterSubFaceValue(int bookId, int chapterId) {
        return get(Api.GET_CHAPTER_SUB_FACE_VALUE, ChapterSubscribeFaceValueRespBean.class, "book_id", bookId, "chapter_id", chapterId);
    }

    public ReportBookAdRespBean reportBookAd(ReportAdBean reportAdBean) {
        return post(Api.REPORT_BOOK_AD, ReportBookAdRespBean.class, reportAdBean);
    }

    public BaseRespBean addLikeChapter(int bookId, int chapterId) {
        return post(Api.ADD_LIKE_CHAPTER, BaseRespBean.class, null, "book_id", bookId, "chapter_id", chapterId);
    }

    public ChapterTextAdInfoRespBean getChapterTextAd(int bookId) {
        return get(Api.GET_CHAPTER_TEXT_AD, ChapterTextAdInfoRespBean.class, "book_id", bookId);
    }

    public VoucherFitBookListRespBean getVoucherFitBookList(HashMap<String, String> params) {
        return get(Api.GET_VOUCHER_FIT_BOOK_LIST, VoucherFitBookListRespBean.class, pairs(params));
    }

    public AudioResp getAudioChapter(int bookId, int chapterId, String voiceType) {
        return get(Api.GET_AUDIO_CHAPTER, AudioResp.class, "book_id", bookId, "chapter_id", chapterId, "voice_type", voiceType);
    }

    public BuyWholeBookRespBean buyWholeBook(int bookId, String couponId) {
        return post(Api.BUY_WHOLE_BOOK, BuyWholeBookRespBean.class, null, "book_id", bookId, "coupon_id", couponId);
    }

    public RankListRespBean getRankList(int channelId, String endpoint, int offset, int limit, int periodId) {
        return get(Api.GET_RANK_LIST, RankListRespBean.class, "channel_id", channelId, "endpoint", endpoint, "offset", offset, "limit", limit, "period_id", periodId);
    }

    public RankListRespBean getDayHotRankList(int channelId, int page, int limit) {
        return get(Api.GET_DAY_HOT_RANK_LIST, RankListRespBean.class, "channel_id", channelId, "page", page, "limit", limit);
    }

    public RankChannelRespBean getRankChannel() {
        return get(Api.GET_RANK_CHANNEL, RankChannelRespBean.class);
    }

    public HotReadingRespBean getHotReading() {
        return get(Api.GET_HOT_READING, HotReadingRespBean.class);
    }

    public BookClassificationRespBean getBookClassification() {
        return get(Api.GET_BOOK_CLASSIFICATION, BookClassificationRespBean.class);
    }

    public FinishBookListRespBean getFinishBookList(String tabKey, int offset, int limit) {
        return get(Api.GET_FINISH_BOOK_LIST, FinishBookListRespBean.class, "tab_key", tabKey, "offset", offset, "limit", limit);
    }

    public RecommendListRespBean getRecommendList(int gender) {
        return get(Api.GET_RECOMMEND_LIST, RecommendListRespBean.class, "gender", gender);
    }

    public BookIndexRespBean getFreeBookList(int channelType) {
        return get(Api.GET_FREE_BOOK_LIST, BookIndexRespBean.class, "channel_type", channelType);
    }

    public BaseRespBean reportBook(String bookName, String authorName) {
        return post(Api.REPORT_BOOK, BaseRespBean.class, null, "book_name", bookName, "author_name", authorName);
    }

    public RewardRankRespBean getRewardRank(int bookId, int rankType, int offset, int limit) {
        return get(Api.GET_REWARD_RANK, RewardRankRespBean.class, "book_id", bookId, "rank_type", rankType, "offset", offset, "limit", limit);
    }

    public RewardBookRankRespBean getRewardBookRank(int rankType, int offset, int limit) {
        return get(Api.GET_REWARD_BOOK_RANK, RewardBookRankRespBean.class, "rank_type", rankType, "offset", offset, "limit", limit);
    }

    public RewardAllRankRespBean getRewardAllRank(int rankType, int offset, int limit) {
        return get(Api.GET_REWARD_ALL_RANK, RewardAllRankRespBean.class, "rank_type", rankType, "offset", offset, "limit", limit);
    }

    public RankUsersRespBean getRankUsers(List<RewardRankRespBean.DataBean.SimpleUserRank> users) {
        return post(Api.GET_RANK_USERS, RankUsersRespBean.class, users);
    }

    public RankBooksRespBean getRankBooks(List<RewardBookRankRespBean.DataBean.SimpleBookRank> books) {
        return post(Api.GET_RANK_BOOKS, RankBooksRespBean.class, books);
    }

    public CategoryRespBean getCategoryList() {
        return get(Api.GET_CATEGORY_LIST, CategoryRespBean.class);
    }

    public CheckChapterRespBean checkChapter(int bookId, int chapterId) {
        return get(Api.CHECK_CHAPTER, CheckChapterRespBean.class, "book_id", bookId, "chapter_id", chapterId);
    }

    public CommentPageRespBean getCommentPage(int bookId, int offset, int limit) {
        return get(Api.GET_COMMENT_PAGE, CommentPageRespBean.class, "book_id", bookId, "offset", offset, "limit", limit);
    }

    public CommentAddRespBean addComment(int bookId, int rating, String content) {
        return post(Api.ADD_COMMENT, CommentAddRespBean.class, null, "book_id", bookId, "rating", rating, "content", content);
    }

    public NewCommentListRespBean getNewCommentList(int bookId, int offset, int limit) {
        return get(Api.GET_NEW_COMMENT_LIST, NewCommentListRespBean.class, "book_id", bookId, "offset", offset, "limit", limit);
    }

    public TopicRespBean getTopicList(int offset, int limit) {
        return get(Api.GET_TOPIC_LIST, TopicRespBean.class, "offset", offset, "limit", limit);
    }

    public TopicBookListRespbean getTopicBookList(int page, int tabKey) {
        return get(Api.GET_TOPIC_BOOK_LIST, TopicBookListRespbean.class, "page", page, "tab_key", tabKey);
    }

    public BookIndexRespBean getTopicDetail(int topicId) {
        return get(Api.GET_TOPIC_DETAIL, BookIndexRespBean.class, "topic_id", topicId);
    }

    public BookshelfAdRespBean getBookshelfBanner(int type) {
        return get(Api.GET_BOOKSHELF_BANNER, BookshelfAdRespBean.class, "type", type);
    }

    public BookShelfInsertRecommendBookRespBean getShelfInsertRecommend(int bookId) {
        return get(Api.GET_SHELF_INSERT_RECOMMEND, BookShelfInsertRecommendBookRespBean.class, "book_id", bookId);
    }

    public BookshelfRecommendRespBean getBookshelfRecommend(String bookListId, int type, int page) {
        return get(Api.GET_BOOKSHELF_RECOMMEND, BookshelfRecommendRespBean.class, "book_list_id", bookListId, "type", type, "page", page);
    }

    public BookshelfRecommendRespBean getPreloadBooks() {
        return get(Api.GET_PRELOAD_BOOKS, BookshelfRecommendRespBean.class);
    }

    public BaseRespBean setShelfMode(int mode) {
        return post(Api.SET_SHELF_MODE, BaseRespBean.class, null, "mode", mode);
    }

    public BookStoreTabListRespBean getBookStoreTabList(String channelFlag, String modelStyle) {
        return get(Api.GET_BOOK_STORE_TAB_LIST, BookStoreTabListRespBean.class, "channel_flag", channelFlag, "model_style", modelStyle);
    }

    public SearchBoxRespBean getSearchBox() {
        return get(Api.GET_SEARCH_BOX, SearchBoxRespBean.class);
    }

    public NewBookStoreListRespBean getBookStoreList(String listKey, int page, String abid, String modelStyle, int forLockMall, String eStr,
                                                     int rankCount, int requestType, int weekCurrentClick, int weekPreClick, int weekPre2Click) {
        return get(Api.GET_BOOK_STORE_LIST, NewBookStoreListRespBean.class, "list_key", listKey, "page", page, "abid", abid,
                "model_style", modelStyle, "for_lock_mall", forLockMall, "estr", eStr, "rank_count", rankCount, "request_type", requestType,
                "week_current_click", weekCurrentClick, "week_pre_click", weekPreClick, "week_pre2_click", weekPre2Click);
    }

    public BaseRespBean pickH5Book(String listKey, int h5Id) {
        return post(Api.PICK_H5_BOOK, BaseRespBean.class, null, "list_key", listKey, "h5_id", h5Id);
    }
}
