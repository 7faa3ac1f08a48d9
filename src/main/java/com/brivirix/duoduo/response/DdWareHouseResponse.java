/*
 * Holds a reply carrying success, an error code, two error message fields, a ResultBean of
 * image_name and print_data strings, and a ToastBean of message and type. Every value is stored
 * and returned unchanged.
 */
package com.brivirix.duoduo.response;

public class DdWareHouseResponse {

    private String error_code;
    private ResultBean result;
    /**
     * error_message and error_msg are separate properties. A reply that uses only one key fills
     * only that field, and the other stays null.
     */
    private String error_message;
    private String error_msg;
    private boolean success;
    /**
     * toast and result are each null until set, independent of success.
     */
    private ToastBean toast;

    public String getError_code () {
        return error_code;
    }

    public ResultBean getResult () {
        return result;
    }

    public String getError_message () {
        return error_message;
    }

    public String getError_msg () {
        return error_msg;
    }

    public boolean isSuccess () {
        return success;
    }

    public ToastBean getToast () {
        return toast;
    }

    public void setError_code (String error_code) {
        this.error_code = error_code;
    }

    public void setResult (ResultBean result) {
        this.result = result;
    }

    public void setError_message (String error_message) {
        this.error_message = error_message;
    }

    public void setError_msg (String error_msg) {
        this.error_msg = error_msg;
    }

    public void setSuccess (boolean success) {
        this.success = success;
    }

    public void setToast (ToastBean toast) {
        this.toast = toast;
    }

    public static class ResultBean {

        private String image_name;
        /**
         * print_data is kept as one string exactly as given, and nothing here decodes or splits
         * it.
         */
        private String print_data;

        public String getImage_name () {
            return image_name;
        }

        public String getPrint_data () {
            return print_data;
        }

        public void setImage_name (String image_name) {
            this.image_name = image_name;
        }

        public void setPrint_data (String print_data) {
            this.print_data = print_data;
        }
    }

    /**
     * Has the same message and type pair as ToastDTO but no audio_list, and the two classes are
     * not interchangeable.
     */
    public static class ToastBean {

        private String message;
        private String type;

        public String getMessage () {
            return message;
        }

        public String getType () {
            return type;
        }

        public void setMessage (String message) {
            this.message = message;
        }

        public void setType (String type) {
            this.type = type;
        }
    }
}
