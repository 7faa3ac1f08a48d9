package com.daldavo.cloud;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.data.MessageEvent;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.locker.ui.events.EventPostImg;
import com.daldavo.oneserver.data.CosAccountConfig;
import com.daldavo.util.AndroidUtil;
import com.daldavo.util.Mylog;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton uploader for Tencent COS. Both public methods lock the instance, so an upload that
 * waits on fetchAccountConfig also holds up other callers.
 */
public class CosUploader {
    static CosUploader instance;
    CosAccountConfig accountConfig = null;

    public synchronized static CosUploader getInstance() {
        if (instance == null)
            instance = new CosUploader();

        return instance;
    }

    /**
     * Makes up to three attempts and calls ServerClient.sleep(10000) after every failed one,
     * including the last. If every attempt fails, accountConfig stays null.
     */
    public synchronized void fetchAccountConfig() {
        for (int i = 0; i < 3; i++) {
            try {
                accountConfig = ServerClient.getInstance().getCosAccountConfig();
                if (accountConfig.success())
                    return;
                else
                    accountConfig = null;
            } catch (Throwable throwable) {
                Mylog.e(throwable);
            }

            ServerClient.sleep(10000);
        }
    }

    // type为3时上报日志上传结果，type为4时上报图片地址；
    // deleteAfterUpload为true时，上传结束后删除本地文件。
    public synchronized void uploadFile(final int type, final String filePath, final String uploadFolder, final boolean deleteAfterUpload, String imageGroup, String imageTag) {
        // The account config is fetched once and then reused until an onFail with client error
        // 10001 clears it.
        if (accountConfig == null)
            fetchAccountConfig();

        final String imgtag = imageTag;
        final String imggroup = imageGroup;

        Mylog.d("Uploading " + filePath + " to " + uploadFolder);

        final ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(
                accountConfig.secret_id,
                accountConfig.secret_key,
                300L //密钥有效时长
        );

        CosXmlServiceConfig.Builder serviceConfigBuilder = new CosXmlServiceConfig.Builder();
        serviceConfigBuilder.setRegion(accountConfig.region);
        serviceConfigBuilder.isHttps(true);
        CosXmlServiceConfig serviceConfig = serviceConfigBuilder.builder();

        TransferConfig transferConfig = new TransferConfig.Builder().build();

        com.tencent.cos.xml.CosXmlService cosXmlService = new com.tencent.cos.xml.CosXmlService(AppGlobals.appContext, serviceConfig, credentialProvider);
        final TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

        // Example: sub_dir "dev", machine_id "ab12" and uploadFolder "img" give "dev/AB12/img".
        final String cosPath = accountConfig.sub_dir + "/" + RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext).machine_id.toUpperCase() + "/" + uploadFolder;

        // 类型3、4使用固定的存储桶
        String bucketToUse = type == 3 || type == 4 ? "example-bucket-1250000000" : accountConfig.bucketname;

        // The upload runs asynchronously. The method returns before either callback runs, so the
        // callbacks run outside this method's lock.
        transferManager.upload(bucketToUse, cosPath, filePath, null).setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                Mylog.d("上传成功：" + result.accessUrl);

                // A successful upload posts an event only for types 3 and 4. Other types just log.
                if (type == 3) {
                    EventBus.getDefault().post(new com.daldavo.locker.data.MessageEvent("UPLOG", filePath + "上传成功"));
                } else if (type == 4) {
                    EventBus.getDefault().post(new EventPostImg(imggroup, imgtag, result.accessUrl));
                }

                if (deleteAfterUpload) {
                    AndroidUtil.deleteQuitely(filePath);
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                Mylog.e(clientException);
                if (serviceException != null)
                    Mylog.e(serviceException.getMessage());

                if (type == 3)
                    EventBus.getDefault().post(new com.daldavo.locker.data.MessageEvent("UPLOG", filePath + "上传失败"));

                // On client error 10001 the cached config is dropped, so the next upload fetches
                // it again.
                if (clientException != null && clientException.errorCode == 10001) {
                    accountConfig = null;
                }

                // The local file is deleted even after a failure, so a failed upload cannot be
                // retried from disk.
                if (deleteAfterUpload)
                    AndroidUtil.deleteQuitely(filePath);
            }
        });
    }
}
