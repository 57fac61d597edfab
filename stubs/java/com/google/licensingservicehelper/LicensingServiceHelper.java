// Stand-in for the licensing service helper: a licence server that always refuses.
// checkLicense answers dontAllow with the app's store page; no key, setting or call makes it allow.
package com.google.licensingservicehelper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

public class LicensingServiceHelper {
    private final Context mContext;

    public LicensingServiceHelper(Context context, String publicKey) {
        mContext = context;
    }

    public void checkLicense(LicensingServiceCallback callback) {
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
        callback.dontAllow(PendingIntent.getActivity(mContext, 0, storePage, PendingIntent.FLAG_IMMUTABLE));
    }

    public void showPaywall(PendingIntent paywallIntent) throws IntentSender.SendIntentException {
        try {
            paywallIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
