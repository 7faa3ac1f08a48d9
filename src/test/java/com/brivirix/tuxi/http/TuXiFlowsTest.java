package com.brivirix.tuxi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivirix.StationFlowTest;
import com.brivirix.common.AbOutBoundEvent;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.OutBoundEvent;
import com.brivirix.common.WaitInBound;
import com.brivirix.tuxi.TxConfig;
import com.brivirix.tuxi.request.AbnormalOut;
import com.brivirix.tuxi.request.TxOutbound;
import com.brivirix.tuxi.response.OpenDoorResponse;
import com.brivirix.tuxi.response.TxBillInfoResponse;
import com.brivirix.tuxi.response.TxLoginResponse;
import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.mqtt.data.ThirdMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.stations.StationState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TuXiFlowsTest extends StationFlowTest {

    // the worker threads' Gson
    private final Gson workerGson = new GsonBuilder().serializeNulls().create();

    private StationState.Station station() {
        return server.state().station("兔喜");
    }

    /** The shop's login by account and password (an unknown account is refused). */
    private TxLoginResponse logIn() {
        assertNull(TuXiRequestUtil.login("13000000000", station().password));
        TxConfig.txLoginResponse = TuXiRequestUtil.login(station().phone, station().password);
        return TxConfig.txLoginResponse;
    }

    /** Queries the waybill as a delivery does, then checks it in from the cached answer as the dispatcher does. */
    private InBoundEvent checkIn(TxLoginResponse login, String billCode, String channel, String pickupCode) throws Exception {
        TuXiRequestUtil.queryWaybillInfo(billCode, "YTO", station().stationCode, login.getAccessToken(), login.getUserId() + "",
                login.getUnionId(), System.currentTimeMillis() + "", "兔喜柜机投递###" + channel);
        eventually("waybill info of " + billCode, () ->
                BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(billCode, "兔喜") != null);
        BillInfo billInfo = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(billCode, "兔喜");
        TxBillInfoResponse cached = TuXiRequestUtil.gson.fromJson(billInfo.getJson(), TxBillInfoResponse.class);
        assertEquals("YTO", cached.getExpressCompanyCode());
        WaitInBound waitInBound = new WaitInBound();
        waitInBound.setBillCode(billCode);
        waitInBound.setChannel_number(channel);
        waitInBound.setPhone("13912345678");
        waitInBound.setPickupCode(pickupCode);
        waitInBound.setResponse(cached);
        waitInBound.setThird_type("兔喜");
        TuXiRequestUtil.inbound(login.getAccessToken(), login.getUserId() + "", login.getUnionId(), station().stationCode, waitInBound);
        return await(InBoundEvent.class);
    }

    @Test
    public void waybillIsCheckedInAndTheShelfDoorOpens() throws Exception {
        TxLoginResponse login = logIn();
        TuXiRequestUtil.queryWaybillInfo("YT1234567890123", "OTHER", station().stationCode, login.getAccessToken(),
                login.getUserId() + "", login.getUnionId(), System.currentTimeMillis() + "", "phone-topic###A01");
        ThirdMessage refused = await(ThirdMessage.class);
        assertEquals("phone-topic", refused.getTopic());
        assertTrue(refused.getMessage(), refused.getMessage().contains("无法识别快递公司"));

        InBoundEvent in = checkIn(login, "YT1234567890123", "A01", "A01-5678");
        assertTrue(in.getReason(), in.isSuccess());
        assertEquals("YT1234567890123###A01", in.getBillCode());
        assertEquals("A01-5678", in.getVerify_code());
        assertEquals("IN", station().parcel("YT1234567890123").status);
        assertEquals("13912345678", station().parcel("YT1234567890123").phone);

        InBoundEvent taken = checkIn(login, "YT1234567890124", "A02", "A01-5678");
        assertFalse(taken.isSuccess());
        assertTrue(taken.getReason(), taken.getReason().contains("已被使用"));

        TuXiRequestUtil.openDoor("TXMJ-0001", "1", "30", "FragGetOpenContainer");
        OpenDoorResponse door = await(OpenDoorResponse.class);
        assertTrue(door.getMsg(), door.isStatus() && door.getData().isDataValue());
        assertNotNull(station().settings.get("doorOpenUntil.TXMJ-0001.1"));
        TuXiRequestUtil.openDoor("TXMJ-0009", "1", "30", "open_the_door");
        assertFalse(await(OpenDoorResponse.class).isStatus());
    }

    @Test
    public void parcelIsResentCheckedOutAndReturned() throws Exception {
        TxLoginResponse login = logIn();
        assertTrue(checkIn(login, "YT1234567890123", "A01", "A01-0001").isSuccess());
        assertTrue(checkIn(login, "YT1234567890124", "A02", "A01-0002").isSuccess());
        StationState.Parcel first = station().parcel("YT1234567890123");

        TuXiRequestUtil.sendSms(login.getAccessToken(), login.getUserId() + "", login.getUnionId(), "YT1234567890123",
                station().stationCode);
        eventually("resent pickup SMS", () -> first.smsCount == 2);

        // as OutboundThread.sendOutbound builds it
        TxOutbound outbound = new TxOutbound();
        outbound.setBillCode("YT1234567890123");
        outbound.setLation("104.06,30.67");
        outbound.setRetreatsInfo(null);
        outbound.setTakeDate(System.currentTimeMillis());
        TuXiRequestUtil.outbound(login.getAccessToken(), login.getUserId() + "", login.getUnionId(),
                System.currentTimeMillis() + "", "", workerGson.toJson(outbound), "YT1234567890123");
        OutBoundEvent out = await(OutBoundEvent.class);
        assertTrue(out.getReason(), out.isSuccess());
        assertEquals("OUT", first.status);
        TuXiRequestUtil.outbound(login.getAccessToken(), login.getUserId() + "", login.getUnionId(),
                System.currentTimeMillis() + "", "", workerGson.toJson(outbound), "YT1234567890123");
        assertFalse(await(OutBoundEvent.class).isSuccess());

        // as AbnormalOutboundThread.sendAbnormalOutbound builds it
        AbnormalOut back = new AbnormalOut();
        back.setBillCode("YT1234567890124");
        back.setTakeType(1);
        back.setExpressCompanyCode("YTO");
        back.setTakeDate(System.currentTimeMillis());
        TuXiRequestUtil.retreatOutbound(login.getAccessToken(), login.getUserId() + "", login.getUnionId(),
                System.currentTimeMillis() + "", "", workerGson.toJson(back), "YT1234567890124");
        AbOutBoundEvent returned = await(AbOutBoundEvent.class);
        assertTrue(returned.getReason(), returned.isSuccess());
        assertEquals("RETURNED", station().parcel("YT1234567890124").status);
    }
}
