package stubs.stations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * State of the courier-station stand-in (see StationServer): one station account per platform,
 * seeded from stubs/stations/seed.json, with its parcels, SMS balance, login codes and settings,
 * and the waybill-prefix table that names a parcel's logistics company.
 */
public class StationState {

    /** A parcel known to a station. status: CHECKED (checked before check-in), IN, OUT, RETURNED. */
    public static class Parcel {
        public String waybillNo;
        public String logisticsCode;
        public String logisticsName;
        public String phone;
        public String pickUpCode;
        public String serialNo;
        public String status;
        public long inTime;
        public int smsCount;
        public boolean outImage;
    }

    /** One platform's station and the account that runs it. */
    public static class Station {
        public final String platform;
        public final String phone;
        public final String password;
        public final String name;
        public final String empCode;
        public final String stationCode;
        public final String orgCode;
        public final String stationName;
        public double smsBalance;
        public final double smsPrice;
        public final Map<String, Parcel> parcels = new LinkedHashMap<>();
        /** Captcha uuid -> code, and phone -> login SMS code. */
        public final Map<String, String> captchas = new LinkedHashMap<>();
        public final Map<String, String> smsCodes = new HashMap<>();
        /** Station settings such as the pickup-code rule. */
        public final Map<String, String> settings = new HashMap<>();
        private final Set<String> tokens = new HashSet<>();
        private int serial;

        Station(String platform, JsonObject seed) {
            this.platform = platform;
            phone = StationServer.str(seed, "phone");
            password = StationServer.str(seed, "password");
            name = StationServer.str(seed, "name");
            empCode = StationServer.str(seed, "empCode");
            stationCode = StationServer.str(seed, "stationCode");
            orgCode = StationServer.str(seed, "orgCode");
            stationName = StationServer.str(seed, "stationName");
            smsBalance = seed.get("smsBalance").getAsDouble();
            smsPrice = seed.get("smsPrice").getAsDouble();
            for (Map.Entry<String, com.google.gson.JsonElement> e : StationServer.sub(seed, "settings").entrySet()) {
                settings.put(e.getKey(), e.getValue().getAsString());
            }
        }

        /** Sends a login SMS code to the phone, which shows it (printed as `sms <phone> <code>`). */
        public void sms(String phone, String code) {
            smsCodes.put(phone, code);
            System.out.println("sms " + phone + " " + code);
        }

        public String issueToken() {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            return token;
        }

        public boolean tokenValid(String token) {
            return token != null && tokens.contains(token);
        }

        /** Ends every session, as when the account logs in elsewhere. */
        public void expireTokens() {
            tokens.clear();
        }

        /** Takes one SMS from the balance; false when the balance is short. */
        public boolean chargeSms() {
            if (smsBalance + 1e-9 < smsPrice) {
                return false;
            }
            smsBalance -= smsPrice;
            return true;
        }

        public String nextSerial(String prefix) {
            return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", ++serial);
        }

        public Parcel parcel(String waybillNo) {
            return waybillNo == null ? null : parcels.get(waybillNo);
        }

        /** The parcel whose waybill or serial number is key. */
        public Parcel parcelByWaybillOrSerial(String key) {
            for (Parcel p : parcels.values()) {
                if (p.waybillNo.equals(key) || key.equals(p.serialNo)) {
                    return p;
                }
            }
            return null;
        }

        /** A parcel that is IN and holds this pickup code, other than waybillNo. */
        public Parcel holderOf(String pickUpCode, String waybillNo) {
            for (Parcel p : parcels.values()) {
                if ("IN".equals(p.status) && pickUpCode.equals(p.pickUpCode) && !p.waybillNo.equals(waybillNo)) {
                    return p;
                }
            }
            return null;
        }
    }

    private final Map<String, Station> stations = new HashMap<>();
    private final Map<String, String[]> logistics = new LinkedHashMap<>();
    final Random random = new Random();

    StationState() {
        try (Reader in = new InputStreamReader(StationState.class.getResourceAsStream("/stubs/stations/seed.json"),
                StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> e : seed.getAsJsonObject("logistics").entrySet()) {
                JsonArray pair = e.getValue().getAsJsonArray();
                logistics.put(e.getKey(), new String[]{pair.get(0).getAsString(), pair.get(1).getAsString()});
            }
            for (Map.Entry<String, com.google.gson.JsonElement> e : seed.getAsJsonObject("stations").entrySet()) {
                stations.put(e.getKey(), new Station(e.getKey(), e.getValue().getAsJsonObject()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/stations/seed.json: " + e, e);
        }
    }

    public Station station(String platform) {
        return stations.get(platform);
    }

    /** The waybill-prefix table: prefix -> {code, name}. */
    public Map<String, String[]> logisticsTable() {
        return logistics;
    }

    /** {code, name} of the company whose waybill prefix is longest among those matching; null if none. */
    public String[] logistics(String waybillNo) {
        String[] found = null;
        int best = -1;
        for (Map.Entry<String, String[]> e : logistics.entrySet()) {
            if (waybillNo != null && waybillNo.startsWith(e.getKey()) && e.getKey().length() > best) {
                best = e.getKey().length();
                found = e.getValue();
            }
        }
        return found;
    }

    /** A random code of n digits. */
    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** Whether time lies between the two "yyyy-MM-dd" days, both included; an absent bound is open. */
    public static boolean withinDays(long time, String startDay, String endDay) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
        return (startDay == null || startDay.isEmpty() || day.compareTo(startDay) >= 0)
                && (endDay == null || endDay.isEmpty() || day.compareTo(endDay) <= 0);
    }
}
