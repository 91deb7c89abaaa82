package test.com.telnomex.test.server.protobuf;

import com.telnomex.phone.common.client.AppNodeClient;

public class AppNodeClientTest {

    public static AppNodeClient appNodeClient;

    public static void main(String[] args) throws Exception {
        // Manual runner: builds one client, initialises it, then connects once.
        appNodeClient = new AppNodeClient();
        appNodeClient.init(5, "0");
        appNodeClient.connect("192.168.1.231", 1226);
    }

}
