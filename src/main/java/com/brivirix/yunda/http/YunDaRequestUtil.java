package com.brivirix.yunda.http;

import android.text.TextUtils;

import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.mqtt.data.ThirdMessage;
import com.daldavo.util.Mylog;
import com.daldavo.util.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brivirix.common.AbOutBoundEvent;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.OutBoundEvent;
import com.brivirix.common.WaitInBound;
import com.brivirix.yunda.YdConfig;
import com.brivirix.yunda.request.YdArriveShipRequest;
import com.brivirix.yunda.request.YdBaseRequest;
import com.brivirix.yunda.request.YdGetArrivePhoneRequest;
import com.brivirix.yunda.request.YdGetCompanyRequest;
import com.brivirix.yunda.request.YdLoginRequest;
import com.brivirix.yunda.request.YdOutShipRequest;
import com.brivirix.yunda.request.YdSignShipCheckRequest;
import com.brivirix.yunda.request.YdSpecialShipCheckRequest;
import com.brivirix.yunda.request.YdpickCodeCheckRequest;
import com.brivirix.yunda.response.BaseResponse;
import com.brivirix.yunda.response.YdGetArrivePhoneResponse;
import com.brivirix.yunda.response.YdGetCompanyResponse;
import com.brivirix.yunda.response.YdLoginResponse;
import com.brivirix.yunda.response.YdShipResponse;
import com.brivirix.yunda.response.YdSignShipCheckResponse;
import com.brivirix.yunda.response.YdSpecialShipCheckResponse;
import com.brivirix.yunda.response.YdpickCodeCheckResponse;
import com.brivirix.yunda.utils.DeviceIdUtils;
import com.brivirix.yunda.utils.HttpsUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;

/**
 * 韵达网关请求（HttpsUtils）：入库前校验（特殊件、取件码、收件人电话，结果缓存到 BillInfo），
 * 入库（到件）、签收出库和退回出库，结果以 InBoundEvent / OutBoundEvent / AbOutBoundEvent 发出
 */
public class YunDaRequestUtil {

    public static final String ACTION_LOGIN = "appMarket.appMarket.user.login";
    public static final String ACTION_GET_COMPANY = "appMarket.appMarket.common.getCompanyList";
    public static final String ACTION_SPECIAL_SHIP_CHECK = "appMarket.appMarket.ship.specialShipCheck";
    public static final String ACTION_PICK_CODE_CHECK = "appMarket.appMarket.ship.pickCodeCheck";
    public static final String ACTION_GET_ARRIVE_PHONE = "appMarket.appMarket.ship.getArrivePhone";
    public static final String ACTION_ARRIVE_SHIP = "appMarket.appMarket.ship.arriveShipEnc4101";
    public static final String ACTION_SIGN_SHIP_CHECK = "appMarket.appMarket.ship.signShipCheck";
    public static final String ACTION_OUT_SHIP = "appMarket.appMarket.ship.outShip";
    private static final String APPVER = "4.24.3";
    private static final String OS_VERSION = "iOS";

    public static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    // 调用方有界面线程，请求都在这里执行
    private static final ExecutorService EXECUTOR = ThreadPoolManager.fixed("yunda-http", 2);
    // 网关给出的快递公司及单号规则，首次用到时获取
    private static List<YdGetCompanyResponse.DataBean.ExpressListBean> expressList;

    /**
     * 账号密码登录，成功返回登录信息（token 及站点信息），失败返回 null
     */
    public static YdLoginResponse login(String account, String password) {
        String reason;
        try {
            YdLoginRequest request = new YdLoginRequest(ACTION_LOGIN);
            YdLoginRequest.Data data = request.createData();
            data.setAppVer(APPVER);
            data.setDeviceId(DeviceIdUtils.getId());
            data.setMobile(account);
            data.setPhone(account);
            data.setPassword(password);
            request.setData(data);
            request.setRequestId(UUID.randomUUID().toString());
            YdLoginResponse response = call(request, new TypeToken<BaseResponse<YdLoginResponse>>() {}.getType());
            if (Boolean.TRUE.equals(response.isResult()) && !TextUtils.isEmpty(response.getToken())) {
                return response;
            }
            reason = response.getCode();
        } catch (Exception e) {
            reason = e.getMessage();
        }
        Mylog.e("韵达登录失败：" + reason);
        return null;
    }

