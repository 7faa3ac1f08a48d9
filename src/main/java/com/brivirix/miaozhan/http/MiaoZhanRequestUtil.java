package com.brivirix.miaozhan.http;

import android.text.TextUtils;

import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.entity.ThirdAccountEntity;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.locker.ui.events.EventMiaoZhan;
import com.daldavo.mqtt.data.ThirdMessage;
import com.daldavo.util.Mylog;
import com.daldavo.util.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brivirix.common.AbOutBoundEvent;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.OutBoundEvent;
import com.brivirix.common.WaitInBound;
import com.brivirix.miaozhan.MZConfig;
import com.brivirix.miaozhan.request.StationCheckInV2Request;
import com.brivirix.miaozhan.request.StationCheckOutV2Request;
import com.brivirix.miaozhan.response.BaseResponse;
import com.brivirix.miaozhan.response.CheckInV2ResponseData;
import com.brivirix.miaozhan.response.ListStationResponse;
import com.brivirix.miaozhan.response.NoV3ResponseData;
import com.brivirix.miaozhan.response.Query4CheckoutByMailNoResponse;
import com.brivirix.miaozhan.response.SmsLoginResponse;
import com.brivirix.miaozhan.response.StationCheckOutV2Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 喵站网关接口（请求体带 API_NAME / VERSION，需登录的带 token 头）：短信登录、快递公司与站点、站点密钥、
 * 查件（缓存供入库）、入库、出库前查件后出库/错分退回/重发短信。请求依次在后台线程发出，结果以 EventBus 事件告知
 */
public class MiaoZhanRequestUtil {

    public static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final ExecutorService EXECUTOR = ThreadPoolManager.single("miaozhan-request");
    private static final Type EMPTY = new TypeToken<BaseResponse<Object>>(){}.getType();

    //快递公司ID -> 名称，入库时用
    private static final Map<String, String> companies = new ConcurrentHashMap<>();

    /**
     * 发送登录短信验证码
     */
    public static void mzSendSms() {
        EXECUTOR.execute(() -> {
            try {
                BaseResponse<Object> resp = call(api("mtop.sto.miaozhan.user.sendLoginSms", "1.0", false, "mobile", MZConfig.account), EMPTY);
                post(resp.isSuccess(), "喵站短信验证码发送", resp.getErrorMessage());
            } catch (Exception e) {
                post(false, "喵站短信验证码发送", e.toString());
            }
        });
    }

    /**
     * 短信验证码登录，成功后登录信息存入三方账号
     */
    public static void mzSmsLogin(final String code) {
        EXECUTOR.execute(() -> {
            try {
                SmsLoginResponse resp = call(api("mtop.sto.miaozhan.user.smsLogin", "1.0", false,
                        "mobile", MZConfig.account, "smsCode", code), SmsLoginResponse.class);
                boolean ok = resp.isSuccess() && resp.getData() != null && !TextUtils.isEmpty(resp.getData().getToken());
                if (ok) {
                    MZConfig.loginResult = resp.getData();
                    saveLogin();
                }
                post(ok, "喵站短信验证码登录", resp.getErrorMessage());
            } catch (Exception e) {
                post(false, "喵站短信验证码登录", e.toString());
            }
        });
    }

    /**
     * 获取快递公司列表
     */
    public static void getQueryLogisticsCompanyList() {
        EXECUTOR.execute(() -> {
            try {
                String error = loadCompanies();
                post(error == null, "喵站获取快递公司列表", error);
            } catch (Exception e) {
                post(false, "喵站获取快递公司列表", e.toString());
            }
        });
    }

    private static String loadCompanies() throws IOException {
        BaseResponse<List<Map<String, String>>> resp = call(api("mtop.sto.miaozhan.company.queryLogisticsCompanyList", "1.0", true),
                new TypeToken<BaseResponse<List<Map<String, String>>>>(){}.getType());
        if (!resp.isSuccess() || resp.getData() == null) {
            return String.valueOf(resp.getErrorMessage());
        }
        for (Map<String, String> company : resp.getData()) {
            companies.put(company.get("companyId"), company.get("companyName"));
        }
        return null;
    }

