package com.arcsoft.face.enums;

/**
 * Stand-in for the ArcSoft face SDK (not served): which face orientations to look for.
 */
public enum DetectFaceOrientPriority {
    ASF_OP_ALL_OUT
}
