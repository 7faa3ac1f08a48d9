package com.arcsoft.face;

/**
 * Stand-in for the ArcSoft face SDK (not served): a face found in an image.
 */
public class FaceInfo {
}
