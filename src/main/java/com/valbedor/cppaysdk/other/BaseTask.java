/*
 * Runs a unit of work and reports its progress to an optional TaskListener. An executor drives
 * run, which calls call, and call wraps the subclass's doInBackground. The static executeNow
 * switch is shared by every task and is read on each call.
 */
package com.valbedor.cppaysdk.other;

import java.util.concurrent.Callable;

public abstract class BaseTask implements Runnable, Callable {
	// When false, tasks only report completion to the listener without running
	public static boolean executeNow = true;
	protected TaskListener listener;

	public boolean resultFlag;
	public BaseTask(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object call() {
		Object o = null;
		try {
			if (listener != null)
				listener.onTaskStart(this);

			if (executeNow) {
				o = doInBackground();
			} else {
				listener.onTaskFinished(this, executeNow, resultFlag, null);
			}
		} catch (Throwable e) {
			if (listener != null)
				listener.onTaskFinished(this, executeNow, resultFlag, e);
			return null;
		}

		// onTaskResult follows only a run that reached doInBackground without throwing; a thrown
		// error goes to onTaskFinished and call returns null.
		if (listener != null && executeNow) {
			listener.onTaskResult(this, o);
		}

		return o;
	}

	public abstract Object doInBackground();
}
