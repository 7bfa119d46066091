/*
 * Stand-in for the weather service (Dark Sky form), which cannot be had here. A plain JDK HTTP
 * server on 127.0.0.1 that answers GET /forecast/{key}/{lat},{lon} with a forecast computed from
 * the coordinates and the time: temperature from latitude, season and hour; weather systems
 * passing every 37 hours; wind growing with latitude, and a wind warning wherever it reaches gale
 * force in the next 24 hours. Requests whose path contains a string given to failOn are answered
 * with HTTP 500.
 */
package standins;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WeatherStandIn {
    private static final double GALE_MS = 17.2;

    private final HttpServer server;
    private final Set<String> failures = ConcurrentHashMap.newKeySet();
    private volatile long timeShiftMillis;

    private WeatherStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in on a free port of 127.0.0.1. */
    public static WeatherStandIn start() throws IOException {
        WeatherStandIn standIn = new WeatherStandIn();
        standIn.server.start();
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Requests whose path contains this text fail from now on. */
    public void failOn(String pathPart) {
        failures.add(pathPart);
    }

    /** Answers as if the clock were this much later (earlier when negative). */
    public void shiftTime(long millis) {
        timeShiftMillis = millis;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        String[] parts = path.split("/");
        try {
            for (String failure : failures) {
                if (path.contains(failure)) {
                    throw new IllegalStateException("failure asked for " + failure);
                }
            }
            if (parts.length < 4 || !"forecast".equals(parts[1])) {
                status = 404;
                body = "{\"code\":404,\"error\":\"unknown path\"}";
            } else {
                // The key in parts[2] is never read, so any key is accepted, whereas the real
                // service answers an unknown key with 403. A coordinate that is not a number or
                // lacks its comma gives 500 here through the catch below, where the real service
                // answers 400.
                String[] latLon = parts[3].split(",");
                // Query parameters such as units and exclude are ignored. Values always come out
                // in Celsius and metres per second, while the real service defaults to US units
                // (Fahrenheit, mph) unless units is given.
                long now = (System.currentTimeMillis() + timeShiftMillis) / 1000L;
                body = new Gson().toJson(forecast(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), now));
            }
        } catch (RuntimeException e) {
            status = 500;
            body = "{\"code\":500,\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> forecast(double lat, double lon, long now) {
        int offset = (int) Math.max(-12, Math.min(12, Math.round(lon / 15.0)));
        Map<String, Object> json = new LinkedHashMap<>();
        // The zone is a fixed Etc/GMT offset rounded from longitude, one hour per 15 degrees,
        // clamped to ±12. For example, lon -74 gives -5 and "Etc/GMT+5". The real service returns
        // the place's IANA zone name, and its offset follows daylight saving time.
        json.put("timezone", offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset));
        json.put("offset", offset);
        json.put("currently", conditions(lat, lon, offset, now));

        long hourStart = now - Math.floorMod(now, 3600L);
        List<Map<String, Object>> hours = new ArrayList<>();
        for (int i = 0; i < 49; i++) {
            hours.add(conditions(lat, lon, offset, hourStart + i * 3600L));
        }
        json.put("hourly", block(hours));

        long dayStart = now - Math.floorMod(now + offset * 3600L, 86400L);
        List<Map<String, Object>> days = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            days.add(day(lat, lon, offset, dayStart + i * 86400L));
        }
        json.put("daily", block(days));

        List<Map<String, Object>> alerts = new ArrayList<>();
        Long windFrom = null;
        long windTo = 0;
        double maxWind = 0;
        for (Map<String, Object> hour : hours.subList(0, 24)) {
            double wind = (Double) hour.get("windSpeed");
            if (wind >= GALE_MS) {
                long time = (Long) hour.get("time");
                windFrom = windFrom == null ? time : windFrom;
                windTo = time + 3600L;
                maxWind = Math.max(maxWind, wind);
            }
        }
        if (windFrom != null) {
            Map<String, Object> alert = new LinkedHashMap<>();
            alert.put("title", "Wind Warning");
            alert.put("time", windFrom);
            alert.put("expires", windTo);
            alert.put("description", "Winds up to " + Math.round(maxWind * 3.6) + " km/h are expected.");
            alert.put("uri", baseUrl() + "/alerts/" + lat + "," + lon + "/" + windFrom);
            alerts.add(alert);
        }
        json.put("alerts", alerts);
        return json;
    }

    private static Map<String, Object> block(List<Map<String, Object>> data) {
        Map<String, Object> block = new LinkedHashMap<>();
        block.put("summary", data.get(0).get("summary"));
        block.put("data", data);
        return block;
    }

    /** Weather systems pass every 37 hours, at a phase that depends on the place. */
    private static double wave(double lat, double lon, long t) {
        return Math.sin(lat * 0.31 + lon * 0.17 + t / 3600.0 * 2 * Math.PI / 37.0);
    }

    private static double localHour(int offset, long t) {
        return Math.floorMod(t + offset * 3600L, 86400L) / 3600.0;
    }

    private static double dayOfYear(long t) {
        return (t / 86400.0) % 365.2425;
    }

    private static double temperature(double lat, int offset, long t) {
        double season = Math.cos(2 * Math.PI * (dayOfYear(t) - 196) / 365.2425) * (lat >= 0 ? 1 : -1);
        return 28 - 0.45 * Math.abs(lat) + 0.2 * Math.abs(lat) * season
                + 5 * Math.cos(2 * Math.PI * (localHour(offset, t) - 15) / 24.0);
    }

    private static Map<String, Object> conditions(double lat, double lon, int offset, long t) {
        double wave = wave(lat, lon, t);
        double temperature = temperature(lat, offset, t);
        double probability = Math.max(0.05, Math.min(0.95, 0.5 + 0.45 * wave));
        double intensity = probability > 0.6 ? (probability - 0.6) * 5 : 0;
        double cloudCover = 0.1 + 0.8 * (0.5 + 0.5 * wave);
        double wind = (2 + Math.abs(lat) / 3.0) * (0.8 + 0.1 * (1 + Math.cos(2 * Math.PI * t / 86400.0 + lon)));
        String summary;
        if (intensity > 0) {
            summary = temperature <= 1 ? "Snow" : "Rain";
        } else if (cloudCover > 0.75) {
            summary = "Overcast";
        } else if (cloudCover > 0.4) {
            summary = "Partly Cloudy";
        } else {
            summary = "Clear";
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("time", t);
        c.put("summary", summary);
        c.put("precipProbability", round(probability));
        c.put("precipType", temperature <= 1 ? "snow" : "rain");
        c.put("temperature", round(temperature));
        c.put("windSpeed", round(wind));
        return c;
    }

    private static Map<String, Object> day(double lat, double lon, int offset, long start) {
        Map<String, Object> noon = conditions(lat, lon, offset, start + 13 * 3600L);
        Map<String, Object> d = new LinkedHashMap<>(noon);
        d.put("time", start);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double probability = 0;
        for (int h = 0; h < 24; h++) {
            long t = start + h * 3600L;
            double temperature = round(temperature(lat, offset, t));
            min = Math.min(min, temperature);
            max = Math.max(max, temperature);
            probability = Math.max(probability, Math.max(0.05, Math.min(0.95, 0.5 + 0.45 * wave(lat, lon, t))));
        }
        d.remove("temperature");
        d.put("temperatureMin", min);
        d.put("temperatureMax", max);
        d.put("precipProbability", round(probability));
        return d;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
