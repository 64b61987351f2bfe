/*
 * Turns Activity resume and pause callbacks into app-level foreground and background events for
 * the registered LifecycleListeners. A running count of resumed activities, together with the
 * switchPending flag, decides when the app has entered or left the foreground. Each confirmation
 * is posted to a main-looper Handler with a 300 ms delay, so a pause followed quickly by the next
 * Activity's resume cancels out. Times are persisted through SessionStore on every resume and
 * pause. On the first resume of the process, the stored open and leave times expose a previous
 * session that never reported going to the background.
 */
package com.zennora.open.sec;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 跟踪应用前后台生命周期事件，Activity 之间的切换延迟 300 毫秒后才确认前后台变化
 */
public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

  /**
   * Callbacks iterate this list; addListener and removeListener lock the tracker while changing
   * it.
   */
  final List<LifecycleListener> listeners = new ArrayList<>();
  /**
   * Stays true until the first foreground message is handled. onForeground reports it, and
   * handleResume checks the store for an unclosed previous session only while it is set.
   */
  boolean isBoot = true;

  /**
   * Keyed by "name#hash", so separate instances of the same Activity class are tracked apart.
   * Entries are removed on pause.
   */
  private final Map<String, Long> lastResumeTss = new HashMap<>();
  private final Map<String, Long> lastResumeElapseTss = new HashMap<>();

  long openTs;
  long openElapsedTs;
  long leaveTs;
  long leaveElapsedTs;
  /**
   * Written when a switch to foreground is scheduled, and copied into openTs only when message 0
   * fires.
   */
  long pendingOpenTs;
  long pendingOpenElapsedTs;
  SessionStore store;
  private int resumedCount;
  private boolean switchPending;
  private Handler handler;

  /**
   * If ActivityMonitor saw an Activity resume before this tracker existed, that resume is replayed
   * here. The listener list is still empty at this point, so no listener receives the replayed
   * onActivityResumed.
   */
  ForegroundTracker(SessionStore store) {
    this.store = store;
    this.handler = new Handler(Looper.getMainLooper(), new SwitchHandler());

    if (ActivityMonitor.enabled) {
      handleResume(ActivityMonitor.pendingActivityName, ActivityMonitor.pendingActivityHash);
    }
  }

  /**
   * 加锁地安排切换前台事件
   */
  private synchronized void scheduleForeground(long pendingOpenTs, long pendingOpenElapsedTs) {
    resumedCount++;
    if (!switchPending) {
      this.pendingOpenTs = pendingOpenTs;
      this.pendingOpenElapsedTs = pendingOpenElapsedTs;
      switchPending = true;
      if (handler.hasMessages(1)) {
        handler.removeMessages(1);// Activity 之间切换，取消后台回调
      } else {
        handler.sendEmptyMessageDelayed(0, 300L);// 300毫秒后反馈前台回调
      }
    }
  }

  /**
   * 加锁地安排切换后台事件
   */
  private synchronized void scheduleBackground(long leaveTs, long leaveElapsedTs) {
    resumedCount--;
    if (resumedCount <= 0) {
      if (resumedCount < 0) {
        Logger.error("#lifecycle# ActivityLifecycleCallbacks must be register before "
                + "activity on resume!!!");
        resumedCount = 0;
      }

      // 加锁地切换后台事件 300毫秒后反馈后台回调
      if (switchPending) {
        this.leaveTs = leaveTs;
        this.leaveElapsedTs = leaveElapsedTs;
        switchPending = false;
        if (handler.hasMessages(0)) {
          handler.removeMessages(0);// 前台尚未反馈，直接取消
        } else {
          handler.sendEmptyMessageDelayed(1, 300L);// 300毫秒后反馈后台回调
        }
      }
    }
  }

  /**
   * 前台发生了改变
   */
  private void handleResume(String activityName, int activityHash) {
    if (TextUtils.isEmpty(activityName)) {// 判空
      return;
    }
    // On the first resume of the process, if both stored pairs differ from -1, the store is
    // checked and then cleared. A positive open time whose leave time differs means the previous
    // session ended without a background event. In that case listeners get onAbnormalBackground
    // with the difference of the pairs' second values.
    if (isBoot) {// 首次启动/进程
      boolean doCallback = false;
      Pair<Long, Long> lastLeaveTss = store.getLeavePair();
      Pair<Long, Long> lastOpenTss = store.getOpenPair();
      doCallback = lastLeaveTss.first != -1L
              && lastOpenTss.first != -1L;

      if (doCallback) {
        lastLeaveTss = store.getLeavePair();
        lastOpenTss = store.getOpenPair();
        if (lastOpenTss.first > 0 && !lastLeaveTss.first.equals(lastOpenTss.first)) {
          long duration = lastLeaveTss.second - lastOpenTss.second;

          Logger.info("#lifecycle# [onSwitchToBackground(abnormal)] lastOpenTs[%s] "
                          + "lastLeaveTs[%s] duration[%s]",
                  lastOpenTss.first, lastLeaveTss.first, duration);

          for (LifecycleListener listener : listeners) {
            listener.onAbnormalBackground(lastOpenTss.first, lastLeaveTss.first, duration);
          }
        }
        store.clearAll();
      }
    }

    // Any exception from listeners or the store is swallowed, which also skips the remaining steps
    // for this resume.
    try {
      long lastResumeTs = System.currentTimeMillis();
      long lastResumeElapseTs = SystemClock.elapsedRealtime();
      String fingerPrint = buildKey(activityName, activityHash);

      lastResumeTss.put(fingerPrint, lastResumeTs);
      lastResumeElapseTss.put(fingerPrint, lastResumeElapseTs);

      for (LifecycleListener listener : listeners) {
        listener.onActivityResumed(activityName, activityHash, lastResumeTs);
      }
      scheduleForeground(lastResumeTs, lastResumeElapseTs);
      store.recordTimes(lastResumeTs, lastResumeElapseTs);
    } catch (Throwable ignore) {
    }
  }

  private static String buildKey(String activityName, int activityHash) {
    return activityName + "#" + activityHash;
  }

  @Override
  public final void onActivityCreated(Activity activity, Bundle bundle) {
  }

  @Override
  public final void onActivityDestroyed(Activity activity) {
    if (activity == null) {
      return;
    }
    for (LifecycleListener listener : listeners) {
      listener.onActivityDestroyed(activity.getClass().getCanonicalName(), activity.hashCode());
    }
  }

  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }

  @Override
  public final void onActivityStarted(Activity activity) {
  }

  @Override
  public final void onActivityStopped(Activity activity) {
  }

  @Override
  public final void onActivityPaused(Activity activity) {
    if (activity == null) {
      return;
    }
    if (ActivityFilter.shouldIgnore(activity)) {
      return;
    }

    try {
      String activityName = activity.getClass().getCanonicalName();
      int activityHash = activity.hashCode();
      String fingerPrint = buildKey(activityName, activityHash);
      long lastPauseTs = System.currentTimeMillis();
      long lastPauseElapseTs = SystemClock.elapsedRealtime();
      // If no resume was recorded for this instance, lastResumeTs is reported as -1 and the
      // duration stays 0.
      Long lastResumeTs = lastResumeTss.remove(fingerPrint);
      if (lastResumeTs == null) {
        Logger.warn("#lifecycle# No onResumed activity is found for onPaused, may be "
                + "ActivityLifecycleCallbacks is not register before activity on resume.");
        lastResumeTs = -1L;
      }
      Long lastResumeElapseTs = lastResumeElapseTss.remove(fingerPrint);
      long lastPauseDuration = 0;
      // Measured with elapsed realtime, so wall-clock changes don't affect it. Example: resumed at
      // 5000 ms and paused at 12000 ms gives 7000.
      if (lastResumeElapseTs != null && lastPauseElapseTs != 0) {
        lastPauseDuration = lastPauseElapseTs - lastResumeElapseTs;
      }

      for (LifecycleListener listener : listeners) {
        listener.onActivityPaused(activityName, activityHash, lastResumeTs, lastPauseTs,
                lastPauseDuration);
      }
      scheduleBackground(lastPauseTs, lastPauseElapseTs);
      store.recordTimes(lastPauseTs, lastPauseElapseTs);
    } catch (Throwable ignore) {
    }
  }

  @Override
  public final void onActivityResumed(Activity activity) {
    if (activity == null) {
      return;
    }
    if (ActivityFilter.shouldIgnore(activity)) {
      return;
    }

    handleResume(activity.getClass().getCanonicalName(), activity.hashCode());
  }

  public final synchronized void addListener(LifecycleListener listener) {
    listeners.add(listener);
  }

  public final synchronized boolean removeListener(LifecycleListener listener) {
    return listeners.remove(listener);
  }

  /**
   * Runs on the main looper. Message 0 confirms foreground: it commits the pending open times,
   * persists them asynchronously, notifies listeners with isBoot, and then clears isBoot. Any
   * other message confirms background: the duration is leaveElapsedTs minus openElapsedTs, it is
   * reported only if a foreground was confirmed earlier, and the store is then cleared.
   */
  final class SwitchHandler implements Handler.Callback {

    @Override
    public final boolean handleMessage(Message msg) {
      if (msg.what == 0) {// 切换到前台
        openTs = pendingOpenTs;
        openElapsedTs = pendingOpenElapsedTs;
        store.recordTimesAsync(openElapsedTs, openTs);

        Logger.info("#lifecycle# [onSwitchToForeground] openTs[%s] isBoot[%s]", openTs, isBoot);

        for (LifecycleListener listener : listeners) {
          listener.onForeground(openTs, isBoot);
        }
        isBoot = false;
      } else {// 彻底到后台了
        long leaveTs = ForegroundTracker.this.leaveTs;
        long leaveElapsedTs = ForegroundTracker.this.leaveElapsedTs;

        if (openTs > 0 && openElapsedTs > 0) {
          long duration = leaveElapsedTs - openElapsedTs;

          Logger.info("#lifecycle# [onSwitchToBackground] openTs[%s] leaveTs[%s] duration[%s]",
                  openTs, leaveTs, duration);

          for (LifecycleListener listener : listeners) {
            listener.onBackground(openTs, leaveTs, duration);
          }
          store.clearAll();
        }
      }
      return true;
    }
  }
}
