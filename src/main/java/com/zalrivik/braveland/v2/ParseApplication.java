/*
 * Application subclass whose onCreate hook sets up Parse with an application id and client key.
 */
package com.zalrivik.braveland.v2;

import com.jalnorix.tech.core.CoreApplication;
import com.jalnorix.tech.parse.Parse;

public class ParseApplication extends CoreApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate(), so the base class setup happens first.
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    }
}
