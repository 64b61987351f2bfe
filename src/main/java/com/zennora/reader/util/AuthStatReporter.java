/*
 * Sends analytics events for the steps of an automatic auth flow and for book-store tab loading.
 * Each public method builds its parameters from buildBaseStatParams and adds its own fields. All
 * but reportTypeAndDataSize send to both EventTracker, under the action "wx_auth_auto_step_event",
 * and StatReporter, using one event code per method. The only shared state is storeStartTime, set
 * by prepare(); until prepare() is called, events carry no store_duration. Methods that call
 * buildBaseStatParams once per sink compute each duration at a slightly different moment.
 */
package com.zennora.reader.util;

public class AuthStatReporter {
    /**
     * Builds the fields common to every event. "duration" is added only when the app start time is
     * positive. "new_install" is 1 or 0. "is_new_user" is taken from isPushMaster.
     * "store_duration" is added only after prepare(); for example, prepare() at 1000 ms and an
     * event at 1450 ms give 450.
     */
    private static com.zennora.reader.params.StatParams buildBaseStatParams() {
        com.zennora.reader.params.StatParams stat = new com.zennora.reader.params.StatParams();
        if (com.zennora.reader.application.WKRApplication.getInstance().getAppStartTime() > 0) {
            stat.put("duration", System.currentTimeMillis() - com.zennora.reader.application.WKRApplication.getInstance().getAppStartTime());
        }
        stat.put("new_install", com.zennora.reader.application.WKRApplication.getInstance().isNewInstall() ? 1 : 0);
        stat.put("is_open_stone", com.zennora.reader.util.UserManager.isOpenStone());
        stat.put("is_new_user", com.zennora.reader.application.WKRApplication.getInstance().isPushMaster());
        if (storeStartTime > 0) {
            stat.put("store_duration", System.currentTimeMillis() - storeStartTime);
        }
        return stat;
    }

    /**
     * When the book store began loading its tabs; 0 until prepare() is called.
     */
    private static volatile long storeStartTime;

    /**
     * Marks the start of the book store's load: the events that follow also carry
     * "store_duration", the milliseconds since this call.
     */
    public static void prepare() {
        storeStartTime = System.currentTimeMillis();
    }

    /**
     * Builds a separate base parameter set for each sink instead of sharing one object.
     */
    public static void reportAuthAutoStart() {
        com.zennora.reader.tracker.EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event",  -1, null, System.currentTimeMillis(), "wkr27010405", buildBaseStatParams());
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010405", -1, null, System.currentTimeMillis(), buildBaseStatParams());
    }

    /**
     * Goes only to StatReporter, not EventTracker, with the caller's type and data size added to
     * the base fields.
     */
    public static void reportTypeAndDataSize(int limitType, int dataSize) {
        com.zennora.reader.params.StatParams statParams = buildBaseStatParams();
        statParams.put("type",limitType);
        statParams.put("dataSize",dataSize);
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null,null,null,"wkr27010434",-1,null,System.currentTimeMillis(),statParams);
    }

    public static void reportAuthAutoSuccess() {
        com.zennora.reader.tracker.EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event",  -1, null, System.currentTimeMillis(), "wkr27010408", buildBaseStatParams());
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010408", -1, null, System.currentTimeMillis(), buildBaseStatParams());
    }

    /**
     * One parameter object, carrying tab_id, is passed to both sinks.
     */
    public static void reportTabSelected(String tabId) {
        com.zennora.reader.params.StatParams stat = buildBaseStatParams();
        stat.put("tab_id", tabId);
        com.zennora.reader.tracker.EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event",  -1, null, System.currentTimeMillis(), "wkr27010413", stat);
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010413", -1, null, System.currentTimeMillis(), stat);
    }

    /**
     * tab_data_info is attached only when details is non-null; result and tabId are always sent.
     */
    public static void reportTabData(int result, String tabId,  org.json.JSONArray details) {
        com.zennora.reader.params.StatParams stat = buildBaseStatParams();
        stat.put("is_success_result", result);
        stat.put("tab_id", tabId);
        if (details != null) {
            stat.put("tab_data_info", details);
        }
        com.zennora.reader.tracker.EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event",  -1, null, System.currentTimeMillis(), "wkr27010414", stat);
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010414", -1, null, System.currentTimeMillis(), stat);
    }

    /**
     * Same shape as reportTabSelected but with its own event code.
     */
    public static void reportTabClick(String tabId) {
        com.zennora.reader.params.StatParams stat = buildBaseStatParams();
        stat.put("tab_id", tabId);
        com.zennora.reader.tracker.EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event",  -1, null, System.currentTimeMillis(), "wkr27010412", stat);
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010412", -1, null, System.currentTimeMillis(), stat);
    }

    /**
     * Same shape as reportTabSelected but with its own event code.
     */
    public static void reportTabShow(String tabId) {
        com.zennora.reader.params.StatParams stat = buildBaseStatParams();
        stat.put("tab_id", tabId);
        com.zennora.reader.tracker.EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event",  -1, null, System.currentTimeMillis(), "wkr27010415", stat);
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010415", -1, null, System.currentTimeMillis(), stat);
    }

    /**
     * Like reportAuthAutoStart, builds a fresh base parameter set for each sink.
     */
    public static void reportAuthAutoFinish() {
        com.zennora.reader.tracker.EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event",  -1, null, System.currentTimeMillis(), "wkr27010409", buildBaseStatParams());
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010409", -1, null, System.currentTimeMillis(), buildBaseStatParams());
    }

    /**
     * Sends the result together with the default tab's type under is_default_tab_id.
     */
    public static void reportDefaultTab(int result, String type) {
        com.zennora.reader.params.StatParams stat = buildBaseStatParams();
        stat.put("is_success_result", result);
        stat.put("is_default_tab_id", type);
        com.zennora.reader.tracker.EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event",  -1, null, System.currentTimeMillis(), "wkr27010411", stat);
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010411", -1, null, System.currentTimeMillis(), stat);
    }

    /**
     * Like reportAuthAutoStart, builds a fresh base parameter set for each sink.
     */
    public static void reportAuthAutoFail() {
        com.zennora.reader.tracker.EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event",  -1, null, System.currentTimeMillis(), "wkr27010406", buildBaseStatParams());
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010406", -1, null, System.currentTimeMillis(), buildBaseStatParams());
    }

    /**
     * When isOpened is false, both type fields are replaced by 6. When it is true they are
     * swapped: for example (3, 4, true) stores not_open_type 4 and not_open_type2 3. is_login
     * comes from isShelfAdEnabled.
     */
    public static void reportNotOpenType(int type1, int type2, boolean isOpened) {
        com.zennora.reader.params.StatParams stat = buildBaseStatParams();
        stat.put("not_open_type", isOpened ? type2 : 6);
        stat.put("not_open_type2", isOpened ? type1 : 6);
        stat.put("is_login", com.zennora.reader.application.WKRApplication.getInstance().isShelfAdEnabled());
        com.zennora.reader.tracker.EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event",  -1, null, System.currentTimeMillis(), "wkr27010407", buildBaseStatParams());
        com.zennora.reader.stat.StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010407", -1, null, System.currentTimeMillis(), stat);
    }
}
