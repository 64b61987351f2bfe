/*
 * Runs a once-per-second countdown on a java.util.Timer thread and reports each remaining value,
 * and then the end, to one listener. start() reads the length from
 * GuideInstallUtils.getForceTime() and schedules the task. stop() sets a shared flag under this
 * object's monitor, and the task checks that flag before and while it calls the listener.
 */
package com.zennora.reader.downloadguideinstall.dialog;

import java.util.Timer;
import java.util.TimerTask;

public class ForceCountdown {
    public interface CountdownListener {
        void onTick(int margin);

        void onFinish();
    }

    private CountdownListener listener;
    private volatile boolean cancelled;

    public void stop() {
        synchronized (this) {
            cancelled = true;
        }
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        cancelled = false;
        final Timer timer = new Timer();
        final int seconds = GuideInstallUtils.getForceTime();
        // Ticks once per second from the configured force time down to zero
        timer.scheduleAtFixedRate(new TimerTask() {
            int margin = seconds;

            private void stopTimer() {
                cancel();
                timer.cancel();
            }

            @Override
            public void run() {
                if (cancelled) {
                    stopTimer();
                    return;
                }

                if (margin < 0) {
                    stopTimer();
                    return;
                }

                GuideInstallUtils.logDebug("just count " + margin);
                // Rechecking cancelled under the same lock that stop() takes means no listener
                // call begins once stop() has returned. Example with a force time of 3: onTick
                // gets 3, 2, 1, 0 at one to four seconds, and onFinish follows the 0. The run at
                // five seconds sees -1 and stops the timer.
                synchronized (ForceCountdown.this) {
                    if (cancelled) {
                        stopTimer();
                        return;
                    }
                    if (listener != null) {
                        listener.onTick(margin);
                    }

                    if (margin == 0 && listener != null) {
                        listener.onFinish();
                    }
                }

                margin--;
            }
        }, 1000, 1000);
    }
}