    /**
     * 入库前校验：特殊件校验、取件码校验，再取收件人电话，结果（YdGetArrivePhoneResponse）缓存到
     * BillInfo（韵达）供入库使用；失败原因发给手机端 phoneTopic
     */
    public static void ydSpecialShipCheck(final String billCode, final String verifyCode, final String phoneTopic) {
        EXECUTOR.execute(() -> {
            String reason;
            try {
                useLogin();
                String company = company(billCode);
                YdSpecialShipCheckRequest special = new YdSpecialShipCheckRequest(ACTION_SPECIAL_SHIP_CHECK);
                YdSpecialShipCheckRequest.DataBean specialData = special.createDataBean();
                specialData.setAgentId(agentId());
                specialData.setAppver(APPVER);
                specialData.setCompany(company);
                specialData.setOsVersion(OS_VERSION);
                specialData.setShipId(billCode);
                specialData.setVersion("V1.0");
                special.setData(specialData);
                special.setRequestId(UUID.randomUUID().toString());
                YdSpecialShipCheckResponse specialResponse = call(special,
                        new TypeToken<BaseResponse<YdSpecialShipCheckResponse>>() {}.getType());
                if (!specialResponse.isResult() || specialResponse.getData() == null || specialResponse.getData().isForbidArrive()) {
                    throw new IllegalStateException(specialResponse.getData() != null && specialResponse.getData().isForbidArrive()
                            ? specialResponse.getData().getMessage() : specialResponse.getMessage());
                }

                YdpickCodeCheckRequest pickCode = new YdpickCodeCheckRequest(ACTION_PICK_CODE_CHECK);
                YdpickCodeCheckRequest.DataDTO pickCodeData = pickCode.createDataDTO();
                pickCodeData.setAgentId(agentId());
                pickCodeData.setAppver(APPVER);
                pickCodeData.setOsVersion(OS_VERSION);
                pickCodeData.setPickCode(verifyCode);
                pickCodeData.setPickCodeType("9");
                pickCode.setData(pickCodeData);
                YdpickCodeCheckResponse pickCodeResponse = call(pickCode,
                        new TypeToken<BaseResponse<YdpickCodeCheckResponse>>() {}.getType());
                if (!Boolean.TRUE.equals(pickCodeResponse.isResult())) {
                    throw new IllegalStateException(pickCodeResponse.getMessage());
                }
                if (pickCodeResponse.getData() != null && Boolean.TRUE.equals(pickCodeResponse.getData().isPickCodeRepeat())) {
                    throw new IllegalStateException(pickCodeResponse.getData().getPickCodeRepeatMessage());
                }

                YdGetArrivePhoneRequest phone = new YdGetArrivePhoneRequest(ACTION_GET_ARRIVE_PHONE);
                YdGetArrivePhoneRequest.DataDTO phoneData = phone.createDataDTO();
                phoneData.setAgentId(agentId());
                phoneData.setAppver(APPVER);
                phoneData.setCompany(company);
                phoneData.setOsVersion(OS_VERSION);
                phoneData.setPhoneList(new ArrayList<>());
                phoneData.setShipId(billCode);
                phone.setData(phoneData);
                phone.setRequestId(UUID.randomUUID().toString());
                YdGetArrivePhoneResponse phoneResponse = call(phone,
                        new TypeToken<BaseResponse<YdGetArrivePhoneResponse>>() {}.getType());
                if (!Boolean.TRUE.equals(phoneResponse.isResult())) {
                    throw new IllegalStateException(phoneResponse.getMessage());
                }
                Mylog.e(billCode + "韵达入库校验成功");
                BillInfo billInfo = new BillInfo();
                billInfo.setType("韵达");
                billInfo.setJson(gson.toJson(phoneResponse));
                BillInfoEntityHelper.getIntance().insertDataByPackageAndType(billInfo, billCode, "韵达");
                return;
            } catch (Exception e) {
                reason = e.getMessage();
            }
            Mylog.e(billCode + "韵达入库校验失败：" + reason);
            EventBus.getDefault().post(new ThirdMessage("韵达", "韵达入库校验失败：" + reason, billCode, phoneTopic));
        });
    }

