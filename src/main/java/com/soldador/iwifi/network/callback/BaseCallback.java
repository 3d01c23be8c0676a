/*
 * Default ResultCallback whose per-request settings a subclass overrides only where it needs to.
 * Out of the box it supplies no parser levels, mock data, headers, params or converted data (all
 * null), calls back on the UI thread, logs, skips zipping and secret handling, leaves both
 * timeouts at 0, and ignores every result.
 */
package com.soldador.iwifi.network.callback;

import java.util.List;
import java.util.Map;

public abstract class BaseCallback implements ResultCallback {

    /**
     * 获取数据解析的等级
     */
    public List<String> getParserLevel(){
        return null;
    }

    /**
     * 是否在主线程中回调
     */
    public boolean isCallBackOnUIThread() {
        return true;
    }

    public String getMockResponseData(){
        return null;
    }

    /**
     * 返回头部信息
     */
    public String getHeaderText() {
        return null;
    }

    /**
     * 获取请求参数
     */
    public Map<String, Object> getRequestParams() {
        return null;
    }

    /**
     * 是否需要显示progressDlg
     */
    @Deprecated
    public Map<String, String> getProgressDlgInfo() {
        return null;
    }

    /**
     * 是否压缩数据
     */
    public boolean isZipData() {
        return false;
    }

    /**
     * Returning null means no converted object is made from the raw response unless a subclass
     * supplies one.
     */
    public Object convertData(String rawData) {
        return null;
    }

    public boolean isPrintLog() {
        return true;
    }

    public boolean isScretData() {
        return false;
    }

    /**
     * 获得两次读取时间间隔
     *
     * @return 毫秒
     */
    public int getSokectTimeout() {
        // 0 leaves this timeout unset, which falls under the "0 or less uses the default" rule
        // described for the connection timeout.
        return 0;
    }

    /**
     * 获得到服务器连接等待的时间，如果没有设置就用默认 传一个小于等于0的值标示使用
     *
     * @return 毫秒
     */
    public int getConnectionTimeout() {
        return 0;
    }

    @Override
    public void onSuccess(Object obj, int requestType) {

    }

    /**
     * 数据成功回调
     */
    @Override
    public void onSuccess(List<Object> obj, int totalCount, int currentCount) {

    }

    @Override
    public void onFailed(String errorMsg, int requestType) {

    }

    public boolean isHandleAward(){
        return true;
    }

}
