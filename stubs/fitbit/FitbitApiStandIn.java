/*
 * Stand-in for the Fitbit Web API, which no machine here reaches: the JDK's HTTP server answering
 * GET /1/user/-/devices.json with the devices JSON file it was given, read anew on each request,
 * for the one access token it was given; any other Authorization gets 401, as an expired token.
 *
 * Run: java stubs/fitbit/FitbitApiStandIn.java <port> <devices JSON file> <access token>
 */
package fitbit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FitbitApiStandIn {
    private static final String DEVICES_PATH = "/1/user/-/devices.json";
    private static final String EXPIRED = "{\"errors\":[{\"errorType\":\"expired_token\"}],\"success\":false}";

    private final HttpServer mServer;

    public FitbitApiStandIn(int port, final Path devicesFile, final String accessToken) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // This context takes any method and any path starting with DEVICES_PATH, so those get the
        // devices too, unlike the real API.
        mServer.createContext(DEVICES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                byte[] body;
                if (!("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                    body = EXPIRED.getBytes(StandardCharsets.UTF_8);
                } else {
                    body = Files.readAllBytes(devicesFile);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        FitbitApiStandIn standIn = new FitbitApiStandIn(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]);
        System.out.println("Fitbit Web API stand-in at http://127.0.0.1:" + standIn.getPort() + "/");
    }
}
