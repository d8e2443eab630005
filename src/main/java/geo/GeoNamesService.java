/*
 * Builds a findNearbyPlaceName request URL from the coordinate and options, fetches it over
 * HttpURLConnection, and parses the XML reply into TextItem objects. The user name and style set
 * through the static setters are shared by every call and also pushed into the library's
 * WebService. Calls block, and they throw on network, HTTP or service errors.
 */
package geo;

import org.geonames.Style;
import org.geonames.WebService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * GeoNames look-up of the places near a coordinate (the web service's findNearbyPlaceName call,
 * with the language and city-set parameters the served client library does not pass).
 * The user name and style are kept in the library's WebService as well. The server is the
 * library's GeoNames server unless the system property "geonames.server" names another base URL.
 */
public final class GeoNamesService {
    public static final String SERVER_PROPERTY = "geonames.server";

    /**
     * Shared by every look-up; while it is null the username parameter is left out of the URL.
     */
    private static String username;
    private static Style style = Style.MEDIUM;

    private GeoNamesService() {
    }

    public static void setUsername(String name) {
        username = name;
        WebService.setUserName(name);
    }

    public static void setStyle(Style newStyle) {
        style = newStyle;
        WebService.setDefaultStyle(newStyle);
    }

    /**
     * The system property wins over the library's server; it is read on every call, so a change
     * applies to the next look-up.
     */
    public static String getServer() {
        return System.getProperty(SERVER_PROPERTY, WebService.getGeoNamesServer());
    }

    /**
     * Places within radius km of the coordinate (0 lets the service choose), at most maxRows,
     * named in the given language; cities names the population set ("cities5000" etc.), or null.
     */
    public static List<TextItem> findNearby(double latitude, double longitude, double radius, int maxRows,
                                            String lang, String cities) throws Exception {
        StringBuilder url = new StringBuilder(getServer()).append("/findNearbyPlaceName?lat=").append(latitude)
                .append("&lng=").append(longitude);
        // Radius and row count are sent only when positive, so 0 leaves them to the service's
        // defaults.
        if (radius > 0) {
            url.append("&radius=").append(radius);
        }
        if (maxRows > 0) {
            url.append("&maxRows=").append(maxRows);
        }
        // Null or empty values are skipped, and style is sent by its enum name, e.g. MEDIUM.
        appendParam(url, "lang", lang);
        appendParam(url, "cities", cities);
        appendParam(url, "style", style == null ? null : style.name());
        appendParam(url, "username", username);
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Ten-second connect and read limits; the finally block disconnects whether parsing
        // succeeds or throws.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("GeoNames answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return parse(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void appendParam(StringBuilder url, String key, String value) throws Exception {
        // Values are URL-encoded as UTF-8, so "New York" is sent as New+York, while keys are
        // appended as given.
        if (value != null && !value.isEmpty()) {
            url.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
    }

    static List<TextItem> parse(InputStream in) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        // A status element anywhere in the reply is the service's error form, turned into an
        // IOException carrying its message.
        NodeList status = doc.getElementsByTagName("status");
        if (status.getLength() > 0) {
            throw new IOException("GeoNames error: " + ((Element) status.item(0)).getAttribute("message"));
        }
        List<TextItem> items = new ArrayList<>();
        NodeList places = doc.getElementsByTagName("geoname");
        for (int i = 0; i < places.getLength(); i++) {
            Element place = (Element) places.item(i);
            String name = text(place, "name");
            String mainName = text(place, "toponymName");
            // English text is set only when the main name exists and differs from the localized
            // name; otherwise it is null.
            String english = mainName != null && !mainName.equals(name) ? mainName : null;
            items.add(new TextItem(name, english, text(place, "adminName1"),
                    number(text(place, "lat")), number(text(place, "lng"))));
        }
        return items;
    }

    private static String text(Element parent, String tag) {
        // Searches all descendants and takes the first match in document order; a missing or empty
        // element gives null.
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        String value = nodes.item(0).getTextContent();
        return value == null || value.isEmpty() ? null : value;
    }

    private static double number(String value) {
        // Missing coordinates become 0, while a malformed number throws NumberFormatException out
        // of parse.
        return value == null ? 0 : Double.parseDouble(value);
    }
}
