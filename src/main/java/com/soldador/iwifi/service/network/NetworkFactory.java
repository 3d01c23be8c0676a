/*
 * Creates NetworkClient instances, and JsonClientHelper objects wired to a fresh client on each
 * call. It chooses UrlConnectionHttpClient when the static useAlternateClient flag is true and
 * ApacheHttpClient otherwise.
 */
package com.soldador.iwifi.service.network;

/**
 * 网络类工厂
 */
public class NetworkFactory {

    // 是否使用备用的客户端
    public static boolean useAlternateClient = false;

    /**
     * 创建网络
     *
     * @return 返回已设置好的网络实例
     */
    public static NetworkClient createClient() {
        return useAlternateClient ? new UrlConnectionHttpClient()
                : new ApacheHttpClient();
    }

    public static JsonClientHelper createJsonHelper() {
        // No base URL is set here, so setBaseUrl must be called before any request.
        JsonClientHelper helper = new JsonClientHelper();
        helper.setClient(createClient());
        return helper;
    }

    public static JsonClientHelper createJsonHelperWithGzip(boolean isEnabled) {
        JsonClientHelper helper = new JsonClientHelper();
        NetworkClient client = NetworkFactory.createClient();
        client.setGzipEnabled(isEnabled);

        helper.setClient(client);
        return helper;
    }


    public static JsonClientHelper createJsonHelperForUrl(String baseUrl) {
        JsonClientHelper helper = new JsonClientHelper(baseUrl);
        helper.setClient(createClient());
        return helper;
    }

}
