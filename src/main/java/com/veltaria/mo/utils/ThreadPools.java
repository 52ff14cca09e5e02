/*
 * Provides two shared thread pools, light and heavy, that are created lazily and differ only in
 * core size and idle keep-alive. Each PoolExecutor builds its ThreadPoolExecutor on the first
 * execute, and builds it again after a shutdown. Each executor uses an unbounded queue and a
 * policy that silently drops rejected tasks.
 */
package com.veltaria.mo.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

	/**
	 * Light pool: 1 core thread, a maximum of 10, and idle extra threads ending after 3000 ms; the
	 * heavy pool has 4 core threads and 5000 ms.
	 */
	private static PoolExecutor lightPool = new PoolExecutor(1, 10, 3000);
	private static PoolExecutor heavyPool = new PoolExecutor(4, 10, 5000);

	public static PoolExecutor getLightPool() {
		return ThreadPools.lightPool;
	}

	public static PoolExecutor getHeavyPool() {
		return ThreadPools.heavyPool;
	}

	public static class PoolExecutor {

		private final int corePoolSize;

		private final int maxPoolSize;

		private final long keepAliveMillis;

		private ThreadPoolExecutor executor;

		public PoolExecutor(final int corePoolSize, final int maxPoolSize,
				final long keepAliveMillis) {
			this.corePoolSize = corePoolSize;
			this.maxPoolSize = maxPoolSize;
			this.keepAliveMillis = keepAliveMillis;
		}

		/**
		 * With an unbounded queue the pool adds threads beyond corePoolSize only when queueing
		 * fails, so in practice corePoolSize threads run and other tasks wait in the queue.
		 */
		private void ensureExecutor() {
			if ((this.executor == null) || this.executor.isShutdown()) {
				TimeUnit unit = TimeUnit.MILLISECONDS;
				LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
				ThreadFactory threadFactory = Executors.defaultThreadFactory();
				RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
				this.executor = new ThreadPoolExecutor(this.corePoolSize,
						this.maxPoolSize, this.keepAliveMillis, unit,
						workQueue, threadFactory, handler);
			}
		}

		public void execute(final Runnable runnable) {
			ensureExecutor();
			this.executor.execute(runnable);
		}

		/**
		 * Removes a task only while it is still queued; a running task is unaffected, and before
		 * the first execute nothing happens.
		 */
		public void removeTask(final Runnable runnable) {
			if ((this.executor == null) || this.executor.isShutdown()) {
				return;
			}
			BlockingQueue<Runnable> queue = this.executor.getQueue();
			queue.remove(runnable);
		}

	}
}
