/*
 * Builds Intents for common system actions, such as viewing a file or URI, market search and
 * details pages, installing and uninstalling packages, email, SMS, sharing, dialing, maps and geo
 * locations, and starts them. Each create method only assembles the Intent, and its start twin
 * passes that Intent to Context.startActivity, so callers can either adjust the Intent or launch
 * it directly. downloadAndOpen is the asynchronous path: it runs a FileDownloadTask that fetches
 * the file into the cache and opens it through startViewFile.
 */
package com.landatro.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.landatro.javase.file.FileUtil;
import com.lorletec.android.lib.utils.StringUtils;

import java.io.File;

public class IntentUtil {

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // browser
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createViewFileIntent(final String filePath) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets startViewFile work from a non-Activity context, such as the
        // one FileDownloadTask holds.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Uri uri = Uri.fromFile(new File(filePath));
        final String ext = FileUtil.getExtFromName(filePath);
        // The MIME type comes from the extension alone; MimeTypeMap returns null for an extension
        // it does not know, and the Intent then carries the Uri with no type.
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    /**
     * Context.startActivity throws ActivityNotFoundException when no installed app handles the
     * Intent, and the same holds for every start method here.
     */
    public static void startViewFile(final Context context, final String filePath) {
        context.startActivity(createViewFileIntent(filePath));
    }

    /**
     * Download the file first, then open it.
     */
    public static void downloadAndOpen(final Context context, final String url, final boolean showProgress) {
        // The dialog exists only when showProgress is true; FileDownloadTask skips showing it when
        // it is null.
        final ProgressDialog dialog = showProgress ? DialogUtils.createProgressDialog(context) : null;
        // AsyncTask.execute must be called on the main thread; no params are passed because the
        // task reads the URL given to its constructor.
        new FileDownloadTask(dialog, url, context).execute();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // market
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createMarketSearchIntent(final String packageName) {
        final Uri uri = Uri.parse("market://search?q=pname:" + packageName);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void startMarketSearch(final Context context, final String packageName) {
        context.startActivity(createMarketSearchIntent(packageName));
    }

    public static Intent createMarketDetailsIntent(final String packageName) {
        final Uri uri = Uri.parse("market://details?id=" + packageName);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void startMarketDetails(final Context context, final String packageName) {
        context.startActivity(createMarketDetailsIntent(packageName));
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // installer
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createApkInstallIntent(final String filePath) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The fixed package-archive MIME type routes the file Uri to an installer whatever the
        // file's name or extension.
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        return intent;
    }

    public static void startApkInstall(final Context context, final String filePath) {
        context.startActivity(createApkInstallIntent(filePath));
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // uninstaller
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createUninstallIntent(final String packageName) {
        // Uri.fromParts builds package:<name> with no fragment, and ACTION_DELETE on that Uri asks
        // the system to uninstall that package.
        final Uri uri = Uri.fromParts("package", packageName, null);
        return new Intent(Intent.ACTION_DELETE, uri);
    }

    public static void startUninstall(final Context context, final String packageName) {
        context.startActivity(createUninstallIntent(packageName));
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // email
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createEmailIntent(final String[] to, final String[] cc, final String subject,
                                           final String body, final String type, final String streamFile) {
        final Intent intent = new Intent(Intent.ACTION_SEND);

        // to and cc are optional, and a null array leaves its extra unset, whereas body, subject
        // and type are always set, even when null.
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, cc);
        }

        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType(type);

        // The attachment is added only when the path passes StringUtils.isValid. It is stored as a
        // file Uri extra.
        if (StringUtils.isValid(streamFile)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(streamFile)));
        }

        return intent;
    }

    public static void startEmail(final Context context, final String[] to, final String[] cc, final String subject,
                                  final String body, final String type, final String streamFile) {
        context.startActivity(createEmailIntent(to, cc, subject, body, type, streamFile));
    }

    /**
     * The shorter overloads fill missing arguments with null: this one drops the attachment, the
     * next also drops cc, and the single-address form wraps to in a one-element array.
     */
    public static Intent createEmailIntent(final String[] to, final String[] cc, final String subject,
                                           final String body, final String type) {
        return createEmailIntent(to, cc, subject, body, type, null);
    }

    public static void startEmail(final Context context, final String[] to, final String[] cc, final String subject,
                                  final String body, final String type) {
        context.startActivity(createEmailIntent(to, cc, subject, body, type));
    }

    public static Intent createEmailIntent(final String[] to, final String subject, final String body, final String type) {
        return createEmailIntent(to, null, subject, body, type, null);
    }

    public static void startEmail(final Context context, final String[] to, final String subject, final String body,
                                  final String type) {
        context.startActivity(createEmailIntent(to, subject, body, type));
    }

    public static Intent createEmailIntent(final String to, final String subject, final String body, final String type) {
        // A null to still becomes a one-element array holding null, so EXTRA_EMAIL is set.
        return createEmailIntent(new String[]{to}, null, subject, body, type, null);
    }

    public static void startEmail(final Context context, final String to, final String subject, final String body,
                                  final String type) {
        context.startActivity(createEmailIntent(to, subject, body, type));
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // message
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createSmsIntent(final String number, final String msg) {
        // The number is appended unencoded after smsto:, and the sms_body extra holds the draft
        // text.
        final Uri uri = Uri.parse("smsto:" + number);
        final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        intent.putExtra("sms_body", msg);
        return intent;
    }

    public static void startSms(final Context context, final String number, final String msg) {
        context.startActivity(createSmsIntent(number, msg));
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // share
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createShareIntent(final String shareText, final String file, final String shareType) {
        final Uri myURI = Uri.parse(file);
        final Intent myIntent = new Intent(Intent.ACTION_SEND);

        myIntent.putExtra("sms_body", shareText);
        myIntent.putExtra(Intent.EXTRA_STREAM, myURI);
        myIntent.setType(shareType);

        return myIntent;
    }

    public static void startShare(final Context context, final String shareText, final String file,
                                  final String shareType) {
        context.startActivity(createShareIntent(shareText, file, shareType));
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // phone
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createDialIntent(final String num) {
        final Uri uri = Uri.parse("tel:" + num);
        return new Intent(Intent.ACTION_DIAL, uri);
    }

    public static void startDial(final Context context, final String num) {
        context.startActivity(createDialIntent(num));
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // map
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createMapIntent(final String start, final String end) {
        final Uri uri = Uri
                .parse("http://maps.google.com/maps?f=d&saddr=startLat%20startLng&daddr=endLat%20endLng&hl=en");
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void startMap(final Context context, final String start, final String end) {
        context.startActivity(createMapIntent(start, end));
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // geo
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createGeoIntent(final long lat, final long lng) {
        // lat and lng are longs, so the geo Uri holds whole numbers only, e.g. lat 52 and lng 13
        // give geo:52,13.
        final Uri uri = Uri.parse("geo:" + lat + "," + lng);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void startGeo(final Context context, final long lat, final long lng) {
        context.startActivity(createGeoIntent(lat, lng));
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // general
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent createViewUriIntent(final String uri) {
        // The handler is chosen from the parsed Uri, so one call covers web pages, tel:, mailto:
        // and other URIs.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    public static void startViewUri(final Context context, final String uri) {
        context.startActivity(createViewUriIntent(uri));
    }
}
