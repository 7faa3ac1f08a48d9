package com.daldavo.util;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出本机摄像头（设置页的摄像头下拉）。
 */
public class CameraIdUtil {

    public static class CameraItem {
        public final String id;
        public final String label;

        public CameraItem(String id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    public static List<CameraItem> listCameras(Context ctx) {
        List<CameraItem> items = new ArrayList<CameraItem>();
        try {
            CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                items.add(new CameraItem(id, "摄像头 " + id + "（" + facingName(facing) + "）"));
            }
        } catch (Throwable t) {
            Mylog.e(t);
        }
        return items;
    }

    public static boolean isCameraAvailable(Context ctx, String cameraId) {
        for (CameraItem item : listCameras(ctx)) {
            if (item.id.equals(cameraId)) {
                return true;
            }
        }
        return false;
    }

    private static String facingName(Integer facing) {
        if (facing == null) {
            return "未知";
        }
        switch (facing) {
            case CameraCharacteristics.LENS_FACING_FRONT:
                return "前置";
            case CameraCharacteristics.LENS_FACING_BACK:
                return "后置";
            default:
                return "外接";
        }
    }
}
