/*
 * Holds the permission name string used for JPush message delivery, grouped under a nested class.
 */
package com.soldador.iwifi;

public final class PermissionConstants {

    public static final class JPushPermission {
        public static final String JPUSH_MESSAGE_PERMISSION = "com.soldador.iwifi.permission.JPUSH_MESSAGE";
    }
}
