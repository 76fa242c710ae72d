/*
 * Stand-in for the maker's weather server: answers the weather library's two requests,
 * GET /weather and GET /widgets, with the files weather.json and widgets.json of DATA_DIR,
 * on this machine only. Plain JDK: java stubs/server/com/brinedor/weather/server/WeatherServer.java PORT DATA_DIR
 */
package com.brinedor.weather.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WeatherServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("weather server on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts serving; port 0 takes a free one (see getAddress()). */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String name : new String[]{"weather", "widgets"}) {
            Path file = dataDir.resolve(name + ".json");
            server.createContext("/" + name, exchange -> {
                byte[] body = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return server;
    }
}
