package com.zennora.reader.network.service;

/**
 * The paths of every endpoint the services call, relative to ServiceGenerator.getBaseUrl().
 */
public final class Api {

    private Api() {
    }

    // BookService
    public static final String GET_CHAPTER_BANNER_LIST = "v1/book/chapter_banner/list";
    public static final String GET_READ_BOOK_END = "v1/book/read_end";
    public static final String GET_READ_BOOK_IN = "v1/book/read_in";
    public static final String GET_CHAPTER_REC_BOOKS = "v1/book/chapter/rec_books";
    public static final String GET_CHAPTER_BANNER = "v1/book/chapter/banner";
    public static final String POST_READ_TIME_END = "v1/read_time/end";
    public static final String POST_READ_TIME_START = "v1/read_time/start";
    public static final String GET_BOOK_HISTORY_STATUS = "v1/history/status";
    public static final String GET_SUBSCRIBE_CHARGE_OPTION_V2 = "v1/charge/subscribe_options";
    public static final String GET_REWARD_RECORD = "v1/reward/record";
    public static final String BATCH_SUB_CHAPTERS = "v1/book/chapter/batch_subscribe";
    public static final String GET_SUBSCRIBE_OPTIONS = "v1/book/subscribe_options";
    public static final String GET_PICKUP_BOOK_LIST = "v1/pickup/books";
    public static final String UPLOAD_READ_PROGRESS = "v1/book/read_progress";
    public static final String BUY_BOOK_WITH_CHAPTER = "v1/book/buy";
    public static final String GET_REWARD_GIFT_LIST = "v1/reward/gifts";
    public static final String GET_LEVEL_RECOMMEND_BOOK = "v1/recommend/level_books";
    public static final String GET_REWARD_GIFT_LIST_V2 = "v1/reward/gifts_v2";
    public static final String GET_LIKE_CHAPTERS = "v1/book/chapter/likes";
    public static final String SET_AD_BOOK_SUBSCRIBE = "v1/book/ad_subscribe";
    public static final String SET_AUTO_BUY = "v1/book/auto_buy";
    public static final String SET_BOOK_LIST_DETAIL_BOOK_COLLECTION_DATA = "v1/booklist/collect";
    public static final String SET_BOOK_LIST_DETAIL_BOOK_LIKE_DATA = "v1/booklist/like";
    public static final String UPLOAD_BOOKMARK = "v1/bookmark/upload";
    public static final String GET_NEW_READ_DETAIL = "v1/book/read_detail";
    public static final String GET_NEW_USER_RECOM_BOOK = "v1/recommend/new_user_books";
    public static final String SUBMIT_PICKUP_BOOK = "v1/pickup/submit";
    public static final String POST_NOTIFICATION_PERMISSION_INFO = "v1/notification/permission";
    public static final String GET_PICKUP_BOOK_OPTIONS = "v1/pickup/options";
    public static final String GET_QUIT_RECOMMEND = "v1/recommend/quit";
    public static final String GET_READ_CONFIG = "v1/book/read_config";
    public static final String SYNC_BOOK_HISTORY = "v1/history/sync";
    public static final String GET_READ_EARN_COINS_INFO = "v1/earn/read_coins";
    public static final String SYNC_BOOKMARK = "v1/bookmark/sync";
    public static final String FREE_ACTIVE_SUB_BATCH = "v1/book/chapter/free_subscribe";
    public static final String GET_AUDIO_BOOK_FREE_TIME = "v1/audio/free_time";
    public static final String GET_RECOMMEND_SAME_AUTHOR_INFO = "v1/recommend/same_author";
    public static final String READ_COMMENT_LIST = "v1/comment/read_list";
    public static final String GET_BOOK_CATEGORY2 = "v1/category/books";
    public static final String GET_REWARD_CONFIG = "v1/reward/config";
    public static final String GET_BOOK_DETAIL_CHAPTER = "v1/book/chapters";
    public static final String GET_REWARD_DANMAKUS = "v1/reward/danmakus";
    public static final String GET_BOOK_DETAIL = "v1/book/detail";
    public static final String READ_CHAPTER = "v1/book/chapter/read";
    public static final String GET_BOOK_SHELF = "v1/bookshelf/list";
    public static final String ADD_BOOK_SHELF = "v1/bookshelf/add";
    public static final String DELETE_BOOK_SHELF = "v1/bookshelf/delete";
    public static final String GET_REWARD_PACKAGE_LIST = "v1/reward/packages";
    public static final String GET_BOOK_HISTORY = "v1/history/list";
    public static final String BOOKSTORE = "v1/bookstore/";
    public static final String GET_THEME_LIST = "v1/theme/list";
    public static final String GET_FONT_CONFIG = "v1/font/config";
    public static final String GET_BOOK_LIST = "v1/book/list";
    public static final String GET_TJ_BOOK_HISTORY = "v1/history/recommend";
    public static final String GET_BOOK_LIST_DETAIL_DATA = "v1/booklist/detail";
    public static final String GET_BOOK_OPTIONS = "v1/category/options";
    public static final String GET_BOOK_OPTIONS_V2 = "v1/category/options_v2";
    public static final String NOTIFICATION_REWARD = "v1/notification/reward";
    public static final String GET_BOOK_RECOMMEND_END_PAGE = "v1/recommend/end_list";
    public static final String GET_BOOK_RECOMMEND_PAGE = "v1/recommend/list";
    public static final String GET_VIP_LIST_DATA = "v1/vip/books";
    public static final String GET_BOOK_RECOMMEND_SIMILAR = "v1/recommend/similar";
    public static final String GET_VIP_LIST_TABS = "v1/vip/tabs";
    public static final String GET_BOOK_SHELF_BUBBLE_AD = "v1/bookshelf/bubble_ad";
    public static final String GET_CATE1_ID_THEME_RESOURCE_MODEL = "v1/theme/resource";
    public static final String GET_VOUCHER_BOOK_OPTIONS = "v1/voucher/options";
    public static final String GET_RECOMMEND_BOOK = "v1/recommend/books";
    public static final String GET_CHAPTER_PAY_AD = "v1/ad/chapter_pay";
    public static final String POST_AUDIO_BOOK_USED_TIME = "v1/audio/used_time";
    public static final String READREPORT = "v1/book/read_report";
    public static final String GET_CHAPTER_SUB_FACE_VALUE = "v1/book/chapter/face_value";
    public static final String REPORT_BOOK_AD = "v1/ad/book_report";
    public static final String ADD_LIKE_CHAPTER = "v1/book/chapter/like";
    public static final String GET_CHAPTER_TEXT_AD = "v1/ad/chapter_text";
    public static final String GET_VOUCHER_FIT_BOOK_LIST = "v1/voucher/books";
    public static final String GET_AUDIO_CHAPTER = "v1/audio/chapter";
    public static final String BUY_WHOLE_BOOK = "v1/book/buy_whole";
    public static final String GET_RANK_LIST = "v1/rank/list";
    public static final String GET_DAY_HOT_RANK_LIST = "v1/rank/day_hot";
    public static final String GET_RANK_CHANNEL = "v1/rank/channel";
    public static final String GET_HOT_READING = "v1/bookshelf/hot_reading";
    public static final String GET_BOOK_CLASSIFICATION = "v1/bookshelf/classification";
    public static final String GET_FINISH_BOOK_LIST = "v1/book/finish_list";
    public static final String GET_RECOMMEND_LIST = "v1/recommend/explore";
    public static final String GET_FREE_BOOK_LIST = "v1/book/free_list";
    public static final String REPORT_BOOK = "v1/book/report_missing";
    public static final String GET_REWARD_RANK = "v1/reward/rank";
    public static final String GET_REWARD_BOOK_RANK = "v1/reward/book_rank";
    public static final String GET_REWARD_ALL_RANK = "v1/reward/all_rank";
    public static final String GET_RANK_USERS = "v1/reward/rank_users";
    public static final String GET_RANK_BOOKS = "v1/reward/rank_books";
    public static final String GET_CATEGORY_LIST = "v1/category/list";
    public static final String CHECK_CHAPTER = "v1/book/chapter/check";
    public static final String GET_COMMENT_PAGE = "v1/comment/page";
    public static final String ADD_COMMENT = "v1/comment/add";
    public static final String GET_NEW_COMMENT_LIST = "v1/comment/new_list";
    public static final String GET_TOPIC_LIST = "v1/topic/list";
    public static final String GET_TOPIC_BOOK_LIST = "v1/topic/books";
    public static final String GET_TOPIC_DETAIL = "v1/topic/detail";
    public static final String GET_BOOKSHELF_BANNER = "v1/bookshelf/banner";
    public static final String GET_SHELF_INSERT_RECOMMEND = "v1/bookshelf/insert_recommend";
    public static final String GET_BOOKSHELF_RECOMMEND = "v1/bookshelf/recommend";
    public static final String GET_PRELOAD_BOOKS = "v1/bookshelf/preload";
    public static final String SET_SHELF_MODE = "v1/bookshelf/set_mode";
    public static final String GET_BOOK_STORE_TAB_LIST = "v1/bookstore_tabs/list";
    public static final String GET_SEARCH_BOX = "v1/search/box";
    public static final String GET_BOOK_STORE_LIST = "v1/bookstore_list/page";
    public static final String PICK_H5_BOOK = "v1/bookstore_list/pick_h5_book";

