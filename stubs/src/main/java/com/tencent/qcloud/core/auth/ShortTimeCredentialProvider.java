package com.tencent.qcloud.core.auth;

/**
 * Stand-in for the Tencent COS SDK (not served): the account's key pair and how long a signature
 * made with it lasts.
 */
public class ShortTimeCredentialProvider {
    final String secretId;
    final String secretKey;
    final long keyDuration;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long keyDuration) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.keyDuration = keyDuration;
    }

    public boolean hasKeys() {
        return secretId != null && !secretId.isEmpty() && secretKey != null && !secretKey.isEmpty()
                && keyDuration > 0;
    }
}
