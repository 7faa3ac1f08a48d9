/*
 * Body for ApiService.inBoundUpload, bundling a StageAsyncCheckRequest, a StageInCome and an
 * UpdateWebConfigReq with two boolean flags. The setters store the caller's objects by reference,
 * so changing one after setting it also changes this request.
 */
package com.brivirix.yuantong.request;

public class InBoundRequest {

    private StageAsyncCheckRequest stageAsyncCheckRequest;
    private StageInCome stageInCome;
    /**
     * checkFlag and logisticsCodeIdentify are primitives and are false until set.
     */
    private boolean checkFlag;
    private boolean logisticsCodeIdentify;
    /**
     * The field name is capitalized and identical to its type name, so a serializer that uses
     * field names emits that capitalized key.
     */
    private UpdateWebConfigReq UpdateWebConfigReq;

    public StageAsyncCheckRequest getStageAsyncCheckRequest() {
        return stageAsyncCheckRequest;
    }

    public void setStageAsyncCheckRequest(StageAsyncCheckRequest stageAsyncCheckRequest) {
        this.stageAsyncCheckRequest = stageAsyncCheckRequest;
    }

    public StageInCome getStageInCome() {
        return stageInCome;
    }

    public void setStageInCome(StageInCome stageInCome) {
        this.stageInCome = stageInCome;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }

    public boolean isLogisticsCodeIdentify() {
        return logisticsCodeIdentify;
    }

    public void setLogisticsCodeIdentify(boolean logisticsCodeIdentify) {
        this.logisticsCodeIdentify = logisticsCodeIdentify;
    }

    public UpdateWebConfigReq getUpdateWebConfigReq() {
        return UpdateWebConfigReq;
    }

    public void setUpdateWebConfigReq(UpdateWebConfigReq updateWebConfigReq) {
        this.UpdateWebConfigReq = updateWebConfigReq;
    }


}