    /**
     * 入库（到件）：用 ydSpecialShipCheck 缓存的收件人信息（waitInBound.getResponse()），没有时用柜机
     * 记录的手机号；结果以 InBoundEvent（"单号###格口号"）发出，成功时 verify_code 为取件码
     */
    public static void arriveShip(final WaitInBound waitInBound) {
        final String key = waitInBound.getBillCode() + "###" + waitInBound.getChannel_number();
        EXECUTOR.execute(() -> {
            InBoundEvent event;
            try {
                useLogin();
                YdLoginResponse.DataDTO login = YdConfig.ydLoginResponse.getData();
                YdGetArrivePhoneResponse phones = (YdGetArrivePhoneResponse) waitInBound.getResponse();
                YdGetArrivePhoneResponse.DataDTO receiver = phones != null && phones.getData() != null && !phones.getData().isEmpty()
                        ? phones.getData().get(0) : new YdGetArrivePhoneResponse.DataDTO();

                YdArriveShipRequest request = new YdArriveShipRequest(ACTION_ARRIVE_SHIP);
                YdArriveShipRequest.DataDTO data = new YdArriveShipRequest.DataDTO();
                data.setAgentType("1");
                data.setFirstUserOpenVoice("false");
                data.setWxSwitch(login != null ? login.getWxSwitch() : "0");
                YdArriveShipRequest.DataDTO.MyAgentInfoDTO agent = new YdArriveShipRequest.DataDTO.MyAgentInfoDTO();
                agent.setAccountPhone(login != null ? login.getPhone() : "");
                agent.setAgentId(agentId());
                agent.setUserId(YdConfig.account);
                data.setMyAgentInfo(agent);
                YdArriveShipRequest.DataDTO.ItemsDTO item = new YdArriveShipRequest.DataDTO.ItemsDTO();
                item.setShipId(waitInBound.getBillCode());
                item.setCompany(company(waitInBound.getBillCode()));
                item.setPickCode(waitInBound.getPickupCode());
                item.setRecePhone(!TextUtils.isEmpty(waitInBound.getPhone()) ? waitInBound.getPhone() : receiver.getPhone());
                item.setReceName(orEmpty(receiver.getName()));
                item.setReceAddress(orEmpty(receiver.getAddress()));
                item.setYdUserId(orEmpty(receiver.getYdUserId()));
                item.setPhoneSource(receiver.getPhoneSource() == null ? "" : receiver.getPhoneSource() + "");
                item.setTransPhoneFlag(orEmpty(receiver.getTransPhoneFlag()));
                item.setFastArrive(orEmpty(receiver.getFastArrive()));
                item.setIsFirstUser(String.valueOf(Boolean.TRUE.equals(receiver.isFirstUser())));
                item.setShelfNumber(waitInBound.getChannel_number());
                item.setSerialNumber("");
                item.setWebScanTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                item.setBatchNum("");
                List<YdArriveShipRequest.DataDTO.ItemsDTO> items = new ArrayList<>();
                items.add(item);
                data.setItems(items);
                request.setData(data);
                request.setRequestId(UUID.randomUUID().toString());

                YdShipResponse response = parse(HttpsUtils.sendPost(request),
                        new TypeToken<BaseResponse<YdShipResponse>>() {}.getType());
                if (response.isResult()) {
                    event = new InBoundEvent(true, key, "韵达");
                    event.setVerify_code(waitInBound.getPickupCode());
                } else {
                    event = new InBoundEvent(false, response.getMessage(), key, "韵达");
                }
            } catch (Exception e) {
                event = new InBoundEvent(false, e.getMessage(), key, "韵达");
            }
            Mylog.e(key + "韵达入库" + (event.isSuccess() ? "成功" : "失败：" + event.getReason()));
            EventBus.getDefault().post(event);
        });
    }

    /**
     * 签收出库：先做签收校验取得在库信息，再签收出库，结果以 OutBoundEvent 发出
     */
    public static void signShipCheck(final String billCode) {
        EXECUTOR.execute(() -> {
            String reason = outShip(billCode, 1, "");
            Mylog.e(billCode + "韵达出库" + (reason == null ? "成功" : "失败：" + reason));
            EventBus.getDefault().post(reason == null ? new OutBoundEvent(true, billCode, "韵达")
                    : new OutBoundEvent(false, reason, billCode, "韵达"));
        });
    }

    /**
     * 退回出库（错分退回），结果以 AbOutBoundEvent 发出
     */
    public static void abnormalOut(final String billCode) {
        EXECUTOR.execute(() -> {
            String reason = outShip(billCode, 2, "错分退回");
            Mylog.e(billCode + "韵达退回出库" + (reason == null ? "成功" : "失败：" + reason));
            EventBus.getDefault().post(reason == null ? new AbOutBoundEvent(true, billCode, "韵达")
                    : new AbOutBoundEvent(false, reason, billCode, "韵达"));
        });
    }

