package com.daldavo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.daldavo.locker.data.MyPreference;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera2 相机：打开设置里选的摄像头（未选或不可用时用第一个），预览帧以 NV21 交给
 * CameraListener.onPreview；setTakePhoto 之后的下一帧转为照片交给 getBitmap。
 */
public class Camera2Helper {
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    private final Context context;
    private final CameraListener cameraListener;
    private final TextureView previewView;

    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private String selectedCameraId;
    private volatile boolean previewReady = false;
    private volatile boolean stopped = false;

    // 拍照请求：下一帧预览作为照片
    private volatile boolean takePhoto = false;
    private String packetCode;
    private String channelNumber;
    private String takeCode;

    private Camera2Helper(Builder builder) {
        this.context = builder.context;
        this.cameraListener = builder.cameraListener;
        this.previewView = builder.previewView;
    }

    public static class Builder {
        private final Context context;
        private CameraListener cameraListener;
        private TextureView previewView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cameraListener(CameraListener cameraListener) {
            this.cameraListener = cameraListener;
            return this;
        }

        /**
         * 预览显示在这个 TextureView 上；不设置时只取帧不显示。
         */
        public Builder previewOn(TextureView previewView) {
            this.previewView = previewView;
            return this;
        }

        public Camera2Helper build() {
            return new Camera2Helper(this);
        }
    }

    public synchronized void init() {
        stopped = false;
        cameraThread = new HandlerThread("camera2");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        if (previewView != null && !previewView.isAvailable()) {
            // 等预览画面可用后再打开相机
            previewView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            return;
        }
        openCamera();
    }