    /**
     * 获取账号下的站点列表
     */
    public static void listStation() {
        EXECUTOR.execute(() -> {
            try {
                ListStationResponse resp = call(api("mtop.sto.miaozhan.station.listStation", "1.0", true), ListStationResponse.class);
                if (resp.isSuccess()) {
                    Mylog.e("喵站获取站点列表成功");
                    EventBus.getDefault().post(new EventMiaoZhan(true, "喵站获取站点列表成功",
                            resp.getData() == null ? new ArrayList<>() : resp.getData()));
                } else {
                    post(false, "喵站获取站点列表", resp.getErrorMessage());
                }
            } catch (Exception e) {
                post(false, "喵站获取站点列表", e.toString());
            }
        });
    }

    /**
     * 设置当前站点，成功消息为 "喵站设置站点成功:站点ID"
     */
    public static void setStationId(final String stationId) {
        EXECUTOR.execute(() -> {
            try {
                BaseResponse<Object> resp = call(api("mtop.sto.miaozhan.station.setStationId", "1.0", true, "stationId", stationId), EMPTY);
                if (resp.isSuccess()) {
                    MZConfig.getLoginResult().setSelectedStationId(stationId);
                    saveLogin();
                    Mylog.e("喵站设置站点成功:" + stationId);
                    EventBus.getDefault().post(new EventMiaoZhan(true, "喵站设置站点成功:" + stationId));
                } else {
                    post(false, "喵站设置站点", resp.getErrorMessage());
                }
            } catch (Exception e) {
                post(false, "喵站设置站点", e.toString());
            }
        });
    }

    /**
     * 获取当前站点的加密密钥（解密出库返回的 otherData 用）
     */
    public static void getStationKey() {
        EXECUTOR.execute(() -> {
            try {
                BaseResponse<String> resp = call(api("mtop.sto.miaozhan.station.getStationKey", "1.0", true),
                        new TypeToken<BaseResponse<String>>(){}.getType());
                boolean ok = resp.isSuccess() && !TextUtils.isEmpty(resp.getData());
                if (ok) {
                    MZConfig.getLoginResult().setStationKey(resp.getData());
                    saveLogin();
                }
                post(ok, "喵站获取当前站点加密密钥", resp.getErrorMessage());
            } catch (Exception e) {
                post(false, "喵站获取当前站点加密密钥", e.toString());
            }
        });
    }

    /**
     * 按单号查件，缓存供入库使用
     */
    public static void queryCollectOrderByMailNoV3(final String bill) {
        EXECUTOR.execute(() -> {
            try {
                queryCollectOrder(bill);
            } catch (Exception e) {
                Mylog.e(bill + "喵站查件异常：" + e.getMessage());
            }
        });
    }

    private static NoV3ResponseData queryCollectOrder(String bill) throws IOException {
        BaseResponse<NoV3ResponseData> resp = call(api("mtop.sto.miaozhan.collect.queryCollectOrderByMailNo", "3.0", true, "mailNo", bill),
                new TypeToken<BaseResponse<NoV3ResponseData>>(){}.getType());
        if (!resp.isSuccess() || resp.getData() == null) {
            Mylog.e(bill + "喵站查件失败：" + resp.getErrorMessage());
            return null;
        }
        Mylog.e(bill + "喵站查件成功");
        BillInfo billInfo = new BillInfo();
        billInfo.setType(MZConfig.TAG);
        billInfo.setJson(gson.toJson(resp.getData()));
        BillInfoEntityHelper.getIntance().insertDataByPackageAndType(billInfo, bill, MZConfig.TAG);
        return resp.getData();
    }

