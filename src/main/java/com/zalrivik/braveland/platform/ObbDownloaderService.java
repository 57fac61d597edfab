package com.zalrivik.braveland.platform;

import com.google.android.vending.expansion.downloader.DownloaderService;

/** Downloads the game's expansion file, licensed with the key and salt of GooglePlayObbConfig. */
public class ObbDownloaderService extends DownloaderService {
    @Override
    public String getPublicKey() {
        ObbActivity.loadConfig(this);
        return ObbActivity.s_googlePublicKey;
    }

    @Override
    public byte[] getSALT() {
        ObbActivity.loadConfig(this);
        return ObbActivity.s_googleSalt;
    }
}
