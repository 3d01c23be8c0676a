/*
 * Downloads a URL into a cache directory off the main thread, then opens the saved file with a
 * view Intent. onPreExecute shows the optional progress dialog, doInBackground builds the cache
 * path and fetches the content, and onPostExecute dismisses the dialog and passes the absolute
 * path to IntentUtil.startViewFile. The dialog, URL and context are fixed at construction and
 * shared by all three steps.
 */
package com.landatro.android.util;

import android.app.ProgressDialog;
import android.content.Context;

import android.os.AsyncTask;
import com.landatro.javase.file.FileUtil;
import com.landatro.javase.http.URLUtil;
import android.util.Base64;

import java.io.File;
import java.io.IOException;

final class FileDownloadTask extends AsyncTask {
    final ProgressDialog dialog;

    final String url;
    final Context context;

    FileDownloadTask(final ProgressDialog dialog, final String url, final Context context) {
        this.dialog = dialog;
        this.url = url;
        this.context = context;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return downloadToCache(params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        openDownloadedFile((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (dialog != null) {
            dialog.setTitle("Loading...");
            dialog.show();
        }
    }

    protected String downloadToCache(final Object... objs) {
        final String ext = FileUtil.getExtFromName(url);
        final File cacheDir = UpdateUtil.getDirectory(context, "cache");
        // The name is the URL in URL-safe, unwrapped Base64 plus the URL's extension, so one URL
        // always maps to one cache file and the encoded part holds no '/'.
        final String fileName = Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + "." + ext;

        File file = new File(cacheDir, fileName);
        // An existing file is reused without downloading again. An IOException removes any
        // partial file, so a later call downloads it again.
        if (!file.exists()) {
            try {
                URLUtil.saveContent(url, file);
            } catch (final IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
        // A missing file has length 0, so a failed or empty download returns null and
        // openDownloadedFile then only dismisses the dialog.
        if (file == null || file.length() <= 0) {
            return null;
        } else {
            return file.getAbsolutePath();
        }
    }

    protected void openDownloadedFile(final String filePath) {
        DialogUtils.dismissDialog(dialog);
        if (filePath != null) {
            IntentUtil.startViewFile(context, filePath);
        }
    }
}
