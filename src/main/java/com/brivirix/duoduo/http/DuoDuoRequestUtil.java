package com.brivirix.duoduo.http;

import android.text.TextUtils;

import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.entity.ThirdAccountEntity;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.locker.ui.events.EventDuoDuo;
import com.daldavo.util.Mylog;
import com.daldavo.util.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brivirix.common.AbOutBoundEvent;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.OutBoundEvent;
import com.brivirix.common.WaitInBound;
import com.brivirix.duoduo.DDConfig;
import com.brivirix.duoduo.response.BaseResponse;
import com.brivirix.duoduo.response.DdGetOrderDetailResponse;
import com.brivirix.duoduo.response.DdGetPackageIdResponse;
import com.brivirix.duoduo.response.DdLoginResponse;
import com.brivirix.duoduo.response.DdWareHouseResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 多多买菜站点接口：短信登录、查运单（缓存供入库）、入库、按运单查包裹后出库/退回/重发短信。
 * 请求依次在后台线程发出，结果以 EventBus 事件告知
 */
public class DuoDuoRequestUtil {

    public static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final ExecutorService EXECUTOR = ThreadPoolManager.single("duoduo-request");
    private static final Type EMPTY = new TypeToken<BaseResponse<Object>>(){}.getType();

    /**
     * 发送登录短信验证码
     */
    public static void sendSms(final String account) {
        EXECUTOR.execute(() -> {
            try {
                BaseResponse<Object> resp = post("sendSmsCode", params("mobile", account), EMPTY);
                if (resp.isSuccess()) {
                    Mylog.e("多多买菜短信验证码发送成功");
                    EventBus.getDefault().post(new EventDuoDuo(true, "多多买菜短信验证码发送成功"));
                } else {
                    Mylog.e("多多买菜短信验证码发送失败：" + resp.getError_msg());
                    EventBus.getDefault().post(new EventDuoDuo(false, "多多买菜短信验证码发送失败：" + resp.getError_msg()));
                }
            } catch (Exception e) {
                Mylog.e("多多买菜短信验证码发送异常：" + e.getMessage());
                EventBus.getDefault().post(new EventDuoDuo(false, "多多买菜短信验证码发送异常：" + e.getMessage()));
            }
        });
    }

    /**
     * 短信验证码登录，成功后登录信息存入三方账号
     */
    public static void ddLoginWithCode(final String code) {
        EXECUTOR.execute(() -> {
            try {
                DdLoginResponse resp = post("loginWithCode", params("mobile", DDConfig.account, "code", code), DdLoginResponse.class);
                if (resp.isSuccess() && resp.getResult() != null && !TextUtils.isEmpty(resp.getResult().getToken())) {
                    DDConfig.loginresult = resp.getResult();
                    ThirdAccountEntity accountEntity = AccountEntityHelper.getIntance().getAccountByType(DDConfig.TAG);
                    accountEntity.setLoginInfo(gson.toJson(resp.getResult()));
                    AccountEntityHelper.getIntance().insertOrReplace(accountEntity);
                    Mylog.e("多多买菜短信验证码登录成功");
                    EventBus.getDefault().post(new EventDuoDuo(true, "多多买菜短信验证码登录成功"));
                } else {
                    Mylog.e("多多买菜短信验证码登录失败：" + resp.getError_msg());
                    EventBus.getDefault().post(new EventDuoDuo(false, "多多买菜短信验证码登录失败：" + resp.getError_msg()));
                }
            } catch (Exception e) {
                Mylog.e("多多买菜短信验证码登录异常：" + e.getMessage());
                EventBus.getDefault().post(new EventDuoDuo(false, "多多买菜短信验证码登录异常：" + e.getMessage()));
            }
        });
    }

    /**
     * 查询运单信息，缓存供入库使用
     */
    public static void getOrderDetail(final String bill) {
        EXECUTOR.execute(() -> {
            try {
                orderDetail(bill);
            } catch (Exception e) {
                Mylog.e(bill + "多多买菜查询运单异常：" + e.getMessage());
            }
        });
    }

    private static DdGetOrderDetailResponse.ResultDTO orderDetail(String bill) throws IOException {
        DdGetOrderDetailResponse resp = post("orderDetail", params("waybill_code", bill), DdGetOrderDetailResponse.class);
        if (!resp.isSuccess() || resp.getResult() == null) {
            Mylog.e(bill + "多多买菜查询运单失败");
            return null;
        }
        Mylog.e(bill + "多多买菜查询运单成功");
        BillInfo billInfo = new BillInfo();
        billInfo.setType(DDConfig.TAG);
        billInfo.setJson(gson.toJson(resp.getResult()));
        BillInfoEntityHelper.getIntance().insertDataByPackageAndType(billInfo, bill, DDConfig.TAG);
        return resp.getResult();
    }

