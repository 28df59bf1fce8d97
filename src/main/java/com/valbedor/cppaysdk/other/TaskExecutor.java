/*
 * Runs BaseTask instances on a pool of three core and five maximum threads; idle threads, core
 * ones included, exit after three seconds.
 */
package com.valbedor.cppaysdk.other;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
	private ThreadPoolExecutor executor;
	/**
	 * PriorityBlockingQueue grows without bound; the 5 is only its starting capacity.
	 */
	private BlockingQueue queue = new PriorityBlockingQueue(5);
	protected Context context;

	public TaskExecutor(Context context) {
		executor = new ThreadPoolExecutor(3, 5, 3, TimeUnit.SECONDS, queue,
				new ThreadPoolExecutor.DiscardOldestPolicy());
		executor.allowCoreThreadTimeOut(true);
		this.context = context;
	}

	public void submit(BaseTask task) {
		executor.execute(task);
	}
}
