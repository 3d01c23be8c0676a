/*
 * Sends HTTP requests through the Apache HttpClient library for the NetworkClient base class,
 * which supplies the shared method, header maps and status fields. doRequest sends a GET, or a
 * DELETE when the method is "DELETE". doRequestWithBody sends a PUT when the method is "PUT" and a
 * POST otherwise. Both convert the path with toUri, add headers in executeRequest, record the
 * response status, stream the body into the caller's output and turn IOException into
 * NetworkException. Redirect responses come back as they are, because NoRedirectHandler declines
 * every redirect.
 */
package com.soldador.iwifi.service.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

public class ApacheHttpClient extends NetworkClient {
    @SuppressWarnings("unused")
    private static final String TAG3 = ApacheHttpClient.class.getSimpleName();

    /**
     * Built once in the constructor and used by executeRequest for every request this instance
     * makes.
     */
    public HttpClient httpClient;

    public ApacheHttpClient() {
        // Both values are in milliseconds, so 120000 allows two minutes to connect and two minutes
        // of silence while reading. After that the request fails with an IOException, which the
        // request methods turn into NetworkException.
        BasicHttpParams httpParameters = new BasicHttpParams();
        /* 设置连接超时 */
        int timeoutConnection = 120000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        /* 设置读取时间超时 */
        int timeoutSocket = 120000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        DefaultHttpClient client = new DefaultHttpClient();
        // Installed so that 301, 302 and other redirect responses reach the caller with their own
        // status and body instead of being followed.
        client.setRedirectHandler(new NoRedirectHandler());
        // The parameters built above, carrying the two timeouts, become this client's parameters.
        client.setParams(httpParameters);

        httpClient = client;
    }

    @Override
    public void doRequest(String path, OutputStream output) throws NetworkException {
        URI uri = toUri(path);
        try {
            // Any method other than "DELETE", including the default "POST", is sent as a GET,
            // because this path carries no body.
            HttpUriRequest request = "DELETE".equals(method)
                    ? new HttpDelete(uri)
                    : new HttpGet(uri);

            HttpResponse response = executeRequest(request);
            // Stored in the base-class fields that getStatusCode2 and getReasonPhrase2 read. Each
            // request overwrites them, so they describe only the latest one.
            statusCode = response.getStatusLine().getStatusCode();
            reasonPhrase = response.getStatusLine().getReasonPhrase();
            HttpEntity entity = response.getEntity();

            // A null output discards the body, and an entity-less response writes nothing. The
            // entity is always finished, so the connection is free for this client's next request.
            try {
                if (output != null && entity != null) {
                    entity.writeTo(output);
                }
            } finally {
                if (entity != null) {
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            // Timeouts, connection failures and body-copy failures all arrive as IOException and
            // leave as an unchecked NetworkException with HTTP_ERROR.
            throw NetworkException.newHttpException(e);
        }
    }

    @Override
    public void doRequestWithBody(String path, InputStream body, int length,
                                  OutputStream outputStream) throws NetworkException {
        try {
            // Every method except "PUT" becomes a POST, so a body request made while the method is
            // "GET" or "DELETE" is still posted.
            HttpUriRequest request = "PUT".equals(method)
                    ? new HttpPut(toUri(path))
                    : new HttpPost(toUri(path));

            // A null body sends the request without an entity. Otherwise length is declared as the
            // entity's content length; sendBytesTo passes the exact array length.
            if (body != null) {
                HttpEntity entity = new InputStreamEntity(body, length);
                if ("PUT".equals(method)) {
                    ((HttpPut) request).setEntity(entity);
                } else {
                    ((HttpPost) request).setEntity(entity);
                }
            }

            HttpResponse response = executeRequest(request);

            // Status is recorded here as well as in doRequest.
            statusCode = response.getStatusLine().getStatusCode();
            reasonPhrase = response.getStatusLine().getReasonPhrase();

            HttpEntity entity = response.getEntity();

            try {
                if (outputStream != null && entity != null) {
                    entity.writeTo(outputStream);
                }
            } finally {
                if (entity != null) {
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            throw NetworkException.newHttpException(e);
        }
    }

    /**
     * Parses the path as an absolute java.net.URL, so a relative path or an unknown scheme fails,
     * then converts it to a URI. Any failure, including characters that URI rejects or a null path
     * when assertions are off, becomes a NetworkException with GENERIC_ERROR.
     */
    private URI toUri(String path) throws NetworkException {
        assert path != null;
        try {
            URL url = new URL(path);
            return url.toURI();
        } catch (Exception e) {
            throw new NetworkException(NetworkException.GENERIC_ERROR, e);
        }
    }

    /**
     * Applies the per-request headers first and the common headers second. setHeader replaces a
     * value already under that name, so a common header wins over a request header with the same
     * name. Neither map is cleared, so both sets go out with every later request too.
     */
    private HttpResponse executeRequest(HttpUriRequest request) throws IOException {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            request.setHeader(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : commonHeaders.entrySet())
            request.setHeader(entry.getKey(), entry.getValue());
        return httpClient.execute(request);
    }

    private class NoRedirectHandler extends DefaultRedirectHandler {

        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            // Every branch returns false, so no status, 301 and 302 included, triggers an
            // automatic redirect.
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_MOVED_PERMANENTLY:
                    return false;

                case HttpStatus.SC_MOVED_TEMPORARILY:
                    return false;

                default:
                    return false;
            }
        }

        @Override
        public URI getLocationURI(HttpResponse response, HttpContext context)
                throws ProtocolException {
            return null;
        }
    }
}