    /**
     * 入库：response 为缓存的运单信息（没有时先查询），结果以 InBoundEvent（"单号###格口号"）告知
     */
    public static void wareHouse(final WaitInBound waitInBound) {
        EXECUTOR.execute(() -> {
            String bill = waitInBound.getBillCode();
            String event = bill + "###" + waitInBound.getChannel_number();
            try {
                DdGetOrderDetailResponse.ResultDTO detail = (DdGetOrderDetailResponse.ResultDTO) waitInBound.getResponse();
                if (detail == null) {
                    detail = orderDetail(bill);
                }
                if (detail == null) {
                    EventBus.getDefault().post(new InBoundEvent(false, "多多买菜未查到运单信息", event, DDConfig.TAG));
                    return;
                }
                DdWareHouseResponse resp = post("wareHouse", params("waybill_code", bill, "wp_code", detail.getWp_code(),
                        "mobile", waitInBound.getPhone(), "pickup_code", waitInBound.getPickupCode(),
                        "shelf_number", waitInBound.getChannel_number()), DdWareHouseResponse.class);
                if (resp.isSuccess()) {
                    Mylog.e(bill + "多多买菜入库成功");
                    EventBus.getDefault().post(new InBoundEvent(true, event, DDConfig.TAG));
                } else {
                    Mylog.e(bill + "多多买菜入库失败：" + resp.getError_msg());
                    EventBus.getDefault().post(new InBoundEvent(false, resp.getError_msg(), event, DDConfig.TAG));
                }
            } catch (Exception e) {
                Mylog.e(bill + "多多买菜入库异常：" + e.getMessage());
                EventBus.getDefault().post(new InBoundEvent(false, e.toString(), event, DDConfig.TAG));
            }
        });
    }

    /**
     * 按运单（及手机号，可空）查出在库包裹的 package_id，再按 action 出库、退回或重发取件短信
     */
    public static void getPackageId(final String mobile, final String bill, final String action) {
        EXECUTOR.execute(() -> {
            try {
                DdGetPackageIdResponse resp = post("searchPackage", params("mobile", mobile, "waybill_code", bill), DdGetPackageIdResponse.class);
                String packageId = null;
                if (resp.isSuccess() && resp.getResult() != null && resp.getResult().getDetail() != null) {
                    for (DdGetPackageIdResponse.ResultBean.DetailBean detail : resp.getResult().getDetail()) {
                        if (bill.equals(detail.getWaybill_code())) {
                            packageId = detail.getPackage_id();
                        }
                    }
                }
                if (packageId == null) {
                    finish(action, bill, false, "多多买菜未查到在库包裹");
                    return;
                }
                String path = "出库".equals(action) ? "outPackage" : "退回".equals(action) ? "returnPackage" : "resendSms";
                BaseResponse<Object> done = post(path, params("package_id", packageId), EMPTY);
                finish(action, bill, done.isSuccess(), done.getError_msg());
            } catch (Exception e) {
                finish(action, bill, false, e.toString());
            }
        });
    }

    private static void finish(String action, String bill, boolean success, String reason) {
        Mylog.e(bill + "多多买菜" + action + (success ? "成功" : "失败：" + reason));
        if ("出库".equals(action)) {
            EventBus.getDefault().post(success ? new OutBoundEvent(true, bill, DDConfig.TAG)
                    : new OutBoundEvent(false, reason, bill, DDConfig.TAG));
        } else if ("退回".equals(action)) {
            EventBus.getDefault().post(success ? new AbOutBoundEvent(true, bill, DDConfig.TAG)
                    : new AbOutBoundEvent(false, reason, bill, DDConfig.TAG));
        }
    }

    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static <T> T post(String path, Map<String, Object> body, Type type) throws IOException {
        Request.Builder builder = new Request.Builder().url(DDConfig.BASE_URL + path)
                .post(RequestBody.create(JSON, gson.toJson(body)));
        if (!TextUtils.isEmpty(DDConfig.getToken())) {
            builder.addHeader("AccessToken", DDConfig.getToken());
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            return gson.fromJson(response.body().string(), type);
        }
    }
}
