package com.daldavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.oneserver.data.BoxCount;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.CheckPick;
import com.daldavo.oneserver.data.ConfirmPickUpData;
import com.daldavo.oneserver.data.Machine;
import com.daldavo.oneserver.data.Operator;
import com.daldavo.oneserver.data.PayBarCode;
import com.daldavo.oneserver.data.PutInBoxResponse;
import com.daldavo.oneserver.data.QueryBoxCombinedInfo;
import com.daldavo.oneserver.data.RemoteOpenCommand;
import com.daldavo.oneserver.data.ThirdAccuntListResponse;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerClientTest {

    private BackendServer backend;
    private ServerClient client;

    @Before
    public void startBackend() throws Exception {
        AppGlobals.appContext = RuntimeEnvironment.getApplication();
        reset(MyPreference.class, "sIns");
        reset(ServerClient.class, "instance");
        MyPreference.getInstance(AppGlobals.appContext).setTerminalId("PB0001");
        backend = BackendServer.start(0);
        System.setProperty("daldavo.server.url", backend.url());
        client = ServerClient.getInstance();
    }

    @After
    public void stopBackend() {
        System.clearProperty("daldavo.server.url");
        backend.stop();
    }

    private static void reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The payer's phone opens the pay barcode. */
    private static void pay(String barcode) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(barcode).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void baseUrlComesFromTheActivationCodeOrTheServerUrlOnFirstUse() {
        System.clearProperty("daldavo.server.url");
        MyPreference pref = MyPreference.getInstance(AppGlobals.appContext);

        pref.setServerUrlBase("http://box7.example.org:8080");
        assertEquals("http://box7.example.org:8080", client.getBaseUrl());
        assertTrue(pref.getActivationCode(), pref.getActivationCode().matches("BOX7\\.\\d{8}"));
        assertEquals("https://box7.parcelbox.example", client.getBaseUrl());
        assertEquals("BOX7.PARCELBOX.EXAMPLE", client.getServerHost());

        pref.setDeviceActivationCode("PK.Shop3.12345678");
        assertEquals("https://shop3.partnerbox.example", client.getBaseUrl());

        // a server URL with no dotted label sets no activation code and still answers
        pref.setDeviceActivationCode(null);
        pref.setServerUrlBase("http://localhost:8765");
        assertEquals("http://localhost:8765", client.getBaseUrl());
        assertNull(pref.getActivationCode());
    }

    @Test
    public void deviceIsInitialisedChecksInAndLoadsItsConfig() throws Exception {
        assertTrue(client.initMachine("PB0001").success());
        assertTrue(client.checkinMachine().machine_found);
        // the first request took the activation code from the default server URL
        assertTrue(MyPreference.getInstance(AppGlobals.appContext).getActivationCode().startsWith("MAIN."));

        reset(RunTimeData.class, "sMachine");
        Machine[] config = new Machine[1];
        Thread worker = new Thread(() -> config[0] = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext));
        worker.start();
        worker.join();
        assertEquals("PB0001", config[0].machine_id);
        assertEquals(7, config[0].deliver_array.size());
        assertEquals("USED", config[0].deliver_array.get(2).box_status);
        assertEquals("/dev/ttyS1", MyPreference.getInstance(AppGlobals.appContext).getDeliverBoardSerialPath());

        assertFalse(client.initMachine("PB9999").success());
        assertFalse(client.initMachine("").success());
    }

    @Test
    public void operatorLogsInAppliesForABoxAndConfirmsDeliveries() throws Exception {
        Operator op = client.loginOperator("13800000001", "op123456");
        assertTrue(op.success());
        assertEquals(11, op.pkid);
        QueryBoxCombinedInfo boxes = client.queryBoxSizePriceBalance();
        assertEquals(2, boxes.empty_count_deliver_small);
        assertEquals(0.5f, boxes.price_small, 0.001);

        Channel box = client.applyBox("TYPE_DELIVER", "SIZE_S", "YT1000000009", "13700000009", "");
        assertTrue(box.success());
        assertEquals("APPLYED", box.box_status);
        PutInBoxResponse put = client.confirmDeliveryV2(box.pkid, "13700000009", "YT1000000009", false, null, "", "", 0, 0);
        assertTrue(put.success());
        assertEquals("USED", put.data.box_status);
        assertTrue(put.data.verify_code.matches("\\d{8}"));
        // a 圆通 waybill goes to 妈妈驿站, whose account the machine has
        assertEquals("妈妈驿站", put.data.sms_shunt);

        Channel third = client.applyBox("TYPE_DELIVER", "SIZE_S", "ZT2000000010", "13700000010", "");
        assertTrue(client.confirmDelivery(third.pkid, "13700000010", "ZT2000000010", false, null, "兔喜", false).success());
        assertEquals(4.0f, client.queryOperatorBalance().balance, 0.001);
        assertFalse(client.applyBox("TYPE_DELIVER", "SIZE_S", "X1", "13700000011", "").success());

        assertFalse(client.loginOperator("13800000001", "wrong").success());
    }

    @Test
    public void receiverPicksUpByCode() throws Exception {
        CheckPick pick = client.inspectPickupCodeOne("24681012");
        assertEquals(2, pick.getType());
        assertEquals("1003", pick.getChannelbox().channel_number);
        assertEquals("0.0", client.queryExpiredPrice(pick.getChannelbox().pkid).getPrice());
        assertTrue(client.queryPickup("", "24681012", "TYPE_DELIVER").success());

        ConfirmPickUpData done = client.confirmPickup(pick.getChannelbox().pkid, null, false, "取货码", "柜机端");
        assertTrue(done.success());
        assertEquals("喵站", done.sms_mark);
        assertEquals(6, client.inspectPickupCodeOne("24681012").getType());
        assertEquals(3, client.inspectPickupCodeOne("86420135").getType());
        assertEquals(1, client.inspectPickupCodeOne("00000000").getType());
    }

    @Test
    public void overdueParcelIsPaidByBarcodeBeforePickup() throws Exception {
        Channel box = client.inspectPickupCodeOne("13579024").getChannelbox();
        float price = Float.parseFloat(client.queryExpiredPrice(box.pkid).getPrice());
        assertEquals(2.0f, price, 0.001);
        assertFalse(client.confirmPickup(box.pkid, null, false, "取货码", "柜机端").success());

        PayBarCode barcode = client.getUserPayBarcode(price, box.pkid);
        assertTrue(barcode.success());
        assertFalse(client.queryPayResult(barcode).pay_success());
        pay(barcode.wexin_barcode);
        assertTrue(client.queryPayResult(barcode).pay_success());
        assertEquals("WEIXIN", client.queryPayResult(barcode).pay_method);
        assertTrue(client.confirmPickup(box.pkid, null, false, "取货码", "柜机端").success());

        // an operator tops up the balance the same way
        PayBarCode recharge = client.getOperatorPayBarcode(10f, 12);
        pay(recharge.zhifubao_barcode);
        assertTrue(client.queryPayResult(recharge).pay_success());
        client.loginOperator("13800000002", "op654321");
        assertEquals(10.2f, client.queryOperatorBalance().balance, 0.001);
    }

    @Test
    public void remoteOpenCommandsBoxCountsAndThirdPartyAccounts() throws Exception {
        RemoteOpenCommand cmd = client.queryRemoteOpenCommand();
        assertTrue(cmd.haveRemoteCommand());
        assertEquals("1004", cmd.channel.channel_number);
        assertTrue(client.reportRemoteOpenSuccess(cmd).success());
        assertFalse(client.queryRemoteOpenCommand().haveRemoteCommand());

        BoxCount count = client.queryBox();
        assertEquals(2, count.total_count_deliver_middle);
        assertEquals(0, count.empty_count_deliver_middle);

        ThirdAccuntListResponse accounts = client.queryAccountInformation("PB0001");
        assertTrue(accounts.success());
        assertEquals("喵站", accounts.data.get(0).account_type);
        assertNotNull(accounts.data.get(1).password);
        assertTrue(client.queryWeixinBind("13700000001").weixin_bind);
    }
}
