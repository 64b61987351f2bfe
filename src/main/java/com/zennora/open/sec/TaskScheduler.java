/*
 * Lazily creates one shared pool of three scheduled threads and runs each submitted task on it 30
 * s after submission. Threads come from NamedThreadFactory, which names them st:0, st:1 and so on
 * from a process-wide counter and gives them minimum priority.
 */
package com.zennora.open.sec;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公共线程池管理类，支持如下：
 * 
 * 1.  线程工厂
 * 2.  调度
 * 
 */
public final class TaskScheduler {

	private static final AtomicInteger threadCounter = new AtomicInteger();
	private static TaskScheduler instance;
	private static ScheduledExecutorService scheduler;

	/**
	 * run a task in scheduler
	 */
	public static ScheduledFuture scheduleIn30Seconds(Runnable task) {
		return getScheduler().schedule(task, 30000L, TimeUnit.MILLISECONDS);
	}

	/**
	 * Synchronized so that concurrent first calls create only one pool.
	 */
	private static synchronized ScheduledExecutorService getScheduler() {
		if (scheduler == null) {
			scheduler = Executors.newScheduledThreadPool(3, new NamedThreadFactory());
		}
		
		return scheduler;
	}

	public static synchronized TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	static final class NamedThreadFactory implements ThreadFactory {
		private int priority = Thread.MIN_PRIORITY;

		@Override
		public Thread newThread(Runnable r) {
			int number = threadCounter.getAndIncrement();
			// The daemon flag is not set, so each thread inherits it from the thread that creates
			// it.
			Thread thread = new Thread(r, "st:" + String.valueOf(number));
			thread.setPriority(priority);
			return thread;
		}
	}
}
