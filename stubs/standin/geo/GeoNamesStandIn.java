// Stand-in for the GeoNames web service (api.geonames.org): a loopback HTTP server that answers
// findNearby-style queries (findNearbyPlaceName, findNearby) in the service's XML form from a small
// in-memory place list. Point the app at it with the system property "geonames.server".
package standin.geo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GeoNamesStandIn implements AutoCloseable {

    /** One known place; localNames maps a language code to the place's name in that language. */
    public static final class Place {
        final String name;
        final String adminName1;
        final String countryCode;
        final double lat;
        final double lng;
        final int population;
        final Map<String, String> localNames = new HashMap<>();

        public Place(String name, String adminName1, String countryCode, double lat, double lng, int population) {
            this.name = name;
            this.adminName1 = adminName1;
            this.countryCode = countryCode;
            this.lat = lat;
            this.lng = lng;
            this.population = population;
        }

        public Place localName(String lang, String localName) {
            localNames.put(lang, localName);
            return this;
        }
    }

    private final HttpServer server;
    private final List<Place> places = new ArrayList<>();
    private final List<String> queries = new ArrayList<>();

    public GeoNamesStandIn() throws IOException {
        this(0);
    }

    public GeoNamesStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/findNearbyPlaceName", this::handleFindNearby);
        server.createContext("/findNearby", this::handleFindNearby);
        // Only this fixed list of four places, plus any added with addPlace, is ever searched,
        // while the real GeoNames service searches its whole gazetteer, so a point far from all
        // four still gets the nearest of them.
        places.add(new Place("Berlin", "Berlin", "DE", 52.52437, 13.41053, 3426354).localName("zh", "柏林"));
        places.add(new Place("Potsdam", "Brandenburg", "DE", 52.39886, 13.06566, 129000));
        places.add(new Place("Shenzhen", "Guangdong", "CN", 22.54554, 114.0683, 10358381).localName("zh", "深圳"));
        places.add(new Place("New York City", "New York", "US", 40.71427, -74.00597, 8175133));
    }

    public GeoNamesStandIn addPlace(Place place) {
        places.add(place);
        return this;
    }

    public GeoNamesStandIn start() {
        server.start();
        return this;
    }

    /** Base URL to put into the "geonames.server" property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The query strings received so far. */
    public synchronized List<String> queries() {
        return new ArrayList<>(queries);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handleFindNearby(HttpExchange exchange) throws IOException {
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        synchronized (this) {
            queries.add(exchange.getRequestURI().getRawQuery());
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<geonames>\n");
        int code = 200;
        // The username is only checked for presence, so any value passes, while the real GeoNames
        // service rejects a username that is not a registered account with web services enabled.
        if (!q.containsKey("lat") || !q.containsKey("lng") || !q.containsKey("username")) {
            xml.append("<status message=\"missing parameter lat, lng or username\" value=\"14\"/>\n");
        } else {
            try {
                appendNearby(xml, q);
            } catch (NumberFormatException e) {
                xml.append("<status message=\"invalid number\" value=\"14\"/>\n");
            }
        }
        xml.append("</geonames>\n");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void appendNearby(StringBuilder xml, Map<String, String> q) {
        final double lat = Double.parseDouble(q.get("lat"));
        final double lng = Double.parseDouble(q.get("lng"));
        double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : 0;
        int maxRows = q.containsKey("maxRows") ? Integer.parseInt(q.get("maxRows")) : 1;
        int minPopulation = minPopulation(q.get("cities"));
        String lang = q.get("lang");
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            if (p.population < minPopulation) {
                continue;
            }
            // Radius 0 (or none) means "nearest places", otherwise only places within radius km.
            if (radius > 0 && distanceKm(lat, lng, p.lat, p.lng) > radius) {
                continue;
            }
            found.add(p);
        }
        found.sort(Comparator.comparingDouble(p -> distanceKm(lat, lng, p.lat, p.lng)));
        for (int i = 0; i < found.size() && i < Math.max(1, maxRows); i++) {
            Place p = found.get(i);
            String name = lang != null && p.localNames.containsKey(lang) ? p.localNames.get(lang) : p.name;
            // Every place is written with feature class P and feature code PPL, whatever it is,
            // while the real GeoNames service gives each place its own feature code, and
            // findNearby there can also return features that are not populated places.
            xml.append("<geoname>\n")
                    .append("<toponymName>").append(escape(p.name)).append("</toponymName>\n")
                    .append("<name>").append(escape(name)).append("</name>\n")
                    .append("<lat>").append(p.lat).append("</lat>\n")
                    .append("<lng>").append(p.lng).append("</lng>\n")
                    .append("<countryCode>").append(p.countryCode).append("</countryCode>\n")
                    .append("<fcl>P</fcl>\n<fcode>PPL</fcode>\n")
                    .append("<population>").append(p.population).append("</population>\n")
                    .append("<adminName1>").append(escape(p.adminName1)).append("</adminName1>\n")
                    .append("<distance>").append(String.format(java.util.Locale.ROOT, "%.5f", distanceKm(lat, lng, p.lat, p.lng))).append("</distance>\n")
                    .append("</geoname>\n");
        }
    }

    private static int minPopulation(String cities) {
        if (cities == null || !cities.startsWith("cities")) {
            return 0;
        }
        try {
            return Integer.parseInt(cities.substring("cities".length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
