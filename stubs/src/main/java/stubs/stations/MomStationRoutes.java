package stubs.stations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

import static stubs.stations.StationServer.obj;
import static stubs.stations.StationServer.str;
import static stubs.stations.StationServer.sub;

/**
 * Stand-in routes for 妈妈驿站: the relay "MomStation/..." (answers with the station request the app
 * makes next) and the 圆通 station web API "postStation/..." behind it, whose replies are
 * {code: "200" | error code, message, data}. A bad or missing token gets code "405".
 */
final class MomStationRoutes {

    static final String PLATFORM = "妈妈驿站";

    private MomStationRoutes() {
    }

    /** Builds a JSON object from a request and its JSON body: a station body or a station reply. */
    private interface Build {
        JsonObject body(StationServer.Call call, JsonObject in) throws Exception;
    }

    static void register(StationServer server) {
        StationState state = server.state();
        StationState.Station st = state.station(PLATFORM);

        // relay: query-string calls
        server.route("/MomStation/GetRandomImg", c -> next(c, "GET", "op/newRandom", null, null));
        server.route("/MomStation/CheckImgCode", c -> missing(c, "imgUuid", "imgValue") ? bad() : next(c, "POST", "op/checkRandom", null,
                obj("uuid", c.query("imgUuid"), "imgValue", c.query("imgValue"))));
        server.route("/MomStation/SendMsg", c -> missing(c, "phoneNo") ? bad() : next(c, "POST", "op/getSmsCodeByMobile", null,
                obj("username", c.query("phoneNo"))));
        server.route("/MomStation/SmsLogin", c -> missing(c, "phoneNo", "smsCode") ? bad() : next(c, "POST", "op/login", null,
                obj("username", c.query("phoneNo"), "sendSmsCode", c.query("smsCode"), "rand", c.query("seriaNo"))));
        server.route("/MomStation/LoginWithPasswd", c -> missing(c, "phoneNo", "passwd") ? bad() : next(c, "POST", "op/login", null,
                obj("username", c.query("phoneNo"), "password", c.query("passwd"), "rand", c.query("seriaNo"))));
        server.route("/MomStation/GetLogisticsInfo", c -> missing(c, "waybillNo") ? bad() : next(c, "GET",
                "op/logisticsInfo?waybillNo=" + URLEncoder.encode(c.query("waybillNo"), "UTF-8"), null, null));

        // relay: calls made for a logged-in station user (thisUser in the body)
        relay(server, "PutIn1st", "op/inBoundCheck", (c, in) -> obj("waybillNo", str(in, "waybillNo"),
                "logisticsCode", str(in, "logisticsCode"), "pickUpNo", str(in, "pickUpNo")));
        Build stage = (c, in) -> obj("waybillNo", str(in, "waybillNo"), "pickUpNo", str(in, "pickUpNo"),
                "destPhone", str(sub(in, "inBoundCheckResDataField"), "destPhone"));
        relay(server, "PutIn2nd", "op/stageAsyncCheck", stage);
        relay(server, "PutIn3rd", "op/inBoundUpload", stage);
        for (String by : new String[]{"WaybillNo", "PhoneNo", "PickUpNo"}) {
            relay(server, "QueryPackageBy" + by, "op/searchPackage", (c, in) -> obj("queryType", by, "queryStr", str(in, "queryStr"),
                    "startDate", str(in, "startDate"), "endDate", str(in, "endDate"),
                    "pageIndex", in.get("pageIndex"), "pageSize", in.get("pageSize")));
        }
        relay(server, "SendPickUpMsg", "op/sendPickUpMsg", (c, in) -> obj("package", in.get("package")));
        relay(server, "UpdateIncomeSwitch", "op/updatePickupRule", (c, in) -> obj("configName", "pickupCodeMode",
                "configValue", str(in, "ruleCode")));
        relay(server, "DoBatchStageAndCabinetOutBound", "op/abnormalOutStage", (c, in) -> obj("waybillNo", str(in, "waybillNo"),
                "logisticsCode", str(in, "logisticsCode"), "title", str(in, "title"), "content", str(in, "content")));
        relay(server, "OutBoundCheck", "op/checkNormalOutStage", (c, in) -> obj("waybillNo", str(in, "waybillNo"),
                "stationCode", str(sub(in, "thisUser"), "stationCode")));
        relay(server, "OutBoundUpload", "op/normalOutStage", (c, in) -> obj("waybillNo", str(in, "waybillNo"),
                "pickUpPersonName", str(in, "pickUpPersonName"), "record", in.get("outBoundCheckResDataField0")));
        // QueryStationPurse's body is the thisUser object itself.
        server.route("/MomStation/QueryStationPurse", c -> str(c.json(), "token") == null ? bad()
                : next(c, "POST", "op/queryStationPurse", c.json(), obj("stationCode", str(c.json(), "stationCode"))));

        // station
        open(server, "op/newRandom", (c, in) -> {
            String uuid = UUID.randomUUID().toString();
            String code = state.digits(4);
            st.captchas.put(uuid, code);
            return ok(obj("base64Img", "data:image/png;base64," + captchaPng(code), "uuid", uuid));
        });
        open(server, "op/checkRandom", (c, in) -> {
            String code = st.captchas.remove(str(in, "uuid"));
            if (code == null) {
                return fail("500", "验证码已失效，请刷新");
            }
            return code.equals(str(in, "imgValue")) ? ok(obj("checkRandomFlag", true)) : fail("500", "验证码错误");
        });
        open(server, "op/getSmsCodeByMobile", (c, in) -> {
            String phone = str(in, "username");
            if (!st.phone.equals(phone)) {
                return fail("500", "该手机号未开通驿站账号");
            }
            st.sms(phone, state.digits(6));
            return ok(null);
        });
        open(server, "op/login", (c, in) -> {
            String phone = str(in, "username");
            if (!st.phone.equals(phone)) {
                return fail("500", "账号不存在");
            }
            if (str(in, "sendSmsCode") != null) {
                if (!str(in, "sendSmsCode").equals(st.smsCodes.get(phone))) {
                    return fail("500", "短信验证码错误");
                }
                st.smsCodes.remove(phone);
            } else if (!st.password.equals(str(in, "password"))) {
                return fail("500", "账号或密码错误");
            }
            return ok(obj("account", st.phone, "password", st.password, "mobile", st.phone, "userName", st.name,
                    "empCode", st.empCode, "orgCode", st.orgCode, "stationCode", st.stationCode, "token", st.issueToken()));
        });
        open(server, "op/logisticsInfo", (c, in) -> {
            String[] company = state.logistics(c.query("waybillNo"));
            return company == null ? fail("500", "无法识别的运单号")
                    : ok(obj("logistics_code", company[0], "logistics_name", company[1]));
        });
        station(server, st, "op/inBoundCheck", (c, in) -> {
            String waybillNo = str(in, "waybillNo");
            String pickUpNo = str(in, "pickUpNo");
            StationState.Parcel p = st.parcel(waybillNo);
            if (p != null && "IN".equals(p.status)) {
                return fail("500", "运单" + waybillNo + "已入库");
            }
            if (st.smsBalance + 1e-9 < st.smsPrice) {
                return fail("500", "短信余额不足，请充值后再入库");
            }
            String[] company = state.logistics(waybillNo);
            if (company == null || !company[0].equals(str(in, "logisticsCode"))) {
                return fail("500", "快递公司与运单号不符");
            }
            if (p == null) {
                p = new StationState.Parcel();
                p.waybillNo = waybillNo;
                st.parcels.put(waybillNo, p);
            }
            p.status = "CHECKED";
            p.logisticsCode = company[0];
            p.logisticsName = company[1];
            p.pickUpCode = pickUpNo;
            String[] code = pickUpNo == null ? new String[]{"", ""} : pickUpNo.split("-", 2);
            return ok(obj("waybillNo", waybillNo, "logisticsCode", company[0], "rackNo", code[0], "firstCode", "",
                    "endCode", code.length > 1 ? code[1] : "", "stationCode", st.stationCode, "stationName", st.stationName,
                    "empCode", st.empCode, "empName", st.name));
        });
        station(server, st, "op/stageAsyncCheck", (c, in) -> {
            StationState.Parcel p = st.parcel(str(in, "waybillNo"));
            if (p == null || !"CHECKED".equals(p.status)) {
                return fail("500", "请先完成入库检查");
            }
            StationState.Parcel holder = st.holderOf(str(in, "pickUpNo"), p.waybillNo);
            return holder != null ? fail("500", "取件码" + str(in, "pickUpNo") + "已被运单" + holder.waybillNo + "占用") : ok(null);
        });
        station(server, st, "op/inBoundUpload", (c, in) -> {
            StationState.Parcel p = st.parcel(str(in, "waybillNo"));
            if (p == null || !"CHECKED".equals(p.status)) {
                return fail("500", "请先完成入库检查");
            }
            p.status = "IN";
            p.pickUpCode = str(in, "pickUpNo");
            p.phone = str(in, "destPhone");
            p.serialNo = st.nextSerial("YZ");
            p.inTime = System.currentTimeMillis();
            if (st.chargeSms()) {
                p.smsCount++;
            }
            return ok(null);
        });
        station(server, st, "op/searchPackage", (c, in) -> {
            String by = str(in, "queryType");
            String q = str(in, "queryStr");
            int size = in.has("pageSize") ? in.get("pageSize").getAsInt() : 10;
            int skip = (in.has("pageIndex") ? in.get("pageIndex").getAsInt() : 0) * size;
            JsonArray rows = new JsonArray();
            for (StationState.Parcel p : st.parcels.values()) {
                String field = "PhoneNo".equals(by) ? p.phone : "PickUpNo".equals(by) ? p.pickUpCode : p.waybillNo;
                if ("IN".equals(p.status) && field != null && q != null && field.contains(q)
                        && StationState.withinDays(p.inTime, str(in, "startDate"), str(in, "endDate")) && skip-- <= 0
                        && rows.size() < size) {
                    rows.add(obj("stationDigestDto", obj("id", p.serialNo, "waybillNo", p.waybillNo,
                            "logisticsCode", p.logisticsCode, "stationCode", st.stationCode, "destPhone", p.phone, "takeCode", p.pickUpCode)));
                }
            }
            return ok(rows);
        });
        station(server, st, "op/sendPickUpMsg", (c, in) -> {
            StationState.Parcel p = st.parcel(str(sub(in, "package"), "waybillNo"));
            if (p == null || !"IN".equals(p.status)) {
                return fail("500", "包裹不在库");
            }
            if (!st.chargeSms()) {
                return fail("500", "短信余额不足");
            }
            p.smsCount++;
            return ok(null);
        });
        station(server, st, "op/queryStationPurse", (c, in) -> ok(obj("purseCount", st.smsBalance,
                "price", String.valueOf(st.smsPrice))));
        station(server, st, "op/updatePickupRule", (c, in) -> {
            String value = str(in, "configValue");
            if (!"pickupCodeMode".equals(str(in, "configName")) || value == null || !value.matches("[0-5]")) {
                return fail("500", "不支持的取件码规则");
            }
            st.settings.put("pickupCodeMode", value);
            return ok(null);
        });
        station(server, st, "op/checkNormalOutStage", (c, in) -> {
            StationState.Parcel p = st.parcel(str(in, "waybillNo"));
            JsonArray rows = new JsonArray();
            if (p != null && "IN".equals(p.status) && st.stationCode.equals(str(in, "stationCode"))) {
                rows.add(obj("id", p.serialNo, "waybillNo", p.waybillNo, "logisticsCode", p.logisticsCode,
                        "stationCode", st.stationCode, "takeCode", p.pickUpCode, "empName", st.name));
            }
            return ok(rows);
        });
        station(server, st, "op/normalOutStage", (c, in) -> {
            StationState.Parcel p = st.parcel(str(in, "waybillNo"));
            if (p == null || !"IN".equals(p.status) || !p.serialNo.equals(str(sub(in, "record"), "id"))) {
                return fail("500", "包裹不在库");
            }
            p.status = "OUT";
            return ok(null);
        });
        station(server, st, "op/abnormalOutStage", (c, in) -> {
            StationState.Parcel p = st.parcel(str(in, "waybillNo"));
            if (p == null || !"IN".equals(p.status)) {
                return fail("500", "包裹不在库");
            }
            if (!p.logisticsCode.equals(str(in, "logisticsCode"))) {
                return fail("500", "快递公司不符");
            }
            p.status = "RETURNED";
            return ok(null);
        });
    }

