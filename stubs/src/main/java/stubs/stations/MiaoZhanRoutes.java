package stubs.stations;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static stubs.stations.StationServer.obj;
import static stubs.stations.StationServer.str;

/**
 * Stand-in for the 喵站 gateway ("miaozhan/gateway"): each POST body names its API in API_NAME
 * ("mtop.sto.miaozhan." + user.sendLoginSms, user.smsLogin, company.queryLogisticsCompanyList,
 * station.listStation / setStationId / getStationKey, collect.queryCollectOrderByMailNo /
 * stationCheckIn / query4CheckoutByMailNo / stationCheckOut / resendPickUpSms). Replies are
 * {success, errorCode, errorMessage, data}. All but the two login calls need the "token" header of a
 * session; the account's sites (seed "sites") each have a station key, and check-out answers with
 * otherData = the checked-out mail numbers as JSON, AES/ECB/PKCS5Padding-encrypted under the
 * selected site's key, in Base64.
 */
final class MiaoZhanRoutes {

    static final String PLATFORM = "喵站";
    private static final String PREFIX = "mtop.sto.miaozhan.";

    private MiaoZhanRoutes() {
    }

    /** Builds the reply to one API call of a session (token null for the login calls). */
    private interface Api {
        JsonObject reply(String token, JsonObject in) throws Exception;
    }

    static void register(StationServer server) throws IOException {
        StationState state = server.state();
        StationState.Station st = state.station(PLATFORM);
        JsonObject seed;
        try (Reader in = new InputStreamReader(MiaoZhanRoutes.class.getResourceAsStream("/stubs/stations/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("stations").getAsJsonObject(PLATFORM);
        }
        // site id -> name and key; logistics code -> {company id, name}
        Map<String, String> sites = new LinkedHashMap<>();
        Map<String, String> keys = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("sites")) {
            String id = e.getAsJsonArray().get(0).getAsString();
            sites.put(id, e.getAsJsonArray().get(1).getAsString());
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                key.append("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789".charAt(state.random.nextInt(56)));
            }
            keys.put(id, key.toString());
        }
        Map<String, String[]> companies = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            JsonArray c = e.getAsJsonArray();
            companies.put(c.get(1).getAsString(), new String[]{c.get(0).getAsString(), c.get(2).getAsString()});
        }
        // token -> selected site; the site last selected on the account comes back at the next login
        Map<String, String> selected = new HashMap<>();
        String[] lastSelected = {""};

