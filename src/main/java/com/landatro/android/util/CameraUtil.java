/*
 * Starts the system camera with request code 1 and reads the thumbnail bitmap from its result
 * intent. startCaptureTo instead asks the camera to write the picture to the given file path.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * 启动数码相机的工具类。
 */
public class CameraUtil{

    /**
     * 获取数码相机的数据。
     */
    public static Bitmap getCapturedBitmap(Intent data){
        Bitmap bitmap = null;
        try{
            Bundle bundle = data.getExtras();
            // Only the "data" extra is read. Any exception, including a null intent, leaves the
            // result null.
            if(bundle != null) bitmap = (Bitmap) bundle.get("data");
        } catch(Exception e){}

        return bitmap;
    }

    /**
     * 启动数码相机。
     */
    public static void startCapture(Activity activity){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Both start methods use code 1, so onActivityResult cannot tell them apart by request
        // code.
        int requestCode = 1;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @param path 图片保存的路径
     */
    public static void startCaptureTo(Activity activity, String path){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The target is passed as a file URI built from the path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));

        int requestCode = 1;
        activity.startActivityForResult(intent, requestCode);
    }
}
