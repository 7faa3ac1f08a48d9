package com.daldavo.util;

import android.graphics.Bitmap;

/**
 * Camera2Helper 的回调。回调在相机线程上执行。
 */
public interface CameraListener {
    void onCameraOpened();

    void onCameraClosed();

    void onCameraError(String errMsg);

    void onCameraConfigurationChanged(int widthPx, int heightPx);

    /**
     * setTakePhoto 请求的照片，带回请求时的包裹号、格口与取件码。
     */
    void getBitmap(Bitmap bitmap, String packetCode, String channelNumber, String takeCode);

    /**
     * 每一帧预览，NV21 格式。
     */
    void onPreview(byte[] data, int previewWidth, int previewHeight);

    void onTakePhotoError(String packetCode, String channelNumber, String takeCode, String errMsg);
}
