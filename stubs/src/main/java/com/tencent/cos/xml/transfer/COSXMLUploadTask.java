package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the Tencent COS SDK's upload task (not served). The upload runs on its own thread
 * once the result listener is set: with the account's keys it copies the file into the bucket's
 * folder and answers the object's URL; without keys it fails with client error 10001, a missing
 * or unreadable file with 10002.
 */
public class COSXMLUploadTask {
    public static final int INVALID_CREDENTIALS = 10001;
    public static final int IO_ERROR = 10002;

    private final CosXmlService service;
    private final String bucket;
    private final String cosPath;
    private final String srcPath;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.srcPath = srcPath;
    }

    public void setCosXmlResultListener(final CosXmlResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CosXmlRequest request = new CosXmlRequest(bucket, cosPath);
                if (!service.credentials().hasKeys()) {
                    listener.onFail(request, new CosXmlClientException(INVALID_CREDENTIALS, "no secret id/key"), null);
                    return;
                }
                try {
                    File target = service.objectFile(bucket, cosPath);
                    target.getParentFile().mkdirs();
                    Files.copy(new File(srcPath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    listener.onFail(request, new CosXmlClientException(IO_ERROR, String.valueOf(e)), null);
                    return;
                }
                CosXmlResult result = new CosXmlResult();
                result.accessUrl = service.objectUrl(bucket, cosPath);
                listener.onSuccess(request, result);
            }
        }, "cos-upload").start();
    }
}
