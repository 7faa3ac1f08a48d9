package com.daldavo.db.entity;

/**
 * One admin account stored on this machine. pwd holds the hashed password that the login screen
 * compares against.
 */
public class AdminAccount {
    private String account;
    private String pwd;

    public AdminAccount(String account, String pwd) {
        this.account = account;
        this.pwd = pwd;
    }

    public AdminAccount() {
    }

    public String getAccount() {
        return this.account;
    }

    public String getPwd() {
        return this.pwd;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
