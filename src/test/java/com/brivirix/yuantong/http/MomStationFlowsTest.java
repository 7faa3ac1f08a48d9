package com.brivirix.yuantong.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivirix.StationFlowTest;
import com.brivirix.common.AbOutBoundEvent;
import com.brivirix.common.InBoundEvent;
import com.brivirix.common.OutBoundEvent;
import com.brivirix.yuantong.request.DoBatchStageRequest;
import com.brivirix.yuantong.request.MomStationBaseRequest;
import com.brivirix.yuantong.request.OutBoundCheckRequest;
import com.brivirix.yuantong.request.PutIn2ndRequest;
import com.brivirix.yuantong.request.SearchPackageRequest;
import com.brivirix.yuantong.request.UpdatePickUpRuleRequest;
import com.brivirix.yuantong.response.InBoundCheckResDataField;
import com.brivirix.yuantong.response.LoginResponse;
import com.brivirix.yuantong.response.QueryStationPurseResponse;
import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.db.helper.BillInfoEntityHelper;
import com.daldavo.locker.ui.events.EventCheckImageCode;
import com.daldavo.locker.ui.events.EventSendYTLogin;
import com.daldavo.locker.ui.events.EventSendYTSms;
import com.daldavo.locker.ui.events.EventUpdatePickUpCodeRule;
import com.daldavo.locker.ui.events.EventYTImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.stations.StationState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MomStationFlowsTest extends StationFlowTest {

    private StationState.Station station() {
        return server.state().station("妈妈驿站");
    }

    private LoginResponse savedLogin() {
        return MomStationRequestUtil.gson.fromJson(
                AccountEntityHelper.getIntance().getAccountByType("妈妈驿站").getLoginInfo(), LoginResponse.class);
    }

    /** Logs in by password (the relogin path) and returns the session's thisUser. */
    private MomStationBaseRequest.ThisUserBean logIn() throws Exception {
        saveAccount("妈妈驿站", "{\"account\":\"" + station().phone + "\",\"password\":\"" + station().password
                + "\",\"serialNo\":\"PC-01\"}");
        assertTrue(MomStationRequestUtil.LoginWithPasswd());
        LoginResponse login = savedLogin();
        MomStationBaseRequest.ThisUserBean user = new MomStationBaseRequest.ThisUserBean();
        user.setPhoneNo(login.getMobile());
        user.setStationCode(login.getStationCode());
        user.setSerialNo(login.getSerialNo());
        user.setToken(login.getToken());
        user.setUserCode(login.getEmpCode());
        return user;
    }

    @Test
    public void captchaAndSmsLoginKeepTheSession() throws Exception {
        saveAccount("妈妈驿站", "");
        MomStationRequestUtil.GetRandomImg();
        EventYTImage image = await(EventYTImage.class);
        assertTrue(image.getReason(), image.isSuccess());

        MomStationRequestUtil.CheckImgCode(image.getUuid(), station().captchas.get(image.getUuid()));
        assertTrue(await(EventCheckImageCode.class).isSuccess());
        MomStationRequestUtil.sendLoginSms(station().phone);
        assertTrue(await(EventSendYTSms.class).isSuccess());
        MomStationRequestUtil.SmsLogin(station().phone, station().smsCodes.get(station().phone), image.getUuid());
        assertTrue(await(EventSendYTLogin.class).isSuccess());

        LoginResponse login = savedLogin();
        assertTrue(station().tokenValid(login.getToken()));
        assertEquals(image.getUuid(), login.getSerialNo());
    }

    private void checkIn(MomStationBaseRequest.ThisUserBean user, String waybillNo, String pickUpCode, String channel)
            throws Exception {
        MomStationRequestUtil.GetLogisticsInfo(waybillNo, pickUpCode);
        eventually("check of " + waybillNo, () ->
                BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(waybillNo, "妈妈驿站") != null);
        // what the inbound dispatcher sends next: the cached check result with the receiver's phone
        BillInfo bill = BillInfoEntityHelper.getIntance().getBillInfoByPackageAndType(waybillNo, "妈妈驿站");
        InBoundCheckResDataField checked = MomStationRequestUtil.gson.fromJson(bill.getJson(), InBoundCheckResDataField.class);
        checked.setDestPhone("13912345678");
        PutIn2ndRequest request = new PutIn2ndRequest();
        request.setThisUser(user);
        request.setWaybillNo(waybillNo);
        request.setPickUpNo(pickUpCode.substring(0, 4) + "-" + pickUpCode.substring(4));
        request.setInBoundCheckResDataField(checked);
        MomStationRequestUtil.PutIn2nd(request, channel);
        InBoundEvent event = await(InBoundEvent.class);
        assertTrue(event.getReason(), event.isSuccess());
        assertEquals(waybillNo + "###" + channel, event.getBillCode());
        // after check-in the pickup SMS is sent again through the package search
        eventually("second pickup SMS for " + waybillNo, () -> station().parcel(waybillNo).smsCount == 2);
    }

    @Test
    public void parcelsAreCheckedInResentCheckedOutAndReturned() throws Exception {
        MomStationBaseRequest.ThisUserBean user = logIn();
        checkIn(user, "YT4300000001", "A0010001", "C03");
        checkIn(user, "JT0000000002", "A0010002", "C04");
        StationState.Parcel first = station().parcel("YT4300000001");
        assertEquals("A001-0001", first.pickUpCode);

        SearchPackageRequest search = new SearchPackageRequest();
        search.setThisUser(user);
        search.setQueryStr("YT4300000001");
        search.setPageIndex(0);
        search.setPageSize(10);
        MomStationRequestUtil.SearchPackageList(search);
        eventually("resent pickup SMS", () -> first.smsCount == 3);

        MomStationRequestUtil.QueryStationPurse(user);
        assertEquals(1.00 - 5 * 0.05, await(QueryStationPurseResponse.class).getPurseCount(), 1e-6);

        // the session ends on the station: check-out logs in again and goes on
        station().expireTokens();
        OutBoundCheckRequest out = new OutBoundCheckRequest();
        out.setThisUser(user);
        out.setWaybillNo("YT4300000001");
        MomStationRequestUtil.OutBoundCheck(out);
        OutBoundEvent outEvent = await(OutBoundEvent.class);
        assertTrue(outEvent.getReason(), outEvent.isSuccess());
        assertEquals("OUT", first.status);
        MomStationRequestUtil.OutBoundCheck(out);
        assertFalse(await(OutBoundEvent.class).isSuccess());

        DoBatchStageRequest back = new DoBatchStageRequest();
        back.setThisUser(user);
        back.setWaybillNo("JT0000000002");
        back.setTitle("错分");
        back.setContent("其他");
        MomStationRequestUtil.GetLogisticsInfo1(back);
        AbOutBoundEvent backEvent = await(AbOutBoundEvent.class);
        assertTrue(backEvent.getReason(), backEvent.isSuccess());
        assertEquals("JT0000000002", backEvent.getBillCode());
        assertEquals("RETURNED", station().parcel("JT0000000002").status);
    }

    @Test
    public void pickupCodeRuleIsSetOnTheStation() throws Exception {
        UpdatePickUpRuleRequest request = new UpdatePickUpRuleRequest();
        request.setThisUser(logIn());
        request.setRuleCode("3");
        MomStationRequestUtil.updatePickUpCodeRule(request);
        assertTrue(await(EventUpdatePickUpCodeRule.class).isSuccess());
        assertEquals("3", station().settings.get("pickupCodeMode"));

        request.setRuleCode("9");
        MomStationRequestUtil.updatePickUpCodeRule(request);
        EventUpdatePickUpCodeRule refused = await(EventUpdatePickUpCodeRule.class);
        assertFalse(refused.isSuccess());
        assertEquals("修改失败：不支持的取件码规则", refused.getReason());
    }
}
