package stubs.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the operator's backend that com.daldavo.api.ServerClient posts to (not rebuilt).
 * It answers each path with the JSON shape of the com.daldavo.oneserver.data class the caller
 * parses, computed from the form fields and a small in-memory state seeded from
 * stubs/backend/seed.json: one machine with its boxes, operators and an admin, parcels with pickup
 * codes, phones, prices, pay orders and remote-open commands. The request hash is not checked.
 * A GET of a pay barcode (/pay/ID) pays that order, a GET of a pickup QR code
 * (/scan/VCODE?phone=...) binds a phone to it, as the payer's or receiver's phone would; GET / answers
 * the network probe. Through the machine's MQTT broker (broker()) it opens boxes: the package search's
 * door opening, and the phone's parcel when the home screen's QR code is scanned. Start: main(port) or
 * start(0) from a test.
 */
public class BackendServer {

    static class Box { long pkid; String channel_number, box_size, box_type = "TYPE_DELIVER", dengtiao_sn; int board_address, channel_address; boolean disabled, need_clean, is_shelf_channel; }
    static class Parcel { long pkid, channel_pkid, operator_pkid, deliver_ms, take_ms; double hours_ago; boolean fee_paid, post;
        String package_code, receiver_phone, verify_code, sms_mark, machine_id, img_url, img_url_outbound, state = "IN_BOX"; }
    static class Op { long pkid; String phone, passwd, post_company; float balance; boolean admin; }
    static class Phone { String phone; boolean weixin_bind, protocol_pass; }
    static class Cmd { long pkid, channel_pkid; boolean done; }
    static class Order { long pkid, channel_pkid, oper_pkid; float amount; String method; boolean paid; }
    static class Seed {
        Map<String, Object> machine, other_machine, door, cos, face;
        List<Box> boxes; List<Op> operators; List<Parcel> parcels; List<Phone> phones; List<Cmd> remote_open;
        List<Map<String, Object>> post_records, third_accounts;
        Map<String, Float> prices; Map<String, String> waybills; float free_hours, price_per_day;
        /** Waybill prefix -> [carrier, the courier-station platform that takes its parcels in]. */
        Map<String, List<String>> carriers;
    }

