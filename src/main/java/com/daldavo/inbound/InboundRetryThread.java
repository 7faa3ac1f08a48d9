/*
 * Runs one background loop that starts after a 60-second delay, repeats every 35 seconds, reads
 * all stored delivery entries and drives unfinished third-party inbounds to a result. Entries of
 * the six types accepted by isWaitThirdType are re-dispatched to InboundDispatcher as WaitInBound
 * requests built from cached bill JSON. Each such entry gets a one-minute gate between dispatches,
 * a five-try limit and a ten-minute cutoff from its first time. Any other type goes through
 * confirmSmsResult, which settles the entry and reports it to the server. The in-memory map
 * waitStartTimes, keyed by buildWaitKey, holds each entry's last dispatch time; markThirdWait
 * writes it, and removeWaitRecord or clearWait drop it. Status moves to THIRD_WAIT on dispatch,
 * back to PUT_IN when a wait lapses without a final third status, and to DONE or DONE-ERROR once
 * settled, after which the loop only drops the wait record.
 */
package com.daldavo.inbound;

import android.os.SystemClock;

import com.daldavo.api.ServerClient;
import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.entity.DeliverEntity;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.db.helper.DeliverEntityHelper;
import com.daldavo.oneserver.data.BaseResponse;
import com.daldavo.util.Mylog;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.WaitInBound;
import com.brivirix.duoduo.http.DuoDuoRequestUtil;
import com.brivirix.duoduo.response.DdGetOrderDetailResponse;
import com.brivirix.miaozhan.http.MiaoZhanRequestUtil;
import com.brivirix.miaozhan.response.NoV3ResponseData;
import com.brivirix.tuxi.http.TuXiRequestUtil;
import com.brivirix.tuxi.response.TxBillInfoResponse;
import com.brivirix.yuantong.http.MomStationRequestUtil;
import com.brivirix.yuantong.response.InBoundCheckResDataField;
import com.brivirix.yunda.http.YunDaRequestUtil;
import com.brivirix.yunda.response.YdGetArrivePhoneResponse;
import com.brivirix.zhongyou.request.ZyInboundBillCache;
import com.brivirix.zhongyou.utils.ZyInboundBillInfoParser;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 入库重试线程
 */
public class InboundRetryThread extends Thread {

    /**
     * The single loop thread. ensureStarted replaces it with a new object once it has died,
     * because a Thread that has finished cannot be started again.
     */
    private static InboundRetryThread instance = null;

    /**
     * Synchronized so two concurrent callers cannot both see a dead or missing thread and start
     * two loops. For example, after run returns on an interrupt, isAlive is false and the next
     * call starts a fresh thread with an empty wait map.
     */
    public static synchronized void ensureStarted() {
        if (instance == null || !instance.isAlive()) {
            instance = new InboundRetryThread();
            instance.start();
        }
    }


    /**
     * Creates the thread object without starting it if none exists; only ensureStarted calls
     * start.
     */
    public static InboundRetryThread getInstance() {
        if (instance == null) {
            instance = new InboundRetryThread();
        }
        return instance;
    }

    /**
     * Set true when run begins and false when the loop exits. It is volatile so other threads read
     * the current value without locking.
     */
    public volatile boolean running = false;
    /**
     * Dispatch times in epoch milliseconds, kept only in memory, so a newly started thread
     * measures its gates from each entry's stored first time. The map is concurrent because the
     * public clearWait can run on another thread while run reads and writes it.
     */
    private final ConcurrentHashMap<String, Long> waitStartTimes = new ConcurrentHashMap<>();

    /**
     * Joins channel number, package code and third type with '@', so the same package on two
     * channels or under two types keeps separate wait times. For example, channel C1, package P9
     * and type X give "C1@P9@X".
     */
    private static String buildWaitKey(DeliverEntity deliverEntity) {
        return deliverEntity.getChannel_number() + "@" + deliverEntity.getPackage_code() + "@" + deliverEntity.getThird_type();
    }

    /**
     * Logs the limit and posts a failed InBoundEvent keyed by package code and channel number
     * joined with "###", with its message taken from describeRetryLimit. The entry itself is not
     * changed here.
     */
    private static void postRetryLimitReached(DeliverEntity deliverEntity) {
        Mylog.e(deliverEntity.getPackage_code() + " " + deliverEntity.getThird_type() + " 入库重试次数已达上限 try_num=" + deliverEntity.getTry_num());
        String event = deliverEntity.getPackage_code() + "###" + deliverEntity.getChannel_number();
        EventBus.getDefault().post(new InBoundEvent(false,
                describeRetryLimit(deliverEntity.getThird_type()),
                event,
                deliverEntity.getThird_type()));
    }

