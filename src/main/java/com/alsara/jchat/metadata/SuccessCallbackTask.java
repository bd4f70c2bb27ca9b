/*
 * Runnable that reports success. It sets the connection state's count to 10, then calls the result
 * listener with that state and a null error. Because the count is set first, the listener sees it.
 */
package com.alsara.jchat.metadata;

import unnamed.ConfigState;
import unnamed.ResponseHandler;

final class SuccessCallbackTask implements Runnable {
	private final ConfigState connectionState;
	private final ResponseHandler resultListener;

	SuccessCallbackTask(
			AsyncAuthUrlEventListener asyncAuthUrlEventListener,
			ConfigState connectionState,
			ResponseHandler resultListener2) {
		this.connectionState = connectionState;
		resultListener = resultListener2;
	}

	public final void run() {
		connectionState.setCount(10);
		resultListener.onResult(connectionState, null);
	}
}
