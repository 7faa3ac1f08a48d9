package com.daldavo.inbound;

import android.text.TextUtils;

import com.daldavo.api.ServerClient;
import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.entity.DeliverEntity;
import com.daldavo.db.entity.ThirdAccountEntity;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.db.helper.DeliverEntityHelper;
import com.daldavo.oneserver.data.BaseResponse;
import com.daldavo.util.Mylog;
import com.google.gson.Gson;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.WaitInBound;
import com.brivirix.duoduo.DDConfig;
import com.brivirix.duoduo.http.DuoDuoRequestUtil;
import com.brivirix.duoduo.response.DdGetOrderDetailResponse;
import com.brivirix.duoduo.response.DdLoginResponse;
import com.brivirix.miaozhan.MZConfig;
import com.brivirix.miaozhan.http.MiaoZhanRequestUtil;
import com.brivirix.miaozhan.response.NoV3ResponseData;
import com.brivirix.tuxi.TxConfig;
import com.brivirix.tuxi.http.TuXiRequestUtil;
import com.brivirix.tuxi.response.TxBillInfoResponse;
import com.brivirix.tuxi.response.TxLoginResponse;
import com.brivirix.yuantong.YTConfig;
import com.brivirix.yuantong.request.MomStationBaseRequest;
import com.brivirix.yuantong.request.PutIn2ndRequest;
import com.brivirix.yuantong.response.InBoundCheckResDataField;
import com.brivirix.yuantong.response.LoginResponse;
import com.brivirix.yunda.YdConfig;
import com.brivirix.yunda.http.YunDaRequestUtil;
import com.brivirix.yunda.response.YdGetArrivePhoneResponse;
import com.brivirix.yunda.response.YdLoginResponse;
import com.brivirix.zhongyou.ZYConfig;
import com.brivirix.zhongyou.http.MomStationRequestUtil;
import com.brivirix.zhongyou.request.InBoundRequest;
import com.brivirix.zhongyou.request.ZyInboundBillCache;
import com.brivirix.zhongyou.utils.LoginInfo;
import com.brivirix.zhongyou.utils.ZyInboundBillInfoParser;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 第三方入库：把投递的包裹用缓存的运单信息入库到各平台，并把 InBoundEvent 的结果记到投递记录上、报给服务器
 */
public class InboundDispatcher extends Thread {
    private static InboundDispatcher instance;
    private Gson gson = new Gson();
    /**
     * True while the worker loop runs; InboundRetryThread dispatches only then.
     */
    public volatile boolean ready = false;
    public volatile boolean running = false;
    private LinkedBlockingQueue<WaitInBound> queue = new LinkedBlockingQueue<>();

    public static synchronized void launch() {
        if (instance == null || !instance.isAlive()) {
            if (instance == null || instance.getState() != State.NEW) instance = new InboundDispatcher();
            instance.start();
        }
    }

    public static synchronized InboundDispatcher getInstance() {
        if (instance == null) {
            instance = new InboundDispatcher();
        }
        return instance;
    }

