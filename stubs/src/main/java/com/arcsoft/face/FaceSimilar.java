package com.arcsoft.face;

/**
 * Stand-in for the ArcSoft face SDK (not served): similarity of two faces, 0 to 1.
 */
public class FaceSimilar {
    private float score;

    public float getScore() {
        return score;
    }
}
