/*
 * Describes one configuration entry as four strings (name, value, description and creation time),
 * with plain accessors and no validation.
 */
package com.brivirix.yuantong.request;

public class WebConfigList {

    public String getConfigDesc() {
        return configDesc;
    }

    public String getConfigName() {
        return configName;
    }

    public String getConfigValue() {
        return configValue;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setConfigDesc(String configDesc) {
        this.configDesc = configDesc;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    private String configDesc;
    private String configName;
    private String configValue;
    /**
     * createTime is an unparsed string, so any format passes through, and it stays null until it
     * is set.
     */
    private String createTime;

}