    public InboundDispatcher() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void run() {
        super.run();
        running = true;
        ready = true;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    dispatch(queue.take());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    Mylog.e("入库分发异常：" + e.getMessage());
                }
            }
        } finally {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            ready = false;
            running = false;
        }
    }

    public void enqueue(WaitInBound item) {
        try {
            queue.put(item);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Mylog.e("添加入库队列失败异常：" + e.getMessage());
        }
    }

    /**
     * Starts the platform's check-in; its result comes back as an InBoundEvent keyed
     * "package###channel". An item without a response takes the platform's cached bill answer.
     * The login is read from the saved account each time, as the outbound workers do.
     */
    public void dispatch(WaitInBound waitInBound) {
        if (waitInBound.getResponse() == null) {
            waitInBound.setResponse(cachedResponse(waitInBound));
        }
        Object response = waitInBound.getResponse();
        Mylog.e(waitInBound.getBillCode() + "开始" + waitInBound.getThird_type() + "入库，第" + waitInBound.getTry_num() + "次");
        switch (waitInBound.getThird_type()) {
            case "兔喜":
                ThirdAccountEntity txAccount = AccountEntityHelper.getIntance().getAccountByType("兔喜");
                TxConfig.txLoginResponse = gson.fromJson(txAccount.getLoginInfo(), TxLoginResponse.class);
                if (TxConfig.txLoginResponse != null) {
                    TuXiRequestUtil.inbound(TxConfig.txLoginResponse.getAccessToken(),
                            TxConfig.txLoginResponse.getUserId() + "",
                            TxConfig.txLoginResponse.getUnionId(),
                            txAccount.getShopCode(),
                            waitInBound);
                }
                break;
            case "韵达":
                ThirdAccountEntity ydAccount = AccountEntityHelper.getIntance().getAccountByType("韵达");
                YdConfig.ydLoginResponse = gson.fromJson(ydAccount.getLoginInfo(), YdLoginResponse.class);
                if (YdConfig.ydLoginResponse != null) {
                    YunDaRequestUtil.arriveShip(waitInBound);
                }
                break;
            case "多多买菜":
                ThirdAccountEntity ddAccount = AccountEntityHelper.getIntance().getAccountByType("多多买菜");
                DDConfig.loginresult = gson.fromJson(ddAccount.getLoginInfo(), DdLoginResponse.ResultDTO.class);
                if (!TextUtils.isEmpty(DDConfig.getToken())) {
                    DuoDuoRequestUtil.wareHouse(waitInBound);
                }
                break;
            case "喵站":
                if (MZConfig.getLoginResult() != null && !TextUtils.isEmpty(MZConfig.getLoginResult().getToken())) {
                    MiaoZhanRequestUtil.stationCheckIn(waitInBound);
                }
                break;
            case "妈妈驿站":
                ThirdAccountEntity ytAccount = AccountEntityHelper.getIntance().getAccountByType("妈妈驿站");
                YTConfig.loginResponse = gson.fromJson(ytAccount.getLoginInfo(), LoginResponse.class);
                // 妈妈驿站 and 中邮 go on from their cached check; without it the entry waits.
                if (YTConfig.loginResponse != null && response != null) {
                    InBoundCheckResDataField checked = (InBoundCheckResDataField) response;
                    checked.setDestPhone(waitInBound.getPhone());
                    MomStationBaseRequest.ThisUserBean thisUserBean = new MomStationBaseRequest.ThisUserBean();
                    thisUserBean.setPhoneNo(YTConfig.loginResponse.getMobile());
                    thisUserBean.setStationCode(YTConfig.loginResponse.getStationCode());
                    thisUserBean.setSerialNo(YTConfig.loginResponse.getSerialNo());
                    thisUserBean.setToken(YTConfig.loginResponse.getToken());
                    thisUserBean.setUserCode(YTConfig.loginResponse.getEmpCode());
                    PutIn2ndRequest request = new PutIn2ndRequest();
                    request.setThisUser(thisUserBean);
                    request.setWaybillNo(waitInBound.getBillCode());
                    // The pickup code gets a "-" after its first 4 characters, as in the check.
                    String pickUpNo = waitInBound.getPickupCode();
                    if (pickUpNo.indexOf("-") < 0) {
                        pickUpNo = pickUpNo.substring(0, 4) + "-" + pickUpNo.substring(4);
                    }
                    request.setPickUpNo(pickUpNo);
                    request.setInBoundCheckResDataField(checked);
                    com.brivirix.yuantong.http.MomStationRequestUtil.PutIn2nd(request, waitInBound.getChannel_number());
                }
                break;
            case "中邮E通":
                ThirdAccountEntity zyAccount = AccountEntityHelper.getIntance().getAccountByType("中邮E通");
                ZYConfig.loginInfo = gson.fromJson(zyAccount.getLoginInfo(), LoginInfo.class);
                if (ZYConfig.loginInfo != null && response != null) {
                    ZyInboundBillCache billCache = (ZyInboundBillCache) response;
                    InBoundRequest request = new InBoundRequest();
                    request.setPackNo(waitInBound.getBillCode());
                    request.setV_WLJP(billCache.getV_WLJP());
                    request.setV_WLGSMC(billCache.getV_WLGSMC());
                    request.setPreviousRes(billCache.getPreviousRes());
                    request.setReceiverPhoneNo(waitInBound.getPhone());
                    request.setLoginInfo(ZYConfig.loginInfo);
                    MomStationRequestUtil.mailStorageCheckSumThenCheckIn(request, waitInBound.getChannel_number(), waitInBound.getPickupCode());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The bill answer that the platform's query stored in BillInfo, or null.
     */
    private Object cachedResponse(WaitInBound waitInBound) {
        BillInfo billInfo = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(waitInBound.getBillCode(), waitInBound.getThird_type());
        if (billInfo == null || billInfo.getJson() == null) {
            return null;
        }
        switch (waitInBound.getThird_type()) {
            case "兔喜":
                return gson.fromJson(billInfo.getJson(), TxBillInfoResponse.class);
            case "韵达":
                return gson.fromJson(billInfo.getJson(), YdGetArrivePhoneResponse.class);
            case "多多买菜":
                return gson.fromJson(billInfo.getJson(), DdGetOrderDetailResponse.ResultDTO.class);
            case "喵站":
                return gson.fromJson(billInfo.getJson(), NoV3ResponseData.class);
            case "妈妈驿站":
                return gson.fromJson(billInfo.getJson(), InBoundCheckResDataField.class);
            case "中邮E通":
                ZyInboundBillCache billCache = ZyInboundBillInfoParser.parse(billInfo.getJson());
                return billCache == null || billCache.getPreviousRes() == null ? null : billCache;
            default:
                return null;
        }
    }

    /**
     * Records a platform's check-in result on its delivery row. A success, or a failure once the
     * row has used up its tries (InboundRetryThread's limit of 5), is final: the row is finished
     * and the result reported. An earlier failure only keeps its reason, and the row waits for
     * InboundRetryThread to send it again.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getInBound(InBoundEvent event) {
        // billCode 为 "单号###格口号"
        String[] keys = event.getBillCode().split("###");
        DeliverEntity deliverEntity = DeliverEntityHelper.getIntance().getDeliverEntityById(keys.length > 1 ? keys[1] : "");
        if (deliverEntity == null || !keys[0].equals(deliverEntity.getPackage_code())) {
            Mylog.e(event.getBillCode() + event.getTag() + "入库结果没有对应的投递记录");
            return;
        }
        if (event.isSuccess()) {
            Mylog.e(event.getBillCode() + event.getTag() + "入库成功");
            deliverEntity.setThird_status("200");
            deliverEntity.setThird_msg(event.getTag() + "入库成功");
            // The platform's own pickup code, where it gives one, is the one reported.
            if (!TextUtils.isEmpty(event.getVerify_code())) {
                deliverEntity.setTake_code(event.getVerify_code());
            }
            deliverEntity.setStatus("DONE");
        } else {
            Mylog.e(event.getBillCode() + event.getTag() + "入库失败，原因：" + event.getReason());
            deliverEntity.setThird_msg(event.getReason());
            if (deliverEntity.getTry_num() < 5) {
                DeliverEntityHelper.getIntance().instertData(deliverEntity);
                return;
            }
            deliverEntity.setThird_status("400");
            deliverEntity.setStatus("DONE-ERROR");
        }
        DeliverEntityHelper.getIntance().instertData(deliverEntity);
        InboundRetryThread.getInstance().clearWait(deliverEntity);
        confirmSms(deliverEntity);
    }

    /**
     * 把三方入库结果报给服务器
     */
    public void confirmSms(DeliverEntity deliverEntity) {
        try {
            BaseResponse confirmResponse = ServerClient.getInstance().sendConfirmSmsState(deliverEntity.getPackage_code(), deliverEntity.getChannel_id(), deliverEntity.getThird_status(), deliverEntity.getThird_type(), deliverEntity.getThird_msg(), deliverEntity.getTake_code());
            Mylog.e(deliverEntity.getPackage_code() + "确认短信结果：" + confirmResponse.code + " " + confirmResponse.msg);
        } catch (Exception e) {
            Mylog.e(deliverEntity.getPackage_code() + "确认短信结果调用异常：" + e.getMessage());
        }
    }
}
