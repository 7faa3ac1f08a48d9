/*
 * Specializes LocalBoxInfoManager for the fresh channels by reading the fresh serial path and the
 * machine config's fresh_array. It always connects its controller at 9600 baud and schedules no
 * feedback check. The base constructor calls initBoardController, so this override runs inside
 * super(c), after the base has already stored the application context. Its singleton sits in its
 * own static field, apart from the base one, so the two managers keep separate channel maps.
 */
package com.daldavo.locker.device;

import android.content.Context;

import com.daldavo.scanner.IdCardRecord;
import com.daldavo.device.lock.LockerControllerDevice;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.Machine;

import java.util.ArrayList;

public class FreshBoxInfoManager extends LocalBoxInfoManager {
    private static FreshBoxInfoManager instance4;
    public static String freshInstanceLock = ""; // 用于加锁
    protected FreshBoxInfoManager(Context c) {
        super(c);
    }

    @Override
    protected String getSerialPath() {
        return MyPreference.getInstance(context).getFreshSerialPath();
    }

    @Override
    public ArrayList<Channel> getDeliverArray() {
        Machine dt = RunTimeData.getIns().getMachineConfigCached(context);
        return dt.fresh_array;
    }

    @Override
    protected void initBoardController() {
        IdCardRecord cardReaderDevice = new IdCardRecord();
        cardReaderDevice.setBaud(9600);
        cardReaderDevice.setPath(getSerialPath());
        cardReaderDevice.setTimeout(MyPreference.getInstance(context).getChannelLockType());
        this.boardController = LockerControllerDevice.getInstance(cardReaderDevice);
        boardController.connect();
    }

    protected static FreshBoxInfoManager getInstance(Context c) {
        synchronized (freshInstanceLock) {
            if (instance4 == null) {
                instance4 = new FreshBoxInfoManager(c);
                // The load runs once, under the lock; unlike the base getInstance, a failed load
                // here starts no background retry, though a later lookup of an unknown box id
                // does.
                instance4.updateBoxInfo();
            }
            return instance4;
        }
    }
}
