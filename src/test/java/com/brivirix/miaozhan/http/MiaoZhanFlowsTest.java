package com.brivirix.miaozhan.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivirix.StationFlowTest;
import com.brivirix.common.AbOutBoundEvent;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.OutBoundEvent;
import com.brivirix.common.WaitInBound;
import com.brivirix.miaozhan.MZConfig;
import com.brivirix.miaozhan.response.ListStationResponse;
import com.brivirix.miaozhan.response.NoV3ResponseData;
import com.brivirix.miaozhan.response.SmsLoginResponse;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.locker.ui.events.EventMiaoZhan;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.stations.StationState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiaoZhanFlowsTest extends StationFlowTest {

    private StationState.Station station() {
        return server.state().station("喵站");
    }

    /** The next 喵站 event, which must be a success whose text holds the step. */
    private EventMiaoZhan step(String text) throws InterruptedException {
        EventMiaoZhan event = await(EventMiaoZhan.class);
        assertTrue(event.getMsg(), event.isSuccess() && event.getMsg().contains(text));
        return event;
    }

    private void checkIn(String bill, String channel, String pickupCode) throws Exception {
        MiaoZhanRequestUtil.queryCollectOrderByMailNoV3(bill);
        eventually("cached order of " + bill, () -> BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(bill, "喵站") != null);
        // what the inbound dispatcher hands on, from the cache
        WaitInBound wait = new WaitInBound();
        wait.setBillCode(bill);
        wait.setChannel_number(channel);
        wait.setPhone("13912345678");
        wait.setPickupCode(pickupCode);
        wait.setResponse(MiaoZhanRequestUtil.gson.fromJson(BillInfoEntityHelper.getIntance()
                .getBillInfoByPackageAndType(bill, "喵站").getJson(), NoV3ResponseData.class));
        MiaoZhanRequestUtil.stationCheckIn(wait);
        InBoundEvent in = await(InBoundEvent.class);
        assertTrue(in.getReason(), in.isSuccess());
        assertEquals(bill + "###" + channel, in.getBillCode());
        assertEquals(pickupCode, in.getVerify_code());
    }

    @Test
    public void smsLoginAndStationChoiceThenParcelsGoInOutBackAndGetTheirSms() throws Exception {
        // the login chain as the third-party account screen drives it
        saveAccount("喵站", "");
        MZConfig.loginResult = null;
        MZConfig.account = station().phone;
        MiaoZhanRequestUtil.mzSendSms();
        step("短信验证码发送成功");
        String code;
        synchronized (server.state()) {
            code = station().smsCodes.get(station().phone);
        }
        MiaoZhanRequestUtil.mzSmsLogin(code);
        step("短信验证码登录成功");
        MiaoZhanRequestUtil.getQueryLogisticsCompanyList();
        MiaoZhanRequestUtil.listStation();
        step("获取快递公司列表成功");
        List<ListStationResponse.DataBean> stations = step("获取站点列表成功").getListStationResponse();
        MZConfig.loginResult = MiaoZhanRequestUtil.gson.fromJson(
                AccountEntityHelper.getIntance().getAccountByType("喵站").getLoginInfo(), SmsLoginResponse.DataBean.class);
        assertEquals(2, stations.size());
        // the user picks the second station
        MiaoZhanRequestUtil.setStationId("" + stations.get(1).getStationId());
        assertEquals("" + stations.get(1).getStationId(), step("设置站点成功").getMsg().split(":")[1]);
        MiaoZhanRequestUtil.getStationKey();
        step("喵站获取当前站点加密密钥成功");
        assertTrue(station().tokenValid(MZConfig.getLoginResult().getToken()));

        checkIn("YT1234567890", "A03", "5-1-0003");
        checkIn("7312345678901", "A04", "5-1-0004");
        StationState.Parcel first = station().parcel("YT1234567890");
        assertEquals("IN", first.status);
        assertEquals("13912345678", first.phone);

        MiaoZhanRequestUtil.query4CheckoutByMailNo("YT1234567890", "重发短信");
        eventually("resent pickup SMS", () -> first.smsCount == 2);

        // check-out is confirmed by the mail numbers in otherData, decrypted with the station key
        MiaoZhanRequestUtil.query4CheckoutByMailNo("YT1234567890", "出库");
        OutBoundEvent out = await(OutBoundEvent.class);
        assertTrue(out.getReason(), out.isSuccess());
        assertEquals("OUT", first.status);
        MiaoZhanRequestUtil.query4CheckoutByMailNo("YT1234567890", "出库");
        assertFalse(await(OutBoundEvent.class).isSuccess());

        MiaoZhanRequestUtil.query4CheckoutByMailNo("7312345678901", "错分退回");
        AbOutBoundEvent back = await(AbOutBoundEvent.class);
        assertTrue(back.getReason(), back.isSuccess());
        assertEquals("RETURNED", station().parcel("7312345678901").status);
    }
}
