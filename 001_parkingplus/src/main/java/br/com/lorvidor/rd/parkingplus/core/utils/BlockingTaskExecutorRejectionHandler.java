/*
 * Rejection policy for a ThreadPoolExecutor that blocks the submitting thread instead of dropping
 * the task. It keeps retrying to put the task into the executor's queue until the queue accepts
 * it.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BlockingTaskExecutorRejectionHandler implements RejectedExecutionHandler {
	
	private final long spinValue;
	private final TimeUnit spinUnit;

	public BlockingTaskExecutorRejectionHandler(long spinValue, TimeUnit spinUnit) {
		this.spinValue = spinValue;
		this.spinUnit = spinUnit;
	}

	public BlockingTaskExecutorRejectionHandler() {
		this(1, TimeUnit.SECONDS);
	}

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		// keep retrying to enqueue until accepted, the executor shuts down or the thread is interrupted
		loop: while (!executor.isShutdown()) {
			try {
				// Each attempt waits up to spinValue spinUnit, which is one second by default,
				// before the shutdown check runs again.
				if (executor.getQueue().offer(r, spinValue, spinUnit)) {
					return;
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller still sees the interrupt after the
				// exception.
				Thread.currentThread().interrupt();
				break loop;
			}
		}
		// Reached only on shutdown or interrupt; the task is not queued.
		throw new RejectedExecutionException();
	}

}
