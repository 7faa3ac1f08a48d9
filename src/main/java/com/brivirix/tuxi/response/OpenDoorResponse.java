/*
 * Wraps the reply to an open-door request: a top-level code, message and status flag, plus a
 * nested DataDto holding a data type string and a boolean value. Nothing is computed; every
 * accessor returns or stores its field as is.
 */
package com.brivirix.tuxi.response;

public class OpenDoorResponse {

    /**
     * code :
     * msg :
     * status : true
     * data : {"dataType":"1","dataValue":true}
     */

    private String code;
    private String msg;
    private boolean status;
    /**
     * Stays null until setData is called, so getData can return null and callers should check
     * before reading dataType or dataValue.
     */
    private DataDto data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public DataDto getData() {
        return data;
    }

    public void setData(DataDto data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an enclosing OpenDoorResponse instance; it only
     * pairs a type string with a boolean.
     */
    public static class DataDto {
        /**
         * dataType : 1
         * dataValue : true
         */

        private String dataType;
        private boolean dataValue;

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public boolean isDataValue() {
            return dataValue;
        }

        public void setDataValue(boolean dataValue) {
            this.dataValue = dataValue;
        }
    }
}
