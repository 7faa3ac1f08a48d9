package com.daldavo.inbound;

import android.text.TextUtils;

import com.daldavo.api.ServerClient;
import com.daldavo.db.entity.ThirdAccountEntity;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.oneserver.data.ThirdAccuntListResponse;
import com.daldavo.oneserver.data.ThirdAccuntResponse;
import com.daldavo.util.Mylog;
import com.google.gson.Gson;
import com.brivirix.duoduo.DDConfig;
import com.brivirix.miaozhan.MZConfig;
import com.brivirix.tuxi.http.TuXiRequestUtil;
import com.brivirix.yunda.http.YunDaRequestUtil;
import com.brivirix.zhongyou.http.MomStationRequestUtil;
import com.brivirix.zhongyou.utils.LoginInfo;

/**
 * 同步第三方账号：定时从服务器取本机的第三方账号存入账号表，中邮、兔喜、韵达按账号密码登录
 */
public class ThirdAccountSyncThread extends Thread {
    private static ThirdAccountSyncThread instance;
    public static volatile boolean running = false;
    private static Gson gson = new Gson();

    public static synchronized void launch() {
        if (instance == null || !instance.isAlive()) {
            instance = new ThirdAccountSyncThread();
            instance.start();
        }
    }

    @Override
    public void run() {
        super.run();
        running = true;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                syncAccounts();
            } catch (Exception e) {
                Mylog.e("同步第三方账号异常：" + e.getMessage());
            }
            try {
                Thread.sleep(30 * 60 * 1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        running = false;
    }

    /**
     * Each account the server lists for this machine is saved under its type; the login already
     * saved with it is kept.
     */
    private static void syncAccounts() throws Exception {
        String terminalId = MyPreference.getInstance(AppGlobals.appContext).getTerminalId();
        if (terminalId == null) {
            return;
        }
        ThirdAccuntListResponse response = ServerClient.getInstance().queryAccountInformation(terminalId);
        if (response == null || response.data == null) {
            Mylog.e("获取第三方账号失败");
            return;
        }
        for (ThirdAccuntResponse accountResponse : response.data) {
            ThirdAccountEntity account = AccountEntityHelper.getIntance().getAccountByType(accountResponse.account_type);
            account.setAccount(accountResponse.account);
            account.setPwd(accountResponse.password);
            account.setLat(accountResponse.latitude);
            account.setLng(accountResponse.longitude);
            account.setShopCode(accountResponse.store_code);
            AccountEntityHelper.getIntance().insertOrReplace(account);
            switch (accountResponse.account_type) {
                case "多多买菜":
                    DDConfig.account = accountResponse.account;
                    break;
                case "喵站":
                    MZConfig.account = accountResponse.account;
                    break;
                case "中邮E通":
                    // 中邮 logs in by password: its login starts from the account and password.
                    if (TextUtils.isEmpty(account.getLoginInfo())) {
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.setAccount(accountResponse.account);
                        loginInfo.setPassword(accountResponse.password);
                        account.setLoginInfo(gson.toJson(loginInfo));
                        AccountEntityHelper.getIntance().insertOrReplace(account);
                        Mylog.e("中邮e通登录：" + MomStationRequestUtil.LoginWithPasswd());
                    }
                    break;
                case "兔喜":
                    // 兔喜 and 韵达 log in by password; their answer is the login the workers read.
                    if (TextUtils.isEmpty(account.getLoginInfo())) {
                        saveLogin(account, TuXiRequestUtil.login(accountResponse.account, accountResponse.password));
                    }
                    break;
                case "韵达":
                    if (TextUtils.isEmpty(account.getLoginInfo())) {
                        saveLogin(account, YunDaRequestUtil.login(accountResponse.account, accountResponse.password));
                    }
                    break;
                default:
                    break;
            }
        }
        Mylog.e("已同步第三方账号" + response.data.size() + "个");
    }

    private static void saveLogin(ThirdAccountEntity account, Object login) {
        Mylog.e(account.getType() + "登录：" + (login != null));
        if (login != null) {
            account.setLoginInfo(gson.toJson(login));
            AccountEntityHelper.getIntance().insertOrReplace(account);
        }
    }
}