    private static final String[] SIZES = {"SIZE_XXS", "SIZE_XS", "SIZE_S", "SIZE_SM", "SIZE_M", "SIZE_ML", "SIZE_L", "SIZE_XL"};
    private static final String[] COUNT_NAMES = {"xxsmall", "xsmall", "small", "msmall", "middle", "lmiddle", "large", "xlarge"};
    private static final String[] COMBO_NAMES = {"xxsmall", "xsmall", "small", "sm", "middle", "ml", "large", "xlarge"};

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Seed s;
    private final String machineId;
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>(), scans = new HashMap<>();
    /** Scan codes a pickup screen asks the result of; the others are the home screen's. */
    private final Set<String> polled = new HashSet<>();
    /** Crash logs, channel errors, SMS states, outbound images ... that the machine reported. */
    public final List<String> reports = new ArrayList<>();
    private long seq = 1000;
    private HttpServer http;
    private String brokerHost;
    private int brokerPort;
    private MqttCommands mqtt;
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-later");
        t.setDaemon(true);
        return t;
    });

    public BackendServer() {
        s = gson.fromJson(new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
        machineId = (String) s.machine.get("machine_id");
        long now = System.currentTimeMillis();
        for (Parcel p : s.parcels) p.deliver_ms = now - (long) (p.hours_ago * 3600000);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.http.createContext("/", b::handle);
        b.http.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The machine's settings, as the operator keeps them on the backend (queryMachine answers them). */
    public Map<String, Object> machine() {
        return s.machine;
    }

    public void stop() {
        http.stop(0);
        later.shutdownNow();
        try {
            if (mqtt != null) mqtt.close();
        } catch (RuntimeException e) {
            // the broker stopped first
        }
    }

    /** The broker the machine connects to (its pref_mqtt_server); the backend sends its MQTT commands there. */
    public void broker(String host, int port) {
        brokerHost = host;
        brokerPort = port;
    }

    /** Sends a command (as MqttCommands takes it) to this machine, whose device id is MACHINE.SERVER-HOST. */
    private void command(String line) {
        if (brokerHost == null) throw new IllegalStateException("no MQTT broker set");
        if (mqtt == null) mqtt = new MqttCommands(brokerHost, brokerPort, machineId + "." + url().substring("http://".length()));
        mqtt.send(line);
    }

    /** main(port [broker-host:port]) */
    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        if (args.length > 1) b.broker(args[1].split(":")[0], Integer.parseInt(args[1].split(":")[1]));
        System.out.println("backend stand-in on " + b.url() + " (run the app with -Ddaldavo.server.url=" + b.url() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form("POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
        Object answer;
        int status = 200;
        try {
            synchronized (this) {
                answer = "GET".equals(ex.getRequestMethod()) ? get(path, p) : post(path, p, "http://" + ex.getRequestHeaders().getFirst("Host"));
            }
        } catch (RuntimeException e) {
            answer = e.toString();
            status = 500;
        }
        byte[] body = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : status, answer == null ? -1 : body.length);
        if (answer != null) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        if (text != null && !text.isEmpty()) for (String kv : text.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Pages a phone opens: a pay barcode, a pickup QR code, the server root (network probe); the face SDK's files. */
    private Object get(String path, Map<String, String> p) {
        if (path.equals("/")) return s.machine.get("machine_sms_name") + " backend stand-in\n";
        if (path.startsWith("/pay/")) {
            Order o = order(path.substring(5));
            if (o == null) return null;
            if (!o.paid) {
                o.paid = true;
                o.method = path.charAt(5) == 'W' ? "WEIXIN" : "ZHIFUBAO";
                Parcel parcel = inBox(o.channel_pkid);
                if (parcel != null) parcel.fee_paid = true;
                Op op = op(o.oper_pkid);
                if (op != null) op.balance += o.amount;
            }
            return "paid " + o.amount + "\n";
        }
        // the face SDK's libraries (the SDK is a stand-in: its files only have to be there)
        if (path.startsWith("/face/") && ((List<?>) s.face.get("so_files")).contains(path.substring(6))) return path.substring(6) + "\n";
        if (path.startsWith("/scan/") && scans.containsKey(path.substring(6)) && p.get("phone") != null) {
            String vcode = path.substring(6), phone = p.get("phone");
            scans.put(vcode, phone);
            later.schedule(() -> openForPhone(vcode, phone), 2, TimeUnit.SECONDS);
            return "scanned\n";
        }
        return null;
    }

    /**
     * A scanned code that no pickup screen asks the result of (within two seconds) is the home screen's: the backend
     * opens the phone's parcel (one with no fee owed) by its MQTT sign command.
     */
    private synchronized void openForPhone(String vcode, String phone) {
        if (!polled.contains(vcode)) for (Parcel n : s.parcels)
            if (n.state.equals("IN_BOX") && isHere(n) && phone.equals(n.receiver_phone) && (n.fee_paid || overdueDays(n) == 0)) {
                command("open_the_door_Sign " + n.verify_code);
                return;
            }
    }

    private Object post(String path, Map<String, String> p, String base) {
        String mid = p.getOrDefault("machine_id", "");
        boolean ours = mid.isEmpty() || mid.equalsIgnoreCase(machineId), exactly = mid.equalsIgnoreCase(machineId);
        Op me = op(num(p.get("operator_pkid")));
        Box box = box(p.get("channel_pkid"));
        switch (path) {
            case "/api2/machine_init":
            case "/api2/query/machine/simple":
                return exactly ? ok(s.machine) : err(404, "MACHINE NOT FOUND");
            case "/api2/query/machine": {
                if (!exactly) return err(404, "MACHINE NOT FOUND");
                List<Object> channels = new ArrayList<>();
                for (Box b : s.boxes) channels.add(channel(b, inBox(b.pkid)));
                return ok(s.machine, "deliver_array", channels);
            }
            case "/api2/machine/checkin/v2":
                return ok("machine_found", ours, "is_deliver_enable", ours && emptyBox(null) != null, "is_get_enabled", ours,
                        "is_post_enabled", ours && emptyBox(null) != null,
                        "show_warning_message", !ours, "message_to_show", ours ? "" : "Unknown machine " + mid);
            case "/api2/login/admin":
            case "/api2/login/operator": {
                boolean admin = path.endsWith("admin");
                for (Op o : s.operators)
                    if (o.admin == admin && o.phone.equals(p.get("phone")) && o.passwd.equals(p.get("passwd"))) {
                        return ok("pkid", o.pkid, "phone", o.phone, "session_id", Long.toHexString(random.nextLong()));
                    }
                return err(401, "LOGIN FAILED");
            }
            case "/api2/operator/send/verify/code": {
                String code = digits(6);
                smsCodes.put(p.get("phone"), code);
                sms(p.get("phone"), code);
                return ok();
            }
            case "/api2/operator/register": {
                for (Op o : s.operators) if (o.phone.equals(p.get("phone"))) return err(409, "USER_ALREADY_EXSIST");
                if (!p.getOrDefault("verify_code", "").equals(smsCodes.get(p.get("phone")))) return err(400, "VERIFY_CODE_ERROR");
                Op o = new Op();
                o.pkid = ++seq; o.phone = p.get("phone"); o.passwd = p.get("password"); o.post_company = p.get("post_company");
                s.operators.add(o);
                return ok("pkid", o.pkid);
            }
            case "/api2/query/operator/balanace":
                return me == null ? err(403, "NOT LOGGED IN") : ok("balance", me.balance);
            case "/api2/query/box": {
                Map<String, Object> m = ok();
                for (int i = 0; i < SIZES.length; i++) {
                    m.put("total_count_deliver_" + COUNT_NAMES[i], count(SIZES[i], false));
                    m.put("empty_count_deliver_" + COUNT_NAMES[i], count(SIZES[i], true));
                }
                return m;
            }
            case "/api2/operator/query/box/size/price/balance/combo": {
                Map<String, Object> m = ok("operator_balance", me == null ? 0 : me.balance);
                for (int i = 0; i < SIZES.length; i++) {
                    m.put("price_" + COMBO_NAMES[i], s.prices.getOrDefault(SIZES[i], 0f));
                    m.put("total_count_deliver_" + COMBO_NAMES[i], count(SIZES[i], false));
                    m.put("empty_count_deliver_" + COMBO_NAMES[i], count(SIZES[i], true));
                }
                return m;
            }
            case "/api2/operator/query/phone/by/package": {
                // a privacy waybill prints the phone masked; the courier is told its last four digits
                String phone = s.waybills.get(p.get("package_code"));
                return phone == null ? err(404, "PACKAGE NOT FOUND") : ok("phone", phone, "isSecretWayBill", phone.contains("*"),
                        "endOfMobileNumber", phone.substring(phone.length() - 4));
            }
            case "/api2/operator/check/package/and/phone": {
                Parcel dup = find(p.get("package_code"), null);
                return ok("pass", dup == null, "force_deliver", dup == null, "msg", dup == null ? "" : "already in box " + dup.channel_pkid);
            }
            case "/api2/apply/box":
            case "/api2/post/apply/box": {
                if (me == null && path.startsWith("/api2/post")) me = postOperator(p.get("post_pkid"));
                if (me == null) return err(403, "NOT LOGGED IN");
                float price = s.prices.getOrDefault(p.get("box_size"), 0f);
                if (me.balance < price) return err(402, "NOT ENOUGH MONEY");
                Box b = emptyBox(p.get("box_size"));
                if (b == null) return err(404, "NO EMPTY BOX");
                Parcel n = new Parcel();
                n.pkid = ++seq; n.channel_pkid = b.pkid; n.operator_pkid = me.pkid; n.state = "APPLYED";
                n.post = path.startsWith("/api2/post");
                n.package_code = n.post ? p.get("post_number") : p.get("package_code");
                n.receiver_phone = p.get("receiver_phone");
                Map<String, Object> record = n.post ? postRecord(n.package_code) : null;
                if (record != null) n.receiver_phone = given(n.receiver_phone, (String) record.get("receiver_phone"));
                s.parcels.add(n);
                return channel(b, n);
            }
            case "/api2/deliver/confirm":
            case "/api2/post/in/box/confirm":
            case "/api2/deliver/confirm_v2": {
                Parcel n = applied(box);
                if (n == null) return path.endsWith("v2") ? bad(404, "NO APPLIED BOX") : err(404, "NO APPLIED BOX");
                Op owner = op(n.operator_pkid);
                owner.balance -= s.prices.getOrDefault(box.box_size, 0f);
                n.state = "IN_BOX"; n.deliver_ms = System.currentTimeMillis(); n.verify_code = newVerifyCode();
                n.receiver_phone = given(p.get("receiver_phone"), n.receiver_phone);
                if (!n.post) n.package_code = given(p.get("package_code"), n.package_code); // a post keeps its record's number
                n.img_url = p.get("img_url");
                sms(n.receiver_phone, n.verify_code);
                // the parcel's station platform (its check-in starts from this answer, its check-out from sms_mark at pickup)
                n.sms_mark = path.endsWith("v2") ? carrier(n.package_code, true) : null;
                return path.endsWith("v2") ? ok("msg", "ok", "data", ok(channel(box, n), "sms_shunt", n.sms_mark)) : ok();
            }
            case "/api2/deliver/cancel": {
                Parcel n = box == null ? null : applied(box) != null ? applied(box) : inBox(box.pkid);
                if (n == null) return err(404, "NOTHING TO CANCEL");
                n.state = "CANCELLED";
                return ok();
            }
            case "/api2/query/pickup": {
                Parcel n = byCode(p.get("verify_code"));
                if (n == null || !n.state.equals("IN_BOX") || !isHere(n)
                        || !p.getOrDefault("receiver_phone", "").isEmpty() && !p.get("receiver_phone").equals(n.receiver_phone))
                    return err(404, "PACKAGE NOT FOUND");
                return channel(box(n.channel_pkid), n);
            }
            case "/apis/wei/Machine/inspect_Pickupcode_one": {
                Parcel n = byCode(p.get("verify_code"));
                if (n == null || n.state.equals("CANCELLED") || n.state.equals("APPLYED"))
                    return ok("type", 1, "type_msg", "pickup code not found");
                Map<String, Object> c = n.machine_id != null ? otherMachineChannel(n) : channel(box(n.channel_pkid), n);
                if (n.state.equals("TAKEN")) return ok("type", 6, "type_msg", "already taken", "channelbox", c);
                return ok("type", n.machine_id != null ? 3 : 2, "type_msg", n.machine_id != null ? "in another machine" : "in this machine", "channelbox", c);
            }
            case "/apis/wei/Machine/inspect_Pickupcode_two": {
                // the phone's other parcels in this machine (package_code is the one just taken)
                List<Object> found = new ArrayList<>();
                for (Parcel n : s.parcels)
                    if (n.state.equals("IN_BOX") && isHere(n) && p.getOrDefault("receiver_phone", "").equals(n.receiver_phone)
                            && !String.valueOf(n.package_code).equals(p.get("package_code")))
                        found.add(channel(box(n.channel_pkid), n));
                return ok("data", found, "type", found.isEmpty() ? 1 : 2, "type_msg", found.size() + " package(s)");
            }
            case "/api2/query/user/boxexpireprice": {
                Parcel n = box == null ? null : inBox(box.pkid);
                if (n == null) return err(404, "PACKAGE NOT FOUND");
                long days = overdueDays(n);
                return ok("pkid", box.pkid, "days", "" + days, "hours", overdueHours(n), "expired_hours", "" + (int) s.free_hours,
                        "price", "" + (n.fee_paid ? 0f : days * s.price_per_day), "machine_id", machineId);
            }
            case "/api2/new/pay/user/get/barcode":
            case "/api2/new/pay/operator/get/barcode": {
                float amount = Float.parseFloat(p.getOrDefault("amount", "0"));
                Order o = new Order();
                o.pkid = ++seq; o.amount = amount;
                if (path.contains("/user/")) {
                    if (box == null || inBox(box.pkid) == null) return err(404, "PACKAGE NOT FOUND");
                    o.channel_pkid = box.pkid;
                } else {
                    if (op(num(p.get("oper_pkid"))) == null) return err(404, "OPERATOR NOT FOUND");
                    o.oper_pkid = num(p.get("oper_pkid"));
                }
                if (amount <= 0) return err(400, "BAD AMOUNT");
                orders.add(o);
                return ok("wexin_id", "W" + o.pkid, "zhifubao_id", "Z" + o.pkid,
                        "wexin_barcode", base + "/pay/W" + o.pkid, "zhifubao_barcode", base + "/pay/Z" + o.pkid);
            }
            case "/api2/new/pay/query/pay/result": {
                Order o = order(p.get("wexin_id"));
                if (o == null) o = order(p.get("zhifubao_id"));
                if (o == null) return err(404, "ORDER NOT FOUND");
                return ok("pkid", o.pkid, "result", o.paid ? "success" : "waiting", "pay_method", o.method);
            }
            case "/api2/pickup/confirm_v2":
            case "/api2/operator/pickup/confirm_v2": {
                Parcel n = box == null ? null : inBox(box.pkid);
                if (n == null) return err(404, "PACKAGE NOT FOUND");
                if (path.startsWith("/api2/pickup") && !n.fee_paid && overdueDays(n) > 0) return err(402, "NOT PAID");
                n.state = "TAKEN"; n.take_ms = System.currentTimeMillis();
                reports.add("pickup " + n.package_code + " " + p.getOrDefault("takeoutmode", p.get("reason")));
                return ok("sms_mark", n.sms_mark, "log_id", "L" + (++seq));
            }
            case "/api2/query/expired":
            case "/api2/operator/query/package":
            case "/api2/post/operator/query/package": {
                List<Object> list = new ArrayList<>();
                for (Parcel n : s.parcels) {
                    boolean match = path.equals("/api2/query/expired") ? overdueDays(n) > 0
                            : n.post == path.startsWith("/api2/post") && (n.post || me != null && n.operator_pkid == me.pkid);
                    if (match && n.state.equals("IN_BOX") && isHere(n)) list.add(channel(box(n.channel_pkid), n));
                }
                return ok("count", list.size(), "channel_list", list);
            }
            case "/api2/query/box/need/clean": {
                List<Object> list = new ArrayList<>();
                for (Box b : s.boxes) if (b.need_clean) list.add(channel(b, null));
                return ok("count", list.size(), "channel_list", list);
            }
            case "/api2/query/box/need/clean/pickup":
                if (box == null) return err(404, "BOX NOT FOUND");
                box.need_clean = false;
                return ok();
            case "/api2/query/weixin/bind":
                return ok("weixin_bind", phone(p.get("receiver_phone")).weixin_bind);
            case "/apis/wei_v2/protocol/find":
                return ok("msg", "ok", "data", Map.of("pass", phone(p.get("receiver_phone")).protocol_pass));
            case "/apis/wei_v2/protocol/upload":
                phone(p.get("receiver_phone")).protocol_pass = !"0".equals(p.get("receiver_phone_yn"));
                return ok("msg", "ok");
            case "/api2/saoma/get/query/bar/code":
            case "/api2/saoma/post/query/bar/code": {
                String vcode = digits(10);
                scans.put(vcode, null);
                // no QR image is served: the machine draws bar_code, the address the phone opens
                return ok("machine_vcode", vcode, "bar_code", base + "/scan/" + vcode, "qr_code_yn", false);
            }
            case "/api2/saoma/get/checking/saoma/result": {
                polled.add(p.get("machine_vcode"));
                String phone = scans.get(p.get("machine_vcode"));
                if (phone != null) for (Parcel n : s.parcels)
                    if (n.state.equals("IN_BOX") && isHere(n) && phone.equals(n.receiver_phone)) return channel(box(n.channel_pkid), n);
                return err(404, phone == null ? "NOT SCANNED" : "NO PACKAGE FOR " + phone);
            }
            case "/api2/post/query/post/record": {
                Map<String, Object> record = postRecord(p.get("post_number"));
                return record != null ? ok(record) : err(404, "RECORD NOT FOUND");
            }
            case "/api2/remote/cmd/open/query":
                for (Cmd c : s.remote_open) if (!c.done) return ok("pkid", c.pkid, "channel", channel(box(c.channel_pkid), inBox(c.channel_pkid)));
                return ok("pkid", 0);
            case "/api2/remote/cmd/open/success":
                for (Cmd c : s.remote_open) if (c.pkid == num(p.get("cmd_pkid")) && c.channel_pkid == num(p.get("channel_pkid"))) {
                    c.done = true;
                    return ok();
                }
                return err(404, "COMMAND NOT FOUND");
            case "/apis/wei/batch/account_information":
                return ours ? ok("msg", "ok", "data", s.third_accounts) : bad(404, "MACHINE NOT FOUND");
            case "/apis/wei/operator/get_admin_operator_list": {
                if (!ours) return bad(404, "MACHINE NOT FOUND");
                List<Object> list = new ArrayList<>();
                // the password in the form the machine keeps and compares: SHA-1 of password + account
                for (Op o : s.operators) list.add(Map.of("pkid", o.pkid, "phone", o.phone, "passwd", sha1(o.passwd + o.phone),
                        "is_app_admin", o.admin, "is_box_admin", o.admin, "is_sender", !o.admin, "register_confirmed", true));
                return ok("msg", "ok", "data", list);
            }
            case "/apis/wei/find/machine/entrance_guard":
                return ours ? ok("msg", "ok", "data", s.door) : bad(404, "MACHINE NOT FOUND");
            case "/apis/wei/channel/state":
            case "/apis/wei/batch/PutInStorage": {
                List<Object> list = new ArrayList<>();
                for (Box b : s.boxes)
                    if (!path.contains("batch") || String.valueOf(b.board_address).equals(p.get("board_address"))
                            && inBox(b.pkid) == null && applied(b) == null) list.add(boxState(b));
                return ours ? ok("msg", "ok", "data", list) : bad(404, "MACHINE NOT FOUND");
            }
            case "/apis/wei/channel/PutInStorage": {
                Box b = box(p.get("channel_id"));
                if (b == null || inBox(b.pkid) != null || applied(b) != null) return bad(409, "BOX NOT EMPTY");
                Parcel n = new Parcel();
                n.pkid = ++seq; n.channel_pkid = b.pkid; n.deliver_ms = System.currentTimeMillis(); n.verify_code = newVerifyCode();
                n.package_code = p.get("package_code"); n.receiver_phone = p.get("receiver_phone"); n.img_url = p.get("img_url");
                n.operator_pkid = me == null ? 0 : me.pkid;
                s.parcels.add(n);
                sms(n.receiver_phone, n.verify_code);
                return ok("msg", "ok", "data", channel(b, n));
            }
            case "/apis/wei/batch/PutInStorageCancel":
            case "/apis/wei/channel/CancelDelivery": {
                Box b = box(p.getOrDefault("channel_id", p.get("Channel_id")));
                Parcel n = b == null ? null : applied(b) != null ? applied(b) : inBox(b.pkid);
                if (n == null) return bad(404, "NOTHING TO CANCEL");
                n.state = "CANCELLED";
                return ok("msg", "ok");
            }
            case "/apis/wei/itembox/list_chajianpin": {
                String q = p.getOrDefault("msg", "");
                List<Object> list = new ArrayList<>();
                for (Parcel n : s.parcels)
                    if (!q.isEmpty() && n.state.equals("IN_BOX") && isHere(n) && (String.valueOf(n.receiver_phone).endsWith(q) || String.valueOf(n.package_code).endsWith(q))) {
                        Box b = box(n.channel_pkid);
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("channel_pkid", b.pkid); m.put("channel_number", b.channel_number);
                        m.put("board_address", b.board_address); m.put("channel_address", b.channel_address);
                        m.put("machine_id", machineId); m.put("machine_sms_name", s.machine.get("machine_sms_name")); m.put("is_online", true);
                        m.put("package_code", n.package_code); m.put("receiver_phone", n.receiver_phone); m.put("verify_code", n.verify_code);
                        m.put("deliver_time", time(n.deliver_ms)); m.put("days", "" + overdueDays(n)); m.put("dengtiao_sn", b.dengtiao_sn);
                        m.put("hours", overdueHours(n)); m.put("expired_pay_hours", "" + (int) s.free_hours);
                        m.put("package_carrier_mark", carrier(n.package_code, false));
                        m.put("overtime_fee", n.fee_paid ? 0 : overdueDays(n) * s.price_per_day);
                        list.add(m);
                    }
                return ok("msg", "ok", "data", list);
            }
            case "/apis/wei/itembox/door_opening_chajianpin": {
                // the backend opens the box by its MQTT command; a parcel still in it is taken, one taken before is opened again
                Box b = box(p.get("channel_pkid"));
                Parcel n = b == null || !ours ? null : inBox(b.pkid);
                if (n == null && (b == null || !ours || find(b, "TAKEN") == null)) return bad(404, "BOX NOT FOUND");
                if (n != null && !n.fee_paid && overdueDays(n) > 0) return bad(402, "FEE NOT PAID");
                command("open_the_door " + b.channel_number);
                if (n != null) {
                    n.state = "TAKEN"; n.take_ms = System.currentTimeMillis();
                    reports.add("pickup " + n.package_code + " 查件品");
                }
                return ok("msg", "ok");
            }
            case "/apis/wei/dtu_cha/color":
                return box(p.get("channel_id")) != null ? ok() : err(404, "BOX NOT FOUND");
            case "/apis/wei/boxitem/outboundimg":
            case "/apis/wei/sanfang/chuku": {
                // the pickup photo comes as the door opens, before the pickup is confirmed
                Parcel n = path.endsWith("outboundimg") ? find(p.get("package_code"), "IN_BOX") : null;
                if (n == null) n = find(p.get("package_code"), "TAKEN");
                if (n == null) return bad(404, "PACKAGE NOT TAKEN");
                n.img_url_outbound = given(p.get("img_url_outbound"), n.img_url_outbound);
                reports.add(path + " " + p);
                return ok("msg", "ok");
            }
            case "/apis/wei/sms/state":
                reports.add("sms state " + p.get("channel_id") + " " + p.get("sms_result"));
                return ok("msg", "ok");
            case "/api2/trace/crash":
            case "/api2/trace/channel/error":
                reports.add(path + " " + p.getOrDefault("crash_log", p.get("error_log")));
                return ok();
            case "/api2/query/tencent/cos/machine/account/config":
                return ok(s.cos, "sub_dir", machineId.toLowerCase());
            case "/api2/query/arsoft/face/config":
                return ok(s.face, "so_download_base_url", base + "/face/");
            case "/apis/captcha/proxy/view":
                return ok("code", 501, "msg", "no captcha recognition in the stand-in");
            default:
                return null;
        }
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        int i = 0;
        if (kv.length % 2 == 1) m.putAll((Map<String, Object>) kv[i++]);
        for (; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A ResponseData failure (code and error). */
    private static Map<String, Object> err(int code, String error) {
        return new LinkedHashMap<>(Map.of("code", code, "error", error));
    }

    /** A BaseResponse failure (code and msg). */
    private static Map<String, Object> bad(int code, String msg) {
        return new LinkedHashMap<>(Map.of("code", code, "msg", msg));
    }

    private Map<String, Object> channel(Box b, Parcel n) {
        Map<String, Object> m = ok("pkid", b.pkid, "channel_id", "" + b.pkid, "channel_number", b.channel_number, "box_type", b.box_type,
                "board_address", b.board_address, "channel_address", b.channel_address, "box_size", b.box_size,
                "box_status", status(b), "is_shelf_channel", b.is_shelf_channel, "dengtiao_sn", b.dengtiao_sn, "cash_price", s.prices.getOrDefault(b.box_size, 0f),
                "machine_id", machineId, "machine_sms_name", s.machine.get("machine_sms_name"), "machine_yn", "yes");
        if (n != null) {
            m.put("package_code", n.package_code); m.put("receiver_phone", n.receiver_phone); m.put("verify_code", n.verify_code);
            m.put("boxitem_id", "" + n.pkid); m.put("img_path", n.img_url); m.put("img_url_outbound", n.img_url_outbound);
            if (n.deliver_ms > 0) m.put("deliver_time", time(n.deliver_ms));
            if (n.take_ms > 0) m.put("take_time", time(n.take_ms));
            m.put("epxired_day", overdueDays(n)); m.put("epxired_price", n.fee_paid ? 0 : overdueDays(n) * s.price_per_day);
        }
        return m;
    }

    private Map<String, Object> otherMachineChannel(Parcel n) {
        return ok("machine_id", n.machine_id, "machine_sms_name", s.other_machine.get("machine_sms_name"), "machine_yn", "no",
                "package_code", n.package_code, "receiver_phone", n.receiver_phone);
    }

    private Map<String, Object> boxState(Box b) {
        Parcel n = inBox(b.pkid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("channel_number", b.channel_number); m.put("channel_id", "" + b.pkid); m.put("box_type", b.box_type);
        m.put("board_address", b.board_address); m.put("channel_address", b.channel_address); m.put("box_size", b.box_size);
        m.put("box_price", s.prices.getOrDefault(b.box_size, 0f)); m.put("box_status", status(b));
        m.put("is_timeout", n != null && overdueDays(n) > 0 ? "1" : "0"); m.put("overtime", n == null ? "" : "" + overdueDays(n));
        return m;
    }

    private String status(Box b) {
        return b.disabled ? "DISABLED" : inBox(b.pkid) != null ? "USED" : applied(b) != null ? "APPLYED" : "EMPTY";
    }

    private long overdueDays(Parcel n) {
        double hours = (System.currentTimeMillis() - n.deliver_ms) / 3600000.0 - s.free_hours;
        return n.deliver_ms == 0 || hours <= 0 ? 0 : (long) Math.ceil(hours / 24);
    }

    /** Hours kept past the free hours, as "36.0". */
    private String overdueHours(Parcel n) {
        return String.format(Locale.ROOT, "%.1f", Math.max(0, (System.currentTimeMillis() - n.deliver_ms) / 3600000.0 - s.free_hours));
    }

    /**
     * The carrier of a waybill by its longest matching prefix in the seed, or (platform) the courier-station platform
     * that takes that carrier's parcels in, where this machine has an account on it; null if none.
     */
    private String carrier(String waybill, boolean platform) {
        List<String> found = null;
        int best = -1;
        for (Map.Entry<String, List<String>> e : s.carriers.entrySet())
            if (waybill != null && waybill.startsWith(e.getKey()) && e.getKey().length() > best) {
                best = e.getKey().length();
                found = e.getValue();
            }
        if (found == null || !platform) return found == null ? null : found.get(0);
        for (Map<String, Object> a : s.third_accounts) if (found.size() > 1 && found.get(1).equals(a.get("account_type"))) return found.get(1);
        return null; // 美存: no station
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private int count(String size, boolean emptyOnly) {
        int c = 0;
        for (Box b : s.boxes) if (b.box_size.equals(size) && (!emptyOnly || status(b).equals("EMPTY") && !b.need_clean)) c++;
        return c;
    }

    private Box emptyBox(String size) {
        for (Box b : s.boxes) if ((size == null || b.box_size.equals(size)) && status(b).equals("EMPTY") && !b.need_clean) return b;
        return null;
    }

    /** A box by pkid or channel number. */
    private Box box(String id) {
        for (Box b : s.boxes) if (String.valueOf(b.pkid).equals(id) || b.channel_number.equals(id)) return b;
        return null;
    }

    private Box box(long pkid) {
        return box(String.valueOf(pkid));
    }

    private Parcel inBox(long boxPkid) {
        for (Parcel n : s.parcels) if (n.channel_pkid == boxPkid && n.state.equals("IN_BOX") && isHere(n)) return n;
        return null;
    }

    private Parcel applied(Box b) {
        for (Parcel n : s.parcels) if (b != null && n.channel_pkid == b.pkid && n.state.equals("APPLYED")) return n;
        return null;
    }

    /** A parcel of the box in the given state. */
    private Parcel find(Box b, String state) {
        for (Parcel n : s.parcels) if (n.channel_pkid == b.pkid && n.state.equals(state)) return n;
        return null;
    }

    private Parcel byCode(String code) {
        for (Parcel n : s.parcels) if (code != null && code.equals(n.verify_code)) return n;
        return null;
    }

    /** The parcel with this package code that is in a box (state null) or in the given state. */
    private Parcel find(String packageCode, String state) {
        for (Parcel n : s.parcels)
            if (n.package_code != null && n.package_code.equals(packageCode)
                    && (state == null ? Arrays.asList("IN_BOX", "APPLYED").contains(n.state) : n.state.equals(state))) return n;
        return null;
    }

    private boolean isHere(Parcel n) {
        return n.machine_id == null || n.machine_id.equalsIgnoreCase(machineId);
    }

    private Op op(long pkid) {
        for (Op o : s.operators) if (o.pkid == pkid) return o;
        return null;
    }

    /** The post record of that post number, or null. */
    private Map<String, Object> postRecord(String postNumber) {
        for (Map<String, Object> r : s.post_records) if (r.get("post_number").equals(postNumber)) return r;
        return null;
    }

    /** A post is paid by the courier its post record names (no operator logs in to post). */
    private Op postOperator(String postPkid) {
        for (Map<String, Object> r : s.post_records)
            if (String.valueOf(num(postPkid)).equals(String.valueOf(((Number) r.get("pkid")).longValue())))
                for (Op o : s.operators) if (o.phone.equals(r.get("operator"))) return o;
        return null;
    }

    private Phone phone(String number) {
        for (Phone ph : s.phones) if (ph.phone.equals(number)) return ph;
        Phone ph = new Phone();
        ph.phone = number;
        s.phones.add(ph);
        return ph;
    }

    private Order order(String id) {
        for (Order o : orders) if (id != null && id.length() > 1 && id.substring(1).equals("" + o.pkid)) return o;
        return null;
    }

    private String newVerifyCode() {
        String code;
        do code = digits(8); while (byCode(code) != null);
        return code;
    }

    /** Texts the phone its code, as the phone shows it. */
    private void sms(String phone, String code) {
        reports.add("sms " + phone + " " + code);
        System.out.println("sms " + phone + " " + code);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** The field's value, or the kept one where the machine sends it empty (a post: the record holds it). */
    private static String given(String v, String kept) {
        return v == null || v.isEmpty() ? kept : v;
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }
}
