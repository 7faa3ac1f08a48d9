package com.tencent.cos.xml.transfer;

/**
 * Stand-in for the Tencent COS SDK (not served): transfer settings (none are used).
 */
public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