    /**
     * Ends retrying for an entry past the ten-minute cutoff: try_num becomes 5 and third_status
     * becomes "400", both are saved, and a failed InBoundEvent carries the timeout message.
     * Because "400" counts as final, later passes skip the entry at the cutoff check instead of
     * marking it again.
     */
    private static void markInboundTimeout(DeliverEntity deliverEntity) {
        Mylog.e(deliverEntity.getPackage_code() + " " + deliverEntity.getThird_type()
                + " 入库超过10分钟停止重试 try_num=" + deliverEntity.getTry_num());
        deliverEntity.setTry_num(5);
        deliverEntity.setThird_status("400");
        String thirdMsg = deliverEntity.getThird_type() + "入库超时(超过10分钟)";
        deliverEntity.setThird_msg(thirdMsg);
        DeliverEntityHelper.getIntance().instertData(deliverEntity);
        String event = deliverEntity.getPackage_code() + "###" + deliverEntity.getChannel_number();
        EventBus.getDefault().post(new InBoundEvent(false,
                thirdMsg,
                event,
                deliverEntity.getThird_type()));
    }

    /**
     * Each branch in the pass ends with continue once the entry is settled, skipped or handed
     * elsewhere, so an entry gets at most one dispatch per pass.
     */
    @Override
    public void run() {
        super.run();
        running = true;
        // The first pass waits one minute, the same length as the per-entry gate.
        SystemClock.sleep(60 * 1000);
        // SystemClock.sleep does not throw on interrupt but leaves the interrupt flag set, so this
        // check and the one after the pass sleep are what end the loop.
        while (!Thread.currentThread().isInterrupted()) {
            // The whole table is reread on every pass, so entries saved by other code since the
            // last pass are picked up.
            List<DeliverEntity> deliverEntities = DeliverEntityHelper.getIntance().getDeliverEntities();
            for (DeliverEntity deliverEntity : deliverEntities) {
                if (deliverEntity == null) {
                    continue;
                }
                // Settled entries only lose their wait record; nothing else in this loop touches
                // them again.
                if ("DONE".equals(deliverEntity.getStatus())
                        || "DONE-ERROR".equals(deliverEntity.getStatus())) {
                    removeWaitRecord(deliverEntity);
                    continue;
                }
                // Types outside the dispatch list are never retried here; their result is only
                // reported through confirmSmsResult.
                if (!isWaitThirdType(deliverEntity.getThird_type())) {
                    confirmSmsResult(deliverEntity);
                    continue;
                }

                long now = System.currentTimeMillis();
                long firstTime = deliverEntity.getTime();
                // An entry with no first time (0 or less) skips the ten-minute cutoff. With no
                // wait record it also passes the one-minute gate below.
                if (firstTime > 0) {
                    long elapsed = now - firstTime;
                    // Ten minutes is 600,000 ms. For example, with first time T, a pass at T + 10
                    // min 20 s gives elapsed 620,000 and stops retrying, unless the third status
                    // is already final.
                    if (elapsed >= 10 * 60 * 1000) {
                        // A final third status means a result already arrived, so the entry is
                        // left alone rather than overwritten with the timeout.
                        if (isFinalThirdStatus(deliverEntity.getThird_status())) {
                            continue;
                        }
                        Mylog.e(deliverEntity.getPackage_code() + deliverEntity.getThird_type()
                                + " 距首次入库已超过10分钟，停止重试"
                                + " firstTime=" + firstTime
                                + " elapsedMs=" + elapsed);
                        // No more dispatches will happen for this key, so its in-memory dispatch
                        // time is dropped.
                        removeWaitRecord(deliverEntity);
                        markInboundTimeout(deliverEntity);
                        continue;
                    }
                }

                // Read once so the THIRD_WAIT timeout and the gate below both use the same
                // dispatch time.
                String waitKey = buildWaitKey(deliverEntity);
                Long dispatchTime = waitStartTimes.get(waitKey);
                // An entry in THIRD_WAIT has a request in flight. It is left alone until a minute
                // after its dispatch, or after its first time when this thread has no record of
                // it.
                if ("THIRD_WAIT".equals(deliverEntity.getStatus())) {
                    long waitStartTime = dispatchTime != null ? dispatchTime : firstTime;
                    // For example, with a dispatch at D, a pass at D + 35 s is skipped, and the
                    // pass at D + 70 s either settles the entry or moves it back to PUT_IN.
                    if (now - waitStartTime >= 1 * 60 * 1000) {
                        if (isFinalThirdStatus(deliverEntity.getThird_status())) {
                            // Third status "400" maps to DONE-ERROR; "200" or "600" maps to DONE.
                            String finalStatus = "400".equals(deliverEntity.getThird_status()) ? "DONE-ERROR" : "DONE";
                            Mylog.e(deliverEntity.getPackage_code() + deliverEntity.getThird_type()
                                    + " THIRD_WAIT超时但三方已出结果 third_status=" + deliverEntity.getThird_status()
                                    + "，落" + finalStatus + "不再重新入队");
                            deliverEntity.setStatus(finalStatus);
                            // Saved before confirmSms, so the settled status is stored even if
                            // that call throws; the exception is only logged.
                            DeliverEntityHelper.getIntance().instertData(deliverEntity);
                            removeWaitRecord(deliverEntity);
                            try {
                                InboundDispatcher.getInstance().confirmSms(deliverEntity);
                            } catch (Throwable e) {
                                Mylog.e(deliverEntity.getPackage_code() + " THIRD_WAIT兜底confirmSms异常:" + e.getMessage());
                            }
                            continue;
                        }
                        Mylog.e(deliverEntity.getPackage_code() + deliverEntity.getThird_type()
                                + " THIRD_WAIT超时，回退PUT_IN重新入队");
                        // Back in PUT_IN, the entry falls through to the gate. It passes the gate
                        // in this same pass because the same one-minute test has just succeeded.
                        deliverEntity.setStatus("PUT_IN");
                        DeliverEntityHelper.getIntance().instertData(deliverEntity);
                    } else {
                        continue;
                    }
                }

                // One-minute gate for entries not in THIRD_WAIT, measured from the last dispatch
                // when one is recorded and otherwise from the first time. For example, with first
                // time T and no record, a pass at T + 40 s is skipped and a pass at T + 75 s goes
                // on.
                if ((dispatchTime != null && now - dispatchTime < 1 * 60 * 1000)
                        || (dispatchTime == null && firstTime > 0L && now - firstTime < 1 * 60 * 1000)) {
                    continue;
                }

                // The try count is raised and saved before the limit check, the cache checks and
                // the readiness check, so passes that end without a dispatch still use up a try.
                deliverEntity.setTry_num(deliverEntity.getTry_num() + 1);
                DeliverEntityHelper.getIntance().instertData(deliverEntity);
                int tryNum = deliverEntity.getTry_num();
                // Because the count is raised first, an entry arriving at 4 becomes 5 here and
                // stops. An entry starting at 0 therefore reaches a dispatch on at most four
                // passes.
                if (tryNum >= 5) {
                    removeWaitRecord(deliverEntity);
                    postRetryLimitReached(deliverEntity);
                    continue;
                }

                // getThird_type is non-null here because isWaitThirdType accepted it. Each branch
                // builds a WaitInBound from stored fields plus the type's cached bill JSON parsed
                // into that type's response class.
                if (deliverEntity.getThird_type().equals("兔喜")) {
                    BillInfo billInfo = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(deliverEntity.getPackage_code(), "兔喜");
                    TxBillInfoResponse txBillInfoResponse = null;
                    // For this type and the next two, a missing bill or missing JSON only leaves
                    // the response null, and the request is still dispatched.
                    if (billInfo != null && billInfo.getJson() != null) {
                        txBillInfoResponse = TuXiRequestUtil.gson.fromJson(billInfo.getJson(), TxBillInfoResponse.class);
                    }
                    WaitInBound waitInBound = new WaitInBound();
                    waitInBound.setBillCode(deliverEntity.getPackage_code());
                    waitInBound.setChannel_number(deliverEntity.getChannel_number());
                    waitInBound.setPhone(deliverEntity.getReceiver_phone());
                    waitInBound.setPickupCode(deliverEntity.getTake_code());
                    waitInBound.setResponse(txBillInfoResponse);
                    waitInBound.setCarryOut(false);
                    waitInBound.setTry_num(tryNum);
                    waitInBound.setThird_type("兔喜");
                    // Dispatches only when the dispatcher reports ready. Otherwise status and wait
                    // record stay as they were, and the entry is considered again on the next pass
                    // with another try counted.
                    if (InboundDispatcher.getInstance().ready) {
                        markThirdWait(deliverEntity, now);
                        InboundDispatcher.getInstance().dispatch(waitInBound);
                    }
                } else if (deliverEntity.getThird_type().equals("韵达")) {
                    BillInfo billInfo = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(deliverEntity.getPackage_code(), "韵达");
                    YdGetArrivePhoneResponse getArrivePhoneResponse = null;
                    if (billInfo != null && billInfo.getJson() != null) {
                        getArrivePhoneResponse = YunDaRequestUtil.gson.fromJson(billInfo.getJson(), YdGetArrivePhoneResponse.class);
                    }
                    WaitInBound waitInBound = new WaitInBound();
                    waitInBound.setBillCode(deliverEntity.getPackage_code());
                    waitInBound.setChannel_number(deliverEntity.getChannel_number());
                    waitInBound.setPhone(deliverEntity.getReceiver_phone());
                    waitInBound.setPickupCode(deliverEntity.getTake_code());
                    waitInBound.setThird_type("韵达");
                    waitInBound.setTry_num(tryNum);
                    waitInBound.setResponse(getArrivePhoneResponse);
                    waitInBound.setCarryOut(false);
                    if (InboundDispatcher.getInstance().ready) {
                        markThirdWait(deliverEntity, now);
                        InboundDispatcher.getInstance().dispatch(waitInBound);
                    }
                } else if (deliverEntity.getThird_type().equals("多多买菜")) {
                    BillInfo billInfo = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(deliverEntity.getPackage_code(), "多多买菜");
                    DdGetOrderDetailResponse.ResultDTO ddGetOrderDetailResponseResult = null;
                    if (billInfo != null && billInfo.getJson() != null) {
                        ddGetOrderDetailResponseResult = DuoDuoRequestUtil.gson.fromJson(billInfo.getJson(), DdGetOrderDetailResponse.ResultDTO.class);
                    }
                    WaitInBound waitInBound = new WaitInBound();
                    waitInBound.setBillCode(deliverEntity.getPackage_code());
                    waitInBound.setChannel_number(deliverEntity.getChannel_number());
                    waitInBound.setPhone(deliverEntity.getReceiver_phone());
                    waitInBound.setPickupCode(deliverEntity.getTake_code());
                    waitInBound.setThird_type("多多买菜");
                    waitInBound.setTry_num(tryNum);
                    waitInBound.setResponse(ddGetOrderDetailResponseResult);
                    waitInBound.setCarryOut(false);
                    if (InboundDispatcher.getInstance().ready) {
                        markThirdWait(deliverEntity, now);
                        InboundDispatcher.getInstance().dispatch(waitInBound);
                    }
                } else if (deliverEntity.getThird_type().equals("妈妈驿站")) {
                    BillInfo billInfo = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(deliverEntity.getPackage_code(), "妈妈驿站");
                    InBoundCheckResDataField inBoundCheckResponse = null;
                    if (billInfo != null && billInfo.getJson() != null) {
                        inBoundCheckResponse = MomStationRequestUtil.gson.fromJson(billInfo.getJson(), InBoundCheckResDataField.class);
                    }
                    // With no cached check, as for 喵站, the check is fetched (its first step caches
                    // it) and this pass ends for the entry.
                    if (inBoundCheckResponse == null) {
                        Mylog.e(deliverEntity.getPackage_code() + "妈妈驿站缓存未就绪，先拉取包裹信息后重试");
                        MomStationRequestUtil.GetLogisticsInfo(deliverEntity.getPackage_code(), deliverEntity.getTake_code());
                        continue;
                    }
                    WaitInBound waitInBound = new WaitInBound();
                    waitInBound.setBillCode(deliverEntity.getPackage_code());
                    waitInBound.setChannel_number(deliverEntity.getChannel_number());
                    waitInBound.setPhone(deliverEntity.getReceiver_phone());
                    waitInBound.setPickupCode(deliverEntity.getTake_code());
                    waitInBound.setThird_type("妈妈驿站");
                    waitInBound.setTry_num(tryNum);
                    waitInBound.setResponse(inBoundCheckResponse);
                    waitInBound.setCarryOut(false);
                    if (InboundDispatcher.getInstance().ready) {
                        markThirdWait(deliverEntity, now);
                        InboundDispatcher.getInstance().dispatch(waitInBound);
                    }
                } else if (deliverEntity.getThird_type().equals("喵站")) {
                    BillInfo billInfo = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(deliverEntity.getPackage_code(), "喵站");
                    NoV3ResponseData v3ResponseData = null;
                    if (billInfo != null && billInfo.getJson() != null) {
                        v3ResponseData = DuoDuoRequestUtil.gson.fromJson(billInfo.getJson(), NoV3ResponseData.class);
                    }
                    if (v3ResponseData == null) {
                        Mylog.e(deliverEntity.getPackage_code() + "喵站缓存未就绪，先拉取包裹信息后重试");
                        MiaoZhanRequestUtil.queryCollectOrderByMailNoV3(deliverEntity.getPackage_code());
                        continue;
                    }
                    WaitInBound waitInBound = new WaitInBound();
                    waitInBound.setBillCode(deliverEntity.getPackage_code());
                    waitInBound.setChannel_number(deliverEntity.getChannel_number());
                    waitInBound.setPhone(deliverEntity.getReceiver_phone());
                    waitInBound.setPickupCode(deliverEntity.getTake_code());
                    waitInBound.setThird_type("喵站");
                    waitInBound.setTry_num(tryNum);
                    waitInBound.setResponse(v3ResponseData);
                    waitInBound.setCarryOut(false);
                    if (InboundDispatcher.getInstance().ready) {
                        markThirdWait(deliverEntity, now);
                        InboundDispatcher.getInstance().dispatch(waitInBound);
                    }
                } else if (deliverEntity.getThird_type().equals("中邮E通")) {
                    BillInfo billInfo = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(deliverEntity.getPackage_code(), "中邮E通");
                    ZyInboundBillCache billCache = null;
                    if (billInfo != null && billInfo.getJson() != null) {
                        billCache = ZyInboundBillInfoParser.parse(billInfo.getJson());
                    }
                    // This type needs both a parsed cache and its previous check-in result. If
                    // either is missing, the check-in is triggered and the entry waits for a later
                    // pass.
                    if (billCache == null || billCache.getPreviousRes() == null) {
                        Mylog.e("[ZY_INBOUND] bill=" + deliverEntity.getPackage_code() + " 中邮缓存未就绪，先触发PreviousCheckIn后重试");
                        // Fully qualified because a class with the same simple name is already
                        // imported from another package.
                        com.brivirix.zhongyou.http.MomStationRequestUtil.PreviousCheckIn(deliverEntity.getPackage_code());
                        continue;
                    }
                    WaitInBound waitInBound = new WaitInBound();
                    waitInBound.setBillCode(deliverEntity.getPackage_code());
                    waitInBound.setChannel_number(deliverEntity.getChannel_number());
                    waitInBound.setPhone(deliverEntity.getReceiver_phone());
                    waitInBound.setPickupCode(deliverEntity.getTake_code());
                    waitInBound.setThird_type("中邮E通");
                    waitInBound.setTry_num(tryNum);
                    waitInBound.setResponse(billCache);
                    waitInBound.setCarryOut(false);
                    if (InboundDispatcher.getInstance().ready) {
                        markThirdWait(deliverEntity, now);
                        InboundDispatcher.getInstance().dispatch(waitInBound);
                    }
                }
            }
            // Passes run about 35 seconds apart plus the time the pass itself takes. A one-minute
            // gate is therefore usually met on the second pass after a dispatch.
            SystemClock.sleep(35 * 1000);
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
        }
        // Reached only after an interrupt ends the loop.
        running = false;
    }

