/*
 * Provides Android bitmap helpers for stamping red text onto a copy, JPEG-to-Base64 encoding,
 * center cropping to an aspect ratio, quality recompression and rotation. saveBitmap writes a JPEG
 * into the directory held in PATH_IMG, then passes the file path, parcel number and pickup code to
 * KodoUtils for upload. PATH_IMG is computed when the class loads, so MyApplication must already
 * have its instance before any member here is touched.
 */
package com.daldavo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Base64;

import com.daldavo.MyApplication;
import com.daldavo.locker.data.MessageEvent;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.AppGlobals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class BitmapUtils {

    /**
     * Evaluated once at class initialization; a null directory from getExternalFilesDir would
     * throw here. The trailing slash lets callers append a bare file name.
     */
    public static final String PATH_IMG = MyApplication
            .getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            .getAbsolutePath() + "/";


    /**
     * Returns a new bitmap of the same size and config with the source drawn at the origin, so src
     * itself is not modified.
     */
    public static Bitmap addWater(Bitmap src, String water) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(src, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // text size in pixels
        paint.setTextSize(60);
        paint.setAntiAlias(true);

        // Splits only on "\n"; any text whose baseline falls past the bitmap's bottom edge is
        // simply clipped.
        String[] array = water.split("\n");

        // The first baseline sits at 60 px, matching the 60 px text size, so the first line's tops
        // stay inside the image. Each later line moves down by the font height (descent minus
        // ascent): at a height of 70 px the baselines fall at 60, 130 and 200.
        int y = 60;
        for (String s : array) {
            canvas.drawText(s, 20, y, paint);
            y += (paint.descent() - paint.ascent());
        }

        return newBitmap;
    }

    /**
     * Bitmap to String
     *
     * @param bitmap
     * @return base64 String
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null when bitmap is null or an IOException occurs, so callers must handle a null
        // result.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP produces one continuous string without line breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将bitmap 居中裁剪为宽高
     */
    public static Bitmap centerCrop(Bitmap source, int width, int height) {
        // Only the aspect ratio of width/height is matched; the result is never scaled to those
        // dimensions. Example: a 400x200 source (ratio 2.0) with 100x100 requested takes the ratio
        // branch below, giving srcW=200 and srcX=100, so the middle 200x200 is returned.
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();
        final float desiredRatio = ((float) width) / height;
        final float sourceRatio = (float) sourceWidth / sourceHeight;
        // Exact float equality returns the same instance rather than a copy.
        if (sourceRatio == desiredRatio) {
            return source;
        }
        int srcX = 0;
        int srcY = 0;
        int srcW = sourceWidth;
        int srcH = sourceHeight;
        if (sourceRatio > desiredRatio) {
            srcW = (int) (sourceHeight * desiredRatio);
            // crop it
            srcX = (sourceWidth - srcW) / 2;
        } else {
            srcH = (int) (sourceWidth / desiredRatio);
            // crop it
            srcY = (sourceHeight - srcH) / 2;
        }
        return Bitmap.createBitmap(source, srcX, srcY, srcW, srcH);
    }

    public static boolean checkExist(String path) {
        File f = new File(path);
        return f.exists();
    }

    /**
     * 根据百分比压缩图片
     */
    public static Bitmap getCompressBitmap(Bitmap src, int quality) {
        // 质量压缩方法，把压缩后的数据存放到baos中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Round-trips through JPEG at the given quality (0–100) so the decoded bitmap carries the
        // compression artifacts. src is left unrecycled.
        src.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] datas = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
        try {
            baos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 按照角度旋转
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, float rotateDegree) {
        // Null in gives null out.
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateDegree);
        Bitmap nbmp2 = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // createBitmap can hand back the input itself when no new bitmap is needed, and that
        // instance must not be recycled. Otherwise the input is recycled, so callers must not use
        // it after this call.
        if (nbmp2.equals(bitmap)) {
            return nbmp2;
        }
        bitmap.recycle();
        return nbmp2;
    }

    public static void saveBitmap(String name, Bitmap bitmap, String parcelNo, String pickupCode) {
        Mylog.e("Save Bitmap Ready to save picture - 文件名: " + name + ", 包裹号: " + parcelNo);
        // An existing file with the same name is overwritten.
        File path = new File(PATH_IMG);
        Mylog.e("Save Bitmap Save Path=" + PATH_IMG);
        // If mkdirs fails, opening the stream below throws and the failure event is posted.
        if (!checkExist(PATH_IMG)) {
            Mylog.e("Save Bitmap TargetPath isn't exist, creating...");
            path.mkdirs();
        }
        File f = new File(PATH_IMG, name);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
            
            Mylog.e("Save Bitmap The picture is saved to your phone! 文件路径: " + f.getAbsolutePath());
            
            // 上传照片
            String filePath = PATH_IMG + name;
            Mylog.e("准备上传照片到服务器 - 路径: " + filePath + ", 包裹号: " + parcelNo);
            MyPreference.getInstance(AppGlobals.appContext).getTerminalId();
            // Upload starts only after the JPEG (quality 70) is written; the remote key is
            // "device_out/" plus the file name.
            KodoUtils.getInstance().upLoad(4, filePath, "device_out/" + name, true, parcelNo, pickupCode);
            Mylog.e("已调用上传方法 KodoUtils.upLoad");
        } catch (IOException e) {
            Mylog.e("保存照片时发生IO异常: " + e.getMessage(), e);
            e.printStackTrace();
            // Only failures post a SAVE_IMG event here; a successful save posts nothing.
            EventBus.getDefault().post(new MessageEvent("SAVE_IMG", "失败"));
        } catch (Exception e) {
            Mylog.e("保存照片时发生异常: " + e.getMessage(), e);
            e.printStackTrace();
            EventBus.getDefault().post(new MessageEvent("SAVE_IMG", "失败"));
        }
    }
}
