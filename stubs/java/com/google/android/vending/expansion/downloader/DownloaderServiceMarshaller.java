// Stand-in for the expansion downloader library (not served): file names, file status, progress
// strings and the client/service messengers for real; its service asks the licence server stand-in
// before any download, and that server always refuses.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    static final int MSG_CLIENT_UPDATED = 1;

    /** The service behind its Messenger: onClientUpdated hands it the client's Messenger. */
    public static IDownloaderService CreateProxy(Messenger service) {
        return clientMessenger -> {
            Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
            msg.replyTo = clientMessenger;
            try {
                service.send(msg);
            } catch (RemoteException e) {
                // the service is gone; the client connects again on resume
            }
        };
    }
}