    // AccountService
    public static final String CHECK_ENJOY_READ_SIGN = "v1/user/enjoy_read/check";
    public static final String CHECK_VERSION = "v1/app/version";
    public static final String UPDATE_IMEI = "v1/user/imei";
    public static final String CHECK_FAST_PAY_SIGN = "v1/charge/fastpay/check";
    public static final String LOGIN = "v1/user/login";
    public static final String ORDER_CHECK = "v1/charge/order/check";
    public static final String MY_SET_PRIVANCY_CONF = "v1/user/privacy_conf";
    public static final String GET_NICKNAME_LIST = "v1/user/nicknames";
    public static final String DEVICE_AUTH = "v1/user/auth";
    public static final String POST_AD_EXPOSE = "v1/ad/expose";
    public static final String DO_LOTTERY = "v1/lottery/draw";
    public static final String POST_AVATAR_NICKNAME = "v1/user/avatar_nickname";
    public static final String FEEDBACK_ADD = "v1/feedback/add";
    public static final String REPORT_COMMON_EVENT = "v1/report/common_event";
    public static final String GET_AVATAR_LIST = "v1/user/avatars";
    public static final String REPORT_PAGE_CANCEL_ACTIVITY = "v1/report/page_cancel_activity";
    public static final String REPORT_RED_PACKET_EVENT = "v1/report/red_packet_event";
    public static final String GAIN_EARN_ONLINE_TASK = "v1/earn/online/task";
    public static final String GET_CASH_OUT_LIST = "v1/cashout/list";
    public static final String GET_CASH_OUT_PROCESS = "v1/cashout/process";
    public static final String GET_EARN_ONLINE_DETAIL = "v1/earn/online/detail";
    public static final String REWARD_HISTORY = "v1/reward/history";
    public static final String GET_CHARGE_COUPON = "v1/charge/coupon";
    public static final String GET_COUPONS = "v1/coupon/history";
    public static final String AUTO_BUY_LIST = "v1/book/auto_buy/list";
    public static final String SAVE_MOBILE = "v1/user/mobile";
    public static final String GET_CHARGE_VALUE_TYPE = "v1/charge/value_type";
    public static final String SET_DHID = "v1/user/dhid";
    public static final String SET_DHID_V2 = "v1/user/dhid_v2";
    public static final String SET_READER_PERFERENCE = "v1/user/reader_preference";
    public static final String SET_NICK_NAME = "v1/user/nickname";
    public static final String GET_SEX_BY_BOOK = "v1/user/sex_by_book";
    public static final String GET_FAST_PAY_LIST = "v1/charge/fastpay/list";
    public static final String GET_PUSH_STRONG_REMIND = "v1/push/strong_remind";
    public static final String GET_FAST_PAY_INFO = "v1/charge/fastpay/info";
    public static final String CHARGE = "v1/charge/order";
    public static final String CHARGE_CANCEL = "v1/charge/cancel";
    public static final String CHARGE_HISTORY = "v1/charge/history";
    public static final String PAY_HISTORY = "v1/pay/history";
    public static final String GET_PAY_DISCOUNT_ORDER_INFO = "v1/charge/discount_order";
    public static final String CHARGE_WAY = "v1/charge/ways";
    public static final String GET_TREASURE_BOWL = "v1/earn/treasure_bowl";
    public static final String GET_USER_LEVEL = "v1/user/level";
    public static final String GET_WIFI_GUARD_PUSH_FEED = "v1/push/guard_feed";
    public static final String GET_INFO = "v1/user/info";
    public static final String GET_CONFIG = "v1/app/config";
    public static final String GET_READER_PERFERENCE = "v1/user/reader_preference";
    public static final String GET_COMMON_CHARGE_ACTIVITY = "v1/charge/activity";
    public static final String SIGN_IN_LOTTERY = "v1/signin/lottery";
    public static final String GAIN_READ_TIME_REWARD = "v1/earn/read_time_reward";
    public static final String GET_COMPLIANCE_LIST = "v1/app/compliance";
    public static final String POST_VIP_LINK_EXPOSE = "v1/vip/link_expose";
    public static final String GAIN_EARN_ONLINE_TREASURE_BOX = "v1/earn/online/treasure_box";
    public static final String POST_READ_TIME_REWARD_DETAIL = "v1/earn/read_time_reward/detail";
    public static final String GET_ABOUT = "v1/app/about";
    public static final String SEX_DETECT_INDEX = "v1/user/sex_detect";
    public static final String GET_EARN_LIST_INFO = "v1/earn/list";
    public static final String BIND_FRIEND = "v1/user/bind_friend";
    public static final String GET_EARN_INFO = "v1/earn/info";
    public static final String GET_LEVEL_COUPON = "v1/user/level/coupon";
    public static final String LOGOUT = "v1/user/logout";
    public static final String GET_CHARGE_AC_LIST = "v1/charge/activity/list";
    public static final String SHOW_VIP_LIST = "v1/vip/list";
    public static final String TAKE_IN_ACTIVITY = "v1/activity/take_in";
    public static final String GET_MY_COUPONS = "v1/coupon/list";
    public static final String UPLOAD_AVATAR = "v1/user/avatar";
    public static final String BOOK_LOCK_REC = "v1/recommend/book_lock";
    public static final String SET_SEX = "v1/user/sex";
    public static final String GET_ENJOY_READ_SIGN_INFO = "v1/user/enjoy_read/sign_info";
    public static final String SET_SIGN_IN_INDEX = "v1/signin/index";
    public static final String GET_SIGN_IN_DETAIL = "v1/signin/detail";
    public static final String SIGN_IN_CHKDAY = "v1/signin/check_day";
    public static final String SIGN_IN_RECOMMEND_BOOKS = "v1/signin/recommend_books";
    public static final String BUY_TIME_SUBSCRIBE = "v1/vip/time_subscribe";
    public static final String ACTIVE_REPORT = "v1/report/active";
    public static final String GIFT_REWARD = "v1/reward/gift";
    public static final String GET_REWARD_RESIDUAL_EQUITY = "v1/reward/residual_equity";
    public static final String WITH_DRAWL_VIA_WIFI_PAY = "v1/cashout/withdraw";
    public static final String GET_POP_OP = "v1/op/pop";
    public static final String REPORT_NOTIFICATION_COMMON_EVENT = "v1/report/notification";
    public static final String GET_MY_REC_CONF = "v1/user/rec_conf";
    public static final String SET_MY_REC_CONF = "v1/user/set_rec_conf";
    public static final String GET_BOOK_AUTH = "v1/user/book_auth";
    public static final String SYNC_SETTING_CONF = "v1/user/setting_conf";
    public static final String GAIN_RED_PACKET = "v1/redpacket/gain";
    public static final String GET_RED_PACKET_STATUS = "v1/redpacket/status";
    public static final String GET_RED_PACKET_RECEIVE_LIST = "v1/redpacket/received";
    public static final String GET_RED_PACKET_SEND_LIST = "v1/redpacket/sent";