    /**
     * 入库：response 为缓存的查件结果（没有时先查件），结果以 InBoundEvent（"单号###格口号"，verify_code 为站点取件码）告知
     */
    public static void stationCheckIn(final WaitInBound waitInBound) {
        EXECUTOR.execute(() -> {
            String bill = waitInBound.getBillCode();
            String event = bill + "###" + waitInBound.getChannel_number();
            try {
                NoV3ResponseData order = (NoV3ResponseData) waitInBound.getResponse();
                if (order == null) {
                    order = queryCollectOrder(bill);
                }
                if (order == null) {
                    EventBus.getDefault().post(new InBoundEvent(false, "喵站未查到包裹信息", event, MZConfig.TAG));
                    return;
                }
                String companyId = String.valueOf(order.getLogisticsCompanyId());
                if (!companies.containsKey(companyId)) {
                    loadCompanies();
                }
                StationCheckInV2Request.MailInfoListBean mail = new StationCheckInV2Request.MailInfoListBean();
                mail.setMailNo(bill);
                mail.setCompanyId(order.getLogisticsCompanyId());
                mail.setCompanyName(companies.get(companyId));
                mail.setMobile(waitInBound.getPhone());
                mail.setPickUpCode(waitInBound.getPickupCode());
                if (order.getCustomInfoDTO() != null) {
                    mail.setRecName(order.getCustomInfoDTO().getName());
                    mail.setSmsChannel(order.getCustomInfoDTO().getChannel());
                    mail.setVirtualMobile(order.getCustomInfoDTO().getVirtualMobile());
                }
                StationCheckInV2Request request = new StationCheckInV2Request();
                request.setMailInfoList(gson.toJson(Collections.singletonList(mail)));
                BaseResponse<List<CheckInV2ResponseData>> resp = call(gson.toJsonTree(request).getAsJsonObject(),
                        new TypeToken<BaseResponse<List<CheckInV2ResponseData>>>(){}.getType());
                CheckInV2ResponseData done = null;
                if (resp.getData() != null) {
                    for (CheckInV2ResponseData data : resp.getData()) {
                        if (bill.equals(data.getWaybillNo()) && data.isSuccess()) {
                            done = data;
                        }
                    }
                }
                if (done != null) {
                    Mylog.e(bill + "喵站入库成功，取件码：" + done.getPickUpCode());
                    InBoundEvent inBoundEvent = new InBoundEvent(true, event, MZConfig.TAG);
                    inBoundEvent.setVerify_code(done.getPickUpCode());
                    EventBus.getDefault().post(inBoundEvent);
                } else {
                    Mylog.e(bill + "喵站入库失败：" + resp.getErrorMessage());
                    balanceWarning(resp.getErrorMessage());
                    EventBus.getDefault().post(new InBoundEvent(false, resp.getErrorMessage(), event, MZConfig.TAG));
                }
            } catch (Exception e) {
                Mylog.e(bill + "喵站入库异常：" + e.getMessage());
                EventBus.getDefault().post(new InBoundEvent(false, e.toString(), event, MZConfig.TAG));
            }
        });
    }

