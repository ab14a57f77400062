package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a few worker threads through an HttpStack and hands each answer or error to
 * the request on the delivery's thread. A timeout is tried again as the request's RetryPolicy
 * allows.
 */
public class RequestQueue {

	private final HttpStack stack;
	private final ResponseDelivery delivery;
	private final ExecutorService executor;
	private final Set<Request2<?>> current = new HashSet<Request2<?>>();

	public RequestQueue(HttpStack stack, ResponseDelivery delivery, int threads) {
		this.stack = stack;
		this.delivery = delivery;
		this.executor = Executors.newFixedThreadPool(threads);
	}

	public <T> Request2<T> add(final Request2<T> request) {
		synchronized (current) {
			current.add(request);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		});
		return request;
	}

	/** Cancels every queued or running request whose tag equals the given one. */
	public void cancelAll(Object tag) {
		List<Request2<?>> requests;
		synchronized (current) {
			requests = new ArrayList<Request2<?>>(current);
		}
		for (Request2<?> request : requests) {
			if (tag.equals(request.getTag())) {
				request.cancel();
			}
		}
	}

	/** A request stays cancelable until its answer is delivered. */
	private <T> void perform(final Request2<T> request) {
		Runnable finish = new Runnable() {
			@Override
			public void run() {
				synchronized (current) {
					current.remove(request);
				}
			}
		};
		while (!request.isCanceled()) {
			try {
				NetworkResponse answer = stack.performRequest(request);
				delivery.postResponseWithRunnable(request, request.parseNetworkResponse(answer), finish);
				return;
			} catch (TimeoutError timeout) {
				try {
					request.getRetryPolicy().retry(timeout);
				} catch (RequestError error) {
					delivery.postResponseWithRunnable(request, Response2.error(error), finish);
					return;
				}
			} catch (RequestError error) {
				delivery.postResponseWithRunnable(request, Response2.error(error), finish);
				return;
			}
		}
		finish.run();
	}

	/** Delivers on the thread of a Handler (the main thread for the application's queue). */
	public static class HandlerDelivery implements ResponseDelivery {
		private final Handler handler;

		public HandlerDelivery(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void postResponse(Request2<?> request, Response2<?> response) {
			postResponseWithRunnable(request, response, null);
		}

		@Override
		public void postResponseWithRunnable(final Request2<?> request, final Response2<?> response,
				final Runnable runnable) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(request, response);
					if (runnable != null) {
						runnable.run();
					}
				}
			});
		}

		@Override
		public void postError(Request2<?> request, RequestError error) {
			postResponse(request, Response2.error(error));
		}

		@SuppressWarnings("unchecked")
		private static <T> void deliver(Request2<T> request, Response2<?> response) {
			if (request.isCanceled()) {
				return;
			}
			if (response.isSuccess()) {
				request.deliverResponse((T) response.result);
			} else {
				request.deliverError(response.error);
			}
		}
	}
}
