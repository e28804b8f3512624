/*
 * Shares one bounded thread pool for background tasks submitted through execute.
 */
package com.tormetix.dispatch;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolHolder {

	private final static int cpuCount = Runtime.getRuntime().availableProcessors();
	/**
	 * 4 CPUs give 5 core and 11 max threads; 8 CPUs give 4 core and 9 max.
	 */
	private final static int corePoolSize = (cpuCount <= 4) ? (1 + cpuCount) : 4;
	private final static int maximumPoolSize = 1 + (corePoolSize * 2);

	private final static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			// Threads are named SHThread #1, #2 and so on, numbered from a shared atomic counter.
			return new Thread(r, "SHThread #" + threadNumber.getAndIncrement());
		}
	};
	/**
	 * Holds at most 9 waiting tasks, and threads beyond the core count start only once it is full.
	 * Those extra threads end after 1 idle second. When all max threads are busy and the queue is
	 * full, the oldest queued task is dropped to make room.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(9);

	/**
	 * An {@link Executor} that can be used to execute tasks in parallel.
	 */
	public static final Executor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 1, TimeUnit.SECONDS,
			workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