    // AdService
    public static final String GET_ENCOURAGE_VIDEO_AD = "v1/ad/encourage_video";
    public static final String GET_PAGE_AD = "v1/ad/page";

    // WifiAdService
    public static final String GET_WIFI_PAGE_AD_DATA = "v1/ad/wifi_page";

    // EncourageVideoAdService
    public static final String POST_ENCOURAGE_VIDEO_START_REPORT = "v1/ad/encourage_video/start";
    public static final String POST_ENCOURAGE_VIDEO_END_REPORT = "v1/ad/encourage_video/end";
    public static final String POST_FREE_EXPOSE = "v1/ad/free_expose";
    public static final String POST_INDEPENDENT_EXPOSE = "v1/ad/independent_expose";

    // LogoutPresenterService
    public static final String APPLY_SMS_CODE = "v1/user/cancel/sms_code";
    public static final String APPLY_CANCEL_ACCOUNT = "v1/user/cancel/apply";
    public static final String CANCEL_ACCOUNT = "v1/user/cancel";
    public static final String GET_RIGHT = "v1/user/cancel/right";

    // SearchService
    public static final String GET_SEARCH_RECOMMEND = "v1/search/recommend";

    // StatService
    public static final String REPORT2 = "v1/stat/report";
    public static final String REPORT_ESTR = "v1/stat/report_estr";
}
