package com.calvimex.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Simple wrapper class to ensure that only the most recently submitted task is executed. If tasks 1, 2, 3, 4 are
 * submitted before any of them gets to run, only task 4 will be executed.
 */
public class LatestTaskExecutor implements Executor {

    private final AtomicReference<Runnable> lastTask = new AtomicReference<Runnable>();

    private final Executor executor;

    public LatestTaskExecutor(final Executor executor) {
        this.executor = executor;
    }

    public void execute(final Runnable command) {
        // Each call replaces the pending task but still schedules one wrapper. Four quick submits
        // give four wrappers: the first runs task 4 and the other three find null and do nothing.
        lastTask.set(command);
        executor.execute(new Runnable() {
			public void run() {
				// getAndSet claims the task atomically, so no task runs twice. A task submitted
				// after this point gets run by its own wrapper.
				final Runnable task = lastTask.getAndSet(null);
				if (task != null) {
                    task.run();
                }
			}
        });
    }
}
