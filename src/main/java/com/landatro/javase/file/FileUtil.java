/*
 * Path helpers: extension parsing that ignores a URL's query and fragment, and a check that a file
 * is a regular file with content.
 */
package com.landatro.javase.file;

import java.io.File;

/**
 * File name and file checks.
 */
public class FileUtil {

    /**
     * Extension without the dot, from a path or URL (query and fragment ignored); "" if none.
     */
    public static String getExtFromName(String name) {
        if (name == null) {
            return "";
        }
        int end = name.length();
        int q = name.indexOf('?');
        if (q >= 0) end = q;
        int h = name.indexOf('#');
        // The fragment cuts only when it comes before the query: in "a.png#x?y" the end becomes 5,
        // giving "png".
        if (h >= 0 && h < end) end = h;
        String path = name.substring(0, end);
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // The dot must come after the last slash: "dir.v2/file" gives "", and "file." also gives
        // "".
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /**
     * An existing, non-empty file.
     */
    public static boolean isValid(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }
}
