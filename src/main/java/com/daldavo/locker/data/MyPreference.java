/*
 * Wraps the app's default SharedPreferences in a single shared instance with typed getters and
 * setters for device identifiers, hardware serial addresses, feature switches and timing values.
 * Most serial-address getters read a stored address. When that address is absent or equals the
 * SERVER_DEFAULT marker, they fall back to a field of the machine configuration cached by
 * RunTimeData. Numeric settings are kept as text and parsed on each read, so a non-numeric stored
 * value throws when read. Three identifiers are cached in memory after their first non-null read,
 * and synchronized getters and setters keep each cache and the store in step.
 */
package com.daldavo.locker.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daldavo.util.Mylog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地存储，获取
 * 
 * **/
public class MyPreference {
	private static MyPreference sIns;
	private Context mCtx;
	/**
	 * Marker text meaning "use the machine configuration value". It is also the default when an
	 * address key is missing, so an unset key and an explicitly stored marker behave the same.
	 */
	public static String SERVER_DEFAULT = "SERVER_DEFAULT";
	/**
	 * In-memory copies of stored identifiers. Null means not yet read or stored as null, so a null
	 * entry is fetched from preferences again on every getter call.
	 */
	private String deviceActivationCode = null;
	private String tuxi_deviceId = null;
	private String yunda_deviceId = null;

	private MyPreference(Context ctx) {
		// Keeps the application context rather than the given one, so the long-lived singleton
		// does not hold on to a short-lived component such as an Activity.
		mCtx = ctx.getApplicationContext();

	}

	/**
	 * The first call creates the instance, and the context passed on any later call is ignored.
	 */
	public static MyPreference getInstance(Context ctx) {
		if (sIns == null) {
			sIns = new MyPreference(ctx);
		}
		return sIns;
	}

	public synchronized String getActivationCode() {
		// Once a non-null code is cached, it is returned without reading preferences.
		// setDeviceActivationCode updates this cache as well as the store.
		if (deviceActivationCode != null) {
			return deviceActivationCode;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		deviceActivationCode = pref.getString("device_activation_code", null);
		return deviceActivationCode;
	}

	public int getCameraRotation() {
		// Stored as degrees in text and converted to quarter turns by integer division. The
		// default "270" gives 3, "90" gives 1 and "100" also gives 1. A non-numeric value throws
		// NumberFormatException.
		int value = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(mCtx).getString("pref_camera_rotation", "270"));
		return value / 90;
	}