    /** A relay route whose body names thisUser; the station request carries its token. */
    private static void relay(StationServer server, String name, String sitePath, Build next) {
        server.route("/MomStation/" + name, c -> {
            JsonObject in = c.json();
            JsonObject user = sub(in, "thisUser");
            return str(user, "token") == null ? bad() : next(c, "POST", sitePath, user, next.body(c, in));
        });
    }

    /** A station route open to anyone. */
    private static void open(StationServer server, String path, Build handler) {
        server.route("/postStation/" + path, c -> StationServer.Reply.json(handler.body(c, c.json())));
    }

    /** A station route that needs a valid token header. */
    private static void station(StationServer server, StationState.Station st, String path, Build handler) {
        server.route("/postStation/" + path, c -> StationServer.Reply.json(st.tokenValid(c.header("token"))
                ? handler.body(c, c.json()) : fail("405", "登录已失效，请重新登录")));
    }

    private static StationServer.Reply next(StationServer.Call c, String method, String sitePath, JsonObject user, JsonObject body) {
        JsonArray headers = new JsonArray();
        headers.add(obj("key", "Content-Type", "value", "application/json"));
        if (user != null) {
            for (String h : new String[]{"token", "stationCode", "serialNo"}) {
                if (str(user, h) != null) {
                    headers.add(obj("key", h, "value", str(user, h)));
                }
            }
        }
        JsonObject data = obj("method", method, "url", c.base() + "postStation/" + sitePath, "headers", headers,
                "body", body == null ? null : body.toString());
        return StationServer.Reply.json(obj("code", 200, "message", "ok", "data", data));
    }

    private static boolean missing(StationServer.Call c, String... names) {
        for (String n : names) {
            if (c.query(n) == null || c.query(n).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static StationServer.Reply bad() {
        return StationServer.Reply.json(obj("code", 400, "message", "参数不完整"));
    }

    private static JsonObject ok(Object data) {
        return obj("code", "200", "message", "成功", "data", data);
    }

    private static JsonObject fail(String code, String message) {
        return obj("code", code, "message", message);
    }

    /** The code drawn as seven-segment digits, as base64 PNG. */
    private static String captchaPng(String code) throws IOException {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{2, 0, 12, 3}, {13, 2, 3, 12}, {13, 16, 3, 12}, {2, 27, 12, 3}, {0, 16, 3, 12}, {0, 2, 3, 12}, {2, 13, 12, 3}};
        BufferedImage img = new BufferedImage(22 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int mask = segments[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask >> s & 1) != 0) {
                    g.fillRect(6 + 22 * i + rects[s][0], 5 + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
