// Stand-in for the expansion downloader library (not served): file names, file status, progress
// strings and the client/service messengers for real; its service asks the licence server stand-in
// before any download, and that server always refuses.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;

public abstract class DownloaderService extends Service {
    private int mState = IDownloaderClient.STATE_IDLE;
    private Messenger mClient;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
                mClient = msg.replyTo;
                reportState();
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /** Asks the licence server before any download. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new LicensingServiceHelper(this, getPublicKey()).checkLicense(new LicensingServiceCallback() {
            // the licence server stand-in only ever answers dontAllow, so this stand-in downloads nothing
            @Override
            public void allow(String signedData) {
            }

            @Override
            public void dontAllow(PendingIntent paywallIntent) {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(String errorMessage) {
            }
        });
        return START_NOT_STICKY;
    }

    private void setState(int state) {
        mState = state;
        reportState();
    }

    private void reportState() {
        if (mClient == null) return;
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            mClient = null;
        }
    }
}
