/*
 * Runnable that passes the stored connection state and exception to the result listener unchanged.
 * Unlike ErrorCallbackTask, it leaves the state's count as it was; listener, state and error are
 * fixed at construction.
 */
package com.alsara.jchat.metadata;

import unnamed.ConfigState;
import unnamed.ResponseHandler;

final class FailureCallbackTaskNoState implements Runnable {
	private final ResponseHandler resultListener;
	private final ConfigState connectionState;
	private final Exception error;

	FailureCallbackTaskNoState(
			AsyncAuthUrlEventListener asyncAuthUrlEventListener,
			ResponseHandler resultListener,
			ConfigState connectionState,
			Exception error) {
		this.resultListener = resultListener;
		this.connectionState = connectionState;
		this.error = error;
	}

	public final void run() {
		resultListener.onResult(connectionState, error);
	}
}
