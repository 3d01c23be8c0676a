/*
 * Runnable that, when executed, saves the given key through UserPrefs as the local MAC address of
 * the application instance; the owner reference is only stored.
 */
package com.soldador.iwifi.service.monitor;

import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;

class CacheClearTask implements Runnable {
    final NetworkSecurityThread owner;
    final String key;

    CacheClearTask(NetworkSecurityThread owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        UserPrefs.setLocalMacAddress(LorletecApplication.getInstance(), key);
    }
}
