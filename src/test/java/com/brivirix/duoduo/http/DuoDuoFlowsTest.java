package com.brivirix.duoduo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivirix.StationFlowTest;
import com.brivirix.common.AbOutBoundEvent;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.OutBoundEvent;
import com.brivirix.common.WaitInBound;
import com.brivirix.duoduo.DDConfig;
import com.brivirix.duoduo.response.DdGetOrderDetailResponse;
import com.brivirix.duoduo.response.DdLoginResponse;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.locker.ui.events.EventDuoDuo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.stations.StationState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DuoDuoFlowsTest extends StationFlowTest {

    private StationState.Station station() {
        return server.state().station("多多买菜");
    }

    private void checkIn(String bill, String channel, String pickupCode) throws Exception {
        DuoDuoRequestUtil.getOrderDetail(bill);
        eventually("cached order of " + bill, () -> BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(bill, "多多买菜") != null);
        // what the inbound dispatcher hands on, from the cache
        WaitInBound wait = new WaitInBound();
        wait.setBillCode(bill);
        wait.setChannel_number(channel);
        wait.setPhone("13912345678");
        wait.setPickupCode(pickupCode);
        wait.setResponse(DuoDuoRequestUtil.gson.fromJson(BillInfoEntityHelper.getIntance()
                .getBillInfoByPackageAndType(bill, "多多买菜").getJson(), DdGetOrderDetailResponse.ResultDTO.class));
        DuoDuoRequestUtil.wareHouse(wait);
        InBoundEvent in = await(InBoundEvent.class);
        assertTrue(in.getReason(), in.isSuccess());
        assertEquals(bill + "###" + channel, in.getBillCode());
    }

    @Test
    public void smsLoginThenParcelsGoInOutBackAndGetTheirSms() throws Exception {
        // the login chain as the third-party account screen drives it
        saveAccount("多多买菜", "");
        DDConfig.account = station().phone;
        DuoDuoRequestUtil.sendSms(DDConfig.account);
        assertTrue(await(EventDuoDuo.class).isSuccess());
        DuoDuoRequestUtil.ddLoginWithCode("000000");
        assertFalse(await(EventDuoDuo.class).isSuccess());
        String code;
        synchronized (server.state()) {
            code = station().smsCodes.get(station().phone);
        }
        DuoDuoRequestUtil.ddLoginWithCode(code);
        EventDuoDuo login = await(EventDuoDuo.class);
        assertTrue(login.getMsg(), login.getMsg().contains("短信验证码登录成功"));
        DDConfig.loginresult = DuoDuoRequestUtil.gson.fromJson(
                AccountEntityHelper.getIntance().getAccountByType("多多买菜").getLoginInfo(), DdLoginResponse.ResultDTO.class);
        assertTrue(station().tokenValid(DDConfig.getToken()));

        checkIn("YT1234567890", "A03", "5-1-0003");
        checkIn("7312345678901", "A04", "5-1-0004");
        StationState.Parcel first = station().parcel("YT1234567890");
        assertEquals("IN", first.status);
        assertEquals("13912345678", first.phone);
        assertEquals("5-1-0003", first.pickUpCode);

        DuoDuoRequestUtil.getPackageId("", "YT1234567890", "重发短信");
        eventually("resent pickup SMS", () -> first.smsCount == 2);

        DuoDuoRequestUtil.getPackageId("", "YT1234567890", "出库");
        OutBoundEvent out = await(OutBoundEvent.class);
        assertTrue(out.getReason(), out.isSuccess());
        assertEquals("OUT", first.status);
        DuoDuoRequestUtil.getPackageId("", "YT1234567890", "出库");
        assertFalse(await(OutBoundEvent.class).isSuccess());

        DuoDuoRequestUtil.getPackageId("", "7312345678901", "退回");
        AbOutBoundEvent back = await(AbOutBoundEvent.class);
        assertTrue(back.getReason(), back.isSuccess());
        assertEquals("RETURNED", station().parcel("7312345678901").status);
    }
}
