/*
 * Keeps the locker's channels and drives its lock-controller board over a serial port whose baud
 * rate depends on a drive type read from preferences. The singleton connects on construction and
 * fills channelMap from the cached machine config, keyed by channel number. Open, state and
 * temperature calls look up a Channel and address the hardware by its board and channel addresses
 * cast to bytes, dispatching on driveType. A missing channel or a failed first load starts one
 * background reload that retries up to five times, a minute apart. For drive type 4, a delayed
 * task tries to disable active feedback on every known board, and it runs again after each load
 * until all boards accept.
 */
package com.daldavo.locker.device;

import android.content.Context;
import android.text.TextUtils;

import com.daldavo.device.lock.LockerControllerDevice;
import com.daldavo.device.lock.ScannerSettings;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.Machine;
import com.daldavo.util.Mylog;
import com.daldavo.util.RemoteDebug;
import com.daldavo.util.StringUtil;
import com.daldavo.util.ThreadPoolManager;
import com.daldavo.util.WxdtUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// 常温柜管理
public class LocalBoxInfoManager {

    private static LocalBoxInfoManager instance;
    /**
     * Shared by all instances: it runs the delayed feedback check and the 3-second light-off after
     * a shelf drop-off.
     */
    private static final ScheduledExecutorService scheduler = ThreadPoolManager.scheduled("box-light", 1);
    /**
     * Runs the reload loops started by updateBoxInfoWithRetry, off the caller's thread.
     */
    private static final ExecutorService updateExecutor = ThreadPoolManager.single("box-info-update");
    /**
     * Static, so it is shared with FreshBoxInfoManager and reassigned from the same preference by
     * each constructor. It picks the baud rate and the state query, and type 4 enables the
     * feedback check.
     */
    private static int driveType = 0;
    public static String instanceLock = ""; // 用于加锁
    /**
     * Becomes true only after every board has accepted disableActiveFeedback; after that, the
     * check and its scheduling do nothing.
     */
    private final AtomicBoolean containersClosed = new AtomicBoolean(false);
    /**
     * True while a reload loop is queued or running, so repeated triggers, such as several unknown
     * box ids, start only one loop.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);

    protected LockerControllerDevice boardController;

    protected Context context;

    /**
     * Writers and multi-step readers synchronize on the map itself, while single lookups go
     * through it unlocked. updateBoxInfo only adds or overwrites entries, so it never drops a
     * channel that has left the config.
     */
    ConcurrentHashMap<String, Channel> channelMap = new ConcurrentHashMap<String, Channel>();

    /**
     * Constructor
     */
    protected LocalBoxInfoManager(Context c) {
        // Must be read before initBoardController, because the baud choice and the feedback check
        // depend on it.
        driveType = MyPreference.getInstance(c).getDriveType();
        this.context = c.getApplicationContext(); // Prevents MEMLEAK since instance is static
        // When a FreshBoxInfoManager is being built, this calls its override, which can already
        // read context because it was set on the line above.
        initBoardController();
    }
    // 关闭各板卡的主动反馈（SCKS驱动）
    private void checkAllBoxesClosed() {
        if (driveType != 4) return;
        if (containersClosed.get()) {
            return;
        }

        // Config and map addresses are merged, so boards are still found when one of the two
        // sources is empty or fails.
        HashSet<Integer> boardAddresses = collectBoardAddresses();
        // Nothing is marked done here, so the check scheduled after the next successful load tries
        // again.
        if (boardAddresses.isEmpty()) {
            Mylog.e("SCKS关闭主动反馈：暂无板卡地址，稍后重试");
            return;
        }
        boolean allClosed = true;
        // Every board is tried even after one fails, and the flag is set only if all return true
        // with no IOException. A later check therefore repeats every board, including those
        // already disabled.
        for (int board : boardAddresses) {
            try {
                if (!boardController.disableActiveFeedback(board)) {
                    allClosed = false;
                }
            } catch (IOException e) {
                allClosed = false;
                Mylog.e("SCKS关闭主动反馈失败 board=" + board + ": " + e.getMessage());
            }
        }
        if (allClosed) {
            containersClosed.set(true);
        }
    }

