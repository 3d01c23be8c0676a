package com.landatro.android.util;

import android.content.ContentResolver;
import android.net.Uri;

public class ResourceUri {    
    public static Uri getResourceUri(String pkg, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +    
            pkg + "/"+ (resId));    
    }
}
