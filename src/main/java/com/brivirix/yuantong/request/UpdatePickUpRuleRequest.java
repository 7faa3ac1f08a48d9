package com.brivirix.yuantong.request;

/**
 * 修改驿站取件码规则，ruleCode 为规则序号的文本
 */
public class UpdatePickUpRuleRequest extends MomStationBaseRequest {

    private String ruleCode;

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }
}
