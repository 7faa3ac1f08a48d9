package com.brivirix.tuxi.http;

import android.text.TextUtils;

import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.helper.BillInfoEntityHelper;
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
import com.brivirix.tuxi.TxConfig;
import com.brivirix.tuxi.request.TxInbound;
import com.brivirix.tuxi.request.TxOpenDoor;
import com.brivirix.tuxi.request.TxQueryWaybill;
import com.brivirix.tuxi.request.TxSendSms;
import com.brivirix.tuxi.response.InBoundResponse;
import com.brivirix.tuxi.response.OpenDoorResponse;
import com.brivirix.tuxi.response.TxBaseResponse;
import com.brivirix.tuxi.response.TxBillInfoResponse;
import com.brivirix.tuxi.response.TxLoginResponse;
import com.brivirix.tuxi.utils.LoginRSA;
import com.brivirix.tuxi.utils.UserAgentUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 兔喜网关请求：每个接口以 api 名、业务 data（JSON）、时间戳和签名提交表单，
 * 结果以 InBoundEvent / OutBoundEvent / AbOutBoundEvent 发出，运单信息缓存在 BillInfo 供入库使用
 */
public class TuXiRequestUtil {

    public static final String API_LOGIN = "tuxi.spm.user.login";
    public static final String API_QUERY_WAYBILL = "tuxi.spm.waybill.queryWaybillInfo";
    public static final String API_INBOUND = "tuxi.spm.stock.inbound";
    public static final String API_OUTBOUND = "tuxi.spm.stock.outbound";
    public static final String API_RETREAT_OUTBOUND = "tuxi.spm.stock.retreatOutbound";
    public static final String API_RESEND_SMS = "tuxi.spm.stock.resendSms";
    public static final String API_OPEN_DOOR = "tuxi.spm.device.openDoor";

    public static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    // 调用方有界面线程，请求都在这里执行
    private static final ExecutorService EXECUTOR = ThreadPoolManager.fixed("tuxi-http", 2);
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * 账号密码登录（auth 为内置 RSA 公钥加密的账号和密码），成功返回登录信息，失败返回 null
     */
    public static TxLoginResponse login(String account, String password) {
        JsonObject login = new JsonObject();
        login.addProperty("account", account);
        login.addProperty("auth", LoginRSA.getAuth(account, password));
        String reason;
        try {
            TxBaseResponse<TxLoginResponse> response = call(API_LOGIN, null, null, null, System.currentTimeMillis() + "", "",
                    gson.toJson(login), new TypeToken<TxBaseResponse<TxLoginResponse>>() {}.getType());
            if (response.isStatus() && response.getData() != null) {
                return response.getData();
            }
            reason = response.getMsg();
        } catch (Exception e) {
            reason = e.getMessage();
        }
        Mylog.e("兔喜登录失败：" + reason);
        return null;
    }

    /**
     * 查询运单信息，成功时缓存到 BillInfo（兔喜），失败时把原因发给 key 中 "###" 前的手机端 topic
     */
    public static void queryWaybillInfo(final String billCode, String company, String shopCode, final String accessToken,
                                        final String userId, final String unionId, final String time, String key) {
        TxQueryWaybill query = new TxQueryWaybill();
        query.setBillCode(billCode);
        query.setExpressCompanyCode(company);
        query.setShopCode(shopCode);
        final String data = gson.toJson(query);
        final String topic = key == null ? "" : key.split("###")[0];
        EXECUTOR.execute(() -> {
            String reason;
            try {
                TxBaseResponse<TxBillInfoResponse> response = call(API_QUERY_WAYBILL, accessToken, userId, unionId, time, "", data,
                        new TypeToken<TxBaseResponse<TxBillInfoResponse>>() {}.getType());
                if (response.isStatus() && response.getData() != null) {
                    Mylog.e(billCode + "兔喜查询运单成功");
                    BillInfo billInfo = new BillInfo();
                    billInfo.setType("兔喜");
                    billInfo.setJson(gson.toJson(response.getData()));
                    BillInfoEntityHelper.getIntance().insertDataByPackageAndType(billInfo, billCode, "兔喜");
                    return;
                }
                reason = response.getMsg();
            } catch (Exception e) {
                reason = e.getMessage();
            }
            Mylog.e(billCode + "兔喜查询运单失败：" + reason);
            EventBus.getDefault().post(new ThirdMessage("兔喜", "兔喜查询运单失败：" + reason, billCode, topic));
        });
    }

    /**
     * 入库：用 queryWaybillInfo 缓存的运单信息（waitInBound.getResponse()）和柜机的取件码，
     * 结果以 InBoundEvent（"单号###格口号"）发出，成功时 verify_code 为取件码
     */
    public static void inbound(final String accessToken, final String userId, final String unionId, String shopCode,
                               final WaitInBound waitInBound) {
        TxBillInfoResponse billInfo = (TxBillInfoResponse) waitInBound.getResponse();
        TxInbound inbound = new TxInbound();
        inbound.setBillCode(waitInBound.getBillCode());
        inbound.setShopCode(shopCode);
        inbound.setPickupCode(waitInBound.getPickupCode());
        String phone = waitInBound.getPhone();
        if (billInfo != null) {
            inbound.setExpressCompanyCode(billInfo.getExpressCompanyCode());
            inbound.setWaybillType(billInfo.getWaybillType());
            if (TextUtils.isEmpty(phone) && billInfo.getDefaultReceiveMan() != null) {
                phone = billInfo.getDefaultReceiveMan().getPhone();
            }
        }
        inbound.setReceiveManMobile(phone);
        final long time = System.currentTimeMillis();
        inbound.setInboundDate(time);
        final String data = gson.toJson(inbound);
        final String key = waitInBound.getBillCode() + "###" + waitInBound.getChannel_number();
        Mylog.e("兔喜入库参数：" + data);
        EXECUTOR.execute(() -> {
            InBoundEvent event;
            try {
                TxBaseResponse<InBoundResponse> response = call(API_INBOUND, accessToken, userId, unionId, time + "", "", data,
                        new TypeToken<TxBaseResponse<InBoundResponse>>() {}.getType());
                InBoundResponse result = response.getData();
                if (response.isStatus() && result != null && result.isStatus()) {
                    event = new InBoundEvent(true, key, "兔喜");
                    event.setVerify_code(waitInBound.getPickupCode());
                } else {
                    event = new InBoundEvent(false, result != null ? result.getFailReason() : response.getMsg(), key, "兔喜");
                }
            } catch (Exception e) {
                event = new InBoundEvent(false, e.getMessage(), key, "兔喜");
            }
            Mylog.e(key + "兔喜入库" + (event.isSuccess() ? "成功" : "失败：" + event.getReason()));
            EventBus.getDefault().post(event);
        });
    }

