package com.zalrivik.braveland.v2;

/**
 * Expansion file settings, read by name by ObbActivity.loadConfig.
 * A release fills them in (see README); a size of 0 and an empty hash leave the file unchecked.
 */
public final class GooglePlayObbConfig {
    public static final long OBB_SIZE = 0;
    // hex MD5 of the file's last 65558 bytes
    public static final String OBB_HASH = "";
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
}
