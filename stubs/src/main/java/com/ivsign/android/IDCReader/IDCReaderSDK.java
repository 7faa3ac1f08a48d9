package com.ivsign.android.IDCReader;

import java.io.File;

/**
 * Stand-in for the ID-card photo decoder SDK (vendor SDK, not served). wltInit needs the decoder
 * data (base.dat) and the vendor's licence (license.lic) in the given folder; this stand-in cannot
 * verify a vendor licence, so it refuses as the SDK does without a valid one (no key, no bypass),
 * and wltGetBMP, which needs an initialised decoder, decodes nothing.
 */
public class IDCReaderSDK {
    public static final int NO_LICENCE = -1;
    public static final int LICENCE_NOT_VALID = -2;
    public static final int NOT_INITIALISED = -1;

    /** 0 when the decoder is ready. */
    public static int wltInit(String libDir) {
        File base = new File(libDir, "base.dat");
        File licence = new File(libDir, "license.lic");
        if (base.length() == 0 || licence.length() == 0) {
            return NO_LICENCE;
        }
        return LICENCE_NOT_VALID;
    }

    /** 1 when the photo was decoded to zp.bmp. */
    public static int wltGetBMP(byte[] wlt, byte[] key) {
        return NOT_INITIALISED;
    }
}