    /**
     * Handles types this loop does not dispatch. Once an entry is at least a minute past its first
     * time and is not waiting or settled, it is saved with third status "400" and a fixed message,
     * then reported to the server.
     */
    private void confirmSmsResult(DeliverEntity deliverEntity) {
        //确认短信状态
        if (System.currentTimeMillis() - deliverEntity.getTime() < 60 * 1000) {
            return;
        }
        // Entries in THIRD_WAIT, DONE or DONE-ERROR are left untouched. Every path below stores
        // DONE or DONE-ERROR, so an entry is handled by only one call of this method.
        if (!"THIRD_WAIT".equals(deliverEntity.getStatus())
                && !"DONE".equals(deliverEntity.getStatus())
                && !"DONE-ERROR".equals(deliverEntity.getStatus())) {
            Mylog.e(deliverEntity.getPackage_code() + "青柜自己入库");
            deliverEntity.setThird_msg("青柜自己入库");
            deliverEntity.setThird_status("400");
            DeliverEntityHelper.getIntance().instertData(deliverEntity);

            // Up to three attempts, but any response ends the loop: codes 200 or 201 store DONE,
            // and any other code stores DONE-ERROR. Only a thrown exception leads to another
            // attempt.
            for (int i = 0; i < 3; i++) {
                try {
                    BaseResponse confirmResponse = ServerClient.getInstance().sendConfirmSmsState(deliverEntity.getPackage_code(), deliverEntity.getChannel_id(), deliverEntity.getThird_status(), deliverEntity.getThird_type(), deliverEntity.getThird_msg(), deliverEntity.getTake_code());
                    if (confirmResponse.code == 200 || confirmResponse.code == 201) {
                        deliverEntity.setStatus("DONE");
                        DeliverEntityHelper.getIntance().instertData(deliverEntity);
                        Mylog.e(deliverEntity.getPackage_code() + "确认短信结果调用成功");
                        return;
                    } else {
                        deliverEntity.setStatus("DONE-ERROR");
                        DeliverEntityHelper.getIntance().instertData(deliverEntity);
                        Mylog.e(deliverEntity.getPackage_code() + "确认短信结果调用失败：" + confirmResponse.msg);
                        return;
                    }
                } catch (Throwable e) {
                    Mylog.e(e);
                    Mylog.e(e.getMessage());
                    // DONE-ERROR is saved before the next attempt. If all three attempts throw,
                    // the entry stays DONE-ERROR and the run loop skips it from then on.
                    deliverEntity.setStatus("DONE-ERROR");
                    DeliverEntityHelper.getIntance().instertData(deliverEntity);
                    Mylog.e(deliverEntity.getPackage_code() + "确认短信结果调用异常：" + e.getMessage());
                }
            }
        }
    }

