/*
 * Finishes a save started by FileUtils.saveImage: once the loader reports completion it takes the
 * disk-cached file for the saved path, copies it into the camera directory under a timestamped
 * .jpg name and shows a toast naming the destination. Failure and cancellation only show a failure
 * toast, and the start callback does nothing.
 */
package com.soldador.iwifi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.base.AppConstants;
import com.lorletec.android.lib.utils.TimeUtils;

import java.io.File;
import java.util.Date;

final class SaveImageListener implements ImageLoadingListener {
    final Context context;
    final String imagePath;

    SaveImageListener(Context context, String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ToastUtil.showToastText(context, "保存图片失败~");
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Looks the cache up by the imagePath given to the constructor, not by the imageUri the
        // callback passes in.
        File file = ImageLoader.getInstance().getDiscCache().get(imagePath);
        if (!file.exists() || !file.isFile()) {
            ToastUtil.showToastText(context, "保存图片失败~");
            return;
        }

        // The name joins a fixed prefix, the current time formatted by TimeUtils and the .jpg
        // extension.
        String cameraPath = AppConstants.StoragePaths.CAMERA_DIR + File.separator + "LianLian_" + TimeUtils.formatNow("yyyy_MM_dd_HH_mm_ss_sss") + ".jpg";
        FileUtils.copyFile(file, cameraPath);

        ToastUtil.showToastText(context, String.format("保存图片成功 : %s", cameraPath));
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        ToastUtil.showToastText(context, "保存图片失败~");
    }
}
