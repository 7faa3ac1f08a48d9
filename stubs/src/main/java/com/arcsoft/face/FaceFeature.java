package com.arcsoft.face;

/**
 * Stand-in for the ArcSoft face SDK (not served): a face's feature data.
 */
public class FaceFeature {
}