    /**
     * The six third types this loop re-dispatches. The strings must exactly match the third_type
     * values stored with the entries.
     */
    private static boolean isWaitThirdType(String thirdType) {
        return "兔喜".equals(thirdType)
                || "韵达".equals(thirdType)
                || "多多买菜".equals(thirdType)
                || "妈妈驿站".equals(thirdType)
                || "喵站".equals(thirdType)
                || "中邮E通".equals(thirdType);
    }

    /**
     * Accepts null so callers such as clearWait can pass an entry straight through.
     */
    private void removeWaitRecord(DeliverEntity deliverEntity) {
        if (deliverEntity == null) {
            return;
        }
        waitStartTimes.remove(buildWaitKey(deliverEntity));
    }

    /**
     * Saves THIRD_WAIT and records the dispatch time used by the one-minute gates. It runs before
     * the dispatch, so a result that comes back at once is not overwritten by this copy.
     */
    private void markThirdWait(DeliverEntity deliverEntity, long dispatchTime) {
        deliverEntity.setStatus("THIRD_WAIT");
        DeliverEntityHelper.getIntance().instertData(deliverEntity);
        waitStartTimes.put(buildWaitKey(deliverEntity), dispatchTime);
    }

    /**
     * Third statuses treated as final. An entry holding one is neither re-dispatched after a
     * lapsed wait nor marked as timed out.
     */
    private static boolean isFinalThirdStatus(String thirdStatus) {
        return "200".equals(thirdStatus)
                || "400".equals(thirdStatus)
                || "600".equals(thirdStatus);
    }

    /**
     * Lets other code drop an entry's dispatch time, after which the gates measure from the
     * entry's first time again.
     */
    public void clearWait(DeliverEntity deliverEntity) {
        removeWaitRecord(deliverEntity);
    }

    /**
     * One type gets a fixed message. Any other type gets its own name followed by the limit text;
     * for example, type X gives X plus that suffix.
     */
    private static String describeRetryLimit(String thirdType) {
        if ("韵达".equals(thirdType)) {
            return "韵达登录状态异常";
        }
        return thirdType + "入库重试次数已达上限";
    }
}
