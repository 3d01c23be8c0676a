/*
 * Request callback that handles no results itself and only turns on request logging by returning
 * true from isPrintLog.
 */
package com.soldador.iwifi.data;

import com.soldador.iwifi.network.callback.BaseCallback;

final class VerboseRequestCallback extends BaseCallback {
    VerboseRequestCallback() {
    }

    @Override
    public boolean isPrintLog() {
        return true;
    }
}
