package com.daldavo.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.daldavo.db.DBManager;
import com.daldavo.db.entity.AdminAccount;
import com.daldavo.db.entity.BillInfo;
import com.daldavo.db.entity.DeliverEntity;
import com.daldavo.db.entity.InsertThirdEntity;
import com.daldavo.db.entity.ThirdAccountEntity;
import com.daldavo.locker.ui.AppGlobals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityHelpersTest {

    @Before
    public void openFreshDatabase() throws Exception {
        AppGlobals.appContext = RuntimeEnvironment.getApplication();
        Field instance = DBManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static DeliverEntity delivery(String channel, String code, String status, long time) {
        return new DeliverEntity(channel, "c1", code, "13800000000", "1234", status, time,
                "13900000000", "box1", false, "兔喜", null, null, 0);
    }

    @Test
    public void deliveryRecordsAreRetriedUpdatedAndCancelledByChannel() {
        DeliverEntityHelper helper = DeliverEntityHelper.getIntance();
        helper.instertData(delivery("A1", "P1", "PUT_IN", 100L));
        helper.instertData(delivery("A1#2", "P2", "THIRD_WAIT", 200L));
        helper.instertData(delivery("A10", "P3", "DONE", 300L));
        assertEquals(2, helper.getDeliverEntities().size());

        // the retry thread saves the same channel again: the row is replaced, not added
        DeliverEntity record = helper.getDeliverEntityById("A1");
        record.setStatus("DONE");
        record.setTry_num(1);
        helper.instertData(record);
        assertEquals(3, helper.getAll().size());
        assertEquals(1, helper.getDeliverEntityById("A1").getTry_num());
        assertEquals(1, helper.getDeliverEntities().size());

        List<DeliverEntity> box = helper.getDeliverEntitiesByBaseChannel("A1");
        assertEquals(2, box.size());
        for (DeliverEntity e : box) {
            helper.deleteEntity(e);
        }
        assertEquals(1, helper.getAll().size());
        assertEquals("A10", helper.getAll().get(0).getChannel_number());
    }

    @Test
    public void latestDeliveryForAPackageIsTheNewest() {
        DeliverEntityHelper helper = DeliverEntityHelper.getIntance();
        helper.instertData(delivery("B1", "P9", "PUT_IN", 100L));
        helper.instertData(delivery("B2", "P9", "PUT_IN", 300L));
        helper.instertData(delivery("B3", "P9", "PUT_IN", 200L));

        assertEquals("B2", helper.getLatestDeliverEntityByPackageCodeAndThirdType("P9", "兔喜").getChannel_number());
        assertEquals("B2", helper.getLatestDeliverEntityByPackageCode("P9").getChannel_number());
        assertNull(helper.getLatestDeliverEntityByPackageCodeAndThirdType("P9", "韵达"));
    }

    @Test
    public void billCacheIsKeptPerPackageAndStation() {
        BillInfoEntityHelper helper = BillInfoEntityHelper.getIntance();
        helper.insertDataByPackageAndType(new BillInfo(null, "1", "{\"v\":1}"), "P1", "中邮E通");
        helper.insertDataByPackageAndType(new BillInfo(null, "1", "{\"v\":2}"), "P1", "中邮E通");
        helper.insertDataByPackageAndType(new BillInfo(null, "1", "{\"v\":3}"), "P1", "妈妈驿站");

        assertEquals(2, helper.getAll().size());
        assertEquals("{\"v\":2}", helper.getBillInfoByPackageAndType("P1", "中邮E通").getJson());
        assertNull(helper.getBillInfoById("P1"));

        helper.removeByPackageAndType("P1", "中邮E通");
        assertNull(helper.getBillInfoByPackageAndType("P1", "中邮E通"));
        assertEquals("{\"v\":3}", helper.getBillInfoByPackageAndType("P1", "妈妈驿站").getJson());
    }

    @Test
    public void stationAccountIsKeptOnePerType() {
        AccountEntityHelper helper = AccountEntityHelper.getIntance();
        ThirdAccountEntity login = helper.getAccountByType("妈妈驿站");
        assertEquals("", login.getLoginInfo());

        login.setAccount("u1");
        login.setLoginInfo("{\"token\":\"t1\"}");
        helper.insertOrReplace(login);
        ThirdAccountEntity again = helper.getAccountByType("妈妈驿站");
        again.setLoginInfo("{\"token\":\"t2\"}");
        helper.insertOrReplace(again);

        assertEquals(1, helper.getAll().size());
        assertEquals("u1", helper.getAccountByType("妈妈驿站").getAccount());
        assertEquals("{\"token\":\"t2\"}", helper.getAccountByType("妈妈驿站").getLoginInfo());
    }

    @Test
    public void failedOutboundRowsAreMarkedListedAndDeleted() {
        InsertEntityHelper helper = InsertEntityHelper.getIntance();
        InsertThirdEntity failed = new InsertThirdEntity(null, "P1", "兔喜", 1, 0, "timeout", "2024-01-01");
        InsertThirdEntity pending = new InsertThirdEntity(null, "P2", "兔喜", 0, 0, null, null);
        helper.instertData(Arrays.asList(failed, pending));
        assertEquals(1, helper.getInsertOutFail().size());

        // a second failure for P2 updates its row in place
        List<InsertThirdEntity> rows = helper.getInsertThirdEntityByCode("P2");
        rows.get(0).setIsOut(1);
        helper.instertData(rows);
        assertEquals(2, helper.getAll().size());
        List<InsertThirdEntity> outFail = helper.getInsertOutFail();
        assertEquals(2, outFail.size());

        helper.deleteEntities(helper.getInsertThirdEntityByCode("P1"));
        assertEquals(1, helper.getAll().size());
        assertEquals("P2", helper.getAll().get(0).getPacketCode());
    }

    @Test
    public void adminAccountsAreReplacedAndCheckedAtLogin() {
        AdminEntityHelper helper = AdminEntityHelper.getIntance();
        helper.insertOrReplace(new AdminAccount("13700000000", "old"));
        helper.clear();
        helper.insertOrReplace(new AdminAccount("13800000000", "hash1"));
        helper.insertOrReplace(new AdminAccount("13900000000", "hash2"));

        assertEquals(2, helper.getAll().size());
        assertEquals(1, helper.getAdminByUP("13800000000", "hash1").size());
        assertTrue(helper.getAdminByUP("13800000000", "hash2").isEmpty());
        assertTrue(helper.getAdminByUP("13700000000", "old").isEmpty());
    }
}
