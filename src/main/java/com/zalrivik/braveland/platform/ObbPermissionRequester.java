/*
 * Forwards a runtime permission request to ObbActivity's own requestPermissions method.
 */
package com.zalrivik.braveland.platform;

public final class ObbPermissionRequester
{
    public static void requestPermissions(ObbActivity activity, String[] permissions, int requestCode)
    {
        activity.requestPermissions(permissions, requestCode);
    }
}
