package stubs.stations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import static stubs.stations.StationServer.obj;
import static stubs.stations.StationServer.str;
import static stubs.stations.StationServer.sub;

/**
 * Stand-in routes for 中邮E通: the relay "ZyBuilder/..." (answers with the request the app makes
 * next, under data.data, its body a JSON object or a SOAP text) and the 中邮 station API "zy/..."
 * behind it, whose replies are {V_RESULT: "F0" ok | other, V_JYLSH, V_REMARK: base64 text}. A bad
 * or missing AccessToken gets "F9" and a remark asking to log in again.
 */
final class ZhongYouRoutes {

    static final String PLATFORM = "中邮E通";

    private ZhongYouRoutes() {
    }

    /** Builds a JSON object from a request's JSON body: a station body or a station reply. */
    private interface Build {
        JsonObject body(JsonObject in) throws Exception;
    }

    static void register(StationServer server) {
        StationState state = server.state();
        StationState.Station st = state.station(PLATFORM);

        // relay
        server.route("/ZyBuilder/Login", c -> {
            JsonObject in = c.json();
            return str(in, "account") == null ? bad() : next(c, "zy/login", null,
                    obj("account", str(in, "account"), "password", str(in, "password")));
        });
        relay(server, "CheckWlgsApiPara", "zy/checkWlgs", in -> obj("packNo", str(in, "packNo")));
        relay(server, "PreviousCheckIn", "zy/previousCheckIn", in -> obj("JGBH", str(in, "jgbh")));
        relay(server, "UpdateShelfRowPackStartIndex", "zy/updateShelfIndex", in -> without(in, "ThisUser"));
        relay(server, "MailStorageCheckSumApi", "zy/mailStorageCheckSum", in -> without(in, "thisUserInfo"));
        relay(server, "CheckIn", "zy/checkIn", in -> without(in, "thisUserInfo"));
        relay(server, "QueryPackDetail", "zy/queryPackDetail", in -> without(in, "ThisUser"));
        relay(server, "BeforeCheckOut", "zy/beforeCheckOut", in -> without(in, "ThisUser"));
        relay(server, "NewCheckOut", "zy/newCheckOut", in -> without(in, "ThisUser"));
        relay(server, "QueryPacks", "zy/queryPacks", in -> without(in, "thisUser"));
        relay(server, "ReSendSms", "zy/reSendSms", in -> obj("targetPackInfo", in.get("targetPackInfo")));
        relay(server, "ReturnPack", "zy/returnPack", in -> without(in, "thisUserInfo"));
        // The check-out photo record goes to the station's SOAP service and carries no token.
        server.route("/ZyBuilder/UploadCheckOutImg", c -> {
            JsonObject in = c.json();
            if (str(in, "V_YJHM") == null) {
                return bad();
            }
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://ws.zy/\">\n"
                    + "\t<soapenv:Body>\n\t\t<ns1:uploadCheckOutImg>\n\t\t\t<ns1:in>" + escape(in.toString())
                    + "</ns1:in>\n\t\t</ns1:uploadCheckOutImg>\n\t</soapenv:Body>\n</soapenv:Envelope>\n";
            JsonObject request = obj("method", "POST", "url", c.base() + "zy/ws/checkOutImg",
                    "headers", headers("text/xml; charset=utf-8", null), "body", xml);
            return StationServer.Reply.json(obj("code", 200, "message", "ok", "data", obj("data", request)));
        });

        // station
        server.route("/zy/login", c -> {
            JsonObject in = c.json();
            if (!st.phone.equals(str(in, "account")) || !st.password.equals(str(in, "password"))) {
                return reply("F1", null, "用户名或密码错误");
            }
            JsonArray rows = new JsonArray();
            rows.add(obj("CZYID", st.empCode, "CZYXM", st.name, "JGBH", st.stationCode, "sfdm", st.orgCode,
                    "accessToken", st.issueToken()));
            return reply("F0", null, obj("results", 1, "total", 1, "rows", rows).toString());
        });
        station(server, st, "zy/checkWlgs", in -> {
            String[] company = state.logistics(str(in, "packNo"));
            return company == null ? zy("F1", null, "无法识别的邮件号") : zy("F0", null, rows(obj("V_WLJP", company[0], "V_WLGSMC", company[1])));
        });
        station(server, st, "zy/previousCheckIn", in -> {
            if (st.smsBalance + 1e-9 < st.smsPrice) {
                return zy("F3", null, "短信余额不足，请充值");
            }
            return zy("F0", null, rows(obj("V_HHGZ", shelf(st, "HHGZ", "2"), "V_HJH", shelf(st, "first", "01"),
                    "V_CH", shelf(st, "second", "01"), "V_HHBH", shelf(st, "third", "0001"), "C_DXFSBZ", "1", "CANREPEAT", "0")));
        });
        station(server, st, "zy/updateShelfIndex", in -> {
            String first = str(in, "FirstCode");
            String second = str(in, "SecondCode");
            String third = str(in, "ThirdCode");
            if (first == null || second == null || third == null || !(first + second + third).matches("\\d{8}")) {
                return zy("F1", null, "货架序号格式错误");
            }
            st.settings.put("HHGZ", str(in, "HHGZ"));
            st.settings.put("first", first);
            st.settings.put("second", second);
            st.settings.put("third", third);
            return zy("F0", null, "设置成功");
        });
        station(server, st, "zy/mailStorageCheckSum", in -> {
            String packNo = str(in, "packNo");
            StationState.Parcel p = st.parcel(packNo);
            if (p != null && "IN".equals(p.status)) {
                return zy("F2", null, "邮件" + packNo + "已在库");
            }
            String[] company = state.logistics(packNo);
            return company == null ? zy("F1", null, "无法识别的邮件号")
                    : zy("F0", null, rows(obj("V_YJHM", packNo, "V_WLJP", company[0], "V_WLGSMC", company[1])));
        });
        station(server, st, "zy/checkIn", in -> {
            String packNo = str(in, "packNo");
            StationState.Parcel p = st.parcel(packNo);
            String[] company = state.logistics(packNo);
            if (p != null && "IN".equals(p.status)) {
                return zy("F2", null, "邮件" + packNo + "已在库");
            }
            if (company == null || !company[0].equals(str(in, "V_WLJP"))) {
                return zy("F1", null, "物流公司与邮件号不符");
            }
            p = new StationState.Parcel();
            p.waybillNo = packNo;
            p.logisticsCode = company[0];
            p.logisticsName = company[1];
            p.phone = str(in, "ReceiverPhoneNo");
            p.serialNo = st.nextSerial("ZY");
            p.pickUpCode = nextPickUpCode(st);
            p.status = "IN";
            p.inTime = System.currentTimeMillis();
            if (st.chargeSms()) {
                p.smsCount++;
            }
            st.parcels.put(packNo, p);
            return zy("F0", p.serialNo, obj("V_YJHM", packNo, "V_YJLSH", p.serialNo).toString());
        });
        station(server, st, "zy/queryPackDetail", in -> {
            StationState.Parcel p = st.parcel(str(in, "PackNo"));
            if (p == null || !p.serialNo.equals(str(in, "PackLsh"))) {
                return zy("F1", null, "未找到邮件");
            }
            return zy("F0", null, rows(packInfo(p)));
        });
        station(server, st, "zy/beforeCheckOut", in -> {
            StationState.Parcel p = st.parcel(str(in, "PackNo"));
            if (p == null || !"IN".equals(p.status)) {
                return zy("F1", null, "邮件不在库");
            }
            return zy("F0", null, rows(obj("V_YJHM", p.waybillNo, "V_YJLSH", p.serialNo)));
        });
        station(server, st, "zy/newCheckOut", in -> {
            StationState.Parcel p = st.parcel(str(in, "PackNo"));
            if (p == null || !"IN".equals(p.status) || !p.serialNo.equals(str(in, "YJLSH"))) {
                return zy("F1", null, "");
            }
            p.status = "OUT";
            return zy("F0", p.serialNo, obj("V_YJHM", p.waybillNo, "V_YJLSH", p.serialNo,
                    "D_CKSJ", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).toString());
        });
        server.route("/zy/ws/checkOutImg", c -> {
            String text = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(c.body.getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagName("ns1:in").item(0).getTextContent();
            JsonObject in = JsonParser.parseString(text).getAsJsonObject();
            StationState.Parcel p = st.parcel(str(in, "V_YJHM"));
            JsonObject out;
            if (p == null || !"OUT".equals(p.status) || !p.serialNo.equals(str(in, "V_YJLSH"))
                    || !st.stationCode.equals(str(in, "V_ZTDBH"))) {
                out = zy("F1", null, "");
            } else {
                p.outImage = true;
                out = zy("F0", p.serialNo, "上传成功");
            }
            return StationServer.Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<ns1:uploadCheckOutImgResponse xmlns:ns1=\"http://ws.zy/\"><ns1:out>" + escape(out.toString())
                    + "</ns1:out></ns1:uploadCheckOutImgResponse></soap:Body></soap:Envelope>");
        });
        station(server, st, "zy/queryPacks", in -> {
            String q = str(in, "queryStr");
            int size = Integer.parseInt(str(in, "pageSize") == null ? "20" : str(in, "pageSize"));
            int skip = (Integer.parseInt(str(in, "pageIndex") == null ? "1" : str(in, "pageIndex")) - 1) * size;
            JsonArray found = new JsonArray();
            for (StationState.Parcel p : st.parcels.values()) {
                if ("IN".equals(p.status) && q != null && (p.waybillNo.contains(q) || q.equals(p.phone))
                        && StationState.withinDays(p.inTime, str(in, "startDate"), str(in, "endDate")) && skip-- <= 0
                        && found.size() < size) {
                    found.add(packInfo(p));
                }
            }
            return zy("F0", null, obj("results", found.size(), "total", found.size(), "rows", found).toString());
        });
        station(server, st, "zy/reSendSms", in -> {
            JsonObject target = sub(in, "targetPackInfo");
            StationState.Parcel p = st.parcel(str(target, "V_YJHM"));
            if (p == null || !"IN".equals(p.status) || !p.serialNo.equals(str(target, "V_YJLSH"))) {
                return zy("F1", null, "邮件不在库");
            }
            if (!st.chargeSms()) {
                return zy("F3", null, "短信余额不足，请充值");
            }
            p.smsCount++;
            return zy("F0", null, "发送成功");
        });
        station(server, st, "zy/returnPack", in -> {
            String key = str(in, "V_YJLSH");
            StationState.Parcel p = key == null ? null : st.parcelByWaybillOrSerial(key);
            if (p == null || !"IN".equals(p.status)) {
                return zy("F1", null, "邮件不在库");
            }
            p.status = "RETURNED";
            return zy("F0", p.serialNo, "退件成功");
        });
    }