    private HashSet<Integer> collectBoardAddresses() {
        HashSet<Integer> boardAddresses = new HashSet<Integer>();
        // Any Throwable from reading the config, such as a missing machine, is only logged, so the
        // channel map alone can still supply addresses.
        try {
            ArrayList<Channel> boxList = getDeliverArray();
            if (boxList != null) {
                for (Channel channel : boxList) {
                    // The set removes duplicates: channels on boards 1, 1 and 2 yield {1, 2}, so
                    // each board is contacted once.
                    boardAddresses.add(channel.board_address);
                }
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }
        synchronized (channelMap) {
            for (Channel channel : channelMap.values()) {
                boardAddresses.add(channel.board_address);
            }
        }
        return boardAddresses;
    }

    private void scheduleBoxCheck() {
        if (driveType != 4) return;
        if (containersClosed.get()) {
            return;
        }
        // Each call queues one independent attempt 500 ms later; earlier attempts are not
        // cancelled.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                checkAllBoxesClosed();
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    private TreeSet<Integer> getFreshBoardAddresses() {
        // A TreeSet keeps addresses in ascending order, so getBoardTemperatures polls boards from
        // the lowest address up.
        TreeSet<Integer> boardAddresses = new TreeSet<Integer>();
        synchronized (channelMap) {
            for (String channelNumber : channelMap.keySet()) {
                Channel channel = channelMap.get(channelNumber);
                // Only this instance's channels with box_type TYPE_FRESH count; the constant comes
                // first, so a null box_type simply does not match.
                if ("TYPE_FRESH".equals(channel.box_type)) {
                    boardAddresses.add(channel.board_address);
                }
            }
        }
        return boardAddresses;
    }

    private void updateBoxInfoWithRetry() {
        try {
            Mylog.e("updateBoxInfoFromServerInNewThreadWithRetry called");
            // compareAndSet lets only one caller win, and every losing caller returns at once.
            if (!updating.compareAndSet(false, true)) {
                Mylog.e("Box info updating is already running, skip duplicate trigger");
                return;
            }
            updateExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        Mylog.e("Trying to updateBoxInfoFromServerInNewThread");
                        int retry = 0;
                        // updateBoxInfo runs before retry++ is tested, so a box list that stays
                        // empty means 6 loads in total: the first plus 5 retries, with a
                        // one-minute sleep before each retry. Each load rereads the cached machine
                        // config.
                        while (!updateBoxInfo() && retry++ < 5) {
                            Mylog.d("Retry count=" + retry);
                            Thread.sleep(1 * 60 * 1000);
                        }
                    } catch (Throwable e) {
                        // An interrupt during the sleep lands here and ends the loop; either way,
                        // finally clears the flag.
                        Mylog.e(e);
                    } finally {
                        updating.set(false);
                    }
                }
            });
        } catch (Throwable e) {
            // If the task cannot even be submitted, the flag is cleared here, so later triggers
            // are not locked out.
            updating.set(false);
            Mylog.e(e);
        }
    }

    public ArrayList<Channel> getShelfChannels() {
        // This reads the config list, not channelMap; a null list throws a NullPointerException
        // from the loop, with no guard as in updateBoxInfo.
        ArrayList<Channel> boxList = getDeliverArray();
        ArrayList<Channel> shelfChannels = new ArrayList<Channel>();
        for(Channel channel : boxList) {
            if (channel.is_shelf_channel) {
                shelfChannels.add(channel);
            }
        }
        return shelfChannels;
    }

    /**
     * @return board addresses of the shelf channels
     */
    public HashSet<Integer> getShelfBoardAddresses() {
        ArrayList<Channel> boxList = getDeliverArray();
        // Several shelf channels on one board add that board only once.
        HashSet<Integer> shelfBoardAddresses = new HashSet<Integer>();
        for(Channel channel : boxList) {
            if (channel.is_shelf_channel) {
                shelfBoardAddresses.add(channel.board_address);
            }
        }
        return shelfBoardAddresses;
    }

    public String getLayoutImage() {
        // Always returns the machine's layout_image, read through the global app context rather
        // than this instance's context, so the fresh manager returns the same image.
        Machine machine = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext);
        return machine.layout_image;
    }

    public ArrayList<Float> getBoardTemperatures() {
        ArrayList<Float> temperatures = new ArrayList<Float>();
        for(int boardAddress : getFreshBoardAddresses()) {

            Mylog.d("Getting temp of board address" + boardAddress);
            try {
                // Queries the temperature of index 1 on each fresh board. A failing board is
                // logged and skipped, so the list can be shorter than the number of boards, and a
                // position in it does not identify a board.
                temperatures.add(boardController.queryTemperature((byte) boardAddress, (byte) 1));
            } catch (Throwable e) {
                Mylog.e(e);
            }
        }

        return temperatures;
    }

    /**
     * Disconnects serial connection
     * 
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // A controller can be missing only if initBoardController failed before assigning it.
        if (boardController != null)
            boardController.disconnect();
        super.finalize();
    }

    /**
     * Creates and connects the lock controller board
     */
    protected void initBoardController() {
        ScannerSettings cardReaderDevice = new ScannerSettings();
        // Drive type 3 uses 19200 baud, 6 uses 115200, 7 uses 4800, and every other type, such as
        // 0, 1, 4 or 5, uses 9600.
        if (driveType == 3) {
            cardReaderDevice.setBaud(19200);
        } else if (driveType == 6) {
            cardReaderDevice.setBaud(115200);
        } else if (driveType == 7) {
            cardReaderDevice.setBaud(4800);
        } else {
            cardReaderDevice.setBaud(9600);
        }
        cardReaderDevice.setPath(getSerialPath());
        cardReaderDevice.setTimeout(MyPreference.getInstance(context).getChannelLockType());
        this.boardController = LockerControllerDevice.getInstance(cardReaderDevice);
        boardController.connect();
        // The first feedback attempt is queued right after connecting, 500 ms later; updateBoxInfo
        // queues another after each load.
        if (driveType == 4) {
            scheduleBoxCheck();
        }
    }

    public boolean isDriverOpen() {
        // With no controller, nothing counts as open, and startDriver and stopDriver do nothing
        // either.
        if (boardController == null) return false;
        return boardController.isOpenInProgress();
    }

    public void startDriver() {
        if (boardController == null) return;
        boardController.beginOpen();
    }

    public void stopDriver() {
        if (boardController == null) return;
        boardController.endOpen();
    }

    /**
     * Loads box info from the cached machine config into the channel map
     */
    public boolean updateBoxInfo() {
        Mylog.e("Called updateBoxInfoFromServer");
        try {
            ArrayList<Channel> boxList = getDeliverArray();
            // Returning false on a null or empty list makes getInstance and the retry loop try
            // again later.
            if (boxList == null || boxList.size() == 0) {
                Mylog.e("Server returned 0 box");
                return false;
            }
            // The whole batch goes in under the map lock, so locked readers see it complete. A
            // repeated channel_number keeps the last channel in list order.
            synchronized (channelMap) {
                for (Channel c : boxList) {
                    channelMap.put(c.channel_number, c);
                }
            }
            // Boards from the new list may now be known, so type 4 gets another feedback attempt.
            if (driveType == 4) {
                scheduleBoxCheck();
            }
            return true;
        } catch (Throwable e) {
            Mylog.e(e);
            return false;
        }
    }

    /**
     * @return serial path to lock controller board
     */
    protected String getSerialPath() {
        return MyPreference.getInstance(context).getDeliverBoardSerialPath();
    }

    /**
     * @return the deliverBoxArray
     */
    public ArrayList<Channel> getDeliverArray() {
        // FreshBoxInfoManager overrides this to return fresh_array, and updateBoxInfo and
        // collectBoardAddresses pick that up. A null machine throws here, and both of those
        // callers catch it.
        Machine machine = RunTimeData.getIns().getMachineConfigCached(context);
        return machine.deliver_array;
    }

    /**
     * No sanity check on the box Id
     * If error occurs due to box id being null, try to refresh box info automatically
     *
     * @param boxId
     * @return
     */
    public boolean openBoxWithCheck(String boxId) {
        // An unknown id starts a background reload and returns false, so the caller must try again
        // after the map is filled.
        Channel channel = getChannelById(boxId);
        if (channel == null) {
            Mylog.d("MUST NOT HAPPEN! Error box is null");
            updateBoxInfoWithRetry();
            return false;
        }
        // Byte casts keep only the low 8 bits, so a board_address of 300 reaches the board as 44.
        final byte address = (byte) channel.board_address;
        final byte index = (byte) channel.channel_address;
        try {
            return boardController.openBoxAndVerify(address, index);
        } catch (IOException e) {
            // A failure is reported twice, once through the controller's async report and once
            // through RemoteDebug, and then the method returns false.
            LockerControllerDevice.reportErrorAsync(channel, "FATAL OPEN BOX ERROR!", e);
            reportOpenError(channel, "openContainerWithCheckAndRetry", e);
            Mylog.e(e);
        }
        return false;
    }

    protected static LocalBoxInfoManager getInstance(Context c) {
        // The constructor, and so the serial connect and the first load, run while this lock is
        // held.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new LocalBoxInfoManager(c);
                if (!instance.updateBoxInfo()) {// Failed to get box info
                    instance.updateBoxInfoWithRetry();
                }
            } else if (instance.channelMap.isEmpty()) {
                instance.updateBoxInfoWithRetry();
            }
            return instance;
        }
    }

    /**
     * @return the box with specified id, null if non exists
     */
    public Channel getChannelById(String boxId) {
        // An unlocked ConcurrentHashMap lookup; a null boxId throws a NullPointerException rather
        // than returning null.
        return channelMap.get(boxId);
    }

    public List<Boolean> getBoxStatus(String boxId) throws IOException {
        // Here boxId is parsed as a decimal int, not looked up in channelMap, and a non-numeric id
        // throws NumberFormatException.
        int channelnumber = Integer.parseInt(boxId);
        // Type 0 and any type without its own branch, such as 2, pass the number cast to a byte;
        // the other types pass the full int.
        if (driveType == 0) {
            return boardController.queryLockStates((byte) channelnumber);
        }
        if(driveType == 1){
            return boardController.queryAllLockStates(channelnumber);
        }
        if (driveType == 3) {
            return boardController.queryAllDibaoStates(channelnumber);
        }
        if(driveType == 4){
            return boardController.queryAllScksStates(channelnumber);
        }
        if(driveType == 5){
            return boardController.queryAllYckjStates(channelnumber);
        }
        if (driveType == 6) {
            return boardController.queryAllJlbgbStates(channelnumber);
        }
        if(driveType == 7){
            return boardController.queryAllScsbStates(channelnumber);
        }
        return boardController.queryLockStates((byte) channelnumber);
    }

    /**
     * It extends Throwable, not Exception, so catch (Exception) handlers will not catch it, and
     * isBoxOpen must declare throws Throwable.
     */
    public class NoSuchBoxIdException extends Throwable {
        public NoSuchBoxIdException(String detailMessage) {
            super(detailMessage);
        }
    }

    public boolean isBoxOpen(String boxId) throws Throwable {
        Channel channel = getChannelById(boxId);
        if (channel == null)
            throw new NoSuchBoxIdException("Unknown box id" + boxId);

        // Shelf channels have no lock to read, so they always report closed.
        if (channel.is_shelf_channel) return false;

        final byte address = (byte) channel.board_address;
        final byte index = (byte) channel.channel_address;
        boolean isOpen = false;
        if (driveType == 0) {
            isOpen = boardController.queryLockState(address, index);
        }else if (driveType == 1) {
            isOpen = boardController.queryXtLockState(address, index);
        }else if (driveType == 3) {
            isOpen = boardController.queryDibaoStatus(address, index);
        }else if(driveType == 4){
            isOpen = boardController.querySckLockState(address, index);
        }else if(driveType == 5){
            isOpen = boardController.queryYckjLockState(address, index);
        }else {
            // Drive types 6, 7 and any others without a single-lock query report closed without
            // contacting the board.
            return false;
        }
        if (isOpen) {
            return true;
        }
        // A closed first read is checked again after 100 ms and the second read is returned, so
        // only an open result can come back early.
        Thread.sleep(100);
        if (driveType == 0) {
            isOpen = boardController.queryLockState(address, index);
        }else if (driveType == 1) {
            isOpen = boardController.queryXtLockState(address, index);
        }else if (driveType == 3) {
            isOpen = boardController.queryDibaoStatus(address, index);
        }else if(driveType == 4){
            isOpen = boardController.querySckLockState(address, index);
        }else if(driveType == 5){
            isOpen = boardController.queryYckjLockState(address, index);
        }else {
            return false;
        }
        return isOpen;
    }

    public int getBoardStatus(int boardAddress) {
        int result = 0;
        try {
            // An IOException leaves 0, which cannot be told apart from a board that really returns
            // 0.
            result = boardController.readCloseTime((byte) boardAddress);
        } catch (IOException e1) {
            Mylog.e(e1);
        }
        return result;
    }

    public boolean writeBoardValue(int boardAddress, int value) {
        boolean result = false;
        String vaule = StringUtil.addZeroForNum(Integer.toHexString(value), 4);
        // The first two hex digits become v1 and the next two become v2; for a four-digit string
        // such as 012c (300), that sends 0x01 and 0x2c.
        String value1 = vaule.substring(0, 2);
        String value2 = vaule.substring(2, 4);
        int v1 = Integer.parseInt(value1, 16);
        int v2 = Integer.parseInt(value2, 16);

        try {
            result = boardController.setCloseTime((byte) boardAddress, (byte) v1, (byte) v2);
        } catch (IOException e) {
            Mylog.e(e);
        }

        return result;
    }

    /**
     * No sanity check on the box Id
     * 
     * @param boxId
     * @return
     */
    public boolean openBox(String boxId) {
        // Follows the same lookup, reload and error-reporting path as openBoxWithCheck, but uses
        // openBoxSimple.
        Channel channel = getChannelById(boxId);
        if (channel == null) {
            Mylog.d("MUST NOT HAPPEN! Error box is null");
            updateBoxInfoWithRetry();
            return false;
        }
        final byte address = (byte) channel.board_address;
        final byte index = (byte) channel.channel_address;
        try {
            return boardController.openBoxSimple(address, index);
        } catch (IOException e) {
            LockerControllerDevice.reportErrorAsync(channel, "FATAL OPEN BOX ERROR!", e);
            reportOpenError(channel, "openContainerWithCheckAndRetry", e);
            Mylog.e(e);
        }
        return false;
    }

    /**
     * 开箱，不带 traceId
     * 
     * @param boxId
     * @return
     */
    public boolean openBoxWithMode(String boxId, boolean isGetOut) {
        // Passes a null traceId, which only shows up in the log lines.
        return openBoxWithTrace(boxId, isGetOut, null);
    }

    /**
     * 开箱：透传 traceId，写入日志。
     */
    public boolean openBoxWithTrace(String boxId, boolean isGetOut, String traceId) {
        final long totalStartMs = System.currentTimeMillis();
        Mylog.e("Openning " + boxId + ", isGetOut=" + isGetOut + ", traceId=" + traceId);
        Channel channel = getChannelById(boxId);
        if (channel == null) {
            Mylog.e("MUST NOT HAPPEN! Error box is null");
            updateBoxInfoWithRetry();
            return false;
        }
        Mylog.e("channel box== :" +channel.toString());
        // A shelf channel without a light-strip serial is completed from the config before the
        // open; the value is written into the mapped Channel object, so later lookups see it.
        if (channel.is_shelf_channel && TextUtils.isEmpty(channel.dengtiao_sn)) {
            fillShelfLightSn(channel);//缺灯条信息补全
        }
        Mylog.e("duanpusong box isShelfChannel" + channel.is_shelf_channel + channel.dengtiao_sn);
        // For shelf channels, no lock is driven: the light strip and the board light are switched
        // on, and the board light alone is switched off 3 s later for a non-pickup. Light errors
        // are only printed, and the method still returns true.
        if (channel.is_shelf_channel) {// 货架上的短普送
            final byte address = (byte) channel.board_address;
            final byte index = (byte) channel.channel_address;
            try {
                if (!TextUtils.isEmpty(channel.dengtiao_sn)) {
                    // Pickup and non-pickup use different light durations, both taken from
                    // preferences.
                    if (isGetOut) {
                        WxdtUtils.getInstance().open(channel.dengtiao_sn, MyPreference.getInstance(context).getWxQJTime());
                    } else {
                        WxdtUtils.getInstance().open(channel.dengtiao_sn, MyPreference.getInstance(context).getWxFQJTime());
                    }
                }
                boardController.openLight(address, index);
                if (!isGetOut) {
                    scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            try { // 3秒后关闭
                                boardController.closeLight(address, index);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3, TimeUnit.SECONDS);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        //常温取件，记录驱动耗时
        try {
            final long hwStartMs = System.currentTimeMillis();
            // Every non-shelf channel goes through openContainerChecked with the current drive
            // type. Any Throwable is reported twice and gives false.
            boolean result = boardController.openContainerChecked(channel, driveType, traceId);
            Mylog.e("[PickupTrace] LocalBoxInfoManager.openBoxWithRetry end, boxId=" + boxId + ", driveType=" + driveType
                    + ", hwCostMs=" + (System.currentTimeMillis() - hwStartMs)
                    + ", totalCostMs=" + (System.currentTimeMillis() - totalStartMs)
                    + ", result=" + result + ", traceId=" + traceId);
            return result;
        } catch (Throwable e) {
            LockerControllerDevice.reportErrorAsync(channel,"FATAL OPEN BOX ERROR!", e);
            reportOpenError(channel,"openContainerWithCheckAndRetry", e);
            Mylog.e(e);
            Mylog.e("[PickupTrace] LocalBoxInfoManager.openBoxWithRetry exception, boxId=" + boxId
                    + ", totalCostMs=" + (System.currentTimeMillis() - totalStartMs)
                    + ", err=" + e.getMessage() + ", traceId=" + traceId);
        }
        return false;
    }

    private void fillShelfLightSn(Channel c) {
        if (c == null || !TextUtils.isEmpty(c.dengtiao_sn)) return;
        Machine machine = RunTimeData.getIns().getMachineConfigCached(context);
        if (machine == null || machine.deliver_array == null || machine.deliver_array.isEmpty()) {
            Mylog.e("fillShelfLightSnIfMissing: deliver_array empty, channel=" + c.channel_number + ", pkid=" + c.pkid);
            return;
        }
        Channel match = null;
        // Items are checked in list order, each one first by pkid (only when pkid is positive) and
        // then by channel_number. The first item matching either way wins, so an earlier match by
        // number beats a later match by pkid.
        for (Channel item : machine.deliver_array) {
            if (item == null) continue;
            if (c.pkid > 0 && item.pkid == c.pkid) {
                match = item;
                break;
            }
            if (!TextUtils.isEmpty(c.channel_number) && c.channel_number.equals(item.channel_number)) {
                match = item;
                break;
            }
        }
        if (match == null) {
            Mylog.e("fillShelfLightSnIfMissing: match not found, channel=" + c.channel_number + ", pkid=" + c.pkid);
            return;
        }
        // This copies the match's serial even when it is empty, so the light branch may still be
        // skipped.
        c.dengtiao_sn = match.dengtiao_sn;
        Mylog.e("fillShelfLightSnIfMissing: filled, channel=" + c.channel_number + ", pkid=" + c.pkid
                + ", dengtiao_sn=" + c.dengtiao_sn);
    }

    /**
     * Reports a hardware error remotely
     * 
     * @param channel
     * @param prefix
     */
    private void reportOpenError(Channel channel, String prefix, Throwable e) {
        // The message has the form prefix::terminalId::channel. A failure while reporting is only
        // logged, so it never replaces the open's own result.
        try {
            RemoteDebug.reportHWError(AppGlobals.appContext, prefix + "::"
                    + MyPreference.getInstance(AppGlobals.appContext).getTerminalId() + "::" + channel.toString(),
                    e);
        } catch (Throwable e2) {
            Mylog.e(e2);
        }
    }

}
