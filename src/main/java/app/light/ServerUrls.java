package app.light;

/**
 * Holds mutable static endpoint strings: one base URL and four entries that each give a protocol,
 * a port and a host.
 */
public class ServerUrls {
    public static String baseUrl = "https://api.example/app/";
    public static String tcpEndpoint8805 = "TCP,8805,relay-b8805.example";
    public static String tcpEndpoint8806 = "TCP,8806,relay-c8806.example";
    public static String tcpEndpoint8815 = "TCP,8815,relay-r8815.example";
    public static String tcpEndpoint8816 = "TCP,8816,relay-r8816.example";
}
