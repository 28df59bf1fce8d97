/*
 * Callback contract for BaseTask runs: start, result, and a finish call that carries two flags and
 * a Throwable.
 */
package com.valbedor.cppaysdk.other;

public interface TaskListener {
	void onTaskStart(BaseTask task);

	void onTaskFinished(BaseTask task, boolean executed, boolean resultFlag, Throwable error);

	void onTaskResult(BaseTask task, Object result);
}
