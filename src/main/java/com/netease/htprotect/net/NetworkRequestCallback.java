/*
 * Network callback that, each time a network becomes available, starts a new thread running
 * RequestRunnable with the stored request settings and that Network. The caller shares results and
 * done with it and waits on the latch for the response in results[0].
 */
package com.netease.htprotect.net;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

final class NetworkRequestCallback extends ConnectivityManager.NetworkCallback {
	/**
	 * In RequestRunnable, 1 selects POST and 2 selects GET. Any other value stores an empty
	 * response.
	 */
	final int requestMethod;

	final byte[] body;

	final String url;

	final HashMap headers;

	final int useReadTimeout;

	final byte[][] results;

	final CountDownLatch done;

	NetworkRequestCallback(int requestMethod, byte[] body, String url, HashMap headers, int timeout, byte[][] results, CountDownLatch done) {
		this.requestMethod = requestMethod;
		this.body = body;
		this.url = url;
		this.headers = headers;
		this.useReadTimeout = timeout;
		this.results = results;
		this.done = done;
	}

	@Override
	public final void onAvailable(Network network) {
		super.onAvailable(network);
		// The request runs on its own thread, so the callback returns at once.
		Thread thread = new Thread(new RequestRunnable(this, network));
		thread.start();
	}
}
