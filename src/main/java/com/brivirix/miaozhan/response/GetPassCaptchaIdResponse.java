/*
 * Wraps the reply to a captcha request. An envelope with an error code, message, request id and
 * success flag surrounds a DataBean that holds the two image URLs, a request id string and a y
 * value, as shown in the class comment.
 */
package com.brivirix.miaozhan.response;

public class GetPassCaptchaIdResponse {

    /**
     * data : {"pieceImage":"图片url","puzzleImage":"底图url","request_id":"2e7277dfe4b045cdbd71ee092822a691","y":"44"}
     * errorCode : 0
     * errorMessage :
     * requestId : 11332790115
     * success : true
     */

    private DataBean data;
    /**
     * All envelope fields are boxed types, so a field missing from the reply stays null instead of
     * turning into 0 or false.
     */
    private Integer errorCode;
    private String errorMessage;
    private Long requestId;
    private Boolean success;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    /**
     * Returns a Boolean, so the result is null when success was never set. Using it directly in a
     * condition then throws NullPointerException on unboxing.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public static class DataBean {
        /**
         * pieceImage : 图片url
         * puzzleImage : 底图url
         * request_id : 2e7277dfe4b045cdbd71ee092822a691
         * y : 44
         */

        private String pieceImage;
        private String puzzleImage;
        /**
         * Named with an underscore to match the request_id key in the sample, and kept separate
         * from the outer numeric requestId.
         */
        private String request_id;
        private Integer y;

        public String getPieceImage() {
            return pieceImage;
        }

        public void setPieceImage(String pieceImage) {
            this.pieceImage = pieceImage;
        }

        public String getPuzzleImage() {
            return puzzleImage;
        }

        public void setPuzzleImage(String puzzleImage) {
            this.puzzleImage = puzzleImage;
        }

        public String getRequest_id() {
            return request_id;
        }

        public void setRequest_id(String request_id) {
            this.request_id = request_id;
        }

        public Integer getY() {
            return y;
        }

        public void setY(Integer y) {
            this.y = y;
        }
    }
}
