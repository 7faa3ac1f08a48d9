package com.brivirix;

import static org.junit.Assert.assertTrue;

import com.daldavo.db.DBManager;
import com.daldavo.db.entity.ThirdAccountEntity;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.locker.ui.AppGlobals;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.stations.StationServer;

/**
 * Runs the courier-station clients against the stand-in on this machine, with a fresh database,
 * and collects what they post on the EventBus.
 */
public abstract class StationFlowTest {

    protected StationServer server;
    private final Events events = new Events();

    public static class Events {
        final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        @Subscribe
        public void on(Object event) {
            queue.add(event);
        }
    }

    @Before
    public void startStandIn() throws Exception {
        server = StationServer.start();
        AppGlobals.appContext = RuntimeEnvironment.getApplication();
        Field db = DBManager.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        db.set(null, null);
        EventBus.getDefault().register(events);
    }

    @After
    public void stopStandIn() {
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    protected void saveAccount(String type, String loginInfo) {
        ThirdAccountEntity account = AccountEntityHelper.getIntance().getAccountByType(type);
        account.setLoginInfo(loginInfo);
        AccountEntityHelper.getIntance().insertOrReplace(account);
    }

    /** The next posted event of this type; events of other types are passed over. */
    protected <T> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        for (Object e; (e = events.queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.isInstance(e)) {
                return type.cast(e);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " posted");
    }

    /** Waits for a condition on the app's database or the stand-in's state (read under its lock). */
    protected void eventually(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            synchronized (server.state()) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
