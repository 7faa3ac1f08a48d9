package com.daldavo.file;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.FaceSimilar;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.daldavo.util.ArcSoftInitializer;
import com.daldavo.util.Camera2Helper;
import com.daldavo.util.CameraListener;
import com.daldavo.util.Mylog;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 人脸比对（虹软引擎）：身份证照片与摄像头画面比对，结果以 FileEntry 发出（通过时带现场照片），
 * 引擎或相机的错误以 TextItem 发出。只验证身份证时不用引擎，startCapture 拍一张现场照片作为结果。
 */
public class FaceEngine implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String[] LIBRARIES = {"libarcsoft_face.so", "libarcsoft_face_engine.so"};
    private static final float PASS_SCORE = 0.8f;
    private static final long COMPARE_INTERVAL_MS = 500;

    private final Activity activity;
    private final TextureView cameraView;
    private final boolean verifyIdOnly;
    private Camera2Helper cameraHelper;
    private com.arcsoft.face.FaceEngine engine;
    private volatile FaceFeature idFeature;
    private volatile boolean captureRequested = false;
    private volatile boolean matched = false;
    private long lastCompareTime = 0;

    /**
     * faceRectView 是预览上的人脸框层，这里不在上面画框。
     */
    public FaceEngine(Activity activity, TextureView cameraView, View faceRectView, boolean verifyIdOnly) {
        this.activity = activity;
        this.cameraView = cameraView;
        this.verifyIdOnly = verifyIdOnly;
    }

    /**
     * 引擎的库文件已在 apk 的库目录，或已由 ArcSoftInitializer 下载到 files/arcsoft。
     */
    public static boolean isLibraryReady(Context context) {
        String nativeDir = context.getApplicationInfo().nativeLibraryDir;
        File downloaded = new File(context.getFilesDir(), "arcsoft");
        for (String lib : LIBRARIES) {
            if (!new File(downloaded, lib).isFile() && (nativeDir == null || !new File(nativeDir, lib).isFile())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 用后台下发的 app id 与 sdk key 在线激活；未激活的引擎初始化会失败。
     */
    public static void activateEngine(Context context) {
        ArcSoftInitializer initializer = ArcSoftInitializer.getIns(context);
        int code = com.arcsoft.face.FaceEngine.activeOnline(context, initializer.getAppId(), initializer.getSdkKey());
        if (code == ErrorInfo.MOK || code == ErrorInfo.MERR_ASF_ALREADY_ACTIVATED) {
            Mylog.d("人脸引擎已激活");
        } else {
            Mylog.e("人脸引擎激活失败：" + code);
        }
    }

    public void startCamera() {
        cameraHelper = new Camera2Helper.Builder(activity).previewOn(cameraView).cameraListener(cameraListener).build();
    }

    /**
     * 初始化引擎（只验证身份证时不用），再打开相机。
     */
    @Override
    public void onGlobalLayout() {
        if (!verifyIdOnly) {
            engine = new com.arcsoft.face.FaceEngine();
            int code = engine.init(activity, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_ALL_OUT,
                    16, 1, com.arcsoft.face.FaceEngine.ASF_FACE_DETECT | com.arcsoft.face.FaceEngine.ASF_FACE_RECOGNITION);
            if (code != ErrorInfo.MOK) {
                Mylog.e("人脸引擎初始化失败：" + code);
                engine = null;
                EventBus.getDefault().post(new TextItem(String.valueOf(code)));
                return;
            }
        }
        cameraHelper.init();
    }

    public void setIdPhoto(File photo) {
        idFeature = null;
        matched = false;
        if (engine == null) return;
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
        if (bitmap == null) {
            EventBus.getDefault().post(new TextItem("身份证照片无法读取"));
            return;
        }
        // BGR24 的宽须是 4 的倍数
        int width = bitmap.getWidth() & ~3;
        int height = bitmap.getHeight() & ~1;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bgr = new byte[width * height * 3];
        for (int i = 0; i < pixels.length; i++) {
            bgr[i * 3] = (byte) pixels[i];
            bgr[i * 3 + 1] = (byte) (pixels[i] >> 8);
            bgr[i * 3 + 2] = (byte) (pixels[i] >> 16);
        }
        FaceFeature feature = extractFeature(bgr, width, height, com.arcsoft.face.FaceEngine.CP_PAF_BGR24);
        if (feature == null) {
            Mylog.e("身份证照片中未找到人脸");
            EventBus.getDefault().post(new FileEntry(false, 0f, null));
            return;
        }
        idFeature = feature;
    }

    public void startCapture() {
        captureRequested = true;
        if (cameraHelper != null && cameraHelper.isPreviewReady()) {
            cameraHelper.setTakePhoto(true, null, null, null);
        }
    }

    public void release() {
        if (cameraHelper != null) {
            cameraHelper.stop();
            cameraHelper = null;
        }
        if (engine != null) {
            engine.unInit();
            engine = null;
        }
    }

    private FaceFeature extractFeature(byte[] data, int width, int height, int format) {
        List<FaceInfo> faces = new ArrayList<FaceInfo>();
        if (engine.detectFaces(data, width, height, format, faces) != ErrorInfo.MOK || faces.isEmpty()) {
            return null;
        }
        FaceFeature feature = new FaceFeature();
        if (engine.extractFaceFeature(data, width, height, format, faces.get(0), feature) != ErrorInfo.MOK) {
            return null;
        }
        return feature;
    }

    private void compare(byte[] nv21, int width, int height) {
        FaceFeature live = extractFeature(nv21, width, height, com.arcsoft.face.FaceEngine.CP_PAF_NV21);
        if (live == null) return;
        FaceSimilar similar = new FaceSimilar();
        if (engine.compareFaceFeature(idFeature, live, similar) != ErrorInfo.MOK) return;
        float score = similar.getScore();
        Mylog.d("人脸比对分数：" + score);
        if (score >= PASS_SCORE) {
            matched = true;
            Bitmap bitmap = null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, out);
                bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            } catch (Throwable t) {
                Mylog.e(t);
            }
            EventBus.getDefault().post(new FileEntry(true, score, savePhoto(bitmap)));
        } else {
            EventBus.getDefault().post(new FileEntry(false, score, null));
        }
    }

    private File savePhoto(Bitmap bitmap) {
        if (bitmap == null) return null;
        File file = new File(activity.getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            return file;
        } catch (Exception e) {
            Mylog.e(e);
            return null;
        }
    }

    private final CameraListener cameraListener = new CameraListener() {
        @Override
        public void onCameraOpened() {
            if (captureRequested) {
                cameraHelper.setTakePhoto(true, null, null, null);
            }
        }

        @Override
        public void onCameraClosed() {
        }

        @Override
        public void onCameraError(String errMsg) {
            Mylog.e("相机出现错误：" + errMsg);
            EventBus.getDefault().post(new TextItem(errMsg));
        }

        @Override
        public void onCameraConfigurationChanged(int widthPx, int heightPx) {
        }

        @Override
        public void getBitmap(Bitmap bitmap, String packetCode, String channelNumber, String takeCode) {
            if (!captureRequested) return;
            captureRequested = false;
            File file = savePhoto(bitmap);
            EventBus.getDefault().post(new FileEntry(file != null, 0f, file));
        }

        @Override
        public void onPreview(byte[] data, int previewWidth, int previewHeight) {
            if (engine == null || idFeature == null || matched) return;
            long now = SystemClock.uptimeMillis();
            if (now - lastCompareTime < COMPARE_INTERVAL_MS) return;
            lastCompareTime = now;
            compare(data, previewWidth, previewHeight);
        }

        @Override
        public void onTakePhotoError(String packetCode, String channelNumber, String takeCode, String errMsg) {
            // 预览未就绪时保留请求，相机打开后再拍
            if (errMsg == null || !errMsg.contains("没有处于预览中")) {
                captureRequested = false;
                EventBus.getDefault().post(new TextItem(errMsg));
            }
        }
    };
}
