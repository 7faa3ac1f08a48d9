// Stand-in for the courier's phone page that drives a RemoteSession: it speaks the session's
// envelope ({action, timestamp, jsondata, digest}, digest = SHA-1 of action + timestamp + jsondata
// + the dynamic key) over MQTT, sends the P2M_* actions from typed commands and prints the
// machine's M2P_* answers.
package stubs.phone;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.mqtt3.Mqtt3BlockingClient;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

public class CourierPhone {

    static final String HELP = "commands:\n"
            + "  qr <url shown by the machine>                   take the session topic and key from the QR code\n"
            + "  register <operator_pkid> <session> <phone>      P2M_OPERATOR_REGISTER (after qr)\n"
            + "  request <device id> <operator_pkid> <session> <phone>   open a session over the machine's request topic\n"
            + "  boxes | machine                                 P2M_QUERY_BOX_COUNT | P2M_QUERY_MACHINE\n"
            + "  open <box_size> <package_code> <receiver_phone> P2M_OPEN_BOX\n"
            + "  openat <box_id> <box_number> <package_code> <receiver_phone>   P2M_OPEN_SPECIFY_BOX\n"
            + "  cancelat <channel_number> <channel_id> [reason] P2M_CANCEL_SPECIFY_BOX\n"
            + "  check <channel_number>                          P2M_OPEN_CHECK\n"
            + "  confirm | cancel                                P2M_DELIVER_CONFIRM | P2M_DELIVER_CANCEL\n"
            + "  batch <board_address>                           P2M_BATCH_DELIVER\n"
            + "  batchbill <package_code> <receiver_phone>       P2M_SEND_BILL_BATCH\n"
            + "  pickup <verify_code> [reason] | oppickup <verify_code> [reason]   P2M_GET_PACKAGE_NORMAL | _OPERATOR\n"
            + "  thirdfail | thirdout | thirddelete              list the failed third-party outbounds, retry or delete the last list\n"
            + "  close                                           P2M_CLOSE_SESSION\n"
            + "  quit";

    private final Gson gson = new Gson();
    private final Mqtt3BlockingClient client;
    private final String phoneTopic = "msg/to/p/" + UUID.randomUUID();
    private String sessionTopic;
    private String key;
    private JsonArray lastThirdFail = new JsonArray();
    /** The machine's answers: action, a space, jsondata. */
    public final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    public CourierPhone(String host, int port) {
        client = MqttClient.builder().useMqttVersion3().identifier("phone-" + UUID.randomUUID())
                .serverHost(host).serverPort(port).buildBlocking();
        client.connect();
        client.toAsync().publishes(MqttGlobalPublishFilter.SUBSCRIBED, new Consumer<Mqtt3Publish>() {
            @Override
            public void accept(Mqtt3Publish p) {
                onAnswer(new String(p.getPayloadAsBytes(), StandardCharsets.UTF_8));
            }
        });
        client.subscribeWith().topicFilter(phoneTopic).send();
    }

    private void onAnswer(String text) {
        JsonObject env = JsonParser.parseString(text).getAsJsonObject();
        String action = env.get("action").getAsString();
        String jsondata = env.get("jsondata").getAsString();
        if (!sha1(action + env.get("timestamp").getAsString() + jsondata + key).equals(env.get("digest").getAsString())) {
            System.out.println("answer with a wrong digest: " + text);
            return;
        }
        if (action.equals("ACTION_M2P_GET_THIRD_OUT_FAIL")) {
            JsonElement list = JsonParser.parseString(jsondata).getAsJsonObject().get("entities");
            lastThirdFail = list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
        }
        System.out.println("machine: " + action + " " + jsondata);
        answers.add(action + " " + jsondata);
    }