    /** A relay route for a logged-in user; the station request carries the user's AccessToken. */
    private static void relay(StationServer server, String name, String sitePath, Build body) {
        server.route("/ZyBuilder/" + name, c -> {
            JsonObject in = c.json();
            String token = str(in, "AccessToken");
            for (String holder : new String[]{"thisUser", "ThisUser", "thisUserInfo"}) {
                if (token == null) {
                    token = str(sub(in, holder), "AccessToken");
                }
            }
            return token == null ? bad() : next(c, sitePath, token, body.body(in));
        });
    }

    private static StationServer.Reply next(StationServer.Call c, String sitePath, String token, JsonObject body) {
        JsonObject request = obj("method", "POST", "url", c.base() + sitePath,
                "headers", headers("application/json", token), "body", body);
        return StationServer.Reply.json(obj("code", 200, "message", "ok", "data", obj("data", request)));
    }

    private static JsonArray headers(String contentType, String token) {
        JsonArray headers = new JsonArray();
        headers.add(obj("key", "Content-Type", "value", contentType));
        if (token != null) {
            headers.add(obj("key", "AccessToken", "value", token));
        }
        return headers;
    }

    /** A station route that needs a valid AccessToken header. */
    private static void station(StationServer server, StationState.Station st, String path, Build handler) {
        server.route("/" + path, c -> StationServer.Reply.json(st.tokenValid(c.header("AccessToken"))
                ? handler.body(c.json()) : zy("F9", null, "登录已过期，请重新登录")));
    }

