/*
 * Holds a reply with a status code, a message, a success flag and a nested RepData. RepData
 * carries an image as a base64 string, a secret key, a token and a word list. No Jackson
 * annotations are present, so the JSON keys follow the bean names of the getters and setters. A
 * mapper at default settings rejects any unknown key at either level.
 */
package com.brivirix.yunda.response;

import java.util.List;

public class YdGetCodeResponse {

    private String repCode;
    private RepData repData;
    private String repMsg;
    /**
     * A primitive boolean, so a missing or null "success" reads as false, the same as an explicit
     * false.
     */
    private boolean success;

    public String getRepCode() {
        return repCode;
    }

    public RepData getRepData() {
        return repData;
    }

    public String getRepMsg() {
        return repMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setRepCode(String repCode) {
        this.repCode = repCode;
    }

    public void setRepData(RepData repData) {
        this.repData = repData;
    }

    public void setRepMsg(String repMsg) {
        this.repMsg = repMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public static class RepData {

        /**
         * Kept as base64 text. Nothing here decodes it into bytes.
         */
        private String originalImageBase64;
        private String secretKey;
        private String token;
        /**
         * Null when the key is absent. Otherwise the words keep the order of the JSON array.
         */
        private List<String> wordList;

        public String getOriginalImageBase64() {
            return originalImageBase64;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getToken() {
            return token;
        }

        public List<String> getWordList() {
            return wordList;
        }

        public void setOriginalImageBase64(String originalImageBase64) {
            this.originalImageBase64 = originalImageBase64;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setWordList(List<String> wordList) {
            this.wordList = wordList;
        }
    }
}
