package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * Stand-in for the weather service: a small HTTP server that answers the weather of the nearest place.
 */
public class WeatherServer {

	private static final String[][] PLACES = {
			{"51.51", "-0.13", "London", "11", "Cloudy", "cloudy"},
			{"30.04", "31.24", "Cairo", "27", "Sunny", "sunny"},
			{"19.08", "72.88", "Mumbai", "29", "Rain", "rain"},
			{"59.91", "10.75", "Oslo", "-3", "Snow", "snow"}};

	public static HttpServer start(String url) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String[] query = exchange.getRequestURI().getQuery().split("[=&]");
				double lat = Double.parseDouble(query[1]);
				double lon = Double.parseDouble(query[3]);
				String[] nearest = PLACES[0];
				for (String[] place : PLACES) {
					if (distance(place, lat, lon) < distance(nearest, lat, lon))
						nearest = place;
				}
				byte[] body = String.format("{\"city\":\"%s\",\"localTemp\":\"%s\",\"weatherStatus\":\"%s\",\"icon\":\"%s\"}", nearest[2], nearest[3], nearest[4], nearest[5]).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static double distance(String[] place, double lat, double lon) {
		return Math.hypot(Double.parseDouble(place[0]) - lat, Double.parseDouble(place[1]) - lon);
	}
}
