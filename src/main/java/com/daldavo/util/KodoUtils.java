package com.daldavo.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daldavo.locker.data.MessageEvent;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.locker.ui.events.EventPostImg;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * 七牛云存储（Kodo）表单上传，上传凭证由 Auth.create 生成。
 * 上传地址、访问域名、空间与密钥取自设置（默认 SharedPreferences 的 kodo_* 项）。
 */
public class KodoUtils {
    public static final String PREF_UPLOAD_URL = "kodo_upload_url";
    public static final String PREF_DOMAIN = "kodo_domain";
    public static final String PREF_BUCKET = "kodo_bucket";
    public static final String PREF_ACCESS_KEY = "kodo_access_key";
    public static final String PREF_SECRET_KEY = "kodo_secret_key";
    private static final String DEFAULT_UPLOAD_URL = "https://upload.qiniup.com";

    private static KodoUtils instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized KodoUtils getInstance() {
        if (instance == null)
            instance = new KodoUtils();
        return instance;
    }

    // type为3时上报日志上传结果，type为4时上报图片地址；
    // deleteAfterUpload为true时，上传结束后删除本地文件。上传在调用线程上完成。
    public void upLoad(int type, String filePath, String key, boolean deleteAfterUpload, String imageGroup, String imageTag) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppGlobals.appContext);
        String token = Auth.create(sp.getString(PREF_BUCKET, ""), sp.getString(PREF_ACCESS_KEY, ""), sp.getString(PREF_SECRET_KEY, ""));
        File file = new File(filePath);
        Mylog.d("Uploading " + filePath + " as " + key);

        String url = null;
        try {
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("token", token)
                    .addFormDataPart("key", key)
                    // the day's log file grows while it is sent: send what it holds now
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), readAll(file)))
                    .build();
            Request request = new Request.Builder().url(sp.getString(PREF_UPLOAD_URL, DEFAULT_UPLOAD_URL)).post(body).build();
            Response response = client.newCall(request).execute();
            String text = response.body().string();
            if (response.isSuccessful()) {
                url = sp.getString(PREF_DOMAIN, "") + "/" + new JSONObject(text).getString("key");
            } else {
                Mylog.e("上传失败：" + response.code() + " " + text);
            }
        } catch (Exception e) {
            Mylog.e(e);
        }

        if (url != null) {
            Mylog.d("上传成功：" + url);
            if (type == 3) {
                EventBus.getDefault().post(new MessageEvent("UPLOG", filePath + "上传成功"));
            } else if (type == 4) {
                EventBus.getDefault().post(new EventPostImg(imageGroup, imageTag, url));
            }
        } else if (type == 3) {
            EventBus.getDefault().post(new MessageEvent("UPLOG", filePath + "上传失败"));
        }

        if (deleteAfterUpload) {
            FileUtils.deleteDirOrFile(file);
        }
    }

    private static byte[] readAll(File file) throws IOException {
        BufferedSource source = Okio.buffer(Okio.source(file));
        try {
            return source.readByteArray();
        } finally {
            source.close();
        }
    }
}