    /**
     * 签收校验后出库，outShipType 1 为签收、2 为退回；成功返回 null，否则返回失败原因
     */
    private static String outShip(String billCode, int outShipType, String remark) {
        try {
            useLogin();
            YdSignShipCheckRequest check = new YdSignShipCheckRequest(ACTION_SIGN_SHIP_CHECK);
            YdSignShipCheckRequest.DataBean checkData = new YdSignShipCheckRequest.DataBean();
            checkData.setAgentId(agentId());
            checkData.setAppver(APPVER);
            checkData.setCompany(company(billCode));
            checkData.setOsVersion(OS_VERSION);
            checkData.setShipId(billCode);
            check.setData(checkData);
            YdSignShipCheckResponse checkResponse = call(check,
                    new TypeToken<BaseResponse<YdSignShipCheckResponse>>() {}.getType());
            if (!checkResponse.isResult() || checkResponse.getData() == null) {
                return checkResponse.getMessage();
            }
            YdSignShipCheckResponse.DataBean stock = checkResponse.getData();

            YdLoginResponse.DataDTO login = YdConfig.ydLoginResponse.getData();
            YdOutShipRequest out = new YdOutShipRequest(ACTION_OUT_SHIP);
            YdOutShipRequest.DataDTO outData = new YdOutShipRequest.DataDTO();
            outData.setAppver(APPVER);
            outData.setOsVersion(OS_VERSION);
            YdOutShipRequest.DataDTO.MyAgentInfoDTO agent = new YdOutShipRequest.DataDTO.MyAgentInfoDTO();
            agent.setAccountPhone(login != null ? login.getPhone() : "");
            agent.setAgentId(agentId());
            agent.setSource("2");
            agent.setUserId(YdConfig.account);
            outData.setMyAgentInfo(agent);
            YdOutShipRequest.DataDTO.ItemsDTO item = new YdOutShipRequest.DataDTO.ItemsDTO();
            item.setAppversion(APPVER);
            item.setArriveTime(stock.getArriveTime());
            item.setCompany(stock.getCompany());
            item.setIdx(stock.getIdx());
            item.setOutShipType(outShipType);
            item.setPickCode(stock.getPickCode());
            item.setRecePhone(stock.getRecePhone());
            item.setSerialNum(stock.getSerialNum());
            item.setShipId(billCode);
            item.setSignRemark(remark);
            item.setSignSource("2");
            item.setYdUserId(stock.getYdUserId());
            List<YdOutShipRequest.DataDTO.ItemsDTO> items = new ArrayList<>();
            items.add(item);
            outData.setItems(items);
            out.setData(outData);
            out.setRequestId(UUID.randomUUID().toString());
            YdShipResponse outResponse = call(out, new TypeToken<BaseResponse<YdShipResponse>>() {}.getType());
            return outResponse.isResult() ? null : outResponse.getMessage();
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * 按网关的快递公司单号规则认出快递公司，认不出时为空
     */
    private static String company(String billCode) {
        if (expressList == null) {
            YdGetCompanyRequest request = new YdGetCompanyRequest(ACTION_GET_COMPANY);
            YdGetCompanyRequest.DataBean data = request.createDataBean();
            data.setAppver(APPVER);
            data.setAppVersion(APPVER);
            data.setOsVersion(OS_VERSION);
            request.setData(data);
            YdGetCompanyResponse response = call(request, new TypeToken<BaseResponse<YdGetCompanyResponse>>() {}.getType());
            if (!response.isResult() || response.getData() == null || response.getData().getExpressList() == null) {
                throw new IllegalStateException(response.getMessage());
            }
            expressList = response.getData().getExpressList();
        }
        for (YdGetCompanyResponse.DataBean.ExpressListBean express : expressList) {
            if (express.getRegexNo() != null && billCode.matches(express.getRegexNo())) {
                return express.getCode();
            }
        }
        return "";
    }

    /**
     * 请求公共参数 userId 取当前登录的用户编号
     */
    private static void useLogin() {
        if (YdConfig.ydLoginResponse == null) {
            throw new IllegalStateException("韵达未登录");
        }
        if (YdConfig.ydLoginResponse.getData() != null) {
            YdConfig.account = YdConfig.ydLoginResponse.getData().getUserId();
        }
    }

    private static String agentId() {
        YdLoginResponse.DataDTO login = YdConfig.ydLoginResponse.getData();
        return login == null ? "" : login.getAgentId();
    }

    private static <T> T call(YdBaseRequest request, Type type) {
        return parse(HttpsUtils.sendPost(gson.toJson(request)), type);
    }

    /**
     * 网关返回 success 为 true 时取 body，否则以 msg 为失败原因
     */
    private static <T> T parse(String text, Type type) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalStateException("韵达网关无返回");
        }
        BaseResponse<T> response = gson.fromJson(text, type);
        if (!Boolean.TRUE.equals(response.isSuccess()) || response.getBody() == null) {
            throw new IllegalStateException(response.getMsg());
        }
        return response.getBody();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
