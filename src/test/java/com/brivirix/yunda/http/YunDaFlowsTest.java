package com.brivirix.yunda.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivirix.StationFlowTest;
import com.brivirix.common.AbOutBoundEvent;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.OutBoundEvent;
import com.brivirix.common.WaitInBound;
import com.brivirix.yunda.YdConfig;
import com.brivirix.yunda.response.YdGetArrivePhoneResponse;
import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.mqtt.data.ThirdMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.stations.StationState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YunDaFlowsTest extends StationFlowTest {

    private StationState.Station station() {
        return server.state().station("韵达");
    }

    /** The station's login by account and password (a wrong password is refused). */
    private void logIn() {
        assertNull(YunDaRequestUtil.login(station().phone, "wrong"));
        YdConfig.ydLoginResponse = YunDaRequestUtil.login(station().phone, station().password);
    }

    /** The checks a delivery runs, then the check-in the dispatcher makes from the cached answer. */
    private InBoundEvent checkIn(String billCode, String channel, String pickupCode) throws Exception {
        YunDaRequestUtil.ydSpecialShipCheck(billCode, pickupCode, "phone-topic");
        eventually("arrive phone of " + billCode, () ->
                BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(billCode, "韵达") != null);
        BillInfo billInfo = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(billCode, "韵达");
        YdGetArrivePhoneResponse cached = YunDaRequestUtil.gson.fromJson(billInfo.getJson(), YdGetArrivePhoneResponse.class);
        assertTrue(cached.isResult());
        YdGetArrivePhoneResponse.DataDTO receiver = new YdGetArrivePhoneResponse.DataDTO();
        receiver.setAddress("6号楼\"东门\"\\2单元"); // quotes and a backslash go into the request's JSON
        cached.getData().add(0, receiver);
        WaitInBound waitInBound = new WaitInBound();
        waitInBound.setBillCode(billCode);
        waitInBound.setChannel_number(channel);
        waitInBound.setPhone("13912345678");
        waitInBound.setPickupCode(pickupCode);
        waitInBound.setResponse(cached);
        waitInBound.setThird_type("韵达");
        YunDaRequestUtil.arriveShip(waitInBound);
        return await(InBoundEvent.class);
    }

    @Test
    public void parcelIsCheckedThenCheckedIn() throws Exception {
        logIn();
        InBoundEvent in = checkIn("4312345678901", "B03", "3-1-0007");
        assertTrue(in.getReason(), in.isSuccess());
        assertEquals("4312345678901###B03", in.getBillCode());
        assertEquals("3-1-0007", in.getVerify_code());
        StationState.Parcel parcel = station().parcel("4312345678901");
        assertEquals("IN", parcel.status);
        assertEquals("YUNDA", parcel.logisticsCode);
        assertEquals("13912345678", parcel.phone);

        // a pickup code in use stops the checks: nothing is cached and the courier's phone is told
        YunDaRequestUtil.ydSpecialShipCheck("7123456789012", "3-1-0007", "phone-topic");
        ThirdMessage refused = await(ThirdMessage.class);
        assertEquals("phone-topic", refused.getTopic());
        assertTrue(refused.getMessage(), refused.getMessage().contains("4312345678901"));
        assertNull(BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType("7123456789012", "韵达"));
    }

    @Test
    public void parcelIsSignedOutAndReturned() throws Exception {
        logIn();
        assertTrue(checkIn("4312345678901", "B03", "3-1-0001").isSuccess());
        assertTrue(checkIn("4312345678902", "B04", "3-1-0002").isSuccess());

        YunDaRequestUtil.signShipCheck("4312345678901");
        OutBoundEvent out = await(OutBoundEvent.class);
        assertTrue(out.getReason(), out.isSuccess());
        assertEquals("OUT", station().parcel("4312345678901").status);
        YunDaRequestUtil.signShipCheck("4312345678901");
        assertFalse(await(OutBoundEvent.class).isSuccess());

        // a session ended on the gateway fails the return with its reason
        station().expireTokens();
        YunDaRequestUtil.abnormalOut("4312345678902");
        AbOutBoundEvent refused = await(AbOutBoundEvent.class);
        assertFalse(refused.isSuccess());
        assertTrue(refused.getReason(), refused.getReason().contains("登录已失效"));
        logIn();
        YunDaRequestUtil.abnormalOut("4312345678902");
        AbOutBoundEvent returned = await(AbOutBoundEvent.class);
        assertTrue(returned.getReason(), returned.isSuccess());
        assertEquals("RETURNED", station().parcel("4312345678902").status);
    }
}
