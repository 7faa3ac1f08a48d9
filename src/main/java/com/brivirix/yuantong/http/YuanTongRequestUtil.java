/*
 * Drives a remote parcel-station HTTP API for image captcha and SMS code fetch, login, inbound
 * check and upload, normal and abnormal outbound, and SMS resend after a waybill search. login
 * stores the returned LoginResponse in YTConfig.loginResponse, and every other signed call reads
 * the org code, serial number, station code and token from it, so a login must succeed before any
 * of them runs. Each signed call serializes its body with the shared gson, signs that JSON with
 * AESUtil.digest keyed by the serial number, and passes the digest and the session values to
 * ApiService. Results leave as EventBus events, or as a BillInfo row for inBoundCheck. Failed
 * calls of the retrying kinds are repeated under per-kind static counters.
 */
package com.brivirix.yuantong.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.entity.ThirdAccountEntity;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.locker.ui.events.EventSendYTLogin;
import com.daldavo.locker.ui.events.EventSendYTSms;
import com.daldavo.locker.ui.events.EventYTImage;
import com.daldavo.util.AppStaticUtils;
import com.daldavo.util.Mylog;
import com.daldavo.util.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivirix.common.AbOutBoundEvent;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.OutBoundEvent;
import com.brivirix.yuantong.YTConfig;
import com.brivirix.yuantong.http.api.ApiService;
import com.brivirix.yuantong.request.AbOutRequest;
import com.brivirix.yuantong.request.CheckNormalOutStage;
import com.brivirix.yuantong.request.ConfigValue;
import com.brivirix.yuantong.request.InBoundCheckRequest;
import com.brivirix.yuantong.request.InBoundRequest;
import com.brivirix.yuantong.request.LoginRequest;
import com.brivirix.yuantong.request.OutRequest;
import com.brivirix.yuantong.request.QueryRequest;
import com.brivirix.yuantong.request.ReSendRequest;
import com.brivirix.yuantong.request.RealAbOut;
import com.brivirix.yuantong.request.RealOut;
import com.brivirix.yuantong.request.SendSmsRequest;
import com.brivirix.yuantong.request.StageAsyncCheckRequest;
import com.brivirix.yuantong.request.StageInCome;
import com.brivirix.yuantong.request.UpdateWebConfigReq;
import com.brivirix.yuantong.request.WebConfigList;
import com.brivirix.yuantong.response.BaseResponse;
import com.brivirix.yuantong.response.BillInfoResponse;
import com.brivirix.yuantong.response.LoginResponse;
import com.brivirix.yuantong.response.OutCheckResponse;
import com.brivirix.yuantong.response.QueryResponse;
import com.brivirix.yuantong.response.YzmResponse;
import com.brivirix.yuantong.utils.AESUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Every member is static and no instance is ever needed, so the retry counters and the session
 * read from YTConfig are shared by all callers and all waybills.
 */
public class YuanTongRequestUtil {

    /**
     * Two-thread scheduler used only by inBoundCheck, which delays its retry by 2 seconds here
     * instead of sleeping the thread that received the error.
     */
    private static final ScheduledExecutorService RETRY_EXECUTOR = ThreadPoolManager.scheduled("yuantong-retry", 2);
    /**
     * Retry counters, one per request kind. Each is reset to 0 on any HTTP response and raised by
     * 1 on each error, and a retry happens only while it stays at 5 or below. So a run of errors
     * gives at most 6 attempts: the 6th error raises it to 6 and ends the retries. The counters
     * are reset only by a response, not after giving up.
     */
    private static int tryCheckNum = 0;
    private static int tryInNum = 0;
    private static int tryOutStageNum = 0;
    private static int tryOutNum = 0;
    private static int tryAbOutStageNum = 0;
    private static int tryAbOutNum = 0;
    /**
     * Day-only formatter used by list to build its query date range, in the default locale and
     * time zone.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Every digest is computed over this Gson's output, so changing its settings, such as HTML
     * escaping, changes the signed text of every request.
     */
    public static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    public static String account;
    public static String password;