    private static StationServer.Reply reply(String result, String serial, String remark) {
        return StationServer.Reply.json(zy(result, serial, remark));
    }

    private static JsonObject zy(String result, String serial, String remark) {
        return obj("V_RESULT", result, "V_JYLSH", serial,
                "V_REMARK", Base64.getEncoder().encodeToString(remark.getBytes(StandardCharsets.UTF_8)));
    }

    private static String rows(JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        return obj("results", 1, "total", 1, "rows", rows).toString();
    }

    private static JsonObject packInfo(StationState.Parcel p) {
        return obj("V_YJHM", p.waybillNo, "V_YJLSH", p.serialNo, "V_YJHH", p.pickUpCode, "V_SJRDH", p.phone,
                "V_WLMC", p.logisticsName, "V_YJZT", p.status,
                "D_RKSJ", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(p.inTime)));
    }

    private static String shelf(StationState.Station st, String name, String initial) {
        return st.settings.getOrDefault(name, initial);
    }

    /** The next shelf pickup code "first-second-third"; the third part then counts up. */
    private static String nextPickUpCode(StationState.Station st) {
        String third = shelf(st, "third", "0001");
        String code = shelf(st, "first", "01") + "-" + shelf(st, "second", "01") + "-" + third;
        st.settings.put("third", String.format("%04d", Integer.parseInt(third) + 1));
        return code;
    }

    private static JsonObject without(JsonObject in, String name) {
        JsonObject copy = in.deepCopy();
        copy.remove(name);
        return copy;
    }

    private static StationServer.Reply bad() {
        return StationServer.Reply.json(obj("code", 400, "message", "参数不完整"));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
