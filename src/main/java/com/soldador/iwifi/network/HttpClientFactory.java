/*
 * Builds Apache HttpClient instances that speak plain HTTP on port 80 through a thread-safe pooled
 * connection manager. Through getClient, default or non-positive timeouts return one lazily
 * created shared client, and any other timeouts return a fresh client. isSharedClient tells the
 * two apart. shutdownClient closes a client's pool, and resetSharedClient does this to the shared
 * client and clears it so the next fetch rebuilds it. A TLS socket factory backed by a
 * CertTrustManager is also defined here.
 */
package com.soldador.iwifi.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClientFactory {

    public final static int MAX_TOTAL_CONNECTIONS = 800;
    public final static int DEFAULT_CONNECT_TIMEOUT = 15 * 1000;
    public final static int MAX_CONNECTIONS_PER_ROUTE = 400;
    public final static int DEFAULT_READ_TIMEOUT = 15 * 1000;
    public final static int DEFAULT_SOCKET_TIMEOUT = 15 * 1000;

    /**
     * Null until first fetched, and null again after resetSharedClient.
     */
    private static DefaultHttpClient sharedClient;

    private static DefaultHttpClient getSharedClient() {
        // The first call builds the client with default timeouts; each later call closes expired
        // connections and those idle over 30 seconds before returning it.
        if (sharedClient == null) {
            sharedClient = HttpClientFactory.createClient(DEFAULT_CONNECT_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
        } else {
            sharedClient.getConnectionManager().closeExpiredConnections();
            sharedClient.getConnectionManager().closeIdleConnections(30000, TimeUnit.MILLISECONDS);
        }
        return sharedClient;
    }

    public static DefaultHttpClient getClient(int connectTimeout, int socketTimeout) {
        // For example, (0, 0), (-1, -1) and (15000, 15000) all return the shared client, while (0,
        // 20000) builds a new client whose connect timeout of 0 means wait without limit.
        if ((connectTimeout <= 0 && socketTimeout <= 0) || (connectTimeout == DEFAULT_CONNECT_TIMEOUT && socketTimeout == DEFAULT_SOCKET_TIMEOUT)) {
            return getSharedClient();
        }
        return HttpClientFactory.createClient(connectTimeout, socketTimeout);
    }

    private static DefaultHttpClient createClient(int connectTimeout, int socketTimeout) {
        HttpParams params = new BasicHttpParams();
        // The pool allows at most 800 connections in total and 400 to any single route.
        ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));

        // The connect timeout bounds only setting up the TCP connection; the socket timeout
        // applies to each blocking read afterwards.
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout); // 消息等待时间

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // The content charset is ISO-8859-1 here, not the UTF-8 named in APIHttpConstants.
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        // With expect-continue off, request bodies are sent without waiting for a 100 Continue
        // reply.
        HttpProtocolParams.setUseExpectContinue(params, false);

        SchemeRegistry supportedSchemes = new SchemeRegistry();
        // Only the http scheme is registered, so a request to an https URL fails with no scheme
        // found.
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
        DefaultHttpClient client = new DefaultHttpClient(ccm, params);

        return client;
    }

    public static boolean isSharedClient(HttpClient client) {
        // Compares by identity, so after resetSharedClient the old shared client returns false.
        return client != null && client == sharedClient;
    }

    /**
     * 如果 client 不等于 null， 调用client.getConnectionManager().shutdown();
     */
    public static void shutdownClient(HttpClient client) {
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

    public static void resetSharedClient() {
        shutdownClient(sharedClient);
        sharedClient = null;
    }

    /**
     * The parent is built from the trust store, but both socket methods use this class's own
     * context, whose trust checks go to a CertTrustManager.
     */
    static class TlsSocketFactory extends SSLSocketFactory {
        /**
         * This initializer runs before the constructor body, so the context exists when init is
         * called.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            CertTrustManager tm = new CertTrustManager(this);
            // The null key managers send no client certificate, and the null random source selects
            // the default one.
            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        /**
         * Layers TLS over an already connected socket, such as a tunnel through a proxy.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
