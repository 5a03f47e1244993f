package app.rx.util;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

public final class RxUtils {

	/**
	 * Calls the Scheduler Callable and requires a non-null result; anything thrown is rethrown wrapped.
	 * @param schedulerCall the Callable to call
	 * @return the returned, non-null Scheduler instance
	 */
	public static Scheduler createScheduler(Callable<Scheduler> schedulerCall) {
		// The null check sits inside the try, so a null result is also caught and goes through
		// ExceptionHelper.wrapOrThrow before it is rethrown.
		try {
			Scheduler scheduler = schedulerCall.call();
			ObjectHelper.requireNonNull(scheduler, "Scheduler Callable result can't be null");
			return scheduler;
		} catch (Throwable ex) {
			throw ExceptionHelper.wrapOrThrow(ex);
		}
	}

	/**
	 * Replaces a null input with a {@link NullPointerException} and wraps any exception
	 * that is not one of the usual error types into an {@link UndeliverableException},
	 * then prints it and hands it to the current thread's uncaught exception handler.
	 * @param ex the input exception
	 */
	public static void reportUncaught(Throwable ex) {
		if (ex == null) {
			ex = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
		} else {
			// The listed types pass through unchanged. Any other exception is wrapped in
			// UndeliverableException before it reaches the handler.
			boolean isOk = ex instanceof OnErrorNotImplementedException
					   || ex instanceof MissingBackpressureException
					   || ex instanceof IllegalStateException
					   || ex instanceof NullPointerException
					   || ex instanceof IllegalArgumentException
					   || ex instanceof CompositeException;
			if (!isOk) {
				ex = new UndeliverableException(ex);
			}
		}

		ex.printStackTrace();

		Thread current = Thread.currentThread();
		// While the thread is alive, getUncaughtExceptionHandler falls back to the thread group
		// when no handler is set, so this call has a target.
		current.getUncaughtExceptionHandler().uncaughtException(current, ex);
	}

	/**
	 * Throws a NullPointerException with the message 'run is null' if the
	 * input is null
	 * @param run the input runnable
	 */
	public static void requireRunnable(Runnable run) {
		if (run == null) {
			throw new NullPointerException("run is null");
		}
	}
}
