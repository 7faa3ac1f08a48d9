// Stand-in for the operator's backend sending its MQTT commands to one machine (the message
// shapes MqttMessageHandler parses: {action, mqtt_log_id, sender, data}) and reading the receipts
// the machine publishes on its log topic.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.mqtt3.Mqtt3BlockingClient;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

public class MqttCommands {

    static final String HELP = "commands (each goes to the machine topic, or after 'org'/'all' to the organisation's/all machines' topic):\n"
            + "  uplog | update_screen_app | restart_screen | restart_the_app | hide_main_menu\n"
            + "  open_the_door <channel_number> [colorsequence]\n"
            + "  open_the_door_Sign <verify_code> [takeoutmode] [colorsequence]\n"
            + "  retransmission <package_code> <platform>     (platform: 兔喜 妈妈驿站 喵站 中邮E通 韵达 多多买菜)\n"
            + "  chuku <package_code> <platform>\n"
            + "  ruku <package_code> <platform> <channel_number> <verify_code> <receiver_phone>\n"
            + "  system_config <true|false>                     (agreement_yn)\n"
            + "  quit";

    private final Mqtt3BlockingClient client;
    private final String machineTopic;
    private final String orgTopic;
    private int nextLogId = 1;
    /** Receipts from the log topic, as JSON text. */
    public final BlockingQueue<String> receipts = new LinkedBlockingQueue<>();

    /** deviceId as the machine forms it: TERMINALID.SERVER.HOST (ServerClient.getDeviceId). */
    public MqttCommands(String host, int port, String deviceId) {
        String[] parts = deviceId.toLowerCase().split("\\.");
        StringBuilder reversed = new StringBuilder();
        for (int i = parts.length - 1; i >= 0; i--) {
            reversed.append(parts[i]).append(i > 0 ? "/" : "");
        }
        machineTopic = "msg/to/m/" + reversed;
        orgTopic = machineTopic.substring(0, machineTopic.lastIndexOf('/'));
        client = MqttClient.builder().useMqttVersion3().identifier("backend-" + UUID.randomUUID())
                .serverHost(host).serverPort(port).buildBlocking();
        client.connect();
        client.toAsync().publishes(MqttGlobalPublishFilter.SUBSCRIBED, new Consumer<Mqtt3Publish>() {
            @Override
            public void accept(Mqtt3Publish p) {
                String receipt = new String(p.getPayloadAsBytes(), StandardCharsets.UTF_8);
                System.out.println("receipt: " + receipt);
                receipts.add(receipt);
            }
        });
        client.subscribeWith().topicFilter("msg/to/s/" + reversed + "/log").send();
    }

    /** Sends one typed command; returns its mqtt_log_id. */
    public String send(String line) {
        String[] w = line.trim().split("\\s+");
        String topic = machineTopic;
        if (w[0].equals("org") || w[0].equals("all")) {
            topic = w[0].equals("org") ? orgTopic : "msg/to/m/clients";
            String[] rest = new String[w.length - 1];
            System.arraycopy(w, 1, rest, 0, rest.length);
            w = rest;
        }
        JsonObject data = new JsonObject();
        switch (w[0]) {
            case "uplog":
            case "update_screen_app":
            case "restart_screen":
            case "restart_the_app":
            case "hide_main_menu":
                break;
            case "open_the_door":
                data.addProperty("channel_number", w[1]);
                if (w.length > 2) data.addProperty("colorsequence", w[2]);
                break;
            case "open_the_door_Sign":
                data.addProperty("verify_code", w[1]);
                if (w.length > 2) data.addProperty("takeoutmode", w[2]);
                if (w.length > 3) data.addProperty("colorsequence", w[3]);
                break;
            case "retransmission":
            case "chuku":
                data.addProperty("package_code", w[1]);
                data.addProperty("sms_shunt_msg", w[2]);
                break;
            case "ruku":
                data.addProperty("package_code", w[1]);
                data.addProperty("sms_shunt_msg", w[2]);
                data.addProperty("channel_number", w[3]);
                data.addProperty("verify_code", w[4]);
                data.addProperty("receiver_phone", w[5]);
                break;
            case "system_config":
                data.addProperty("agreement_yn", Boolean.parseBoolean(w[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
        String logId = String.valueOf(nextLogId++);
        JsonObject msg = new JsonObject();
        msg.addProperty("action", w[0]);
        msg.addProperty("mqtt_log_id", logId);
        msg.addProperty("sender", "backend");
        msg.add("data", data);
        client.publishWith().topic(topic).payload(new Gson().toJson(msg).getBytes(StandardCharsets.UTF_8)).send();
        return logId;
    }

    public void close() {
        client.disconnect();
    }

    /** java stubs.backend.MqttCommands <broker host:port> <device id>, then one command a line. */
    public static void main(String[] args) throws Exception {
        String[] hp = args[0].split(":");
        MqttCommands commands = new MqttCommands(hp[0], Integer.parseInt(hp[1]), args[1]);
        System.out.println("to " + commands.machineTopic + "\n" + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().isEmpty()) continue;
            try {
                System.out.println("sent, mqtt_log_id " + commands.send(line));
            } catch (RuntimeException e) {
                System.out.println(e + "\n" + HELP);
            }
        }
        commands.close();
    }
}