	public String getCasherSerialAddress() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String address = pref.getString("pref_casher_board_address", SERVER_DEFAULT);
		// A missing key or the stored marker selects the bill accepter address from the cached
		// machine configuration. Any other stored text is returned unchanged.
		if (SERVER_DEFAULT.equals(address)) {
			Mylog.d("Using Server Default  pref_casher_board_address=" + address);
			return RunTimeData.getIns().getMachineConfigCached(mCtx).adderss_bill_accepter;
		} else {
			Mylog.d("Using Machine Config  pref_casher_board_address=" + address);
			return address;
		}
	}

	public Integer getChannelLockType() {
		// Parsed on each call, so the default "1" yields 1 and non-numeric text throws.
		String type = PreferenceManager.getDefaultSharedPreferences(mCtx).getString("pref_channel_lock_type", "1");
		Mylog.d("channel lock type " + type);
		return Integer.valueOf(type);
	}

	public String getCoinSerialAddress() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String address = pref.getString("pref_coin_board_address", SERVER_DEFAULT);
		// Same fallback rule as the bill accepter, here using the coin address from the machine
		// configuration.
		if (SERVER_DEFAULT.equals(address)) {
			Mylog.d("Using Server Default  pref_coin_board_address=" + address);
			return RunTimeData.getIns().getMachineConfigCached(mCtx).adderss_coin;
		} else {
			Mylog.d("Using Machine Config  pref_coin_board_address=" + address);
			return address;
		}
	}

	public String getDeliverBoardSerialPath() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String address = pref.getString("pref_locker_controller_address", SERVER_DEFAULT);
		if (SERVER_DEFAULT.equals(address)) {
			Mylog.d("Using Server Default  pref_locker_controller_address=" + address);
			return RunTimeData.getIns().getMachineConfigCached(mCtx).adderss_devliver_board;
		} else {
			Mylog.d("Using Machine Config  pref_locker_controller_address=" + address);
			return address;
		}
	}

	public String getDoorDeviceId() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getString("door_device", null);
	}

	public String getDoorId() {
		// Defaults to "1" when unset, unlike getDoorDeviceId, which returns null.
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getString("door_id", "1");
	}

	public Integer getDriveType() {
		String type = PreferenceManager.getDefaultSharedPreferences(mCtx).getString("pref_drive_type", "0");
		Mylog.d("驱动板类型 " + type);
		return Integer.valueOf(type);
	}

	public String getFreshSerialPath() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String address = pref.getString("pref_fresh_controller_address", SERVER_DEFAULT);
		if (SERVER_DEFAULT.equals(address)) {
			Mylog.d("Using Server Default  pref_fresh_controller_address=" + address);
			return RunTimeData.getIns().getMachineConfigCached(mCtx).adderss_fresh_board;
		} else {
			Mylog.d("Using Machine Config  pref_fresh_controller_address=" + address);
			return address;
		}
	}

	public Float getFreshTemptureAdjust() {
		// Parsed as a float on each call, so "0.5" yields 0.5 and an unset value yields 0.0.
		return Float.valueOf(PreferenceManager.getDefaultSharedPreferences(mCtx).getString("text_fresh_adjust", "0"));

	}

	public String getHopperSerialAddress() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String address = pref.getString("pref_hopper_board_address", SERVER_DEFAULT);
		if (SERVER_DEFAULT.equals(address)) {
			Mylog.d("Using Server Default  pref_hopper_board_address=" + address);
			return RunTimeData.getIns().getMachineConfigCached(mCtx).adderss_hopper;
		} else {
			Mylog.d("Using Machine Config  pref_hopper_board_address=" + address);
			return address;
		}
	}

	public String getIDReaderAddress() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String address = pref.getString("pref_id_reader_address", SERVER_DEFAULT);
		if (SERVER_DEFAULT.equals(address)) {
			// This branch logs the resolved machine configuration address, not the marker.
			String addr = RunTimeData.getIns().getMachineConfigCached(mCtx).adderss_id_reader;
			Mylog.d("Using Server Default  pref_id_reader_address=" + addr);
			return addr;
		} else {
			Mylog.d("Using Machine Config  pref_id_reader_address=" + address);
			return address;
		}
	}

	public int getLaBoardAddress() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		// The default "1" parses to board address 1. There is no machine configuration fallback
		// here.
		String address = pref.getString("pref_la_board_address", "1");
		Mylog.d("Using La Serial board address " + address);
		return Integer.valueOf(address);
	}

	public String getLaSerailPath() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);

		// The deliver board path is computed as the default on every call, even when a La path is
		// stored, so its fallback lookup and logging always run. An unset La path therefore shares
		// the deliver board's port.
		String address = pref.getString("pref_la_controller_address", getDeliverBoardSerialPath());
		Mylog.d("Using La Serial Path " + address);
		return address;
	}

	public String getLightStripSerialPath() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String address = pref.getString("pref_light_strip_serial_path", SERVER_DEFAULT);
		// Falls back to the same deliver board field as getDeliverBoardSerialPath, so by default
		// the light strip and the deliver board share one port. Both branches log at error level.
		if (SERVER_DEFAULT.equals(address)) {
			Mylog.e("Using Server Default pref_light_strip_serial_path=" + address);
			return RunTimeData.getIns().getMachineConfigCached(mCtx).adderss_devliver_board;
		} else {
			Mylog.e("Using Machine Config pref_light_strip_serial_path=" + address);
			return address;
		}
	}

	public String getMachineJson() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getString("machine_json", null);
	}

	public byte getMaxFreshTempture() {
		// Byte.valueOf accepts only -128 to 127, so a stored limit such as "200" throws
		// NumberFormatException. An unset limit reads as 0.
		return Byte.valueOf(PreferenceManager.getDefaultSharedPreferences(mCtx).getString("pref_fresh_controller_temp_max", "0"));
	}

	public byte getMinFreshTempture() {
		// Same parsing and range as the maximum limit.
		return Byte.valueOf(PreferenceManager.getDefaultSharedPreferences(mCtx).getString("pref_fresh_controller_temp_min", "0"));
	}

	public String getPickupCameraId() {
		String id = PreferenceManager.getDefaultSharedPreferences(mCtx).getString("pref_pickup_camera_id", "");
		// An "auto" entry is treated as no choice and returned as empty text, which matches
		// setPickupCameraId storing empty text for null.
		if (id == null || "auto".equals(id)) {
			return "";
		}
		return id;
	}

	public String getScannerSerialPath() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String address = pref.getString("pref_scanner_address", SERVER_DEFAULT);
		if (SERVER_DEFAULT.equals(address)) {
			Mylog.d("Using Server Default  pref_scanner_address=" + address);
			return RunTimeData.getIns().getMachineConfigCached(mCtx).adderss_scanner;
		} else {
			Mylog.d("Using Machine Config  pref_scanner_address=" + address);
			return address;
		}
	}

	public int getScannerType() {
		String type = PreferenceManager.getDefaultSharedPreferences(mCtx).getString("pref_scanner_type", "1");
		Mylog.d("Scanner type " + type);
		return Integer.valueOf(type);
	}

	public String getServerURLBase(String defaultUrl) {
		// The caller supplies the fallback URL, so the result is null only when nothing is stored
		// and the caller passes null.
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getString("global_config_url_base", defaultUrl);
	}

	public String getTerminalId() {
		String terminalId = PreferenceManager.getDefaultSharedPreferences(mCtx).getString("pref_terminal_id", null);

		// Removes surrounding whitespace from the stored id. An unset id stays null.
		if (terminalId != null) {
			terminalId = terminalId.trim();
		}
		return terminalId;
	}

	public synchronized String getTuxiDeviceId() {
		// Same caching rule as the activation code, backed by the tuxi_deviceId key.
		if (tuxi_deviceId != null) {
			return tuxi_deviceId;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		tuxi_deviceId = pref.getString("tuxi_deviceId", null);
		return tuxi_deviceId;
	}

	public String getVendingBoardAddress() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String address = pref.getString("pref_vending_board_address", SERVER_DEFAULT);
		if (SERVER_DEFAULT.equals(address)) {
			Mylog.d("Using Server Default  pref_vending_board_address=" + address);
			return RunTimeData.getIns().getMachineConfigCached(mCtx).adderss_vending_board;
		} else {
			Mylog.d("Using Machine Config  pref_vending_board_address=" + address);
			return address;
		}
	}

	public int getWxFQJTime() {
		// Stored and read as an int, unlike the text-backed numeric settings. Defaults to 3.
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getInt("wx_fdt_qj", 3);
	}

	public int getWxQJTime() {
		// Also int-backed, defaulting to 60.
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getInt("wx_dt_qj", 60);
	}

	public synchronized String getYunDaDeviceId() {
		// Same caching rule as the activation code, backed by the yunda_deviceId key.
		if (yunda_deviceId != null) {
			return yunda_deviceId;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		yunda_deviceId = pref.getString("yunda_deviceId", null);
		return yunda_deviceId;
	}

	public boolean isAutoSubmitPickupCodeSearch() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("auto_submit_pickup_code_search", true);
	}

	public boolean isBatchDeliverEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("pref_batch_deliver_enabled", false);
	}

	public boolean isCameraMirror() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("pref_camera_mirror", false);
	}

	public boolean isDetectorEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("pref_detector_enable", false);
	}

	public boolean isFirstConnectOfToday() {
		long now = System.currentTimeMillis();
		// Keys the flag by today's date in the default time zone. Each calendar day therefore
		// starts with no entry and reads true until setFirstConnectOfToday writes a value under
		// that day's key.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDateForStamp = format.format(new Date(now));
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean(formattedDateForStamp, true);
	}

	public boolean isFresh() {
		// Constant false, and no preference is read.
		return false;
	}

	public boolean isKeyboardVoiceEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("pref_keyboard_voice_enabled", true);
	}

	public boolean isLockScreenEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("pref_lock_screen", false);
	}

	public boolean isPhoneDoubleInput() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("pref_phone_double_input", true);
	}

	public boolean isShowChannelNumber() {
		// Constant true, whatever is stored.
		return true;
	}

	public boolean isShowRejectMenu() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("show_reject_menu", false);
	}

	public boolean isShowSearchKDLayout() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("show_search_kd_layout", false);
	}

	public boolean openTts() {
		return PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("tts_choose", false);
	}

	public void setAutoSubmitPickupCodeSearch(boolean autoSearch) {
		// commit writes to storage synchronously, so this setter and the others below block the
		// calling thread until the write finishes.
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putBoolean("auto_submit_pickup_code_search", autoSearch).commit();
	}

	public synchronized void setDeviceActivationCode(String code) {
		// The cache changes before the store, so getActivationCode returns the new code even if
		// the commit reports failure.
		deviceActivationCode = code;
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putString("device_activation_code", code).commit();
	}

	public void setDoorDeviceId(String deviceId) {
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putString("door_device", deviceId).commit();
	}

	public void setDoorId(String doorId) {
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putString("door_id", doorId).commit();
	}

	public void setFirstConnectOfToday(boolean isFirstDay) {
		long now = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Builds the same date key as isFirstConnectOfToday. Calls on either side of midnight
		// address different days.
		String formattedDateForStamp = format.format(new Date(now));
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putBoolean(formattedDateForStamp, isFirstDay).commit();
	}

	public void setKeyboardVoiceEnabled(boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putBoolean("pref_keyboard_voice_enabled", enabled).commit();
	}

	public void setMachineJson(String json) {
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putString("machine_json", json).commit();
	}

	public void setOpenTts(boolean open) {
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putBoolean("tts_choose", open).commit();
	}

	public void setPickupCameraId(String camId) {
		// A null id is stored as empty text, and getPickupCameraId returns that text unchanged.
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putString("pref_pickup_camera_id", camId == null ? "" : camId).commit();
	}

	public void setServerUrlBase(String url) {
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putString("global_config_url_base", url).commit();
	}

	public void setTerminalId(String terminalId) {
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putString("pref_terminal_id", terminalId).commit();
	}

	public synchronized void setTuxiDeviceId(String id) {
		tuxi_deviceId = id;
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putString("tuxi_deviceId", id).commit();
	}

	public void setWxFQJTime(int time) {
		// Written with putInt to match the getInt read in getWxFQJTime.
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putInt("wx_fdt_qj", time).commit();

	}

	public void setWxQJTime(int time) {
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putInt("wx_dt_qj", time).commit();

	}

	public synchronized void setYunDaDeviceId(String id) {
		yunda_deviceId = id;
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putString("yunda_deviceId", id).commit();
	}

}