    private synchronized void openCamera() {
        if (stopped) return;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            selectedCameraId = chooseCameraId(manager);
            if (selectedCameraId == null) {
                cameraListener.onCameraError("没有可用的摄像头");
                return;
            }
            Mylog.d("打开摄像头 " + selectedCameraId);
            manager.openCamera(selectedCameraId, stateCallback, cameraHandler);
        } catch (CameraAccessException e) {
            cameraListener.onCameraError("打开相机失败 " + accessReason(e.getReason()) + "：" + e.getMessage());
        } catch (SecurityException e) {
            cameraListener.onCameraError("没有相机权限：" + e.getMessage());
        }
    }

    private String chooseCameraId(CameraManager manager) throws CameraAccessException {
        String[] ids = manager.getCameraIdList();
        String preferred = MyPreference.getInstance(context).getPickupCameraId();
        for (String id : ids) {
            if (id.equals(preferred)) {
                return id;
            }
        }
        return ids.length > 0 ? ids[0] : null;
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (Camera2Helper.this) {
                if (stopped) {
                    camera.close();
                    return;
                }
                cameraDevice = camera;
                startPreview();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            if (stopped) return;
            previewReady = false;
            cameraListener.onCameraError("相机断开");
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            if (stopped) return;
            previewReady = false;
            cameraListener.onCameraError("相机设备错误，代码" + error + " " + deviceError(error));
        }
    };

    private void startPreview() {
        try {
            imageReader = ImageReader.newInstance(PREVIEW_WIDTH, PREVIEW_HEIGHT, ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    onFrame(reader);
                }
            }, cameraHandler);

            List<Surface> surfaces = new ArrayList<Surface>();
            if (previewView != null && previewView.isAvailable()) {
                SurfaceTexture texture = previewView.getSurfaceTexture();
                texture.setDefaultBufferSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
                surfaces.add(new Surface(texture));
            }
            surfaces.add(imageReader.getSurface());

            final CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            for (Surface surface : surfaces) {
                request.addTarget(surface);
            }
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    synchronized (Camera2Helper.this) {
                        if (stopped) {
                            session.close();
                            return;
                        }
                        captureSession = session;
                        try {
                            session.setRepeatingRequest(request.build(), null, cameraHandler);
                        } catch (CameraAccessException e) {
                            cameraListener.onCameraError("相机预览失败 " + accessReason(e.getReason()) + "：" + e.getMessage());
                            return;
                        }
                        previewReady = true;
                    }
                    cameraListener.onCameraOpened();
                    cameraListener.onCameraConfigurationChanged(PREVIEW_WIDTH, PREVIEW_HEIGHT);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    if (!stopped) cameraListener.onCameraError("相机预览配置失败");
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            cameraListener.onCameraError("相机预览失败 " + accessReason(e.getReason()) + "：" + e.getMessage());
        }
    }

    private void onFrame(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) return;
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] nv21;
        try {
            nv21 = toNv21(image);
        } finally {
            image.close();
        }
        if (stopped) return;
        cameraListener.onPreview(nv21, width, height);
        if (takePhoto) {
            takePhoto = false;
            Bitmap bitmap = null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                        .compressToJpeg(new Rect(0, 0, width, height), 90, out);
                byte[] jpeg = out.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            } catch (Throwable t) {
                Mylog.e(t);
            }
            if (bitmap != null) {
                cameraListener.getBitmap(bitmap, packetCode, channelNumber, takeCode);
            } else {
                cameraListener.onTakePhotoError(packetCode, channelNumber, takeCode, "照片转换失败");
            }
        }
    }

    private static byte[] toNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        for (int row = 0; row < height; row++) {
            y.position(row * yRowStride);
            y.get(nv21, row * width, width);
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        int pos = width * height;
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * uvRowStride + col * uvPixelStride;
                nv21[pos++] = v.get(index);
                nv21[pos++] = u.get(index);
            }
        }
        return nv21;
    }

    /**
     * take 为 true 时，下一帧预览作为照片经 getBitmap 交回；预览未就绪时以 onTakePhotoError 报告。
     */
    public void setTakePhoto(boolean take, String packetCode, String channelNumber, String takeCode) {
        if (take && !previewReady) {
            cameraListener.onTakePhotoError(packetCode, channelNumber, takeCode, "相机没有处于预览中");
            return;
        }
        this.packetCode = packetCode;
        this.channelNumber = channelNumber;
        this.takeCode = takeCode;
        this.takePhoto = take;
    }

    public boolean isPreviewReady() {
        return previewReady;
    }

    public String getSelectedCameraId() {
        return selectedCameraId;
    }

    /**
     * 设置里选的摄像头就是正在用的（或未选、或已不可用）时为 true。
     */
    public boolean isUsingPreferredCamera(Context ctx) {
        String preferred = MyPreference.getInstance(ctx).getPickupCameraId();
        if (TextUtils.isEmpty(preferred) || !CameraIdUtil.isCameraAvailable(ctx, preferred)) {
            return true;
        }
        return preferred.equals(selectedCameraId);
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            previewReady = false;
            takePhoto = false;
            try {
                if (captureSession != null) captureSession.close();
                if (cameraDevice != null) cameraDevice.close();
                if (imageReader != null) imageReader.close();
            } catch (Throwable t) {
                Mylog.e(t);
            }
            captureSession = null;
            cameraDevice = null;
            imageReader = null;
            if (cameraThread != null) {
                cameraThread.quitSafely();
                cameraThread = null;
            }
        }
        cameraListener.onCameraClosed();
    }

    private static String accessReason(int reason) {
        switch (reason) {
            case CameraAccessException.CAMERA_DISABLED:
                return "CAMERA_DISABLED";
            case CameraAccessException.CAMERA_DISCONNECTED:
                return "CAMERA_DISCONNECTED";
            case CameraAccessException.CAMERA_IN_USE:
                return "CAMERA_IN_USE";
            case CameraAccessException.MAX_CAMERAS_IN_USE:
                return "MAX_CAMERAS_IN_USE";
            default:
                return "CAMERA_ERROR";
        }
    }

    private static String deviceError(int error) {
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                return "CAMERA_IN_USE";
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                return "MAX_CAMERAS_IN_USE";
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                return "CAMERA_DISABLED";
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                return "ERROR_CAMERA_DEVICE";
            default:
                return "ERROR_CAMERA_SERVICE";
        }
    }
}