        Map<String, Api> apis = new HashMap<>();
        apis.put("user.sendLoginSms", (t, in) -> {
            String phone = str(in, "mobile");
            if (!st.phone.equals(phone)) {
                return fail(1001, "该手机号未开通喵站");
            }
            st.sms(phone, state.digits(6));
            return ok(null);
        });
        apis.put("user.smsLogin", (t, in) -> {
            String phone = str(in, "mobile");
            String code = str(in, "smsCode");
            if (phone == null || code == null || !code.equals(st.smsCodes.get(phone))) {
                return fail(1002, "验证码错误或已失效");
            }
            st.smsCodes.remove(phone);
            String token = st.issueToken();
            selected.put(token, lastSelected[0]);
            return ok(obj("isFirstLogin", lastSelected[0].isEmpty(), "isGod", false, "selectedStationId", lastSelected[0],
                    "stationKey", "", "token", token));
        });
        apis.put("company.queryLogisticsCompanyList", (t, in) -> {
            JsonArray list = new JsonArray();
            for (String[] c : companies.values()) {
                list.add(obj("companyId", Long.parseLong(c[0]), "companyName", c[1]));
            }
            return ok(list);
        });
        apis.put("station.listStation", (t, in) -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> s : sites.entrySet()) {
                list.add(obj("stationId", Long.parseLong(s.getKey()), "miaozhanName", s.getValue()));
            }
            return ok(list);
        });
        apis.put("station.setStationId", (t, in) -> {
            String id = str(in, "stationId");
            if (!sites.containsKey(id)) {
                return fail(3001, "站点不存在");
            }
            selected.put(t, id);
            lastSelected[0] = id;
            return ok(null);
        });
        apis.put("station.getStationKey", (t, in) -> {
            String site = selected.get(t);
            return site == null || site.isEmpty() ? fail(3002, "请先选择站点") : ok(keys.get(site));
        });
        apis.put("collect.queryCollectOrderByMailNo", (t, in) -> {
            String mailNo = str(in, "mailNo");
            String[] company = company(state, companies, mailNo);
            StationState.Parcel p = st.parcel(mailNo);
            if (company == null) {
                return fail(2001, "无法识别的运单号");
            }
            if (p != null && "IN".equals(p.status)) {
                return fail(2002, "运单" + mailNo + "已入库");
            }
            return ok(obj("mailNo", mailNo, "waybillNo", mailNo, "logisticsCompanyId", Long.parseLong(company[0]),
                    "collectOrderType", 0, "pickUpCode", "", "shelfCode", "",
                    "customInfoDTO", obj("channel", "MOBILE", "mobile", "", "name", "", "status", 1)));
        });
        apis.put("collect.stationCheckIn", (t, in) -> {
            if (selected.get(t) == null || selected.get(t).isEmpty()) {
                return fail(3002, "请先选择站点");
            }
            if (st.smsBalance + 1e-9 < st.smsPrice) {
                return fail(3004, "短信余额不足，请充值后再入库");
            }
            JsonArray items = new JsonArray();
            String error = null;
            for (JsonElement e : JsonParser.parseString(str(in, "mailInfoList")).getAsJsonArray()) {
                JsonObject mail = e.getAsJsonObject();
                String mailNo = str(mail, "mailNo");
                String code = str(mail, "pickUpCode");
                String mobile = str(mail, "mobile");
                String[] company = company(state, companies, mailNo);
                StationState.Parcel p = st.parcel(mailNo);
                StationState.Parcel holder = code == null ? null : st.holderOf(code, mailNo);
                String reason = p != null && "IN".equals(p.status) ? "运单" + mailNo + "已入库"
                        : company == null || !company[0].equals(str(mail, "companyId")) ? "快递公司与运单号不符"
                        : mobile == null || !mobile.matches("1\\d{10}") ? "收件人手机号不正确"
                        : code == null || code.isEmpty() ? "取件码不能为空"
                        : holder != null ? "取件码" + code + "已被运单" + holder.waybillNo + "占用" : null;
                if (reason != null) {
                    error = reason;
                    items.add(obj("waybillNo", mailNo, "success", false));
                    continue;
                }
                if (p == null) {
                    p = new StationState.Parcel();
                    p.waybillNo = mailNo;
                    st.parcels.put(mailNo, p);
                }
                p.status = "IN";
                p.logisticsCode = state.logistics(mailNo)[0];
                p.logisticsName = company[1];
                p.phone = mobile;
                p.pickUpCode = code;
                p.serialNo = st.nextSerial("MZ");
                p.inTime = System.currentTimeMillis();
                if (st.chargeSms()) {
                    p.smsCount++;
                }
                items.add(obj("waybillNo", mailNo, "companyId", Long.parseLong(company[0]), "pickUpCode", code,
                        "receverName", str(mail, "recName"), "success", true));
            }
            JsonObject reply = error == null ? ok(items) : fail(3003, error);
            reply.add("data", items);
            return reply;
        });
        apis.put("collect.query4CheckoutByMailNo", (t, in) -> {
            String mailNo = str(in, "mailNo");
            StationState.Parcel p = st.parcel(mailNo);
            JsonArray list = new JsonArray();
            if (p != null && "IN".equals(p.status)) {
                String[] company = companies.get(p.logisticsCode);
                list.add(obj("mailNo", p.waybillNo, "logisticsCompanyId", Long.parseLong(company[0]),
                        "logisticsCompanyName", company[1], "pickUpCode", p.pickUpCode, "originalPickUpCode", p.pickUpCode,
                        "stationOrderCode", p.serialNo, "channel", "", "customInfoDTO", obj("mobile", p.phone, "name", "")));
            }
            return ok(list);
        });
        apis.put("collect.stationCheckOut", (t, in) -> {
            String site = selected.get(t);
            if (site == null || site.isEmpty()) {
                return fail(3002, "请先选择站点");
            }
            JsonArray done = new JsonArray();
            String error = null;
            for (JsonElement e : JsonParser.parseString(str(in, "mailInfoList")).getAsJsonArray()) {
                JsonObject mail = e.getAsJsonObject();
                StationState.Parcel p = st.parcel(str(mail, "mailNo"));
                String method = str(mail, "checkOutMethod");
                if (p == null || !"IN".equals(p.status) || !p.serialNo.equals(str(mail, "stationOrderCode"))) {
                    error = "包裹不在库";
                } else if (!"NORMAL".equals(method) && !"RETURN".equals(method)) {
                    error = "不支持的出库方式" + method;
                } else {
                    p.status = "NORMAL".equals(method) ? "OUT" : "RETURNED";
                    done.add(p.waybillNo);
                }
            }
            JsonObject reply = error == null ? ok(null) : fail(3005, error);
            reply.addProperty("otherData", encrypt(done.toString(), keys.get(site)));
            return reply;
        });
        apis.put("collect.resendPickUpSms", (t, in) -> {
            StationState.Parcel p = st.parcel(str(in, "mailNo"));
            if (p == null || !"IN".equals(p.status) || !p.serialNo.equals(str(in, "stationOrderCode"))) {
                return fail(3006, "包裹不在库");
            }
            if (!st.chargeSms()) {
                return fail(3007, "短信余额不足");
            }
            p.smsCount++;
            return ok(null);
        });

        server.route("/miaozhan/gateway", c -> {
            JsonObject in = c.json();
            String name = String.valueOf(str(in, "API_NAME")).replace(PREFIX, "");
            Api api = apis.get(name);
            String token = c.header("token");
            if (api == null) {
                return StationServer.Reply.json(fail(404, "API不存在：" + str(in, "API_NAME")));
            }
            if (!name.startsWith("user.") && !st.tokenValid(token)) {
                return StationServer.Reply.json(fail(4001, "登录已失效，请重新登录"));
            }
            return StationServer.Reply.json(api.reply(token, in));
        });
    }

    /** {company id, name} of the waybill's logistics company, or null. */
    private static String[] company(StationState state, Map<String, String[]> companies, String mailNo) {
        String[] logistics = state.logistics(mailNo);
        return logistics == null ? null : companies.get(logistics[0]);
    }

    private static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject ok(Object data) {
        return obj("success", true, "errorCode", 0, "errorMessage", "", "data", data);
    }

    private static JsonObject fail(int code, String message) {
        return obj("success", false, "errorCode", code, "errorMessage", message);
    }
}
