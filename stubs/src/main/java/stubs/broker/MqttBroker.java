// Stand-in for the operator's MQTT broker: a real moquette broker (io.moquette:moquette-broker)
// on this machine, anonymous, in memory, without telemetry.
package stubs.broker;

import io.moquette.broker.Server;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

public class MqttBroker {

    private final Server server = new Server();
    private int port;

    /** Port 0 takes a free port; getPort() tells which. */
    public MqttBroker start(String host, int port) throws IOException {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        this.port = port;
        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        server.startServer(p);
        return this;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        server.stopServer();
    }

    /** java stubs.broker.MqttBroker [port] [host]: runs until Enter is pressed or stdin closes. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1883;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        MqttBroker broker = new MqttBroker().start(host, port);
        System.out.println("MQTT broker on " + host + ":" + broker.getPort() + " (Enter stops it)");
        System.in.read();
        broker.stop();
    }
}
