package com.alsara.jchat.metadata;

import unnamed.ConfigState;
import unnamed.ResponseHandler;

/**
 * Runnable that reports a failed request. It marks the connection state with count 3, then passes
 * the state and the stored exception to the result listener. Because of that order, the listener
 * already sees the updated count.
 */
final class ErrorCallbackTask implements Runnable {
	private final ConfigState connectionState;
	private final ResponseHandler resultListener;
	private final Exception error;

	ErrorCallbackTask(
			AsyncAuthUrlEventListener asyncAuthUrlEventListener,
			ConfigState connectionState,
			ResponseHandler resultListener2,
			Exception error) {
		this.connectionState = connectionState;
		resultListener = resultListener2;
		this.error = error;
	}

	public final void run() {
		connectionState.setCount(3);
		resultListener.onResult(connectionState, error);
	}
}