    /**
     * 查出在库包裹，再按 action 出库、错分退回或重发取件短信
     */
    public static void query4CheckoutByMailNo(final String bill, final String action) {
        EXECUTOR.execute(() -> {
            try {
                Query4CheckoutByMailNoResponse resp = call(api("mtop.sto.miaozhan.collect.query4CheckoutByMailNo", "1.0", true, "mailNo", bill),
                        Query4CheckoutByMailNoResponse.class);
                Query4CheckoutByMailNoResponse.DataBean found = null;
                if (resp.isSuccess() && resp.getData() != null) {
                    for (Query4CheckoutByMailNoResponse.DataBean data : resp.getData()) {
                        if (bill.equals(data.getMailNo())) {
                            found = data;
                        }
                    }
                }
                if (found == null) {
                    finish(action, bill, false, resp.isSuccess() ? "喵站未查到在库包裹" : resp.getErrorMessage());
                    return;
                }
                if ("重发短信".equals(action)) {
                    BaseResponse<Object> sms = call(api("mtop.sto.miaozhan.collect.resendPickUpSms", "1.0", true,
                            "mailNo", bill, "stationOrderCode", found.getStationOrderCode()), EMPTY);
                    finish(action, bill, sms.isSuccess(), sms.getErrorMessage());
                    return;
                }
                StationCheckOutV2Request.MailInfoListBean mail = new StationCheckOutV2Request.MailInfoListBean();
                mail.setMailNo(bill);
                mail.setStationOrderCode(found.getStationOrderCode());
                if (found.getCustomInfoDTO() != null) {
                    mail.setPhoneNumber(found.getCustomInfoDTO().getMobile());
                }
                if ("错分退回".equals(action)) {
                    mail.setCheckOutMethod("RETURN");
                }
                StationCheckOutV2Request request = new StationCheckOutV2Request();
                request.setMailInfoList(gson.toJson(Collections.singletonList(mail)));
                StationCheckOutV2Response out = call(gson.toJsonTree(request).getAsJsonObject(), StationCheckOutV2Response.class);
                // otherData 解密后为出库成功的单号列表
                List<String> checkedOut = out.isSuccess()
                        ? gson.fromJson(out.getOtherData(), new TypeToken<List<String>>(){}.getType()) : null;
                finish(action, bill, checkedOut != null && checkedOut.contains(bill), out.getErrorMessage());
            } catch (Exception e) {
                finish(action, bill, false, e.toString());
            }
        });
    }

    private static void finish(String action, String bill, boolean success, String reason) {
        Mylog.e(bill + "喵站" + action + (success ? "成功" : "失败：" + reason));
        if ("出库".equals(action)) {
            EventBus.getDefault().post(success ? new OutBoundEvent(true, bill, MZConfig.TAG)
                    : new OutBoundEvent(false, reason, bill, MZConfig.TAG));
        } else if ("错分退回".equals(action)) {
            EventBus.getDefault().post(success ? new AbOutBoundEvent(true, bill, MZConfig.TAG)
                    : new AbOutBoundEvent(false, reason, bill, MZConfig.TAG));
        } else if (!success) {
            balanceWarning(reason);
        }
    }

    //短信余额不足时告知操作员
    private static void balanceWarning(String reason) {
        if (reason != null && reason.indexOf("余额不足") > -1) {
            EventBus.getDefault().post(new ThirdMessage(MZConfig.TAG, reason, "", ""));
        }
    }

    /**
     * 成功消息为 "步骤成功"，失败为 "步骤失败：原因"
     */
    private static void post(boolean success, String step, String reason) {
        String msg = success ? step + "成功" : step + "失败：" + reason;
        Mylog.e(msg);
        EventBus.getDefault().post(new EventMiaoZhan(success, msg));
    }

    private static void saveLogin() {
        ThirdAccountEntity accountEntity = AccountEntityHelper.getIntance().getAccountByType(MZConfig.TAG);
        accountEntity.setLoginInfo(gson.toJson(MZConfig.loginResult));
        AccountEntityHelper.getIntance().insertOrReplace(accountEntity);
    }

    private static JsonObject api(String name, String version, boolean needSession, Object... params) {
        JsonObject body = new JsonObject();
        body.addProperty("API_NAME", name);
        body.addProperty("NEED_ECODE", false);
        body.addProperty("NEED_SESSION", needSession);
        body.addProperty("VERSION", version);
        for (int i = 0; i < params.length; i += 2) {
            body.add((String) params[i], gson.toJsonTree(params[i + 1]));
        }
        return body;
    }

    private static <T> T call(JsonObject body, Type type) throws IOException {
        Request.Builder builder = new Request.Builder().url(MZConfig.BASE_URL + "gateway")
                .post(RequestBody.create(JSON, body.toString()));
        if (body.get("NEED_SESSION").getAsBoolean()) {
            builder.addHeader("token", MZConfig.getLoginResult().getToken());
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            return gson.fromJson(response.body().string(), type);
        }
    }
}
