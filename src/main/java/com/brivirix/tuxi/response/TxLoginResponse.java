/*
 * Holds a login reply: access and refresh tokens, scope, staff and user identifiers, a union id, a
 * two-factor code, a risk flag and weak-password details with a reset URL. Each field has a plain
 * getter and setter with no checks, so values come back exactly as set, and unset ones stay null,
 * 0 or false.
 */
package com.brivirix.tuxi.response;

public class TxLoginResponse {

    /**
     * Both tokens are held as plain strings; this class tracks no expiry for them.
     */
    private String accessToken;
    private String code;
    /**
     * An int flag rather than a boolean, so the meaning of each value is left to the caller.
     */
    private int isRisk;
    /**
     * Because the field name itself starts with "is", its getter is named isIsWeakPassword and its
     * setter setIsWeakPassword.
     */
    private boolean isWeakPassword;
    private String refreshToken;
    private String resetPasswdUrl;
    private String scope;
    private String staffCode;
    private String twoFactorCode;
    private String unionId;
    /**
     * Stored as an int, so ids beyond the int range cannot be held here.
     */
    private int userId;
    private String weakPasswordTips;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIsRisk() {
        return isRisk;
    }

    public void setIsRisk(int isRisk) {
        this.isRisk = isRisk;
    }

    public boolean isIsWeakPassword() {
        return isWeakPassword;
    }

    public void setIsWeakPassword(boolean isWeakPassword) {
        this.isWeakPassword = isWeakPassword;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getResetPasswdUrl() {
        return resetPasswdUrl;
    }

    public void setResetPasswdUrl(String resetPasswdUrl) {
        this.resetPasswdUrl = resetPasswdUrl;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getTwoFactorCode() {
        return twoFactorCode;
    }

    public void setTwoFactorCode(String twoFactorCode) {
        this.twoFactorCode = twoFactorCode;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getWeakPasswordTips() {
        return weakPasswordTips;
    }

    public void setWeakPasswordTips(String weakPasswordTips) {
        this.weakPasswordTips = weakPasswordTips;
    }
}
