/*
 * Wires the module's event sources to one report path: lifecycle callbacks through
 * AppEventListener, uncaught exceptions through CrashReporter, system broadcasts for screen,
 * unlock and connectivity, and timer messages on a background HandlerThread. Every source ends in
 * reportEvent, which hands the event names to a single-thread executor as a ReportEventTask, so
 * reports run one at a time in submission order, off the caller's thread. start builds the
 * instance from the stored risk config and publishes it in running, then refreshes the stored
 * config from the server for the next start.
 */
package com.zennora.open.sec;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据上报管理器
 */
public final class EventTrigger {

    /**
     * Application the module was last started for; start compares by identity and returns at once
     * when called again with the same object.
     */
    private static Application startedFor;
    /**
     * The trigger the start made, which reports the module's own events (ChangeReporter).
     */
    static volatile EventTrigger running;

    /**
     * Assigned partway through the constructor, so events reported before that point, such as
     * callbacks replayed from the buffered listener or a crash during construction, are dropped by
     * the null checks in reportEvent and the handler.
     */
    final EventSender eventSender;
    Handler handler;
    /**
     * One worker thread, so ReportEventTasks run strictly one after another in the order
     * reportEvent submitted them.
     */
    private final ExecutorService executor = Executors
            .newSingleThreadExecutor();
    private CrashReporter crashReporter;
    private ActivityMonitor activityMonitor;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (Intent.ACTION_SCREEN_OFF.equals(action)) {// 屏幕熄灭，直接上传
                    reportEvent("SCREEN_OFF");
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {// 延迟3秒上传数据
                    reportEvent("SCREEN_ON");
                    // Message 3 comes back 3 s later on the handler thread as SCREEN_ON_3_SECONDS.
                    EventTrigger.this.handler.sendEmptyMessageDelayed(3, 3000L);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    reportEvent("USER_PRESENT");
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

                    // Only a connected Wi-Fi or mobile network produces a report, each with
                    // NETWORK_CONNECT as its second event name; disconnects and other network
                    // types report nothing.
                    if (netInfo != null && netInfo.isConnected()) {
                        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            reportEvent("WIFI_CONNECT", "NETWORK_CONNECT");
                        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            reportEvent("MOBILE_CONNECT", "NETWORK_CONNECT");
                        }
                    }
                }

            } catch (Throwable e) {
                Logger.reporter.report(e);
            }

        }
    };

    EventTrigger(Application application, Map<CollectionTrigger, Set<String>> regExps) {

        ActivityMonitor.init(application);
        activityMonitor = ActivityMonitor.getInstance();

        AppEventListener listener = new AppEventListener(this);
        activityMonitor.lifecycle.addListener(listener);

        if (activityMonitor.bufferedListener != null) {
            activityMonitor.bufferedListener.drainTo(listener);
            // bufferedListener is read again after drainTo and only re-registered with the
            // lifecycle if it is still set.
            if (activityMonitor.bufferedListener != null) {
                activityMonitor.lifecycle.addListener(activityMonitor.bufferedListener);
            }
        }

        // Constructing CrashReporter installs it as the default uncaught exception handler as a
        // side effect.
        crashReporter = new CrashReporter(this);

        Context context = application.getApplicationContext();
        eventSender = new EventSender(context, regExps);
        HandlerThread thread = new HandlerThread(
                "com.zennora.open.data.trigger",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Message codes: 2 comes from the first resume, 3 from screen-on, and any other code (1
        // here) is the periodic MAX_DELAY tick, which re-posts itself every Config.maxDelay so it
        // repeats for as long as the thread runs.
        handler = new Handler(thread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (eventSender == null) {
                            return;
                        }
                        
                        if (msg.what == 2) {
                            reportEvent("START_DELAY_3_SECONDS");
                        }else if(msg.what == 3){
                            reportEvent("SCREEN_ON_3_SECONDS");
                        } else {
                            try {
                                reportEvent("MAX_DELAY");

                                sendEmptyMessageDelayed(1, Config.maxDelay);

                            } catch (Throwable e) {
                                Logger.reporter.report(e);
                            }
                        }
                    }
                };
        // Starts the periodic MAX_DELAY cycle that the handler keeps alive.
        handler
                .sendEmptyMessageDelayed(1, Config.maxDelay);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Uses the application context, so the registration does not depend on any activity's
        // lifetime.
        context.registerReceiver(screenReceiver, filter);

    }

    /**
     * Starts the module once for the application. The risk config kept from the last server config (its
     * "risk" domain; without one the module stays off) decides: each collection whose tag it doesn't
     * disable runs on every event, the start reported 3 s after the first resume. An activity already
     * resumed is handed to the lifecycle tracking, so that its pause counts. The server config is fetched
     * and kept for the next start.
     */
    public static synchronized void start(final Application application, Activity resumed) {
        if (startedFor == application) {
            return;
        }
        startedFor = application;
        final ConfigManager configManager = ConfigManager.getInstance(application);
        ConfigMap local = configManager.loadLocal();
        // A missing local config or a missing risk entry reaches RiskConfig as null.
        RiskConfig risk = new RiskConfig(local == null ? null : local.get("risk"));
        if (!risk.disable) {
            List<String> disabledTags = risk.getDisabledTags();
            Map<CollectionTrigger, Set<String>> regExps = new EnumMap<>(CollectionTrigger.class);
            for (CollectionTrigger trigger : CollectionTrigger.values()) {
                // Each trigger whose provider key is not listed as disabled gets the single
                // pattern .*, which matches everything; disabled triggers are left out of the map
                // entirely.
                if (!disabledTags.contains(trigger.provider.getKey())) {
                    regExps.put(trigger, Collections.singleton(".*"));
                }
            }
            if (resumed != null) {
                ActivityMonitor.pendingActivityName = resumed.getClass().getCanonicalName();
                ActivityMonitor.pendingActivityHash = resumed.hashCode();
                // These pending values are set before the constructor below calls
                // ActivityMonitor.init.
                ActivityMonitor.enabled = true;
            }
            // A later start with a different Application object replaces running with a new
            // instance.
            running = new EventTrigger(application, regExps);
        }
        // The fetch runs whether or not the module was enabled, so a server config fetched now can
        // change what the next start does.
        ConfigManager.fetchServerConfig(null, new ServerConfig.ConfigCallback() {
            @Override
            public void onConfigLoaded(ConfigMap configs) {
                // Re-reads the local config when the callback fires instead of reusing local,
                // starting from an empty ConfigMap when nothing is kept, then merges the fetched
                // configs in and saves the result.
                ConfigMap kept = configManager.loadLocal();
                if (kept == null) {
                    kept = new ConfigMap();
                }
                kept.merge(configs, false);
                configManager.saveLocal(kept);
            }
        });
    }

    /**
     * 根据event trigger一个转移动作报表上传
     */
    public void reportEvent(String...events) {
        // Returns silently while the constructor has not yet assigned eventSender.
        if (eventSender == null) {
            return;
        }

        executor.execute(new ReportEventTask(this, events));
    }
}
