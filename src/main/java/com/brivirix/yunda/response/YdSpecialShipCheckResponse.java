package com.brivirix.yunda.response;

public class YdSpecialShipCheckResponse {

    private boolean result;
    private int code;
    private String message;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private boolean forbidArrive;
        private boolean highLightFlag;
        private String shipId;
        private boolean wrongDivideFlag;
        private String wrongDivideMessage;
        private String type;
        private String tikTokTag;
        private String code;
        private String message;

        public boolean isForbidArrive() {
            return forbidArrive;
        }

        public void setForbidArrive(boolean forbidArrive) {
            this.forbidArrive = forbidArrive;
        }

        public boolean isHighLightFlag() {
            return highLightFlag;
        }

        public void setHighLightFlag(boolean highLightFlag) {
            this.highLightFlag = highLightFlag;
        }

        public String getShipId() {
            return shipId;
        }

        public void setShipId(String shipId) {
            this.shipId = shipId;
        }

        public boolean isWrongDivideFlag() {
            return wrongDivideFlag;
        }

        public void setWrongDivideFlag(boolean wrongDivideFlag) {
            this.wrongDivideFlag = wrongDivideFlag;
        }

        public String getWrongDivideMessage() {
            return wrongDivideMessage;
        }

        public void setWrongDivideMessage(String wrongDivideMessage) {
            this.wrongDivideMessage = wrongDivideMessage;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTikTokTag() {
            return tikTokTag;
        }

        public void setTikTokTag(String tikTokTag) {
            this.tikTokTag = tikTokTag;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
