/*
 * A loopback HTTP server that answers place search, reverse lookup and IP lookup from the fixed
 * CITIES and BLOCKS tables rather than real map or address data. Any point therefore resolves to
 * the nearest of 28 cities, and only four address blocks locate. handle routes by path and ignores
 * every query parameter except q, lat and lon.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the geocoding services the app calls (place search by name, reverse geocoding,
 * IP location and the IP country code), which cannot be reached here. An HTTP server on
 * 127.0.0.1 over the small city list below:
 * GET /search?q=NAME    -> JSON array of {display_name, lat, lon}: cities whose name or country
 *                          has a word starting with each word of NAME (case and accents ignored)
 * GET /reverse?lat=&lon= -> {display_name, address:{city, country, country_code}} of the nearest city
 * GET /json[/IP]         -> {status, city, country, countryCode, lat, lon, query} for IP (default:
 *                          the caller's address), from the address blocks below
 * GET /pep/gcc           -> the caller's country code, as plain text
 */
public class GeocodingStandIn {
    /** name, country, country code, latitude, longitude */
    static final String[][] CITIES = {
            {"Hanoi", "Vietnam", "VN", "21.0285", "105.8542"},
            {"Ho Chi Minh City", "Vietnam", "VN", "10.8231", "106.6297"},
            {"Da Nang", "Vietnam", "VN", "16.0544", "108.2022"},
            {"Hai Phong", "Vietnam", "VN", "20.8449", "106.6881"},
            {"Hue", "Vietnam", "VN", "16.4637", "107.5909"},
            {"Bangkok", "Thailand", "TH", "13.7563", "100.5018"},
            {"Tokyo", "Japan", "JP", "35.6762", "139.6503"},
            {"Osaka", "Japan", "JP", "34.6937", "135.5023"},
            {"Seoul", "South Korea", "KR", "37.5665", "126.9780"},
            {"Beijing", "China", "CN", "39.9042", "116.4074"},
            {"Singapore", "Singapore", "SG", "1.3521", "103.8198"},
            {"Sydney", "Australia", "AU", "-33.8688", "151.2093"},
            {"Delhi", "India", "IN", "28.7041", "77.1025"},
            {"Moscow", "Russia", "RU", "55.7558", "37.6173"},
            {"Paris", "France", "FR", "48.8566", "2.3522"},
            {"London", "United Kingdom", "GB", "51.5074", "-0.1278"},
            {"Berlin", "Germany", "DE", "52.5200", "13.4050"},
            {"Madrid", "Spain", "ES", "40.4168", "-3.7038"},
            {"Rome", "Italy", "IT", "41.9028", "12.4964"},
            {"Cairo", "Egypt", "EG", "30.0444", "31.2357"},
            {"New York", "United States", "US", "40.7128", "-74.0060"},
            {"Los Angeles", "United States", "US", "34.0522", "-118.2437"},
            {"Chicago", "United States", "US", "41.8781", "-87.6298"},
            {"Newcastle", "United Kingdom", "GB", "54.9783", "-1.6178"},
            {"Toronto", "Canada", "CA", "43.6532", "-79.3832"},
            {"Mexico City", "Mexico", "MX", "19.4326", "-99.1332"},
            {"Sao Paulo", "Brazil", "BR", "-23.5505", "-46.6333"},
            {"Buenos Aires", "Argentina", "AR", "-34.6037", "-58.3816"},
    };

    /** address block (first address, prefix length) -> city name; the loopback block is Hanoi */
    static final String[][] BLOCKS = {
            {"127.0.0.0", "8", "Hanoi"},
            {"192.0.2.0", "24", "Paris"},
            {"198.51.100.0", "24", "New York"},
            {"203.0.113.0", "24", "Tokyo"},
    };

    private final HttpServer server;

    private GeocodingStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in on a free port of 127.0.0.1. */
    public static GeocodingStandIn start() throws IOException {
        GeocodingStandIn standIn = new GeocodingStandIn();
        standIn.server.start();
        return standIn;
    }

    /** The base URL the app's settings point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int code = 200;
        String body;
        try {
            if (path.equals("/search")) {
                body = search(q.getOrDefault("q", ""));
            } else if (path.equals("/reverse")) {
                String[] c = nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
                body = "{\"display_name\":\"" + c[0] + ", " + c[1] + "\",\"address\":{\"city\":\"" + c[0]
                        + "\",\"country\":\"" + c[1] + "\",\"country_code\":\"" + c[2].toLowerCase(Locale.US) + "\"}}";
            } else if (path.startsWith("/json") || path.equals("/pep/gcc")) {
                String ip = path.startsWith("/json/") ? path.substring(6)
                        : ex.getRemoteAddress().getAddress().getHostAddress();
                // Loopback callers land in Hanoi and the three documentation blocks in their
                // cities, where a real IP lookup service reports such reserved addresses as
                // failures; every other address fails here.
                String[] c = locate(ip);
                if (path.equals("/pep/gcc")) {
                    body = c == null ? "" : c[2];
                } else if (c == null) {
                    body = "{\"status\":\"fail\",\"message\":\"unknown address\",\"query\":\"" + ip + "\"}";
                } else {
                    body = "{\"status\":\"success\",\"city\":\"" + c[0] + "\",\"country\":\"" + c[1]
                            + "\",\"countryCode\":\"" + c[2] + "\",\"lat\":" + c[3] + ",\"lon\":" + c[4]
                            + ",\"query\":\"" + ip + "\"}";
                }
            } else {
                code = 404;
                body = "not found";
            }
        } catch (RuntimeException e) {
            code = 400;
            body = "bad request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[")
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String search(String name) {
        String[] words = fold(name).split("[\\s,]+");
        StringBuilder sb = new StringBuilder("[");
        for (String[] c : CITIES) {
            String[] cityWords = fold(c[0] + " " + c[1]).split("\\s+");
            boolean all = !fold(name).trim().isEmpty();
            for (String w : words) {
                boolean found = w.isEmpty();
                for (String cw : cityWords) {
                    found |= cw.startsWith(w);
                }
                all &= found;
            }
            if (all) {
                if (sb.length() > 1) sb.append(',');
                // display_name is just "City, Country", much shorter than the full address chain
                // that real search results carry.
                sb.append("{\"display_name\":\"").append(c[0]).append(", ").append(c[1])
                        .append("\",\"lat\":\"").append(c[3]).append("\",\"lon\":\"").append(c[4]).append("\"}");
            }
        }
        return sb.append(']').toString();
    }

    static String[] nearest(double lat, double lon) {
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new IllegalArgumentException("lat/lon out of range");
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] c : CITIES) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(Double.parseDouble(c[3]));
            double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(c[4]) - lon);
            double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                    + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            double d = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    static String[] locate(String ip) {
        long address = ipv4(ip);
        for (String[] b : BLOCKS) {
            int bits = Integer.parseInt(b[1]);
            long mask = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
            if (address >= 0 && (address & mask) == (ipv4(b[0]) & mask)) {
                for (String[] c : CITIES) {
                    if (c[0].equals(b[2])) return c;
                }
            }
        }
        return null;
    }

    private static long ipv4(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4) return -1;
        long v = 0;
        for (String p : parts) {
            v = (v << 8) | (Integer.parseInt(p) & 0xff);
        }
        return v;
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.US).trim();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
