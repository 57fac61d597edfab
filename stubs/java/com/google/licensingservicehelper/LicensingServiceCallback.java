// Stand-in for the licensing service helper's callback (the licence server stand-in always refuses).
package com.google.licensingservicehelper;

import android.app.PendingIntent;

public interface LicensingServiceCallback {
    void allow(String signedData);

    void dontAllow(PendingIntent paywallIntent);

    void applicationError(String errorMessage);
}
