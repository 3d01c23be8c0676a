/*
 * Sends HTTP requests over HttpURLConnection for the NetworkClient base class. It picks the verb
 * from the inherited method field, copies the request body from an input stream, and copies the
 * response body into an output stream. Both public entry points funnel into execute, which opens a
 * connection carrying the inherited headers, sends the request, and records statusCode and
 * reasonPhrase on the shared instance fields. The connection is disconnected in every outcome.
 */
package com.soldador.iwifi.service.network;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UrlConnectionHttpClient extends NetworkClient {
	private static final String TAG = "URLConnectionHTTPClientHelper";

	@Override
	public void doRequest(String url, OutputStream outputStream) throws NetworkException {
		// Any method other than DELETE falls back to GET, so a stored "POST" on a bodiless request
		// is sent as GET.
		String method = "DELETE".equals(this.method) ? "DELETE" : "GET";

		execute(url, method, null, 0, outputStream);
	}

	@Override
	public void doRequestWithBody(String url, InputStream inputStream, int length, OutputStream outputStream) {
		// Likewise, anything but PUT is sent as POST.
		String method = "PUT".equals(this.method) ? "PUT" : "POST";

		execute(url, method, inputStream, length, outputStream);
	}

	private void execute(String url, String method, InputStream inputStream, int length, OutputStream outputStream)
			throws NetworkException {
		// initiate input stream object

		InputStream is = null;
		HttpURLConnection httpURLConnection = null;

		try {

			// initiate http URL connection object
			httpURLConnection = openConnection(url, method);

			if (null != outputStream) {
				// output stream received, return HTTP body to caller
				httpURLConnection.setDoInput(true);
			} else {
				// skip HTTP body
				httpURLConnection.setDoInput(false);
			}

			if (null != inputStream) {
				// set POST/PUT parameters
				httpURLConnection.setDoOutput(true);
				StreamUtils.copy(inputStream, httpURLConnection.getOutputStream());
			} else {
				httpURLConnection.setDoOutput(false);
			}

			// retrieve response info
			statusCode = httpURLConnection.getResponseCode();
			reasonPhrase = httpURLConnection.getResponseMessage();

			// Only 200 copies a body; a 204 or 302 returns quietly with statusCode set, while a
			// 404 throws here and the catch below wraps it.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				// An error status fails the request; another status, such as 204, has no body to give.
				if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
					throw new IOException("HTTP " + statusCode + " " + reasonPhrase);
				}
				return;
			}

			Logger.log(TAG, "HTTP POST: WRITE response data");
			int transferredBytes = 0;

			// doInput is false when no output stream was given, so transferredBytes stays 0 and
			// the body is never read.
			if (httpURLConnection.getDoInput()) {
				is = httpURLConnection.getInputStream();
				transferredBytes = StreamUtils.copy(is, outputStream);
			}

			Logger.log(TAG, "HTTP POST: " + transferredBytes + " bytes data received");

			// close input stream
			if (null != is) {
				is.close();
			}

		} catch (Exception e) {

			// Every failure, HTTP error statuses included, reaches the caller as a
			// NetworkException.
			throw NetworkException.newHttpException(e);

		} finally {

			// disconnect http URL connection
			disconnect(httpURLConnection);
		}
	}

	private void disconnect(HttpURLConnection httpURLConnection) {
		if (null != httpURLConnection) {
			httpURLConnection.disconnect();
		}
	}

	private HttpURLConnection openConnection(String url, String method) throws Exception {
		assert url != null;

		URL mURL = new URL(url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) mURL.openConnection();

		// Both timeouts are in milliseconds, 16 seconds each.
		httpURLConnection.setConnectTimeout(16000);
		httpURLConnection.setReadTimeout(16000);
		httpURLConnection.setRequestMethod(method);

		for (Map.Entry<String, String> entry : headers.entrySet()) {
			httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
		}

		// addRequestProperty appends, so a common header that shares a key with headers sends both
		// values instead of replacing it.
		for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
			httpURLConnection.addRequestProperty(entry.getKey(), entry.getValue());
		}

		return httpURLConnection;
	}
}
