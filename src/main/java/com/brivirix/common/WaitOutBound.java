package com.brivirix.common;

//待第三方出库的包裹
public class WaitOutBound {

    private String billCode;
    private String third_type;

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getThird_type() {
        return third_type;
    }

    public void setThird_type(String third_type) {
        this.third_type = third_type;
    }
}
