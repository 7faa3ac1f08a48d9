package com.brivirix.zhongyou.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivirix.StationFlowTest;
import com.brivirix.common.AbOutBoundEvent;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.OutBoundEvent;
import com.brivirix.zhongyou.request.InBoundRequest;
import com.brivirix.zhongyou.request.QueryPacksRequest;
import com.brivirix.zhongyou.request.ReturnPackRequest;
import com.brivirix.zhongyou.request.ZyInboundBillCache;
import com.brivirix.zhongyou.utils.LoginInfo;
import com.brivirix.zhongyou.utils.ZyInboundBillInfoParser;
import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.db.helper.BillInfoEntityHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.stations.StationState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhongYouFlowsTest extends StationFlowTest {

    private StationState.Station station() {
        return server.state().station("中邮E通");
    }

    private LoginInfo logIn(String password) {
        saveAccount("中邮E通", "{\"account\":\"" + station().phone + "\",\"password\":\"" + password + "\"}");
        return MomStationRequestUtil.LoginWithPasswd()
                ? MomStationRequestUtil.gson.fromJson(AccountEntityHelper.getIntance().getAccountByType("中邮E通").getLoginInfo(), LoginInfo.class)
                : null;
    }

    private InBoundEvent checkIn(LoginInfo login, String waybillNo, String channel, String verifyCode) throws Exception {
        MomStationRequestUtil.PreviousCheckIn(waybillNo);
        eventually("check-in preparation of " + waybillNo, () ->
                BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(waybillNo, "中邮E通") != null);
        // what the inbound dispatcher sends next, from the cached preparation
        BillInfo bill = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(waybillNo, "中邮E通");
        ZyInboundBillCache cache = ZyInboundBillInfoParser.parse(bill.getJson());
        InBoundRequest request = new InBoundRequest();
        request.setPackNo(waybillNo);
        request.setV_WLJP(cache.getV_WLJP());
        request.setV_WLGSMC(cache.getV_WLGSMC());
        request.setPreviousRes(cache.getPreviousRes());
        request.setReceiverPhoneNo("13912345678");
        request.setLoginInfo(login);
        MomStationRequestUtil.mailStorageCheckSumThenCheckIn(request, channel, verifyCode);
        InBoundEvent event = await(InBoundEvent.class);
        assertTrue(event.getReason(), event.isSuccess());
        assertEquals(waybillNo + "###" + channel, event.getBillCode());
        return event;
    }

    @Test
    public void passwordLoginAndCheckInGiveThePickupCode() throws Exception {
        assertEquals(null, logIn("wrong"));
        LoginInfo login = logIn(station().password);
        assertTrue(station().tokenValid(login.getAccessToken()));
        assertEquals(station().stationCode, login.getJgbh());

        // the shelf index is set from the chosen code before check-in, so the mail gets that code
        InBoundEvent event = checkIn(login, "9812345678901", "C07", "02-03-0005");
        assertEquals("02-03-0005", event.getVerify_code());
        assertEquals("02-03-0005", station().parcel("9812345678901").pickUpCode);
    }

    @Test
    public void mailIsResentCheckedOutAndReturned() throws Exception {
        LoginInfo login = logIn(station().password);
        checkIn(login, "9812345678901", "C07", "02-03-0005");
        checkIn(login, "E12345678901", "C08", "02-03-0006");
        StationState.Parcel first = station().parcel("9812345678901");

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        QueryPacksRequest query = new QueryPacksRequest();
        query.setThisUser(login);
        query.setQueryStr("9812345678901");
        query.setStartDate(day.format(new Date(System.currentTimeMillis() - 29L * 24 * 3600 * 1000)));
        query.setEndDate(day.format(new Date()));
        query.setPageIndex("1");
        query.setPageSize("20");
        MomStationRequestUtil.QueryPacks(query);
        eventually("resent pickup SMS", () -> first.smsCount == 2);

        // the session ends on the station: check-out logs in again and goes on
        station().expireTokens();
        MomStationRequestUtil.startBeforeCheckOutFlow("9812345678901", login, "120.15", "30.28");
        OutBoundEvent out = await(OutBoundEvent.class);
        assertTrue(out.getReason(), out.isSuccess());
        assertEquals("OUT", first.status);
        assertTrue(first.outImage);
        MomStationRequestUtil.startBeforeCheckOutFlow("9812345678901", login, "120.15", "30.28");
        assertFalse(await(OutBoundEvent.class).isSuccess());

        ReturnPackRequest back = new ReturnPackRequest();
        back.setThisUserInfo(MomStationRequestUtil.gson.fromJson(
                AccountEntityHelper.getIntance().getAccountByType("中邮E通").getLoginInfo(), LoginInfo.class));
        back.setV_YJLSH("E12345678901");
        back.setCode("1");
        back.setReason("错分退回");
        back.setMessage("错分退回");
        MomStationRequestUtil.ReturnPack(back);
        AbOutBoundEvent returned = await(AbOutBoundEvent.class);
        assertTrue(returned.getReason(), returned.isSuccess());
        assertEquals("RETURNED", station().parcel("E12345678901").status);
    }
}
