package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;

/**
 * Stand-in for the Tencent COS SDK's service (not served). Buckets are folders under the
 * "cos.stub.root" system property (default: java.io.tmpdir/cos-stub); an object's URL is the one
 * the service would give it: scheme://bucket.cos.region.myqcloud.com/key.
 */
public class CosXmlService {
    final CosXmlServiceConfig config;
    final ShortTimeCredentialProvider credentials;

    public CosXmlService(Context context, CosXmlServiceConfig config, ShortTimeCredentialProvider credentials) {
        this.config = config;
        this.credentials = credentials;
    }

    public ShortTimeCredentialProvider credentials() {
        return credentials;
    }

    public File objectFile(String bucket, String key) {
        File root = new File(System.getProperty("cos.stub.root",
                new File(System.getProperty("java.io.tmpdir"), "cos-stub").getPath()));
        return new File(new File(root, bucket), key);
    }

    public String objectUrl(String bucket, String key) {
        return (config.https ? "https" : "http") + "://" + bucket + ".cos." + config.region + ".myqcloud.com/" + key;
    }
}
