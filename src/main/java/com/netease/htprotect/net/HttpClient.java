/*
 * Performs one blocking HTTP GET or POST, optionally routed over a given Network, and reports
 * every outcome as a byte array. Status 200 gives the response body, any other status gives the
 * text code:N, and any exception gives Exception: plus its message. Neither method throws, and the
 * connection is disconnected in finally. Callers must tell these status strings apart from real
 * bodies themselves.
 */
package com.netease.htprotect.net;

import android.net.Network;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpClient {
	public static byte[] httpGet(Network network, String urlString, HashMap headers, int timeout) {
		byte[] result = null;
		HttpURLConnection connection = null;
		try {
			readResponse: {
				URL url = new URL(urlString);
				// With a Network, the connection is opened over that network; without one, the
				// default route is used. Proxy.NO_PROXY bypasses any configured proxy in both
				// cases.
				connection = (HttpURLConnection) ((network != null) ? network.openConnection(url, Proxy.NO_PROXY) : url.openConnection(Proxy.NO_PROXY));
				if (connection instanceof HttpsURLConnection) {
					// A fresh TLS context initialised with null key and trust managers falls back
					// to the platform defaults.
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, null, new SecureRandom());
					((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
				}
				connection.setRequestMethod("GET");
				// headers must be non-null and map String names to String values. Otherwise the
				// loop or the casts throw, and the result becomes an Exception: string.
				for (String name : (Set<String>) headers.keySet())
					connection.setRequestProperty(name, (String) headers.get(name));
				connection.setConnectTimeout(5000);
				// Only timeout 1 sets a 5 s read timeout. Any other value keeps the default of 0,
				// which means reads wait indefinitely.
				if (timeout == 1)
					connection.setReadTimeout(5000);
				connection.setUseCaches(false);
				int responseCode = connection.getResponseCode();
				if (responseCode == 200) {
					result = StreamUtils.readBytes(connection.getInputStream());
					// The labelled break skips the code:N fallback once the body has been read.
					break readResponse;
				}
				// For example, a 404 gives the bytes of code:404, encoded with the platform
				// default charset.
				result = ("code:" + responseCode).getBytes();
			}
		} catch (Exception exception) {
			result = ("Exception:" + exception.getMessage()).getBytes();
			return result;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return result;
	}

	public static byte[] httpPost(Network network, byte[] body, String urlString, HashMap headers, int timeout) {
		byte[] result = null;
		HttpURLConnection connection = null;
		try {
			readResponse: {
				URL url = new URL(urlString);
				connection = (HttpURLConnection) ((network != null) ? network.openConnection(url, Proxy.NO_PROXY) : url.openConnection(Proxy.NO_PROXY));
				if (connection instanceof HttpsURLConnection) {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, null, new SecureRandom());
					((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
				}
				connection.setRequestMethod("POST");
				for (String name : (Set<String>) headers.keySet())
					connection.setRequestProperty(name, (String) headers.get(name));
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setConnectTimeout(5000);
				if (timeout == 1)
					connection.setReadTimeout(5000);
				connection.setUseCaches(false);
				// Fixed-length streaming sends body.length as the Content-Length without buffering
				// the body, so body must be non-null.
				connection.setFixedLengthStreamingMode(body.length);
				DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
				dataOutputStream.write(body);
				dataOutputStream.flush();
				dataOutputStream.close();
				// getResponseCode completes the request if needed and reads the status line.
				int responseCode = connection.getResponseCode();
				if (responseCode == 200) {
					result = StreamUtils.readBytes(connection.getInputStream());
					break readResponse;
				}
				result = ("code:" + responseCode).getBytes();
			}
		} catch (Exception exception) {
			result = ("Exception:" + exception.getMessage()).getBytes();
			return result;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return result;
	}
}
