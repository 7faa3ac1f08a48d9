package stubs.stations;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static stubs.stations.StationServer.obj;
import static stubs.stations.StationServer.str;
import static stubs.stations.StationServer.sub;

/**
 * Stand-in routes for the 韵达 gateway "gateway/interface" (served over HTTPS, see StationServer):
 * one JSON envelope {action, token, userId, data, requestId, ...} per call. A bad or missing token
 * gets success false and msg; otherwise the reply is {res_time, success: true, px_code: 200, body}
 * with body {result, code, message, data}. The sign_method the envelope names is not checked (the
 * app sends no sign). The station's agentId is its stationCode. The login action, without a token,
 * checks mobile and password against the seed and answers a new token beside the station's data.
 */
final class YunDaRoutes {

    static final String PLATFORM = "韵达";
    private static final String LOGIN = "appMarket.appMarket.user.login";

    private YunDaRoutes() {
    }

    /** Answers one action from its data. */
    private interface Action {
        JsonObject handle(JsonObject data) throws Exception;
    }

    static void register(StationServer server) {
        StationState state = server.state();
        StationState.Station st = state.station(PLATFORM);
        Map<String, Action> actions = new HashMap<>();

        actions.put(LOGIN, in -> {
            if (!st.phone.equals(str(in, "mobile")) || !st.password.equals(str(in, "password"))) {
                return fail(401, "账号或密码错误");
            }
            JsonObject login = ok(obj("agentId", st.stationCode, "agentName", st.stationName, "userId", st.empCode,
                    "username", st.name, "phone", st.phone, "wxSwitch", "0"));
            login.addProperty("token", st.issueToken());
            return login;
        });
        actions.put("appMarket.appMarket.common.getCompanyList", in -> {
            List<String> prefixes = new ArrayList<>(state.logisticsTable().keySet());
            prefixes.sort((a, b) -> b.length() - a.length());
            JsonArray express = new JsonArray();
            for (String prefix : prefixes) {
                String[] company = state.logisticsTable().get(prefix);
                express.add(obj("code", company[0], "name", company[1], "regexNo", "^" + Pattern.quote(prefix) + "[0-9A-Z]+$"));
            }
            return ok(obj("expressList", express));
        });
        actions.put("appMarket.appMarket.ship.specialShipCheck", in -> {
            String shipId = str(in, "shipId");
            StationState.Parcel p = st.parcel(shipId);
            if (p != null && "IN".equals(p.status)) {
                return fail(400, "快件" + shipId + "已到件，请勿重复操作");
            }
            String company = str(in, "company");
            if (company == null || company.isEmpty()) {
                return ok(obj("shipId", shipId, "forbidArrive", true, "message", "无法识别的快递公司，禁止到件"));
            }
            return ok(obj("shipId", shipId, "forbidArrive", false, "highLightFlag", false, "wrongDivideFlag", false));
        });
        actions.put("appMarket.appMarket.ship.pickCodeCheck", in -> {
            String pickCode = str(in, "pickCode");
            if (pickCode == null || pickCode.isEmpty()) {
                return fail(400, "取件码为空");
            }
            StationState.Parcel holder = st.holderOf(pickCode, "");
            return ok(holder == null ? obj("pickCodeRepeat", false, "numberRepeat", false)
                    : obj("pickCodeRepeat", true, "pickCodeRepeatMessage", "取件码" + pickCode + "已被快件" + holder.waybillNo + "使用"));
        });
        actions.put("appMarket.appMarket.ship.getArrivePhone", in -> {
            StationState.Parcel p = st.parcel(str(in, "shipId"));
            JsonArray phones = new JsonArray();
            if (p != null && p.phone != null) {
                phones.add(obj("phone", p.phone, "phoneSource", 1, "source", "history", "firstUser", false));
            }
            return okData(phones);
        });
        actions.put("appMarket.appMarket.ship.arriveShipEnc4101", in -> {
            JsonObject item = first(in);
            String shipId = str(item, "shipId");
            String phone = str(item, "recePhone");
            String pickCode = str(item, "pickCode");
            String company = str(item, "company");
            StationState.Parcel p = st.parcel(shipId);
            if (shipId == null || shipId.isEmpty()) {
                return fail(400, "运单号为空");
            }
            if (p != null && "IN".equals(p.status)) {
                return fail(400, "快件" + shipId + "已在库");
            }
            if (company == null || company.isEmpty()) {
                return fail(400, "快递公司为空");
            }
            if (phone == null || !phone.matches("1\\d{10}")) {
                return fail(400, "收件人手机号错误");
            }
            if (pickCode == null || pickCode.isEmpty() || st.holderOf(pickCode, shipId) != null) {
                return fail(400, "取件码" + pickCode + "不可用");
            }
            p = new StationState.Parcel();
            p.waybillNo = shipId;
            p.logisticsCode = company;
            String[] known = state.logistics(shipId);
            p.logisticsName = known != null ? known[1] : company;
            p.phone = phone;
            p.pickUpCode = pickCode;
            p.serialNo = st.nextSerial("YD");
            p.status = "IN";
            p.inTime = System.currentTimeMillis();
            if (st.chargeSms()) {
                p.smsCount++;
            }
            st.parcels.put(shipId, p);
            return ok(null);
        });
        actions.put("appMarket.appMarket.ship.signShipCheck", in -> {
            StationState.Parcel p = st.parcel(str(in, "shipId"));
            if (p == null || !"IN".equals(p.status)) {
                return fail(400, "快件不在库");
            }
            return ok(obj("idx", p.serialNo, "company", p.logisticsCode, "pickCode", p.pickUpCode, "recePhone", p.phone,
                    "serialNum", p.serialNo, "deliverType", "1", "retryArriveFlag", "0",
                    "arriveTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(p.inTime))));
        });
        actions.put("appMarket.appMarket.ship.outShip", in -> {
            JsonObject item = first(in);
            StationState.Parcel p = st.parcel(str(item, "shipId"));
            if (p == null || !"IN".equals(p.status) || !p.serialNo.equals(str(item, "idx"))) {
                return fail(400, "快件不在库");
            }
            String type = str(item, "outShipType");
            if (!"1".equals(type) && !"2".equals(type)) {
                return fail(400, "出库类型错误");
            }
            p.status = "1".equals(type) ? "OUT" : "RETURNED";
            return ok(null);
        });

        server.route("/gateway/interface", c -> {
            JsonObject envelope = c.json();
            Action action = actions.get(str(envelope, "action"));
            if (action == null) {
                return StationServer.Reply.json(obj("success", false, "errorcode", "404", "msg", "接口不存在"));
            }
            if (!LOGIN.equals(str(envelope, "action")) && !st.tokenValid(str(envelope, "token"))) {
                return StationServer.Reply.json(obj("success", false, "errorcode", "1001", "msg", "登录已失效，请重新登录"));
            }
            JsonObject data = sub(envelope, "data");
            String agentId = str(data, "agentId");
            if (agentId == null) {
                agentId = str(sub(data, "myAgentInfo"), "agentId");
            }
            JsonObject body = agentId != null && !st.stationCode.equals(agentId) ? fail(403, "无权操作该站点") : action.handle(data);
            return StationServer.Reply.json(obj("res_time", String.valueOf(System.currentTimeMillis()), "errorcode", "0",
                    "success", true, "px_code", 200, "px_msg", "ok", "isCipher", "0", "body", body));
        });
    }

    private static JsonObject first(JsonObject data) {
        JsonElement items = data.get("items");
        return items != null && items.isJsonArray() && items.getAsJsonArray().size() > 0
                && items.getAsJsonArray().get(0).isJsonObject() ? items.getAsJsonArray().get(0).getAsJsonObject() : new JsonObject();
    }

    private static JsonObject ok(JsonObject data) {
        return obj("result", true, "code", 200, "message", "成功", "data", data);
    }

    private static JsonObject okData(JsonArray data) {
        return obj("result", true, "code", 200, "message", "成功", "data", data);
    }

    private static JsonObject fail(int code, String message) {
        return obj("result", false, "code", code, "message", message);
    }
}