    /**
     * Sends an abnormal outbound for one parcel, built from the first record that
     * checkAbnormalOutStage received. The request is wrapped as a one-element list in RealAbOut,
     * and an AbOutBoundEvent reports the result under the record's waybill number.
     */
    public static void abOut(final OutCheckResponse cr) {
        AbOutRequest request = new AbOutRequest();
        request.setEmpCode(cr.getEmpCode());
        request.setEmpName(cr.getEmpName());
        request.setId(cr.getId());
        request.setLogisticsCode(cr.getLogisticsCode());
        request.setOrgCode(cr.getOrgCode());
        request.setRecieverPhone(cr.getDestPhone());
        // Cause head and body are always sent empty; this method takes no cause from its caller.
        request.setCauseBody("");
        request.setCauseHead("");
        request.setStationCode(cr.getStatusCode());
        request.setUsername(YTConfig.loginResponse.getUserName());
        request.setWaybillNo(cr.getWaybillNo());
        List<AbOutRequest> abOutRequestsList = new ArrayList<>();
        abOutRequestsList.add(request);
        RealAbOut realAbOut = new RealAbOut();
        realAbOut.setList(abOutRequestsList);


        // The digest is taken after every field is set, so it matches the body passed below;
        // changing realAbOut after this point would make the signature stale.
        String digest = AESUtil.digest(gson.toJson(realAbOut)
                , YTConfig.loginResponse.getSerialNo());
        Mylog.e("圆通出库计算摘要：" + digest);
        // Only code "200" counts as success. Any other code posts a failure that carries the whole
        // response as JSON, and either way the counter goes back to 0.
        Consumer<BaseResponse<Object>> accept = response -> {
            tryAbOutNum = 0;
            if (response.getCode().equals("200")) {
                EventBus.getDefault().post(new AbOutBoundEvent(true, cr.getWaybillNo(), "妈妈驿站"));
            } else {
                EventBus.getDefault().post(new AbOutBoundEvent(false, gson.toJson(response), cr.getWaybillNo(), "妈妈驿站"));

            }
        };
        // On an error the thread sleeps 2 seconds and calls abOut again with the same record,
        // which builds a fresh request and digest. Once the counter passes 5, the error message is
        // posted as a failure instead.
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            tryAbOutNum++;
            if (tryAbOutNum > 5) {
                EventBus.getDefault().post(new AbOutBoundEvent(false, throwable.getMessage(), cr.getWaybillNo(), "妈妈驿站"));
            } else {
                SystemClock.sleep(2 * 1000);
                abOut(cr);
            }
        };
        // Trampoline schedulers keep the subscription and both callbacks on the calling thread, so
        // the 2-second retry sleeps also block that thread.
        YuanTongAPI.getInstance()
                .get(ApiService.class)
                .abnormalOutStage(digest, YTConfig.loginResponse.getOrgCode(), YTConfig.loginResponse.getSerialNo(), YTConfig.loginResponse.getStationCode(),
                        YTConfig.loginResponse.getToken(), realAbOut)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.trampoline()).subscribe(accept, error);
    }

    /**
     * Asks the station whether a waybill can go out as an abnormal outbound. On a code-"200"
     * response with at least one record, the first record is handed to abOut; otherwise an
     * AbOutBoundEvent failure is posted.
     */
    public static void checkAbnormalOutStage(final String waybillNo) {
        CheckNormalOutStage checkNormalOutStage = new CheckNormalOutStage();
        // The logistics code is derived from the waybill number. The value "BLC00025" is sent as
        // an empty code and any other value is sent as it is.
        String code = AppStaticUtils.getCompanyByPacketCodeYT(waybillNo);
        if (code.equals("BLC00025")) {
            checkNormalOutStage.setLogisticsCode("");
        } else {
            checkNormalOutStage.setLogisticsCode(code);
        }
        checkNormalOutStage.setStationCode(YTConfig.loginResponse.getStationCode());
        checkNormalOutStage.setWaybillNo(waybillNo);

        String digest = AESUtil.digest(gson.toJson(checkNormalOutStage)
                , YTConfig.loginResponse.getSerialNo());
        Mylog.e("圆通检查异常出库计算摘要：" + digest);
        // Success needs both code "200" and a non-empty data list. Only element 0 is used, so any
        // further matches are ignored.
        Consumer<BaseResponse<List<OutCheckResponse>>> accept = response -> {
            tryAbOutStageNum = 0;
            if (response.getCode().equals("200")) {
                if (response.getData() != null && response.getData().size() > 0) {
                    Mylog.e(waybillNo + "妈妈驿站检测异常出库状态成功");
                    abOut(response.getData().get(0));
                } else {
                    Mylog.e(waybillNo + "妈妈驿站检测异常出库状态失败：" + gson.toJson(response));
                    EventBus.getDefault().
                            post(new AbOutBoundEvent(false, gson.toJson(response), waybillNo, "妈妈驿站"));
                }
            } else {
                Mylog.e(waybillNo + "妈妈驿站检测异常出库状态失败：" + gson.toJson(response));
                EventBus.getDefault().
                        post(new AbOutBoundEvent(false, gson.toJson(response), waybillNo, "妈妈驿站"));
            }
        };
        // Same retry rule as abOut: a 2-second sleep and a recursive call, with a failure event
        // after more than 5 consecutive errors.
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            Mylog.e(waybillNo + "妈妈驿站检测异常出库状态异常：" + throwable.getMessage());
            tryAbOutStageNum++;
            if (tryAbOutStageNum > 5) {
                EventBus.getDefault().post(new AbOutBoundEvent(false, throwable.getMessage(), waybillNo, "妈妈驿站"));
            } else {
                SystemClock.sleep(2 * 1000);
                checkAbnormalOutStage(waybillNo);
            }
        };
        YuanTongAPI.getInstance()
                .get(ApiService.class)
                .checkAbnormalOutStage(digest, YTConfig.loginResponse.getOrgCode(), YTConfig.loginResponse.getSerialNo(), YTConfig.loginResponse.getStationCode(),
                        YTConfig.loginResponse.getToken(), checkNormalOutStage)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.trampoline()).subscribe(accept, error);
    }

    /**
     * Same lookup as checkAbnormalOutStage, but the first record is passed to out and failures are
     * posted as OutBoundEvent. Its retry count is tracked separately, in tryOutStageNum.
     */
    public static void checkNormalOutStage(final String waybillNo) {
        CheckNormalOutStage checkNormalOutStage = new CheckNormalOutStage();
        String code = AppStaticUtils.getCompanyByPacketCodeYT(waybillNo);
        if (code.equals("BLC00025")) {
            checkNormalOutStage.setLogisticsCode("");
        } else {
            checkNormalOutStage.setLogisticsCode(code);
        }
        checkNormalOutStage.setStationCode(YTConfig.loginResponse.getStationCode());
        checkNormalOutStage.setWaybillNo(waybillNo);

        String digest = AESUtil.digest(gson.toJson(checkNormalOutStage)
                , YTConfig.loginResponse.getSerialNo());
        Mylog.e("圆通检查出库计算摘要：" + digest);
        // Code "200" with an empty or null list is reported as a failure, with the response JSON,
        // the same as a non-200 code.
        Consumer<BaseResponse<List<OutCheckResponse>>> accept = response -> {
            tryOutStageNum = 0;
            if (response.getCode().equals("200")) {
                if (response.getData() != null && response.getData().size() > 0) {
                    Mylog.e(waybillNo + "妈妈驿站检测出库状态成功");
                    out(response.getData().get(0));
                } else {
                    Mylog.e(waybillNo + "妈妈驿站检测出库状态失败：" + gson.toJson(response));
                    EventBus.getDefault().
                            post(new OutBoundEvent(false, gson.toJson(response), waybillNo, "妈妈驿站"));
                }
            } else {
                Mylog.e(waybillNo + "妈妈驿站检测出库状态失败：" + gson.toJson(response));
                EventBus.getDefault().
                        post(new OutBoundEvent(false, gson.toJson(response), waybillNo, "妈妈驿站"));
            }
        };
        // Errors sleep 2 seconds on the current thread and call this method again with the same
        // waybill, up to the shared counter limit.
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            Mylog.e(waybillNo + "妈妈驿站检测出库状态异常：" + throwable.getMessage());
            tryOutStageNum++;
            if (tryOutStageNum > 5) {
                EventBus.getDefault().post(new OutBoundEvent(false, throwable.getMessage(), waybillNo, "妈妈驿站"));
            } else {
                SystemClock.sleep(2 * 1000);
                checkNormalOutStage(waybillNo);
            }
        };
        YuanTongAPI.getInstance()
                .get(ApiService.class)
                .checkNormalOutStage(digest, YTConfig.loginResponse.getOrgCode(), YTConfig.loginResponse.getSerialNo(), YTConfig.loginResponse.getStationCode(),
                        YTConfig.loginResponse.getToken(), checkNormalOutStage)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.trampoline()).subscribe(accept, error);

    }

    /**
     * Uploads the inbound (shelving) record for one parcel, combining the stage check, the record
     * itself and the pickup-code config in one signed request. Every InBoundEvent it posts is
     * keyed as waybillNo + "###" + ytCode. A null billInfoResponse fails at once, without a
     * request.
     */
    public static void inBound(final String waybillNo, final BillInfoResponse billInfoResponse, final String verify_code, final String ytCode) {
        if (billInfoResponse == null) {
            EventBus.getDefault().post(new InBoundEvent(false, "妈妈驿站获取订单详情接口返回失败", waybillNo + "###" + ytCode, "妈妈驿站"));
            return;
        }
        // verify_code must be at least 8 characters, or substring throws: the first 6 are the rack
        // number and characters 6 to 7 are the end code. For example, "R01A0312" gives rack
        // "R01A03" and end code "12"; any characters after the 8th are ignored.
        String pickupCode = verify_code.substring(6, 8);
        String rackCode = verify_code.substring(0, 6);
        String secPhone = billInfoResponse.getDestPhone();
        String destPhone = null;
        // The detail holds the phone in encrypted form, which is what both sub-requests send. It
        // is decrypted here only to get the last four digits. A decrypt exception is swallowed and
        // leaves destPhone null, which the empty check below turns into a failure event.
        try {
            destPhone = AESUtil.decrypt(secPhone, "PHONE_AES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Mylog.e("妈妈驿站电话：" + destPhone);
        if (TextUtils.isEmpty(destPhone)) {
            EventBus.getDefault().post(new InBoundEvent(false, "妈妈驿站获取手机号失败", waybillNo + "###" + ytCode, "妈妈驿站"));
            return;
        }
        String lastFourPhone = null;
        // The last four characters are kept, for example "13800001234" gives "1234". A shorter
        // value is kept whole.
        if (destPhone.length() >= 4) {
            lastFourPhone = destPhone.substring(destPhone.length() - 4);
        } else {
            lastFourPhone = destPhone;
        }

        // The stage check uses a logistics code derived from the waybill number, while the
        // StageInCome below takes the one the detail response returned.
        String logisticsCode = AppStaticUtils.getCompanyByPacketCodeYT(waybillNo);

        // Stage-check part: pickup-code mode 3 with the rack number and end code from verify_code
        // and an empty first code.
        StageAsyncCheckRequest stageAsyncCheckRequest = new StageAsyncCheckRequest();
        stageAsyncCheckRequest.setNewVersionTakeCodeCheck(true);
        stageAsyncCheckRequest.setChangeMaxTakeCode(true);
        stageAsyncCheckRequest.setDestPhone(secPhone);
        stageAsyncCheckRequest.setEndCode(pickupCode);
        stageAsyncCheckRequest.setFirstCode("");
        stageAsyncCheckRequest.setFirstCodeLevelFlag(false);
        stageAsyncCheckRequest.setLaterFourPhone(lastFourPhone);
        stageAsyncCheckRequest.setLogisticsCode(logisticsCode);
        stageAsyncCheckRequest.setOpUserId(YTConfig.loginResponse.getMobile());
        stageAsyncCheckRequest.setPickupCodeMode(3);
        stageAsyncCheckRequest.setQueryLatestFlag(false);
        stageAsyncCheckRequest.setQuick(true);
        stageAsyncCheckRequest.setYtdCheckFlag(true);
        stageAsyncCheckRequest.setRackNo(rackCode);
        stageAsyncCheckRequest.setRackNoLevelFlag(true);
        stageAsyncCheckRequest.setStationCode(YTConfig.loginResponse.getStationCode());
        stageAsyncCheckRequest.setWaybillNo(waybillNo);
        stageAsyncCheckRequest.setLogisticsCodeIdentify(false);

        // The inbound record is filled mostly from the detail response. Only the operator (the
        // login mobile) and the org code come from the session.
        StageInCome stageInCome = new StageInCome();
        stageInCome.setAskAddress(billInfoResponse.getAskAddress());//上门取件地址
        stageInCome.setAutoHandonFlag(true);
        stageInCome.setDestPhone(secPhone);
        stageInCome.setEmpCode(billInfoResponse.getEmpCode());
        stageInCome.setEmpName(billInfoResponse.getEmpName());
        stageInCome.setEndCode(pickupCode);
        stageInCome.setFirstCode("");
        stageInCome.setIsnewClient(billInfoResponse.isIsnewClient());

        stageInCome.setLogisticsCode(billInfoResponse.getLogisticsCode());
        stageInCome.setOpUserId(YTConfig.loginResponse.getMobile());
        stageInCome.setOrgCode(YTConfig.loginResponse.getOrgCode());
        stageInCome.setOrgPhone(billInfoResponse.getOrgPhone());
        stageInCome.setPickupCodeMode(3);
        stageInCome.setRackNo(rackCode);
        stageInCome.setSendsms(true);
        stageInCome.setStationAddress(billInfoResponse.getStationAddress());
        stageInCome.setStationCode(billInfoResponse.getStationCode());
        stageInCome.setStationPhone(billInfoResponse.getStationPhone());
        stageInCome.setStationMobile(billInfoResponse.getStationMobile());
        stageInCome.setStationName(billInfoResponse.getStationName());
        stageInCome.setTakeCodeCover(false);
        stageInCome.setWaybillNo(waybillNo);
        stageInCome.setCustomerCode(billInfoResponse.getCustomerCode());
        stageInCome.setCustomerName(billInfoResponse.getCustomerName());
        stageInCome.setDeliveryEmpMobile(billInfoResponse.getDeliveryEmpMobile());
        stageInCome.setSmsAddress(billInfoResponse.getSmsAddress());
        stageInCome.setSmsMobile(billInfoResponse.getSmsMobile());
        stageInCome.setStationPhone(billInfoResponse.getStationPhone());
        stageInCome.setStationType(billInfoResponse.getStationType());
        stageInCome.setIsHandSelect(true);
        stageInCome.setCooperationPhone("");

        // The ConfigValue is stored as a JSON string inside WebConfigList, so the station receives
        // it as a nested string rather than an object. Its name, pickupCodeModeValue3, pairs with
        // pickupCodeMode 3 used above.
        ConfigValue configValue = new ConfigValue();
        configValue.setEndCode(pickupCode);
        configValue.setFirstCode("");
        configValue.setRackNo(rackCode);

        WebConfigList webConfigList = new WebConfigList();
        webConfigList.setConfigDesc("货架号-层数-序号累加");
        webConfigList.setConfigName("pickupCodeModeValue3");
        webConfigList.setConfigValue(gson.toJson(configValue));
        webConfigList.setCreateTime("");
        List<WebConfigList> list = new ArrayList<>();
        list.add(webConfigList);
        UpdateWebConfigReq updateWebConfigReq = new UpdateWebConfigReq();
        updateWebConfigReq.setWebConfigList(list);

        // Puts the three parts into one body with checkFlag false. The digest below covers the
        // whole nested structure.
        InBoundRequest request = new InBoundRequest();
        request.setCheckFlag(false);
        request.setStageAsyncCheckRequest(stageAsyncCheckRequest);
        request.setLogisticsCodeIdentify(false);
        request.setStageInCome(stageInCome);
        request.setUpdateWebConfigReq(updateWebConfigReq);

        String digest = AESUtil.digest(gson.toJson(request)
                , YTConfig.loginResponse.getSerialNo());
        Mylog.e("圆通入库计算摘要：" + digest);

        // Code "200" posts success. Any other code posts the full response JSON as the failure
        // reason and resets the counter.
        Consumer<BaseResponse> accept = response -> {
            tryInNum = 0;
            if (response.getCode().equals("200")) {
                EventBus.getDefault().post(new InBoundEvent(true, waybillNo + "###" + ytCode, "妈妈驿站"));
            } else {
                EventBus.getDefault().post(new InBoundEvent(false, gson.toJson(response), waybillNo + "###" + ytCode, "妈妈驿站"));
            }
        };
        // Failures here use throwable.toString(), which includes the exception class, unlike the
        // getMessage() used by the outbound methods.
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            tryInNum++;
            if (tryInNum > 5) {
                EventBus.getDefault().post(new InBoundEvent(false, throwable.toString(), waybillNo + "###" + ytCode, "妈妈驿站"));
            } else {
                SystemClock.sleep(2 * 1000);
                inBound(waybillNo, billInfoResponse, verify_code, ytCode);
            }
        };
        YuanTongAPI.getInstance()
                .get(ApiService.class)
                .inBoundUpload(digest, YTConfig.loginResponse.getOrgCode(), YTConfig.loginResponse.getSerialNo(), YTConfig.loginResponse.getStationCode(),
                        YTConfig.loginResponse.getToken(), request)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.trampoline()).subscribe(accept, error);
    }

    /**
     * Checks a parcel for inbound and fetches its details. Codes "200" and "712" both count as
     * success, and on success the data is saved as a BillInfo row of type "妈妈驿站" for this waybill.
     * No event is posted in either case, so callers see the outcome only through the stored row or
     * the log.
     */
    public static void inBoundCheck(final String waybillNo, final String verify_code, final String ytCode) {
        String endCode = null;
        String rackCode;
        // Same split as inBound: rack number from the first 6 characters, end code from characters
        // 6 to 7, so verify_code needs at least 8 characters.
        endCode = verify_code.substring(6, 8);
        rackCode = verify_code.substring(0, 6);
        InBoundCheckRequest check = new InBoundCheckRequest();
        // This request carries a fixed destPhone constant and an empty last-four value instead of
        // a phone read from the parcel.
        check.setDestPhone("zB7eqtItyL088oAPtTWZ6Q==");
        check.setEndCode(endCode);
        check.setFirstCode("");
        check.setFirstCodeLevelFlag(false);
        check.setLaterFourPhone("");
        // Here the logistics code is the ytCode argument taken directly, with
        // logisticsCodeIdentify true, whereas inBound derives the code and sends the flag as
        // false.
        check.setLogisticsCode(ytCode);
        check.setOpUserId(YTConfig.loginResponse.getMobile());
        check.setPickupCodeMode(3);
        check.setQueryLatestFlag(false);
        check.setQuick(true);
        check.setRackNo(rackCode);
        check.setRackNoLevelFlag(true);
        check.setStationCode(YTConfig.loginResponse.getStationCode());
        check.setWaybillNo(waybillNo);
        check.setLogisticsCodeIdentify(true);
        String digest = AESUtil.digest(gson.toJson(check)
                , YTConfig.loginResponse.getSerialNo());
        Mylog.e("圆通检查入库计算摘要：" + digest);

        // The response data is serialized back to JSON for storage; with "712" the stored JSON is
        // whatever data that response carried.
        Consumer<BaseResponse<BillInfoResponse>> accept = response -> {
            tryCheckNum = 0;
            if (response.getCode().equals("200") || response.getCode().equals("712")) {
                Mylog.e("圆通检查入库成功：" + waybillNo);
                final BillInfo billInfo = new BillInfo();
                billInfo.setType("妈妈驿站");
                billInfo.setJson(gson.toJson(response.getData()));
                BillInfoEntityHelper.getIntance().insertDataByPackageAndType(billInfo, waybillNo, "妈妈驿站");
            } else {
                Mylog.e(waybillNo + "圆通检查入库失败：" + response.getMessage() + "  " + response.getCode());
            }
        };
        // After more than 5 consecutive errors the method just returns, logging only.
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            Mylog.e(waybillNo + "圆通检查入库异常：" + throwable.getMessage());
            tryCheckNum++;
            if (tryCheckNum > 5) {
                return;
            }
            // The retry runs on RETRY_EXECUTOR 2 seconds later without blocking anyone, and the
            // new call again does its network work on the io scheduler.
            RETRY_EXECUTOR.schedule(new Runnable() {
                @Override
                public void run() {
                    inBoundCheck(waybillNo, verify_code, ytCode);
                }
            }, 2, TimeUnit.SECONDS);
        };
        // The request runs on the io scheduler and both callbacks run on the Android main thread,
        // so the database insert in accept happens on the main thread.
        YuanTongAPI.getInstance().get(ApiService.class)
                .inBoundCheck(digest, YTConfig.loginResponse.getOrgCode(), YTConfig.loginResponse.getSerialNo(), YTConfig.loginResponse.getStationCode(),
                        YTConfig.loginResponse.getToken(), check)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accept, error);
    }

    /**
     * Searches inbound ("income") records for a waybill and resends the pickup SMS for the first
     * hit. Both failures and errors are only logged, with no retry and no event.
     */
    public static void list(String waybillNo) {
        QueryRequest request = new QueryRequest();
        request.setEmpCode(YTConfig.loginResponse.getEmpCode());
        request.setUsername(YTConfig.loginResponse.getUserName());
        long time = System.currentTimeMillis();
        String end = sdf.format(new Date(time));
        // The window is today and the 29 days before it, so 30 calendar days in all. The 29L
        // forces long arithmetic: 29 × 24 × 3600 × 1000 = 2,505,600,000 ms, which would overflow
        // an int (max 2,147,483,647).
        request.setBeginDate(sdf.format(new Date(time - 29L * 24 * 3600 * 1000)));
        request.setEndDate(end);
        request.setIfIssue("");
        request.setLogisticsCode("");
        request.setSearchValue(waybillNo);
        request.setStatus("");
        // Only the first page of up to 10 results is requested, and only element 0 is used.
        request.setPageIndex(1);
        request.setPageSize(10);
        request.setStationCode(YTConfig.loginResponse.getStationCode());
        request.setOrgCode(YTConfig.loginResponse.getOrgCode());
        request.setQueryFlag("income");
        request.setSmsStatus("");
        request.setSearchType("10");
        request.setIdleDays("");
        String digest = AESUtil.digest(gson.toJson(request)
                , YTConfig.loginResponse.getSerialNo());
        Mylog.e("圆通出库计算摘要：" + digest);
        // A non-200 code and an empty list end the same way, with a log line and no resend.
        Consumer<BaseResponse<List<QueryResponse>>> accept = response -> {
            if (response.getCode().equals("200") && response.getData() != null && response.getData().size() > 0) {
                smsReSend(response.getData().get(0));
            } else {
                Mylog.e("重发短信-查询快递件失败：" + response.getMessage());
            }
        };
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            Mylog.e("重发短信-查询快递件异常：" + throwable.getMessage());
        };
        YuanTongAPI.getInstance().get(ApiService.class)
                .list(digest, YTConfig.loginResponse.getOrgCode(), YTConfig.loginResponse.getSerialNo(), YTConfig.loginResponse.getStationCode(),
                        YTConfig.loginResponse.getToken(), request)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.trampoline()).subscribe(accept, error);
    }


    /**
     * Logs in with the SMS code from sendLoginSms and the captcha answer. uuid comes from the
     * EventYTImage posted by newRandom and is joined to the typed answer, for example "abc" and
     * "7k2d" give "abc_7k2d". On success the response becomes the global session that every signed
     * call reads.
     */
    public static void login(final String userName, final String smsCode, final String uuid, final String imgcode) {
        Mylog.e("开始圆通登录：" + userName);
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setSendSmsCode(smsCode);
        loginRequest.setIp("");
        loginRequest.setUsername(userName);
        loginRequest.setRand(uuid + "_" + imgcode);
        Consumer<BaseResponse<LoginResponse>> accept = response -> {
            if (response.getCode().equals("200")) {
                YTConfig.loginResponse = response.getData();
                Mylog.e("圆通登录成功");
                // The session is saved into the stored account of type "妈妈驿站" only if that account
                // already exists. Without one the login still works for this process but is not
                // saved.
                ThirdAccountEntity entity = AccountEntityHelper.getIntance().getAccountByType("妈妈驿站");
                if (entity != null) {
                    entity.setLoginInfo(gson.toJson(response.getData()));
                    AccountEntityHelper.getIntance().insertOrReplace(entity);
                }
                EventBus.getDefault().post(new EventSendYTLogin(true, "登录成功"));
            } else {
                EventBus.getDefault().post(new EventSendYTLogin(false, "登录失败"));
                Mylog.e("圆通登录失败：" + response.getMessage() + "  " + response.getCode());
            }
        };
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            Mylog.e("圆通登录异常：" + throwable.getMessage());
            EventBus.getDefault().post(new EventSendYTLogin(false, "登录异常：" + throwable.getMessage()));
        };
        // The network call runs on io and the callbacks on the main thread, so the login events
        // are posted from the main thread.
        YuanTongAPI.getInstance()
                .get(ApiService.class)
                .login(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accept, error);
    }

    /**
     * Fetches the image captcha needed by login. On success it posts the image as bare base64,
     * together with the uuid that login must send back.
     */
    public static void newRandom() {
        Mylog.e("开始获取圆通登录验证码");
        Consumer<BaseResponse<YzmResponse>> accept = response -> {
            if (response.getCode().equals("200")) {
                Mylog.e("获取圆通登录验证码成功");
                String imgbase64 = response.getData().getBase64Img();
                // Only the exact PNG data-URI prefix is removed. A prefix of another form would be
                // left in the string passed to the event.
                imgbase64 = imgbase64.replace("data:image/png;base64,", "");
                EventBus.getDefault().post(new EventYTImage(true, imgbase64, response.getData().getUuid()));
            } else {
                Mylog.e("获取圆通登录验证码失败：" + response.getMessage() + "  " + response.getCode());
                EventBus.getDefault().post(new EventYTImage(false, "获取图形验证码失败"));
            }
        };
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            Mylog.e("获取圆通登录验证码异常：" + throwable.getMessage());
            EventBus.getDefault().post(new EventYTImage(false, "获取图形验证码异常：" + throwable.getMessage()));
        };
        YuanTongAPI.getInstance()
                .get(ApiService.class)
                .newRandom()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accept, error);
    }

    /**
     * Performs the normal outbound for the record returned by checkNormalOutStage, signed "本人取件"
     * by the recipient, and reports the result as an OutBoundEvent. Its retry flow matches abOut,
     * using tryOutNum.
     */
    public static void out(final OutCheckResponse cr) {
        OutRequest request = new OutRequest();
        request.setEmpCode(cr.getEmpCode());
        request.setEmpName(cr.getEmpName());
        request.setId(cr.getId());
        request.setLogisticsCode(cr.getLogisticsCode());
        request.setOrgCode(cr.getOrgCode());
        request.setRecieverPhone(cr.getDestPhone());
        request.setRecieverSignoff("本人取件");
        request.setHomeDeliverSignType(2100);//2100：本人取件
        request.setStationCode(cr.getStatusCode());
        request.setUsername(YTConfig.loginResponse.getUserName());
        request.setWaybillNo(cr.getWaybillNo());
        List<OutRequest> outRequestsList = new ArrayList<>();
        outRequestsList.add(request);
        RealOut realOut = new RealOut();
        realOut.setList(outRequestsList);

        // Signed after the list is complete, so the digest covers the single OutRequest exactly as
        // sent.
        String digest = AESUtil.digest(gson.toJson(realOut)
                , YTConfig.loginResponse.getSerialNo());
        Mylog.e("圆通出库计算摘要：" + digest);
        Consumer<BaseResponse<Object>> accept = response -> {
            tryOutNum = 0;
            if (response.getCode().equals("200")) {
                EventBus.getDefault().post(new OutBoundEvent(true, cr.getWaybillNo(), "妈妈驿站"));
            } else {
                EventBus.getDefault().post(new OutBoundEvent(false, gson.toJson(response), cr.getWaybillNo(), "妈妈驿站"));
            }
        };
        // Errors sleep 2 seconds on the calling thread and retry with the same record, up to 6
        // attempts in a row.
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            tryOutNum++;
            if (tryOutNum > 5) {
                EventBus.getDefault().post(new OutBoundEvent(false, throwable.getMessage(), cr.getWaybillNo(), "妈妈驿站"));
            } else {
                SystemClock.sleep(2 * 1000);
                out(cr);
            }
        };
        YuanTongAPI.getInstance()
                .get(ApiService.class)
                .normalOutStage(digest, YTConfig.loginResponse.getOrgCode(), YTConfig.loginResponse.getSerialNo(), YTConfig.loginResponse.getStationCode(),
                        YTConfig.loginResponse.getToken(), realOut)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.trampoline()).subscribe(accept, error);
    }

    /**
     * First step of the login flow: asks the station to text a code to userName. On failure the
     * event carries the server's message, or the exception message on an error.
     */
    public static void sendLoginSms(final String userName) {
        Mylog.e("发送圆通短信验证码：" + userName);
        SendSmsRequest request = new SendSmsRequest();
        request.setUsername(userName);
        // Only code "200" counts as sent. Any other code passes response.getMessage() through
        // unchanged, which may be null.
        Consumer<BaseResponse> accept = response -> {
            if (response.getCode().equals("200")) {
                Mylog.e("圆通发送短信验证码成功");

                EventBus.getDefault().post(new EventSendYTSms(true, "发送短信验证码成功"));
            } else {
                Mylog.e("圆通发送短信验证码失败：" + response.getMessage() + "  " + response.getCode());
                EventBus.getDefault().post(new EventSendYTSms(false, response.getMessage()));
            }
        };
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            Mylog.e("圆通发送登录验证码异常：" + throwable.getMessage());
            EventBus.getDefault().post(new EventSendYTSms(false, "发送异常：" + throwable.getMessage()));
        };
        YuanTongAPI.getInstance()
                .get(ApiService.class)
                .sendSms(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accept, error);
    }

    /**
     * Resends the pickup SMS for one record found by list. The record object itself is changed and
     * sent back as the only item of the request.
     */
    private static void smsReSend(QueryResponse queryResponse) {
        // An 11-digit phone is split into parts: for "13812345678", before is "138", middle is
        // "1234" and after is "5678", and the middle flag is set. A null phone or one of any other
        // length is sent unchanged, without these fields.
        if (queryResponse.getDestPhone() != null&&queryResponse.getDestPhone().length()==11){
            queryResponse.setDestPhoneBefore(queryResponse.getDestPhone().substring(0,3));
            queryResponse.setDestPhoneAfter(queryResponse.getDestPhone().substring(7,11));
            queryResponse.setDestPhoneMiddleMi(queryResponse.getDestPhone().substring(3,7));
            queryResponse.setDestPhoneMiddleMing(queryResponse.getDestPhone().substring(0,3));
            queryResponse.setDestPhoneMiddleFlag(true);
        }
        ReSendRequest request = new ReSendRequest();
        // Channel "normal" is the only channel this code sends.
        request.setChannel("normal");
        List<QueryResponse> list = new ArrayList<>();
        list.add(queryResponse);
        request.setList(list);
        String digest = AESUtil.digest(gson.toJson(request)
                , YTConfig.loginResponse.getSerialNo());
        Mylog.e("圆通出库计算摘要：" + digest);
        // Results are only logged. There is no retry or event, so callers cannot tell whether the
        // resend worked.
        Consumer<BaseResponse<Object>> accept = response -> {
            if (response.getCode().equals("200")) {
                Mylog.e("重发短信成功");
            } else {
                Mylog.e("重发短信-重发失败：" + response.getMessage());
            }
        };
        Consumer<Throwable> error = throwable -> {
            throwable.printStackTrace();
            Mylog.e("重发短信-重发异常：" + throwable.getMessage());
        };
        // Uses the same session headers and trampoline schedulers as list, so a resend started
        // from list's callback runs on that same thread.
        YuanTongAPI.getInstance().get(ApiService.class)
                .reSendSms(digest, YTConfig.loginResponse.getOrgCode(), YTConfig.loginResponse.getSerialNo(), YTConfig.loginResponse.getStationCode(),
                        YTConfig.loginResponse.getToken(), request)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.trampoline()).subscribe(accept, error);
    }
}
