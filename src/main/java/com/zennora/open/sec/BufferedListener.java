/*
 * Records lifecycle callbacks as deferred calls so they can be replayed later onto a real
 * listener. Each LifecycleListener method captures its arguments in an anonymous PendingCall and
 * adds it to a FIFO queue. drainTo then polls that queue and applies every call to the given
 * listener in arrival order, emptying the queue as it goes. Both enqueue and drainTo lock the same
 * instance, so a callback that arrives during a drain waits until the drain has finished.
 */
package com.zennora.open.sec;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 缓存生命周期回调，之后统一转发给真正的监听者
 */
public final class BufferedListener implements LifecycleListener {

  /**
   * Calls stay here until drainTo removes them. The default LinkedBlockingQueue capacity is
   * Integer.MAX_VALUE, so offer effectively never rejects a call, and memory grows if drainTo is
   * never called.
   */
  private final Queue<PendingCall> queue = new LinkedBlockingQueue<>();

  @Override
  public final void onActivityResumed(final String activityName, final int activityHash,
                                final long lastResumeTs) {
    // The captured arguments are final so the anonymous call can read them later. The target
    // listener is chosen only when the call is applied.
    enqueue(new PendingCall() {
      @Override
      public final void apply(LifecycleListener listener) {
        listener.onActivityResumed(activityName, activityHash, lastResumeTs);
      }
    });
  }

  @Override
  public final void onActivityPaused(final String activityName, final int activityHash,
                               final long lastResumeTs, final long lastPauseTs,
                               final long lastPauseDuration) {
    enqueue(new PendingCall() {
      @Override
      public final void apply(LifecycleListener listener) {
        listener.onActivityPaused(activityName, activityHash, lastResumeTs, lastPauseTs,
                lastPauseDuration);
      }
    });
  }

  @Override
  public final void onActivityDestroyed(final String activityName, final int activityHash) {
    enqueue(new PendingCall() {
      @Override
      public final void apply(LifecycleListener listener) {
        listener.onActivityDestroyed(activityName, activityHash);
      }
    });
  }

  @Override
  public final void onForeground(final long openTs, final boolean isBoot) {
    enqueue(new PendingCall() {
      @Override
      public final void apply(LifecycleListener listener) {
        listener.onForeground(openTs, isBoot);
      }
    });
  }

  @Override
  public final void onBackground(final long openTs, final long leaveTs, final long duration) {
    enqueue(new PendingCall() {
      @Override
      public final void apply(LifecycleListener listener) {
        listener.onBackground(openTs, leaveTs, duration);
      }
    });
  }

  @Override
  public final void onAbnormalBackground(final long lastOpenTs, final long lastLeaveTs,
                                   final long lastDuration) {
    enqueue(new PendingCall() {
      @Override
      public final void apply(LifecycleListener listener) {
        listener.onAbnormalBackground(lastOpenTs, lastLeaveTs, lastDuration);
      }
    });
  }

  /**
   * Poll removes each call before it runs, so a later drain never repeats a delivered call. If a
   * listener throws, the loop stops and the remaining calls stay queued.
   */
  public final synchronized void drainTo(LifecycleListener listener) {
    if (queue.isEmpty()) {
      return;
    }

    PendingCall pendingCall;
    while ((pendingCall = queue.poll()) != null) {
      pendingCall.apply(listener);
    }
  }

  private synchronized void enqueue(PendingCall pendingCall) {
    queue.offer(pendingCall);
  }

  interface PendingCall {
    /**
     * 应用
     */
    void apply(LifecycleListener listener);
  }
}
