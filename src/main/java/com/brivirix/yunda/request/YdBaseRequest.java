/*
 * Builds the common envelope that every Yunda request here shares. The constructors fill fixed
 * client fields (app version, sign method, version, appid and a device description) and stamp
 * req_time. When a login response is present, they also copy the user id and token from the static
 * login state in YdConfig. Subclasses call one of the two constructors and add their own payload
 * fields, and Jackson annotations give each field its JSON name. Login state is read only once, at
 * construction, so a request built before login carries no token until setToken is called.
 */
package com.brivirix.yunda.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.brivirix.yunda.YdConfig;

/**
 * 韵达请求类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YdBaseRequest{

    /**
     * Takes the user id from YdConfig: userId and token are filled only if
     * YdConfig.ydLoginResponse is non-null, and both stay null otherwise.
     */
    public YdBaseRequest(String action) {
        this.action = action;
        this.appver = "4.24.3";
        this.sign_method = "yd_md5";
        this.version = "V1.0";
        this.deviceParam = new DeviceParamDTO();
        this.deviceParam.setDeviceName("iPhone X");
        this.deviceParam.setDeviceType("iPhone10,3");
        this.appid = "YOUR_YD_APP_ID";
        // Milliseconds since the epoch at construction time; a request kept and sent later still
        // carries this value unless setReq_time replaces it.
        this.req_time = System.currentTimeMillis();
        if (YdConfig.ydLoginResponse != null) {
            this.userId = YdConfig.account;
            this.token = YdConfig.getToken();
        }
    }

    /**
     * Repeats the defaults of the one-argument constructor, so a changed default must be edited in
     * both places; the token still depends on the login state, but userId always comes from the
     * argument.
     */
    public YdBaseRequest(String action, String userId) {
        this.action = action;
        this.appver = "4.24.3";
        this.sign_method = "yd_md5";
        this.version = "V1.0";
        this.deviceParam = new DeviceParamDTO();
        this.deviceParam.setDeviceName("iPhone X");
        this.deviceParam.setDeviceType("iPhone10,3");
        this.appid = "YOUR_YD_APP_ID";
        this.req_time = System.currentTimeMillis();
        if (YdConfig.ydLoginResponse != null) {
            this.token = YdConfig.getToken();
        }
        // Assigned after the login check, so the caller's value is used in every case, even when
        // it is null.
        this.userId = userId;
    }

    @JsonProperty("action")
    private String action;
    @JsonProperty("appver")
    private String appver;
    @JsonProperty("sign_method")
    private String sign_method;
    @JsonProperty("version")
    private String version;
    @JsonProperty("deviceParam")
    private com.brivirix.yunda.request.YdBaseRequest.DeviceParamDTO deviceParam;
    @JsonProperty("appid")
    private String appid;
    @JsonProperty("req_time")
    private long req_time;
    @JsonProperty("userId")
    private String userId;
    @JsonProperty("token")
    private String token;

    public String getAction() {
        return action;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppver() {
        return appver;
    }

    public DeviceParamDTO getDeviceParam() {
        return deviceParam;
    }

    public long getReq_time() {
        return req_time;
    }

    public String getSign_method() {
        return sign_method;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public void setDeviceParam(DeviceParamDTO deviceParam) {
        this.deviceParam = deviceParam;
    }

    public void setReq_time(long req_time) {
        this.req_time = req_time;
    }

    public void setSign_method(String sign_method) {
        this.sign_method = sign_method;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }



    /**
     * Serialized as a nested object under deviceParam; both constructors create one, so it is
     * non-null unless setDeviceParam(null) is called.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DeviceParamDTO {
        @JsonProperty("deviceName")
        private String deviceName;
        @JsonProperty("deviceType")
        private String deviceType;

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }
    }

}
