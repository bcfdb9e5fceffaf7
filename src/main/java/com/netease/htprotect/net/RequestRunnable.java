/*
 * Runs one HTTP request over the given Network for its NetworkRequestCallback. It stores the
 * response in the shared results[0] and then releases the waiting caller.
 */
package com.netease.htprotect.net;

import android.net.Network;

final class RequestRunnable implements Runnable {
	final NetworkRequestCallback owner;

	final Network network;

	RequestRunnable(NetworkRequestCallback owner, Network network) {
		this.owner = owner;
		this.network = network;
	}

	@Override
	public final void run() {
		try {
			byte[] response = new byte[0];
			if (this.owner.requestMethod == 1) {
				response = HttpClient.httpPost(this.network, this.owner.body, this.owner.url, this.owner.headers, this.owner.useReadTimeout);
			} else if (this.owner.requestMethod == 2) {
				response = HttpClient.httpGet(this.network, this.owner.url, this.owner.headers, this.owner.useReadTimeout);
			}
			// An unknown method stores an empty array rather than leaving the slot untouched.
			this.owner.results[0] = response;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// countDown in finally releases the waiter even if the request throws. In that case
			// results[0] keeps its previous value.
			this.owner.done.countDown();
		}
	}
}
