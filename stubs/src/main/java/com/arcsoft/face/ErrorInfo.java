package com.arcsoft.face;

/**
 * Stand-in for the ArcSoft face SDK (not served): result codes of the stand-in engine.
 */
public class ErrorInfo {
    public static final int MOK = 0;
    public static final int MERR_ASF_ALREADY_ACTIVATED = 1;
    public static final int MERR_ASF_ACTIVATION_FAIL = 2;
    public static final int MERR_ASF_NOT_ACTIVATED = 3;
    public static final int MERR_ASF_NOT_INIT = 4;
}
