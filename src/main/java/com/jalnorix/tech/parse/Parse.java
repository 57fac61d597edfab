/*
 * Reads the server address from the manifest's application meta-data and hands it, with the given
 * application id and client key, to the Parse SDK's configuration builder, then initializes the
 * SDK with the built configuration.
 */
package com.jalnorix.tech.parse;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Sets up the Parse SDK; the server address is the <code>&lt;application&gt;</code>
 * meta-data {@link #SERVER_URL} of the manifest.
 */
public final
class Parse
{
    public static final String SERVER_URL = "com.parse.SERVER_URL";

    private
    Parse() {}

    public static
    void initialize(Context context, String applicationId, String clientKey)
    {
        String server = null;
        try
        {
            // If the package lookup throws NameNotFoundException, the empty catch leaves server at
            // null, and that null goes to the builder.
            server = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(SERVER_URL);
        }
        catch (PackageManager.NameNotFoundException e) {}

        com.parse.Parse.initialize(new com.parse.Parse.Configuration.Builder(context)
                .applicationId(applicationId)
                .clientKey(clientKey)
                .server(server)
                .build());
    }
}
