/*
 * A thread named "AppInitializer" whose run copies the database and then the share image. The
 * second copy runs even when the first reports false, and both results are only logged, never
 * returned.
 */
package com.soldador.iwifi.base;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.database.AssetFileCopier;

/**
 * App初始化辅助对象: start-up work off the main thread, copying the bundled base database
 * (again when DatabaseContract.BASE_DB_VERSION is raised) and the share image.
 */
class AppInitializer extends Thread {

    private static final String TAG = AppInitializer.class.getSimpleName();

    AppInitializer() {
        super("AppInitializer");
    }

    @Override
    public void run() {
        AssetFileCopier copier = new AssetFileCopier(LorletecApplication.getInstance());
        boolean dbCopied = copier.copyDatabase();
        boolean pngCopied = copier.copySharePng();
        Logger.debug(TAG, "初始化完成，数据库:" + dbCopied + "，分享图片:" + pngCopied);
    }
}
