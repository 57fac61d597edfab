package com.zalrivik.braveland.platform;

/** Implemented by the game's Unity scripts to hear the answer of Extras.checkLicenseV2. */
public interface LicenseCheckHandler {
    void allow(String signedData);

    void error(String errorMessage);
}
