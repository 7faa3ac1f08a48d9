package com.brivirix.tuxi.request;

//兔喜货架区门禁开门（tuxi.spm.device.openDoor）的 data，openTime 为开门秒数
public class TxOpenDoor {

    private String doorDeviceId;
    private String doorId;
    private String openTime;

    public void setDoorDeviceId(String doorDeviceId) {
        this.doorDeviceId = doorDeviceId;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }
}
