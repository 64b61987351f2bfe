/*
 * Times the stages of opening a book and reports each stage as a stat event that carries one
 * random id per open. markOpenStart calls registerOpenBook, which stores that id with a start
 * timestamp in two maps keyed by book id: a main track and a second track used by the fast-open
 * steps. Each report method looks up its track's entry, takes the milliseconds since that entry's
 * last timestamp, resets the timestamp to now, and sends the id, that gap and a step code under
 * event key "wkr27010342", "wkr27010343" or both. Each duration is therefore the gap since the
 * previous step on the same track, not the time since the open began. Reports for an empty id or
 * an unregistered book do nothing, and reportOpenBookEnd with fastOpen false removes the entries
 * and so ends the open.
 */
package com.zennora.reader.mvp.presenter;

import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.base.JsonExtender;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BookOpenReportHelper extends JsonExtender {

    /**
     * Lazily created by getInstance and shared by every caller, so all open-tracking state lives
     * in this one object.
     */
    private static BookOpenReportHelper instance;

    /**
     * Main-track entries keyed by book id. registerOpenBook clears this map before it puts, so it
     * never holds more than one book at a time. Most steps read and touch only this track,
     * including steps that also send to the second event key.
     */
    private final ConcurrentHashMap<String, UniqidInfo> openInfos = new ConcurrentHashMap<>(2);

    /**
     * Second-track entries that carry the same uniqid as the main track but their own timestamp.
     * Only touchSecondOpenBook moves that timestamp, so fast-open durations are measured apart
     * from the main flow.
     */
    private final ConcurrentHashMap<String, UniqidInfo> secondOpenInfos = new ConcurrentHashMap<>(2);

    private long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    private String newUniqid() {
        // UUID.toString gives 36 characters, and removing the four dashes leaves a 32-character
        // hex id.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private BookOpenReportHelper() {
    }

    public static BookOpenReportHelper getInstance() {
        // The unlocked null check skips the lock once the instance exists, and the check inside
        // the lock stops two threads that both passed the first check from each creating an
        // instance.
        if (instance == null) {
            synchronized (BookOpenReportHelper.class) {
                if (instance == null) {
                    instance = new BookOpenReportHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 注册打开书，生成此次打开的专属ID
     *
     * @param bookId 书籍 ID
     */
    public void registerOpenBook(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        // Clearing both maps means that opening a new book drops any earlier book's open. Later
        // reports for the old id then find no entry and return silently.
        openInfos.clear();
        secondOpenInfos.clear();
        // The timestamp is set right after construction because UniqidInfo starts at 0. An entry
        // left unset would make getDuration return the whole epoch time.
        UniqidInfo uniquidInfo = new UniqidInfo(newUniqid());
        uniquidInfo.setTimeStamp(currentTimeMillis());
        openInfos.put(bookId, uniquidInfo);
        // The second-track entry is a separate object that copies the id and timestamp, so
        // touching one track never moves the other. Example: register at 1000, main touched at
        // 1300, then at 1500 the main duration is 200 and the second duration is 500.
        UniqidInfo secondUniquidInfo = new UniqidInfo(uniquidInfo.getUniqid());
        secondUniquidInfo.setTimeStamp(uniquidInfo.getTimeStamp());
        secondOpenInfos.put(bookId, secondUniquidInfo);
        LogUtil.i("BookOpenReportHelper", "注册");
    }

    /**
     * 取消注册打开书
     *
     * @param bookId
     */
    public void unregisterOpenBook(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        // Removes this book from both tracks. Afterwards getOpenInfo returns null and every report
        // for the book is skipped until it is registered again.
        openInfos.remove(bookId);
        secondOpenInfos.remove(bookId);
        LogUtil.i("BookOpenReportHelper", "取消注册");
    }

    /**
     * Moves the main-track timestamp to now, so the next getDuration measures from this call. Does
     * nothing for an unregistered book.
     */
    public void touchOpenBook(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        uniquidInfo.setTimeStamp(currentTimeMillis());
    }

    /**
     * Same as touchOpenBook but for the second track, and it is used only by the fast-open steps.
     */
    public void touchSecondOpenBook(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getSecondOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        uniquidInfo.setTimeStamp(currentTimeMillis());
    }

    /**
     * Returns -1 for an empty id or an unregistered book. Otherwise it returns the milliseconds
     * since the main entry was registered or last touched. The report methods check for the entry
     * before they call this, so -1 does not reach their events.
     */
    public long getDuration(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return -1;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return -1;
        }
        long timeStamp = uniquidInfo.getTimeStamp();
        return currentTimeMillis() - timeStamp;
    }

    /**
     * Second-track counterpart of getDuration. The shared steps never touch the second track, so
     * the first fast-open step measures from registration.
     */
    public long getSecondDuration(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return -1;
        }
        UniqidInfo uniquidInfo = getSecondOpenInfo(bookId);
        if (uniquidInfo == null) {
            return -1;
        }
        long timeStamp = uniquidInfo.getTimeStamp();
        return currentTimeMillis() - timeStamp;
    }

    /**
     * Builds the params for the steps sent to both event keys. uniqidInfo must be non-null. Unlike
     * the hand-built params further down, these also carry cover_opt from UserManager.
     */
    StatParams buildReportParams(String step, UniqidInfo uniqidInfo, long duration) {
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniqidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", step);
        stat.put("cover_opt", UserManager.getCoverOpt());
        return stat;
    }

    /**
     * Adds is_full_screen_display to the JSON and returns it, creating a new object when given
     * null.
     */
    @Override
    public JSONObject appendExtraParams(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            // True only when the saved full-screen mode equals 1 and ReaderConfig2 also reports
            // full-screen display. Either one alone gives false.
            jsonObject.put("is_full_screen_display", PrefsHelper.getFullScreenMode() == 1 && ReaderConfig2.getInstance().isScreenFullDisplay());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when put throws JSONException. The object, possibly the new one created
        // above, then goes to the parent's version.
        return super.appendExtraParams(jsonObject);
    }

    /**
     * 注册并开始打开一本书
     *
     * @param bookId
     */
    public void markOpenStart(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        // Registering first guarantees the entry exists, so the lookup below returns null only if
        // another thread clears the maps in between.
        registerOpenBook(bookId);
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        LogUtil.i("BookOpenReportHelper", "Main and Second 开始打开一本书! bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo);
        // Step "0" goes to both event keys with duration 0 and leaves the timestamp untouched,
        // because registration has just set it.
        reportEvent("wkr27010342", buildReportParams("0", uniquidInfo, 0L));
        reportEvent("wkr27010343", buildReportParams("0", uniquidInfo, 0L));
    }

    /**
     * Step "0_1": the time from markOpenStart, or from the last main-track step, to the point
     * where the open is about to start.
     */
    public void reportOpenBookStart(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        // The duration must be read before touchOpenBook. In the other order it would always be
        // about 0. Example: registered at 1000 and called at 1250 gives duration 250 and a new
        // timestamp of 1250.
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "reportOpenBookThreadWillStart！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration);
        // Both event keys get the main-track duration, but the second track's timestamp stays at
        // its old value.
        reportEvent("wkr27010342", buildReportParams("0_1", uniquidInfo, duration));
        reportEvent("wkr27010343", buildReportParams("0_1", uniquidInfo, duration));
    }

    /**
     * 本地读取本书详情数据开始
     *
     * @param bookId
     */
    public void markDbDetailStart(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        // Step "1" marks the start of the local detail read, and the duration is the gap since the
        // previous main-track step.
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "Main And Second 开始获取本地详情数据！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration);
        reportEvent("wkr27010342", buildReportParams("1", uniquidInfo, duration));
        reportEvent("wkr27010343", buildReportParams("1", uniquidInfo, duration));
    }

    /**
     * 本地读取本书详情数据结束
     *
     * @param bookId
     */
    public void markDbDetailEnd(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        // Step "2": the gap since step "1" is the time spent reading details from local storage,
        // provided no other main-track step ran in between.
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "Main and second 获取本地详情数据END！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration);
        reportEvent("wkr27010342", buildReportParams("2", uniquidInfo, duration));
        reportEvent("wkr27010343", buildReportParams("2", uniquidInfo, duration));
    }

    /**
     * 服务端读取本书详情数据开始
     *
     * @param bookId
     */
    public void markNetDetailStart(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        // Step "3" opens the server detail phase. Steps "3_1" to "3_3" and "4" each measure from
        // whichever main-track step came last.
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "Main and Second 开始获取服务端详情数据！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration);
        reportEvent("wkr27010342", buildReportParams("3", uniquidInfo, duration));
        reportEvent("wkr27010343", buildReportParams("3", uniquidInfo, duration));
    }

    /**
     * 服务端读取本书详情数据结束
     *
     * @param bookId
     */
    public void markNetDetailEnd(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        // Step "4" closes the server detail phase on both event keys, with the same duration for
        // each.
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "Main and Second 获取服务端详情数据END！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration);
        reportEvent("wkr27010342", buildReportParams("4", uniquidInfo, duration));
        reportEvent("wkr27010343", buildReportParams("4", uniquidInfo, duration));
    }

    /**
     * 服务端详情数据 Response 返回
     *
     * @param bookId
     */
    public void reportServerDetailResponse(String bookId, int httpResponseCode, int responseCode) {
        // Unlike the earlier steps, this one builds its params by hand, sends only to the main
        // event key and carries no cover_opt.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "获取到服务端详情数据的response！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration + " responseCode: " + httpResponseCode + " realResponseCode: " + responseCode);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "3_1");
        // response_code holds the HTTP status, and real_response_code holds the second code
        // supplied by the caller.
        stat.put("response_code", httpResponseCode);
        stat.put("real_response_code", responseCode);
        reportEvent("wkr27010342", stat);
    }

    /**
     * 服务端详情数据 Response 返回后修正书架数据
     *
     * @param bookId
     */
    public void reportServerDetailFixShelf(String bookId) {
        // Step "3_2" reports the gap since the previous main-track step, usually the "3_1"
        // response.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "获取到服务端详情数据的response后修正书架部分数据！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "3_2");
        reportEvent("wkr27010342", stat);
    }

    /**
     * 服务端详情数据 Response 返回后出现异常
     *
     * @param bookId
     */
    public void reportServerDetailError(String bookId, Throwable throwable) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        // A null throwable gives an empty message. A throwable without a message makes getMessage
        // return null, so null is what gets logged and put.
        String exception = throwable != null ? throwable.getMessage() : "";
        LogUtil.i("BookOpenReportHelper", "获取到服务端详情数据的response后出现异常！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration + " exception: " + exception);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "3_3");
        stat.put("exception_message", exception);
        reportEvent("wkr27010342", stat);
    }

    /**
     * 开始获取服务端章节列表
     *
     * @param bookId
     */
    public void markChapterListStart(String bookId) {
        // Step "5" marks the start of fetching the chapter list from the server, on the main event
        // key only.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "开始获取服务端章节列表！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "5");
        reportEvent("wkr27010342", stat);
    }

    /**
     * 获取服务端章节列表结束
     *
     * @param bookId
     */
    public void markChapterListEnd(String bookId) {
        // Step "6" ends the chapter-list phase. Steps "5_1" to "5_3" between "5" and "6" each
        // reset the timestamp, so "6" measures only from the last of them.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "获取服务端章节列表END！bookid: " + bookId + " uniqidInfo: " + uniquidInfo
                + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "6");
        reportEvent("wkr27010342", stat);
    }

    /**
     * 服务端章节列表 Response 返回
     *
     * @param bookId
     */
    public void reportChapterListResponse(String bookId, int httpResponseCode, int responseCode) {
        // Step "5_1" records both response codes, the same way step "3_1" does for the detail
        // response.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "获取章节列表response返回！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration + " ressponseCode: " + httpResponseCode + " realResponseCode: " + responseCode);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "5_1");
        stat.put("response_code", httpResponseCode);
        stat.put("real_response_code", responseCode);
        reportEvent("wkr27010342", stat);
    }

    /**
     * 根据 json 导入章节列表
     *
     * @param bookId
     */
    public void reportChapterListFromJson(String bookId, int httpResponseCode) {
        // Step "5_2" carries only the HTTP code and no real_response_code.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "根据json倒入章节列表！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration + " ressponseCode: " + httpResponseCode);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "5_2");
        stat.put("response_code", httpResponseCode);
        reportEvent("wkr27010342", stat);
    }

    /**
     * 根据 json 导入章节列表出现异常
     *
     * @param bookId
     */
    public void reportChapterListError(String bookId, Throwable throwable) {
        // Step "5_3" reports a chapter-list import failure, with the message taken as in
        // reportServerDetailError.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        String exceptionMessage = throwable != null ? throwable.getMessage() : "";
        LogUtil.i("BookOpenReportHelper", "根据json倒入章节列表出现异常！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration + " exceptionMessage: " + exceptionMessage);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "5_3");
        stat.put("exception_message", exceptionMessage);
        reportEvent("wkr27010342", stat);
    }

    /**
     * 开始解码章节内容
     *
     * @param bookId
     */
    public void reportDecodeChapterStart(String bookId) {
        // Step "9" marks the start of chapter decoding. The step codes are not numbered in call
        // order, so the order of events follows the caller and not the codes.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "开始解码章节内容！bookid: " + bookId + " uniqidInfo: " + uniquidInfo
                + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "9");
        reportEvent("wkr27010342", stat);
    }

    /**
     * 解码章节内容结束
     *
     * @param bookId
     */
    public void markChapterLoaded(String bookId) {
        // Step "10": the gap since step "9" is the decode time, if no other main-track step ran in
        // between.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "解码章节内容END！bookid: " + bookId + " uniqidInfo: " + uniquidInfo
                + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "10");
        reportEvent("wkr27010342", stat);
    }

    /**
     * 开始检查是否需要自动切换章节
     *
     * @param bookId
     */
    public void markChapterCheckStart(String bookId) {
        // Step "7" marks the start of the check for an automatic chapter switch.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "开始检查是否需要自动切换章节！bookid: " + bookId
                + " uniqidInfo: " + uniquidInfo + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "7");
        reportEvent("wkr27010342", stat);
    }

    /**
     * 检查是否需要自动切换章节结束
     *
     * @param bookId
     */
    public void markChapterCheckEnd(String bookId) {
        // Step "8" ends that check.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "检查是否需要自动切换章节END！bookid: " + bookId + " " +
                "uniqidInfo: " + uniquidInfo + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "8");
        reportEvent("wkr27010342", stat);
    }

    /**
     * 开始分页章节数据
     *
     * @param bookId
     */
    public void markChapterChecked(String bookId) {
        // Step "11" marks the start of paging the chapter data.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "开始分页章节数据！bookid: " + bookId + " uniqidInfo: " + uniquidInfo
                + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "11");
        reportEvent("wkr27010342", stat);
    }

    /**
     * 分页章节数据结束
     *
     * @param bookId
     */
    public void markChapterParsed(String bookId) {
        // Step "12" ends paging. The gap since "11" is the paging time.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "分页章节数据END！bookid: " + bookId + " uniqidInfo: " + uniquidInfo
                + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "12");
        reportEvent("wkr27010342", stat);
    }

    /**
     * 打开一本书结束，非快速打开时取消注册
     *
     * @param bookId
     */
    public void reportOpenBookEnd(String bookId, boolean fastOpen) {
        // Step "13" ends the open. fast_open is sent as 1 or 0, not as a boolean.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "打开一本书结束! bookid: " + bookId + " uniqidInfo: " + uniquidInfo.toString() + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "13");
        if (fastOpen) {
            stat.put("fast_open", 1);
        } else {
            stat.put("fast_open", 0);
        }
        reportEvent("wkr27010342", stat);
        // Only a normal open unregisters here. After a fast open both entries stay, so later
        // main-track reports for this book keep timing from this call until the next register or
        // unregister.
        if (!fastOpen) {
            unregisterOpenBook(bookId);
        }
    }

    /**
     * Returns the live stored object, not a copy, so callers that change its timestamp change the
     * next reported duration.
     */
    public UniqidInfo getOpenInfo(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return null;
        }
        return openInfos.get(bookId);
    }

    /**
     * Also returns the live stored object for the second track.
     */
    public UniqidInfo getSecondOpenInfo(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return null;
        }
        return secondOpenInfos.get(bookId);
    }

    /**
     * The uniqid of the book's current open, or null when it is not registered.
     */
    public String getUniqidInfo(String bookId) {
        // Empty ids and unregistered books both give null, because getOpenInfo returns null for
        // each.
        UniqidInfo uniqidInfo = getOpenInfo(bookId);
        return uniqidInfo == null ? null : uniqidInfo.getUniqid();
    }

    /**
     * Marks a detail request as part of a book open, so its steps are reported here.
     */
    public ReportBaseModel getReportBaseModel() {
        // Returns ReportBaseModel.getDefault() unchanged and reads no per-book state from this
        // helper.
        return ReportBaseModel.getDefault();
    }

    /**
     * Step "20" adds cover_opt by hand, like buildReportParams, but sends only to the main event
     * key.
     */
    public void reportCoverOpen(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getDuration(bookId);
        touchOpenBook(bookId);
        LogUtil.i("BookOpenReportHelper", "打开书籍封面! bookid: " + bookId + " uniqidInfo: " + uniquidInfo.toString() + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "20");
        stat.put("cover_opt", UserManager.getCoverOpt());
        reportEvent("wkr27010342", stat);
    }

    /**
     * Step "21" opens the fast-open flow on the second track. Its first duration spans from
     * registration, because the shared steps never touch that track.
     */
    public void reportFastOpenStart(String bookId, int chapterId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getSecondOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getSecondDuration(bookId);
        touchSecondOpenBook(bookId);
        LogUtil.d("BookOpenReportHelper", "--- second 快速打开 bookid: " + bookId + " uniqidInfo: " + uniquidInfo.toString() + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "21");
        // chapter_id is sent as given, so it identifies the chapter the fast open targets.
        stat.put("chapter_id", chapterId);
        reportEvent("wkr27010343", stat);
    }

    /**
     * 快速打开成功，随后以快速打开方式结束本次打开
     *
     * @param bookId
     * @param chapterId
     */
    public void reportSecondFastOpenSuccess(String bookId, int chapterId) {
        // Step "21_4" is sent on the second event key before reportOpenBookEnd runs. That call
        // then sends step "13" on the main event key with the main-track duration and keeps the
        // book registered.
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getSecondOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getSecondDuration(bookId);
        touchSecondOpenBook(bookId);
        LogUtil.d("BookOpenReportHelper", "--- second 快速打开成功 decodeChapter  bookid: " + bookId + " uniqidInfo: " + uniquidInfo.toString() + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "21_4");
        stat.put("chapter_id", chapterId);
        reportEvent("wkr27010343", stat);
        reportOpenBookEnd(bookId, true);
    }

    /**
     * Step "21_1" records that no fast open was needed. It does not end the open, so the main flow
     * still has to call reportOpenBookEnd.
     */
    public void reportSecondNoFastOpen(String bookId, int chapterId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getSecondOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getSecondDuration(bookId);
        touchSecondOpenBook(bookId);
        LogUtil.d("BookOpenReportHelper", "--- second 不需要快速打开 bookid: " + bookId + " uniqidInfo: " + uniquidInfo.toString() + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "21_1");
        stat.put("chapter_id", chapterId);
        reportEvent("wkr27010343", stat);
    }

    /**
     * Step "21_2" marks the start of the fast-open decode, and its duration is the gap since "21"
     * on the second track.
     */
    public void reportSecondFastOpenDecodeStart(String bookId, int chapterId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getSecondOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getSecondDuration(bookId);
        touchSecondOpenBook(bookId);
        LogUtil.d("BookOpenReportHelper", "--- second 快速打开 开始decodeChapter  bookid: " + bookId + " uniqidInfo: " + uniquidInfo.toString() + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "21_2");
        stat.put("chapter_id", chapterId);
        reportEvent("wkr27010343", stat);
    }

    /**
     * Step "21_3" records the fast-open decode ending because the main flow finished drawing
     * first. Unlike "21_4", it does not call reportOpenBookEnd.
     */
    public void reportSecondFastOpenDecodeEnd(String bookId, int chapterId) {
        if (StringUtils.isEmpty(bookId)) {
            return;
        }
        UniqidInfo uniquidInfo = getSecondOpenInfo(bookId);
        if (uniquidInfo == null) {
            return;
        }
        long duration = getSecondDuration(bookId);
        touchSecondOpenBook(bookId);
        LogUtil.d("BookOpenReportHelper", "--- second 快速打开结束由于主流程提前绘制完成 decodeChapter  bookid: " + bookId + " uniqidInfo: " + uniquidInfo.toString() + " duration: " + duration);
        StatParams stat = StatParams.create();
        stat.put("uniqid", uniquidInfo.getUniqid());
        stat.put("duration", duration);
        stat.put("step", "21_3");
        stat.put("chapter_id", chapterId);
        reportEvent("wkr27010343", stat);
    }

    /**
     * Pairs an id that is fixed at construction with a mutable timestamp. The timestamp is 0 until
     * set, and registerOpenBook sets it right away for both tracks.
     */
    public static class UniqidInfo {
        private String uniqid;
        private long timeStamp;

        public UniqidInfo(String uniqid) {
            this.uniqid = uniqid;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public String getUniqid() {
            return uniqid;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        @Override
        public String toString() {
            // Used by the log lines in the report methods. The printed field names carry an m
            // prefix that the actual fields lack.
            return "UniqidInfo{" +
                    "mUniqid='" + uniqid + '\'' +
                    ", mTimeStamp=" + timeStamp +
                    '}';
        }
    }
}
