package com.arcsoft.face.enums;

/**
 * Stand-in for the ArcSoft face SDK (not served): detection on single images or on video frames.
 */
public enum DetectMode {
    ASF_DETECT_MODE_VIDEO,
    ASF_DETECT_MODE_IMAGE
}