    /**
     * 出库，data 为 TxOutbound 的 JSON
     */
    public static void outbound(final String accessToken, final String userId, final String unionId, final String time,
                                final String sign, final String data, final String billCode) {
        EXECUTOR.execute(() -> {
            String reason = stockCall(API_OUTBOUND, accessToken, userId, unionId, time, sign, data);
            Mylog.e(billCode + "兔喜出库" + (reason == null ? "成功" : "失败：" + reason));
            EventBus.getDefault().post(reason == null ? new OutBoundEvent(true, billCode, "兔喜")
                    : new OutBoundEvent(false, reason, billCode, "兔喜"));
        });
    }

    /**
     * 退回出库，data 为 AbnormalOut 的 JSON
     */
    public static void retreatOutbound(final String accessToken, final String userId, final String unionId, final String time,
                                       final String sign, final String data, final String billCode) {
        EXECUTOR.execute(() -> {
            String reason = stockCall(API_RETREAT_OUTBOUND, accessToken, userId, unionId, time, sign, data);
            Mylog.e(billCode + "兔喜退回出库" + (reason == null ? "成功" : "失败：" + reason));
            EventBus.getDefault().post(reason == null ? new AbOutBoundEvent(true, billCode, "兔喜")
                    : new AbOutBoundEvent(false, reason, billCode, "兔喜"));
        });
    }

    /**
     * 重发取件短信，失败原因发给手机端
     */
    public static void sendSms(final String accessToken, final String userId, final String unionId, final String billCode,
                               String shopCode) {
        TxSendSms sms = new TxSendSms();
        sms.setBillCode(billCode);
        sms.setShopCode(shopCode);
        final String data = gson.toJson(sms);
        EXECUTOR.execute(() -> {
            String reason = stockCall(API_RESEND_SMS, accessToken, userId, unionId, System.currentTimeMillis() + "", "", data);
            Mylog.e(billCode + "兔喜重发短信" + (reason == null ? "成功" : "失败：" + reason));
            if (reason != null) {
                EventBus.getDefault().post(new ThirdMessage("兔喜", "兔喜重发短信失败：" + reason, billCode, ""));
            }
        });
    }

    /**
     * 打开货架区门禁 openTime 秒，解析出的 OpenDoorResponse 经 EventBus 发出
     */
    public static void openDoor(String doorDeviceId, String doorId, String openTime, final String tag) {
        TxOpenDoor door = new TxOpenDoor();
        door.setDoorDeviceId(doorDeviceId);
        door.setDoorId(doorId);
        door.setOpenTime(openTime);
        final String data = gson.toJson(door);
        EXECUTOR.execute(() -> {
            try {
                OpenDoorResponse response = call(API_OPEN_DOOR, null, null, null, System.currentTimeMillis() + "", "", data,
                        OpenDoorResponse.class);
                boolean opened = response.isStatus() && response.getData() != null && response.getData().isDataValue();
                Mylog.e(tag + "兔喜门禁开门" + (opened ? "成功" : "失败：" + response.getMsg()));
                EventBus.getDefault().post(response);
            } catch (Exception e) {
                Mylog.e(tag + "兔喜门禁开门异常：" + e.getMessage());
            }
        });
    }

    /**
     * 库存类接口：成功返回 null，否则返回失败原因
     */
    private static String stockCall(String api, String accessToken, String userId, String unionId, String time, String sign,
                                    String data) {
        try {
            TxBaseResponse<Object> response = call(api, accessToken, userId, unionId, time, sign, data,
                    new TypeToken<TxBaseResponse<Object>>() {}.getType());
            return response.isStatus() ? null : response.getMsg();
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private static <T> T call(String api, String accessToken, String userId, String unionId, String time, String sign,
                              String data, Type type) throws IOException {
        FormBody.Builder form = new FormBody.Builder()
                .add("api", api)
                .add("data", data)
                .add("timestamp", orEmpty(time))
                .add("sign", orEmpty(sign));
        if (accessToken != null) {
            form.add("accessToken", accessToken)
                    .add("userId", orEmpty(userId))
                    .add("unionId", orEmpty(unionId));
        }
        Request request = new Request.Builder()
                .url(TxConfig.BASE_URL + "tuxi/gateway")
                .header("User-Agent", UserAgentUtil.getUserAgent())
                .post(form.build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException(api + " HTTP " + response.code() + "：" + text);
            }
            T result = gson.fromJson(text, type);
            if (result == null) {
                throw new IOException(api + " 无返回");
            }
            return result;
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
