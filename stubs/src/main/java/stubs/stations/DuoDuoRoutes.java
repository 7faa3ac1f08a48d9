package stubs.stations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.Function;

import static stubs.stations.StationServer.obj;
import static stubs.stations.StationServer.str;

/**
 * Stand-in routes for the 多多买菜 station system ("duoduo/..."): SMS login, waybill lookup, check-in,
 * package search, check-out, return and pickup SMS. Replies are {success, error_code, error_msg,
 * result}; calls after login carry the token in the "AccessToken" header, a bad one gets "40001".
 */
final class DuoDuoRoutes {

    static final String PLATFORM = "多多买菜";

    private DuoDuoRoutes() {
    }

    /** Builds the reply to a request's JSON body. */
    private interface Handler {
        JsonObject reply(JsonObject in) throws Exception;
    }

    static void register(StationServer server) {
        StationState state = server.state();
        StationState.Station st = state.station(PLATFORM);

        open(server, "sendSmsCode", in -> {
            String phone = str(in, "mobile");
            if (!st.phone.equals(phone)) {
                return fail("10001", "该手机号未绑定自提点");
            }
            st.sms(phone, state.digits(6));
            return ok(null);
        });
        open(server, "loginWithCode", in -> {
            String phone = str(in, "mobile");
            String code = str(in, "code");
            if (phone == null || code == null || !code.equals(st.smsCodes.get(phone))) {
                return fail("10002", "验证码错误或已失效");
            }
            st.smsCodes.remove(phone);
            return ok(obj("token", st.issueToken()));
        });
        station(server, st, "orderDetail", in -> {
            String waybill = str(in, "waybill_code");
            String[] company = state.logistics(waybill);
            if (company == null) {
                return fail("20001", "无法识别的运单号");
            }
            return ok(obj("waybill_code", waybill, "wp_code", company[0], "wp_name", company[1],
                    "customer_list", new JsonArray()));
        });
        station(server, st, "wareHouse", in -> {
            String waybill = str(in, "waybill_code");
            String code = str(in, "pickup_code");
            String mobile = str(in, "mobile");
            StationState.Parcel p = st.parcel(waybill);
            String[] company = state.logistics(waybill);
            if (p != null && "IN".equals(p.status)) {
                return fail("30001", "运单" + waybill + "已入库");
            }
            if (company == null || !company[0].equals(str(in, "wp_code"))) {
                return fail("30002", "快递公司与运单号不符");
            }
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return fail("30003", "收件人手机号不正确");
            }
            if (code == null || code.isEmpty()) {
                return fail("30004", "取件码不能为空");
            }
            StationState.Parcel holder = st.holderOf(code, waybill);
            if (holder != null) {
                return fail("30005", "取件码" + code + "已被运单" + holder.waybillNo + "占用");
            }
            if (p == null) {
                p = new StationState.Parcel();
                p.waybillNo = waybill;
                st.parcels.put(waybill, p);
            }
            p.status = "IN";
            p.logisticsCode = company[0];
            p.logisticsName = company[1];
            p.phone = mobile;
            p.pickUpCode = code;
            p.serialNo = st.nextSerial("DD");
            p.inTime = System.currentTimeMillis();
            if (st.chargeSms()) {
                p.smsCount++;
            }
            return ok(obj("print_data", str(in, "shelf_number") + " " + code));
        });
        station(server, st, "searchPackage", in -> {
            String waybill = str(in, "waybill_code");
            String mobile = str(in, "mobile");
            JsonArray detail = new JsonArray();
            for (StationState.Parcel p : st.parcels.values()) {
                if ("IN".equals(p.status) && (waybill == null || waybill.isEmpty() || waybill.equals(p.waybillNo))
                        && (mobile == null || mobile.isEmpty() || mobile.equals(p.phone))) {
                    detail.add(obj("package_id", p.serialNo, "waybill_code", p.waybillNo, "wp_code", p.logisticsCode,
                            "wp_name", p.logisticsName, "pickup_code", p.pickUpCode, "mobile_last_four", p.phone.substring(7),
                            "first_in_time", p.inTime, "can_out", true));
                }
            }
            return ok(obj("total", detail.size(), "has_more", false, "detail", detail));
        });
        inStation(server, st, "outPackage", p -> {
            p.status = "OUT";
            return ok(null);
        });
        inStation(server, st, "returnPackage", p -> {
            p.status = "RETURNED";
            return ok(null);
        });
        inStation(server, st, "resendSms", p -> {
            if (!st.chargeSms()) {
                return fail("50001", "短信余额不足");
            }
            p.smsCount++;
            return ok(null);
        });
    }

    /** A route open to anyone. */
    private static void open(StationServer server, String path, Handler handler) {
        server.route("/duoduo/" + path, c -> StationServer.Reply.json(handler.reply(c.json())));
    }

    /** A route that needs a valid token. */
    private static void station(StationServer server, StationState.Station st, String path, Handler handler) {
        server.route("/duoduo/" + path, c -> StationServer.Reply.json(st.tokenValid(c.header("AccessToken"))
                ? handler.reply(c.json()) : fail("40001", "登录已失效，请重新登录")));
    }

    /** A route acting on the parcel in the station whose package_id the body names. */
    private static void inStation(StationServer server, StationState.Station st, String path,
                                  Function<StationState.Parcel, JsonObject> action) {
        station(server, st, path, in -> {
            String id = str(in, "package_id");
            StationState.Parcel p = id == null ? null : st.parcelByWaybillOrSerial(id);
            return p == null || !id.equals(p.serialNo) || !"IN".equals(p.status) ? fail("50002", "包裹不在库") : action.apply(p);
        });
    }

    private static JsonObject ok(Object result) {
        return obj("success", true, "result", result);
    }

    private static JsonObject fail(String code, String message) {
        return obj("success", false, "error_code", code, "error_msg", message);
    }
}
