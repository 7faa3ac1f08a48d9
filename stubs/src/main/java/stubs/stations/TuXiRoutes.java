package stubs.stations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static stubs.stations.StationServer.obj;
import static stubs.stations.StationServer.str;

/**
 * Stand-in routes for the 兔喜 open gateway "tuxi/gateway": a form post naming the api, its data
 * (JSON), timestamp and sign, and for a logged-in shop accessToken, userId and unionId. Replies are
 * {code, msg, status, data}; a bad or missing accessToken gets status false, code "401". The sign is
 * not checked (the app sends it empty). The shelf-area door api is a device call without a token:
 * the door device must be one the shop has ("doorDevice.&lt;id&gt;" settings, its door ids). The login
 * api, also without a token, checks the account against the seed and answers a new accessToken; its
 * auth (account and password under the app's RSA public key) is only checked to be one RSA-1024
 * block, as the stand-in has no private key to read the password.
 */
final class TuXiRoutes {

    static final String PLATFORM = "兔喜";
    private static final String LOGIN = "tuxi.spm.user.login";

    private TuXiRoutes() {
    }

    /** Answers one api call from its data. */
    private interface Api {
        JsonObject handle(JsonObject data) throws Exception;
    }

    static void register(StationServer server) {
        StationState state = server.state();
        StationState.Station st = state.station(PLATFORM);
        Map<String, Api> apis = new HashMap<>();

        apis.put(LOGIN, in -> {
            if (!st.phone.equals(str(in, "account")) || java.util.Base64.getDecoder().decode(String.valueOf(str(in, "auth"))).length != 128) {
                return fail("1005", "账号或密码错误");
            }
            int userId = Integer.parseInt(st.empCode.replaceAll("\\D", ""));
            return ok(obj("accessToken", st.issueToken(), "userId", userId, "unionId", "U" + userId, "staffCode", st.empCode));
        });
        apis.put("tuxi.spm.waybill.queryWaybillInfo", in -> {
            String billCode = str(in, "billCode");
            String company = str(in, "expressCompanyCode");
            if (!st.stationCode.equals(str(in, "shopCode"))) {
                return fail("1001", "门店不存在");
            }
            if (billCode == null || company == null || company.isEmpty() || "OTHER".equals(company)) {
                return fail("1002", "无法识别快递公司");
            }
            StationState.Parcel p = st.parcel(billCode);
            if (p != null && "IN".equals(p.status)) {
                return fail("1003", "运单" + billCode + "已入库");
            }
            JsonArray receivers = new JsonArray();
            if (p != null && p.phone != null) {
                receivers.add(obj("phone", p.phone, "platform", "TUXI", "channel", 1));
            }
            if (p == null) {
                p = new StationState.Parcel();
                p.waybillNo = billCode;
                p.status = "CHECKED";
                st.parcels.put(billCode, p);
            }
            p.logisticsCode = company;
            String[] known = state.logistics(billCode);
            p.logisticsName = known != null && known[0].equals(company) ? known[1] : company;
            return ok(obj("expressCompanyCode", company, "waybillType", 0, "newMode", true,
                    "isSecretWaybillDefault", 0, "receiveManModelList", receivers));
        });
        apis.put("tuxi.spm.stock.inbound", in -> {
            String billCode = str(in, "billCode");
            String phone = str(in, "receiveManMobile");
            String pickupCode = str(in, "pickupCode");
            if (!st.stationCode.equals(str(in, "shopCode"))) {
                return fail("1001", "门店不存在");
            }
            StationState.Parcel p = st.parcel(billCode);
            String reason = null;
            if (p != null && "IN".equals(p.status)) {
                reason = "运单已入库";
            } else if (phone == null || !phone.matches("1\\d{10}")) {
                reason = "收件人手机号错误";
            } else if (pickupCode == null || pickupCode.isEmpty()) {
                reason = "取件码为空";
            } else if (st.holderOf(pickupCode, billCode) != null) {
                reason = "取件码" + pickupCode + "已被使用";
            }
            if (reason != null) {
                return ok(obj("billCode", billCode, "status", false, "statusCode", "fail", "failReason", reason));
            }
            if (p == null) {
                p = new StationState.Parcel();
                p.waybillNo = billCode;
                st.parcels.put(billCode, p);
            }
            if (p.logisticsCode == null) {
                p.logisticsCode = str(in, "expressCompanyCode");
            }
            p.phone = phone;
            p.pickUpCode = pickupCode;
            p.serialNo = st.nextSerial("TX");
            p.status = "IN";
            p.inTime = System.currentTimeMillis();
            if (st.chargeSms()) {
                p.smsCount++;
            }
            return ok(obj("billCode", billCode, "status", true, "statusCode", "success"));
        });
        apis.put("tuxi.spm.stock.outbound", in -> moveOut(st, str(in, "billCode"), "OUT"));
        apis.put("tuxi.spm.stock.retreatOutbound", in -> moveOut(st, str(in, "billCode"), "RETURNED"));
        apis.put("tuxi.spm.stock.resendSms", in -> {
            StationState.Parcel p = st.parcel(str(in, "billCode"));
            if (!st.stationCode.equals(str(in, "shopCode"))) {
                return fail("1001", "门店不存在");
            }
            if (p == null || !"IN".equals(p.status)) {
                return fail("2001", "运单不在库");
            }
            if (!st.chargeSms()) {
                return fail("3001", "短信余额不足，请充值");
            }
            p.smsCount++;
            return ok(null);
        });
        apis.put("tuxi.spm.device.openDoor", in -> {
            String device = str(in, "doorDeviceId");
            String doors = device == null ? null : st.settings.get("doorDevice." + device);
            if (doors == null) {
                return fail("4001", "门禁设备不存在");
            }
            String door = str(in, "doorId");
            if (!Arrays.asList(doors.split(",")).contains(door)) {
                return fail("4002", "门禁不存在");
            }
            int seconds;
            try {
                seconds = Integer.parseInt(str(in, "openTime"));
            } catch (NumberFormatException e) {
                seconds = 0;
            }
            if (seconds <= 0 || seconds > 300) {
                return fail("4003", "开门时长错误");
            }
            st.settings.put("doorOpenUntil." + device + "." + door, String.valueOf(System.currentTimeMillis() + seconds * 1000L));
            return ok(obj("dataType", "1", "dataValue", true));
        });

        server.route("/tuxi/gateway", c -> {
            Map<String, String> form = form(c.body);
            String name = form.get("api");
            Api api = name == null ? null : apis.get(name);
            if (api == null) {
                return StationServer.Reply.json(fail("404", "接口不存在"));
            }
            if (!name.equals("tuxi.spm.device.openDoor") && !name.equals(LOGIN) && !st.tokenValid(form.get("accessToken"))) {
                return StationServer.Reply.json(fail("401", "登录已过期，请重新登录"));
            }
            String data = form.get("data");
            JsonObject in = data == null || data.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
            return StationServer.Reply.json(api.handle(in));
        });
    }

    private static JsonObject moveOut(StationState.Station st, String billCode, String status) {
        StationState.Parcel p = st.parcel(billCode);
        if (p == null || !"IN".equals(p.status)) {
            return fail("2001", "运单不在库");
        }
        p.status = status;
        return ok(null);
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JsonObject ok(JsonObject data) {
        return obj("code", "200", "msg", "success", "status", true, "data", data);
    }

    private static JsonObject fail(String code, String msg) {
        return obj("code", code, "msg", msg, "status", false);
    }
}
