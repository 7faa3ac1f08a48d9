package com.arcsoft.face;

import android.content.Context;

import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.util.List;

/**
 * Stand-in for the ArcSoft face SDK's engine (not served). Its online activation is a licence
 * check, which this stand-in always refuses; an engine on a device that is not activated does not
 * initialise, and an engine that is not initialised does no detection, extraction or comparison.
 */
public class FaceEngine {
    public static final int CP_PAF_NV21 = 2050;
    public static final int CP_PAF_BGR24 = 513;
    public static final int ASF_FACE_DETECT = 1;
    public static final int ASF_FACE_RECOGNITION = 4;

    public static int activeOnline(Context context, String appId, String sdkKey) {
        return ErrorInfo.MERR_ASF_ACTIVATION_FAIL;
    }

    public int init(Context context, DetectMode detectMode, DetectFaceOrientPriority orientPriority,
                    int detectFaceScaleVal, int detectFaceMaxNum, int combinedMask) {
        // activation is always refused, so no engine ever initialises
        return ErrorInfo.MERR_ASF_NOT_ACTIVATED;
    }

    public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        return ErrorInfo.MERR_ASF_NOT_INIT;
    }

    public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo faceInfo, FaceFeature feature) {
        return ErrorInfo.MERR_ASF_NOT_INIT;
    }

    public int compareFaceFeature(FaceFeature feature1, FaceFeature feature2, FaceSimilar faceSimilar) {
        return ErrorInfo.MERR_ASF_NOT_INIT;
    }

    public int unInit() {
        return ErrorInfo.MERR_ASF_NOT_INIT;
    }
}