    /** Runs one typed command. */
    public void command(String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        JsonObject d = new JsonObject();
        switch (w[0]) {
            case "qr":
                for (String kv : new URI(w[1]).getRawQuery().split("&")) {
                    String[] p = kv.split("=", 2);
                    if (p[0].equals("tt")) sessionTopic = URLDecoder.decode(p[1], "UTF-8");
                    if (p[0].equals("kk")) key = URLDecoder.decode(p[1], "UTF-8");
                }
                System.out.println("session topic " + sessionTopic);
                return;
            case "register":
                d.addProperty("operator_pkid", w[1]);
                d.addProperty("session_id_2", w[2]);
                d.addProperty("operator_phone", w[3]);
                d.addProperty("phone_topic", phoneTopic);
                send("P2M_OPERATOR_REGISTER", d);
                return;
            case "request":
                String[] parts = w[1].toLowerCase().split("\\.");
                StringBuilder machine = new StringBuilder("msg/to/m");
                for (int i = parts.length - 1; i >= 0; i--) machine.append('/').append(parts[i]);
                sessionTopic = machine + "/" + UUID.randomUUID() + "/" + System.currentTimeMillis();
                key = UUID.randomUUID().toString().substring(0, 8);
                d.addProperty("topic", sessionTopic);
                d.addProperty("mDynamicKey", key);
                d.addProperty("mReceiveTopic", phoneTopic);
                d.addProperty("operator_pkid", w[2]);
                d.addProperty("operator_session_2", w[3]);
                d.addProperty("operator_phone", w[4]);
                client.publishWith().topic(machine + "/request").payload(gson.toJson(d).getBytes(StandardCharsets.UTF_8)).send();
                return;
            case "boxes":
                send("P2M_QUERY_BOX_COUNT", d);
                return;
            case "machine":
                send("P2M_QUERY_MACHINE", d);
                return;
            case "open":
                d.addProperty("box_size", w[1]);
                d.addProperty("package_code", w[2]);
                d.addProperty("receiver_phone", w[3]);
                send("P2M_OPEN_BOX", d);
                return;
            case "openat":
                d.addProperty("box_id", w[1]);
                d.addProperty("box_number", w[2]);
                d.addProperty("package_code", w[3]);
                d.addProperty("receiver_phone", w[4]);
                d.addProperty("needOpen", true);
                send("P2M_OPEN_SPECIFY_BOX", d);
                return;
            case "cancelat":
                d.addProperty("channel_number", w[1]);
                d.addProperty("channel_id", w[2]);
                d.addProperty("reason", w.length > 3 ? w[3] : "");
                send("P2M_CANCEL_SPECIFY_BOX", d);
                return;
            case "check":
                d.addProperty("channel_number", w[1]);
                send("P2M_OPEN_CHECK", d);
                return;
            case "confirm":
                send("P2M_DELIVER_CONFIRM", d);
                return;
            case "cancel":
                send("P2M_DELIVER_CANCEL", d);
                return;
            case "batch":
                d.addProperty("board_address", w[1]);
                send("P2M_BATCH_DELIVER", d);
                return;
            case "batchbill":
                d.addProperty("package_code", w[1]);
                d.addProperty("receiver_phone", w[2]);
                send("P2M_SEND_BILL_BATCH", d);
                return;
            case "pickup":
            case "oppickup":
                d.addProperty("verify_code", w[1]);
                d.addProperty("reason", w.length > 2 ? w[2] : "");
                send(w[0].equals("pickup") ? "P2M_GET_PACKAGE_NORMAL" : "P2M_GET_PACKAGE_OPERATOR", d);
                return;
            case "thirdfail":
                send("ACTION_P2M_GET_THIRD_OUT_FAIL", d);
                return;
            case "thirdout":
            case "thirddelete":
                d.add("entities", lastThirdFail);
                send(w[0].equals("thirdout") ? "ACTION_P2M_THIRD_OUT_FAIL_OUT" : "ACTION_P2M_THIRD_OUT_FAIL_DELETE", d);
                return;
            case "close":
                send("P2M_CLOSE_SESSION", d);
                return;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private void send(String action, JsonObject data) {
        if (sessionTopic == null) {
            throw new IllegalStateException("no session yet: use qr or request first");
        }
        JsonObject env = new JsonObject();
        String jsondata = gson.toJson(data);
        String timestamp = String.valueOf(System.currentTimeMillis());
        env.addProperty("action", action);
        env.addProperty("timestamp", timestamp);
        env.addProperty("jsondata", jsondata);
        env.addProperty("digest", sha1(action + timestamp + jsondata + key));
        client.publishWith().topic(sessionTopic).payload(gson.toJson(env).getBytes(StandardCharsets.UTF_8)).send();
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        client.disconnect();
    }

    /** java stubs.phone.CourierPhone <broker host:port>, then one command a line. */
    public static void main(String[] args) throws Exception {
        String[] hp = args[0].split(":");
        CourierPhone phone = new CourierPhone(hp[0], Integer.parseInt(hp[1]));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().isEmpty()) continue;
            try {
                phone.command(line);
            } catch (Exception e) {
                System.out.println(e + "\n" + HELP);
            }
        }
        phone.close();
    }
}
