// Stand-in for the expansion downloader library (not served): file names, file status, progress
// strings and the client/service messengers for real; its service asks the licence server stand-in
// before any download, and that server always refuses.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_IDLE = 1;
    int STATE_COMPLETED = 2;
    int STATE_FAILED_UNLICENSED = 3;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
