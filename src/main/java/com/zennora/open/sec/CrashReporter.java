/*
 * Records an APP_CRASH event for every uncaught exception by installing itself as the process-wide
 * default handler, then passes the exception on to the handler that was installed before it.
 */
package com.zennora.open.sec;

/**
 * 崩溃管理器
 * 
 */
final class CrashReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * 默认的全局异常处理器
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private EventTrigger eventTrigger;

	public CrashReporter(EventTrigger eventTrigger) {
		this.eventTrigger = eventTrigger;
		Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (currentHandler == this) {
			return;
		}
		defaultHandler = currentHandler;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			eventTrigger.reportEvent("APP_CRASH");
		} catch (Throwable e) {
			Logger.reporter.report(e);
		}
		// The previous handler is skipped when it is again the current default, so that handler is
		// not invoked twice for one crash.
		if (defaultHandler != null
				&& defaultHandler != Thread.getDefaultUncaughtExceptionHandler()) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
