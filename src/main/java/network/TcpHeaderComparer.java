/*
 * Compares two TCP header strings by parsing each into port, token and suffix with a regular
 * expression, then comparing the parts case-insensitively.
 */
package network;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TcpHeaderComparer {
    protected static class TcpInfo {
        public String port = "";
        public String token = "";
        public String suffix = "";
    }
    /**
     * Expects TCP, a 4 to 5 digit port, a token of ra plus 6 word characters or mh plus 7, up to
     * two digits, a dot and a suffix; the digits before the dot are dropped. Returns null on no
     * match or any exception, including null text.
     */
    private static TcpInfo parseTcpInfo(String text) {
        final String regex = "^TCP,(\\d{4,5}),(ra\\w{6}|mh\\w{7})(\\d{0,2})\\.(.*)";
        try {
            final Pattern pattern = Pattern.compile(regex);
            final Matcher matcher = pattern.matcher(text);

            if (!matcher.matches()) {
                return null;
            }

            if (matcher.groupCount() + 1 < 4) {
                return null;
            }

            TcpInfo info = new TcpInfo();
            info.port = matcher.group(1);
            info.token = matcher.group(2);
            info.suffix = matcher.group(4);
            System.out.println(text + ":" + info.port + "," + info.token + "," + info.suffix);
            return info;
        } catch(Exception exception) {
            return null;
        }
    }

    /**
     * Both texts must parse. TCP,8080,raabcdef12.Log and TCP,8080,raABCDEF.log count as equal,
     * because the digits before the dot are ignored and case does not matter.
     */
    public static boolean isSameTcpInfo(String text1, String text2) {
        TcpInfo tcpInfo1 = parseTcpInfo(text1);
        TcpInfo tcpInfo2 = parseTcpInfo(text2);
        if (tcpInfo1 == null || tcpInfo2 == null) {
            return false;
        }

        if (!tcpInfo1.port.equalsIgnoreCase(tcpInfo2.port)) {
            return false;
        }
        if (!tcpInfo1.token.equalsIgnoreCase(tcpInfo2.token)) {
            return false;
        }
        if (!tcpInfo1.suffix.equalsIgnoreCase(tcpInfo2.suffix)) {
            return false;
        }
        return true;
    }
}
