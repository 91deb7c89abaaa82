package test.com.telnomex.test.server.protobuf;

import com.telnomex.phone.common.client.AppNodeClient;

public class AppNodeClientTest {

    public static AppNodeClient appNodeClient;

    public static void main(String[] args) throws Exception {
        // Manual runner: builds one client, initialises it, then connects once to the server
        // named by the arguments: host and port.
        String host = args.length > 0 ? args[0] : "192.168.1.231";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 1226;
        appNodeClient = new AppNodeClient();
        appNodeClient.init(5, "0");
        appNodeClient.connect(host, port);
    }

}
