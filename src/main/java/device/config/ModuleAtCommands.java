/*
 * Reads and writes the settings of a Wi-Fi module over UDP by sending AT-style text commands and
 * parsing replies of the form "+ok=value". Nearly every public method builds its own
 * DeviceRequester for one IP address and opens it. It then performs the handshake in enterCmdMode,
 * sends its commands in a fixed order and, in a finally block, sends AT+Q through exitCmdMode and
 * stops receiving. getModuleInfo differs: it uses a BroadcastDeviceRequester and never enters
 * command mode. Results are wrapped in Result2 as data or as an error code and message, and no
 * state is shared between calls. The nested classes carry parsed values back to the caller, and
 * the write paths end by sending AT+Z several times.
 */
package device.config;

import android.util.Log;

import java.io.IOException;

import logging.DebugLogger;
import result.Result2;
import util.StringUtil;
import welrerio.wifi.library.model.Module;

public class ModuleAtCommands {
    /**
     * Sends the handshake string as a request up to twice, pausing 100 ms before each try and
     * stopping at the first call that returns without throwing; a throwing try is only printed.
     * After the loop, a null or empty reply throws, and every caller catches that and records an
     * error, so no AT command follows a failed handshake. On success it sends "+ok" without
     * reading a reply. Every caller in this class pairs it with exitCmdMode in its finally block.
     */
    public static void enterCmdMode(DeviceRequester requester, String ipAddress) throws Exception {
        String reply = "";
        String command = "HF-A11ASSISTHREAD";
        for (int i = 0; i < 2; i++) {
            Thread.sleep(100L);
            try {
                reply = requester.request(command);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The empty string is also what remains when both tries threw, because reply keeps its
        // initial value.
        if (reply == null || reply.equalsIgnoreCase("")) {
            throw new Exception("enterCMDModeTry failed");
        }
        String ok = "+ok";
        requester.send(ok);
        DebugLogger.log("enterCMDModeTry  OK");
    }

    // AT commands are terminated by CR, so a parameter must not contain line breaks
    private static String atParam(String value) {
        // Null is returned unchanged, and only CR or LF anywhere in the value is rejected; for
        // example "a\nb" throws, while "a,b" passes even though the commands use commas as
        // separators.
        if (value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0)) {
            throw new IllegalArgumentException("line break in AT command parameter");
        }
        return value;
    }

    /**
     * Sends AT+Q twice back to back without reading any reply; an IOException from send propagates
     * to the caller, whose finally block logs it.
     */
    private static void exitCmdMode(DeviceRequester requester, String ipAddress) throws IOException {
        String command = "AT+Q\r";
        for (int i = 0; i < 2; i++) {
            requester.send(command);
        }
    }

    /**
     * Returns true as soon as the AT+Z send returns, without waiting for a reply. A failed
     * handshake or send gives code -99 with the exception message, while an unopened requester
     * gives an error with only a message. The finally block also runs on that early return.
     */
    public static Result2<Boolean> resetModule(String ipAddress) {
        Result2<Boolean> data = new Result2<Boolean>();
        DeviceRequester requester = new DeviceRequester(ipAddress);
        try {
            if (requester.start() == false) {
                data.setError("open udp error!");
                return data;
            }
            ModuleAtCommands.enterCmdMode(requester, ipAddress);
            String command = "AT+Z\r";
            requester.send(command);
            data.setData(true);
        } catch (Exception e) {
            data.setError(-99, e.getMessage());
        } finally {
            // exitCmdMode and stopReceiving share one try here, so an exception from exitCmdMode
            // skips stopReceiving; reloadModule and most other methods use separate try blocks.
            try {
                ModuleAtCommands.exitCmdMode(requester, ipAddress);
                requester.stopReceiving();
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }
        }
        return data;
    }

    /**
     * Follows the same steps as resetModule but sends AT+RELD, and it uses two separate cleanup
     * blocks so stopReceiving still runs when exitCmdMode throws.
     */
    public static Result2<Boolean> reloadModule(String ipAddress) {
        Result2<Boolean> data = new Result2<Boolean>();
        DeviceRequester requester = new DeviceRequester(ipAddress);
        try {
            if (requester.start() == false) {
                data.setError("open udp error!");
                return data;
            }
            ModuleAtCommands.enterCmdMode(requester, ipAddress);
            String command = "AT+RELD\r";
            requester.send(command);
            data.setData(true);
        } catch (Exception e) {
            data.setError(-99, e.getMessage());
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(requester, ipAddress);
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }
            try {
                requester.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }

        }
        return data;
    }

    /**
     * Opens the requester with startSocket(0) instead of start(). It then queries mode, link,
     * station SSID, station key, AP SSID and AP key in that order. Any request exception aborts
     * the remaining queries, and the half-filled config is dropped, because setData is only
     * reached at the end.
     */
    public static Result2<StaConfig> readStaConfig_legacy(String ipAddress) {
        Result2<StaConfig> data = new Result2<StaConfig>();
        DeviceRequester requester = new DeviceRequester(ipAddress);
        try {
            StaConfig config = new StaConfig();
            if (requester.startSocket(0) == false) {
                data.setError("open udp error!");
                return data;
            }
            ModuleAtCommands.enterCmdMode(requester, ipAddress);
            String command = "AT+WMODE\r";
            String response = requester.request(command);
            // Only the exact reply "+ok=STA", ignoring case, counts as station mode here. The link
            // query runs only in this branch, so otherwise linkState keeps its default of 1.
            if (response.equalsIgnoreCase("+ok=STA")) {
                config.staEnabled = true;
                response = requester.request("AT+WSLK\r");
                // Link codes are 1 for "Disconnected", 3 for "RF Off" and 2 when the reply
                // contains "(" after its first character; for example "Net(1)" gives 2, while
                // "(x)" has indexOf 0 and is not counted. A reply matching none of these leaves
                // the default 1.
                if (response.equalsIgnoreCase("Disconnected")) {
                    config.linkState = 1;
                } else if (response.equalsIgnoreCase("RF Off")) {
                    config.linkState = 3;
                } else if (response.indexOf("(") > 0) {
                    config.linkState = 2;
                }
            } else {
                config.staEnabled = false;
            }
            //ssid
            command = "AT+WSSSID\r";
            response = requester.request(command);
            // Because of the startsWith test, indexOf is always 0 here, so "+ok=Home" yields
            // "Home".
            if (response.startsWith("+ok=")) {
                config.ssid = response.substring(response.indexOf("+ok=") + "+ok=".length());
            }
            //wple
            command = "AT+WSKEY\r";
            response = requester.request(command);
            if (response.startsWith("+ok=")) {
                response = response.substring(response.indexOf("+ok=") + "+ok=".length());
                // String.split drops trailing empty fields, so "+ok=WPA2PSK,AES,pw" fills all
                // three values, while "+ok=OPEN,NONE" and "+ok=OPEN,NONE," both fill only two and
                // leave key as "". Only field 2 becomes the key, so "+ok=WPA2PSK,AES,a,b" gives
                // key "a".
                String[] wples = response.split(",");
                if (wples.length >= 3) {
                    config.authMode = wples[0];
                    config.encryption = wples[1];
                    config.key = wples[2];
                } else if (wples.length >= 2) {
                    config.authMode = wples[0];
                    config.encryption = wples[1];
                }
            }
            //ap ssid
            command = "AT+WAP\r";
            response = requester.request(command);
            if (response.startsWith("+ok=")) {
                response = response.substring(response.indexOf("+ok=") + "+ok=".length());
                // The SSID is taken from the second of at least three fields;
                // "+ok=11BGN,MyAp,Auto" gives apSsid "MyAp", which is the layout that setStaWifi
                // writes. A reply with fewer fields leaves apSsid as "".
                String[] values = response.split(",");
                if (values.length >= 3) {
                    config.apSsid = values[1];
                }
            }
            //ap key
            command = "AT+WAKEY\r";
            response = requester.request(command);
            if (response.startsWith("+ok=")) {
                response = response.substring(response.indexOf("+ok=") + "+ok=".length());
                // Applies the same two- or three-field rule as the station key, but fills the AP
                // fields.
                String[] wples = response.split(",");
                if (wples.length >= 3) {
                    config.apAuthMode = wples[0];
                    config.apEncryption = wples[1];
                    config.apKey = wples[2];
                } else if (wples.length >= 2) {
                    config.apAuthMode = wples[0];
                    config.apEncryption = wples[1];
                }
            }
            data.setData(config);
        } catch (Exception e) {
            // On this path the error carries a message only, with no numeric code, unlike the -99
            // used by resetModule.
            data.setError(e.getMessage());
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(requester, ipAddress);
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }

            try {
                requester.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }
        }
        return data;
    }


    /**
     * Runs the same query sequence as readStaConfig_legacy, but opens with start() and accepts a
     * looser mode check. When needVerCode is true it adds one AT+FVEW query at the end, and an
     * exception there also discards the whole config.
     */
    public static Result2<StaConfig> readStaConfig(String ipAddress, boolean needVerCode) {
        Result2<StaConfig> data = new Result2<StaConfig>();
        DeviceRequester requester = new DeviceRequester(ipAddress);
        try {
            StaConfig config = new StaConfig();
            if (requester.start() == false) {
                data.setError("open udp error!");
                return data;
            }
            ModuleAtCommands.enterCmdMode(requester, ipAddress);
            String command = "AT+WMODE\r";
            String response = requester.request(command);
            // Any reply starting with "+ok=" sets staEnabled, so both "+ok=STA" and "+ok=AP" count
            // here.
            if (response.startsWith("+ok=")) {
                config.staEnabled = true;
                response = requester.request("AT+WSLK\r");
                if (response.equalsIgnoreCase("Disconnected")) {
                    config.linkState = 1;
                } else if (response.equalsIgnoreCase("RF Off")) {
                    config.linkState = 3;
                } else if (response.indexOf("(") > 0) {
                    config.linkState = 2;
                }
            } else {
                config.staEnabled = false;
            }
            //ssid
            command = "AT+WSSSID\r";
            response = requester.request(command);
            if (response.startsWith("+ok=")) {
                config.ssid = response.substring(response.indexOf("+ok=") + "+ok=".length());
            }
            //wple
            command = "AT+WSKEY\r";
            response = requester.request(command);
            if (response.startsWith("+ok=")) {
                response = response.substring(response.indexOf("+ok=") + "+ok=".length());
                String[] wples = response.split(",");
                if (wples.length >= 3) {
                    config.authMode = wples[0];
                    config.encryption = wples[1];
                    config.key = wples[2];
                } else if (wples.length >= 2) {
                    config.authMode = wples[0];
                    config.encryption = wples[1];
                }
            }
            //ap ssid
            command = "AT+WAP\r";
            response = requester.request(command);
            if (response.startsWith("+ok=")) {
                response = response.substring(response.indexOf("+ok=") + "+ok=".length());
                String[] values = response.split(",");
                if (values.length >= 3) {
                    config.apSsid = values[1];
                }
            }
            //ap key
            command = "AT+WAKEY\r";
            response = requester.request(command);
            if (response.startsWith("+ok=")) {
                response = response.substring(response.indexOf("+ok=") + "+ok=".length());
                String[] wples = response.split(",");
                if (wples.length >= 3) {
                    config.apAuthMode = wples[0];
                    config.apEncryption = wples[1];
                    config.apKey = wples[2];
                } else if (wples.length >= 2) {
                    config.apAuthMode = wples[0];
                    config.apEncryption = wples[1];
                }
            }
            // fvEnabled becomes true only for a reply starting with "+ok=Enable" with that exact
            // case. When needVerCode is false, AT+FVEW is never sent and fvEnabled keeps its
            // default false.
            if (needVerCode) {
                //get fw version
                command = "AT+FVEW\r";
                response = requester.request(command);
                if (response.startsWith("+ok=Enable")) {
                    config.fvEnabled = true;
                } else {
                    config.fvEnabled = false;
                }
            }
            data.setData(config);
        } catch (Exception e) {
            data.setError(e.getMessage());
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(requester, ipAddress);
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }
            try {
                requester.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }
        }
        return data;
    }

    /**
     * With needCmd false, both the handshake and the closing AT+Q are skipped, so AT+LVER is sent
     * on a freshly opened requester.
     */
    public static Result2<String> getFirmwareVersion(String ipAddress, boolean needCmd) {
        Result2<String> data = new Result2<String>();
        DeviceRequester requester = new DeviceRequester(ipAddress);
        try {
            if (requester.start() == false) {
                data.setError("open udp error!");
                return data;
            }
            if (needCmd) {
                ModuleAtCommands.enterCmdMode(requester, ipAddress);
            }

            String command = "AT+LVER\r";
            String response = "";

            // Makes up to three tries of 2000 ms each, so the loop takes about 6 s at worst.
            // Exceptions are swallowed, and the loop stops at the first non-null reply.
            for (int i = 0; i < 3; i++) {
                try {
                    response = requester.requestWithTimeout(command, 2000);
                    if (response != null) {
                        break;
                    }
                } catch (Exception e) {
                }
            }

            // A reply of "+ok=1.0" yields "1.0". Any other reply, including the "" left when all
            // three tries threw, raises "AT+LVER time out", and the outer catch stores that as the
            // error message.
            if (response.startsWith("+ok=")) {
                data.setData(response.substring(response.indexOf("+ok=") + "+ok=".length()));
            } else {
                throw new Exception("AT+LVER time out");
            }

        } catch (Exception e) {
            data.setError(e.getMessage());

        } finally {
            // The optional exit and stopReceiving share one try, so an exception from exitCmdMode
            // skips stopReceiving.
            try {
                if (needCmd) {
                    ModuleAtCommands.exitCmdMode(requester, ipAddress);
                }
                requester.stopReceiving();
                DebugLogger.log("existCMDModeTry and Close  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }
        }
        return data;
    }

    /**
     * Sends the handshake string through a BroadcastDeviceRequester, so no IP address is needed.
     * Module.parse turns the reply into the result, and because command mode is never entered, the
     * finally block only stops receiving.
     */
    public static Result2<Module> getModuleInfo() {
        Result2<Module> data = new Result2<Module>();
        BroadcastDeviceRequester requester = new BroadcastDeviceRequester();
        try {
            if (requester.start() == false) {
                data.setError("open udp error!");
                return data;
            }
            Module module = null;
            // Makes at most three tries, each waiting up to 2000 ms for a reply.
            for (int i = 0; i < 3; i++) {
                try {
                    // send command
                    String command = "HF-A11ASSISTHREAD";
                    String response = requester.requestWithTimeout(command, 2000);
                    if (response != null && !response.equalsIgnoreCase("")) {
                        // A null from Module.parse goes straight to the next try, without the AT+Q
                        // and pause that follow an exception.
                        module = Module.parse(response);
                        if (module != null) {
                            break;
                        }
                    } else {
                        throw new Exception("Response empty");
                    }
                } catch (IOException ie) {
                    Thread.sleep(100);
                    data.setError(-88, ie.getMessage());
                    return data;
                } catch (Exception ee) {
                    requester.send("AT+Q\r");
                    Thread.sleep(100);
                }
            }
            // After three tries without a parsed module, the result is an error message with no
            // data.
            if (module != null) {
                data.setData(module);
            } else {
                data.setError("getModuleInfo response empty or time out");
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.setError(e.getMessage());
        } finally {
            try {
                requester.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }
        }
        return data;
    }

    /**
     * Queries AT+TCPB and, only when it reports on, AT+TCPLKB. A request exception discards the
     * status and returns the message as an error.
     */
    public static Result2<TcpStatus> getTcpStatus(String ipAddress) {
        Result2<TcpStatus> data = new Result2<TcpStatus>();
        DeviceRequester requester = new DeviceRequester(ipAddress);
        try {
            TcpStatus status = new TcpStatus();
            if (requester.start() == false) {
                data.setError("open udp error!");
                return data;
            }
            enterCmdMode(requester, ipAddress);
            //get TCPB
            String command = "AT+TCPB\r";
            String response = requester.request(command);
            // Only the prefix "+ok=on" enables TCP; "+ok=off" or any other reply leaves it
            // disabled.
            if (response.startsWith("+ok=on")) {
                status.tcpEnabled = true;
            } else {
                status.tcpEnabled = false;
            }
            // When TCP is off, the keep-alive query is not sent and tcpKeepAlive stays false.
            if (status.tcpEnabled) {
                //TCPLKB
                command = "AT+TCPLKB\r";
                response = requester.request(command);
                if (response.startsWith("+ok=on")) {
                    status.tcpKeepAlive = true;
                } else {
                    status.tcpKeepAlive = false;
                }
            }
            data.setData(status);
        } catch (Exception e) {
            data.setError(e.getMessage());
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(requester, ipAddress);
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }

            try {
                requester.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }
        }
        return data;
    }

    /**
     * Works like getTcpStatus but also reads AT+MACID between the two TCP queries. A MACID reply
     * without "+ok=" leaves mac as "".
     */
    public static Result2<TcpStatus> getTcpStatusWithMac(String ipAddress) {
        Result2<TcpStatus> data = new Result2<TcpStatus>();
        DeviceRequester requester = new DeviceRequester(ipAddress);
        try {
            TcpStatus status = new TcpStatus();
            if (requester.start() == false) {
                data.setError("open udp error!");
                return data;
            }
            ModuleAtCommands.enterCmdMode(requester, ipAddress);

            String command = "AT+TCPB\r";
            String response = requester.request(command);
            if (response.startsWith("+ok=on")) {
                status.tcpEnabled = true;
            } else {
                status.tcpEnabled = false;
            }
            //macid
            command = "AT+MACID\r";
            response = requester.request(command);
            if (response.startsWith("+ok=")) {
                status.mac = response.substring(response.indexOf("+ok=") + "+ok=".length());
            }

            if (status.tcpEnabled) {
                //TCPLKB
                command = "AT+TCPLKB\r";
                response = requester.request(command);
                if (response.startsWith("+ok=on")) {
                    status.tcpKeepAlive = true;
                } else {
                    status.tcpKeepAlive = false;
                }
            }
            data.setData(status);
        } catch (Exception e) {
            data.setError(e.getMessage());
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(requester, ipAddress);
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }

            try {
                requester.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }
        }
        return data;
    }

    // TCP counts as enabled when socket B matches one of the given addresses
    public static Result2<TcpStatus> checkSocketConnected(final String ipAddress, String compareActiveIp, String compareActiveIp1, boolean needCmd) {
        Result2<TcpStatus> data = new Result2<TcpStatus>();
        DeviceRequester request = new DeviceRequester(ipAddress);
        try {
            TcpStatus status = new TcpStatus();
            if (request.startSocket(0) == false) {
                data.setError("open udp error!");
                return data;
            }
            if (needCmd) {
                ModuleAtCommands.enterCmdMode(request, ipAddress);
            }

            String command = "AT+SOCKB\r";
            String response = null;

            // Makes up to three tries of 2000 ms each and ignores their exceptions; the first
            // non-null reply ends the loop.
            for (int i = 0; i < 3; i++) {
                try {
                    response = request.requestWithTimeout(command, 2000);
                    if (response != null) {
                        break;
                    }
                } catch (Exception e) {
                }
            }
            //get socketB
            if (response.startsWith("+ok=")) {
                // Accepts three reply shapes: "+ok=X" yields X, a bare "+ok" yields "", and
                // anything else throws "AT+SOCKB time out", which ends the call with an error.
                response = response.substring(response.indexOf("+ok=") + "+ok=".length());
            } else if (response.startsWith("+ok")) {
                response = "";
            } else {
                throw new Exception("AT+SOCKB time out");
            }

            status.socketB = response;
            // Either test is enough: StringUtil.matches against compareActiveIp, or
            // case-insensitive equality with compareActiveIp1.
            if (StringUtil.matches(status.socketB, compareActiveIp) || status.socketB.equalsIgnoreCase(compareActiveIp1)) {
                status.tcpEnabled = true;
            } else {
                status.tcpEnabled = false;
            }
            if (status.tcpEnabled) {
                //get TCPLKB
                for (int i = 0; i < 3; i++) {
                    try {
                        command = "AT+TCPLKB\r";
                        response = request.requestWithTimeout(command, 2000);
                        if (response != null) {
                            break;
                        }
                    } catch (Exception ee) {
                    }
                }
                // After "+ok=", the value must be exactly "on" ignoring case, so "+ok=ON" gives
                // true and "+ok=off" gives false. A reply without "+ok=" throws, and the status is
                // discarded.
                if (response.startsWith("+ok=")) {
                    response = response.substring(response.indexOf("+ok=") + "+ok=".length());
                    if (response.equalsIgnoreCase("on")) {
                        status.tcpKeepAlive = true;
                    } else {
                        status.tcpKeepAlive = false;
                    }
                } else {
                    throw new Exception("AT+TCPLKB time out");
                }
            }
            data.setData(status);
        } catch (Exception e) {
            data.setError(e.getMessage());
        } finally {
            try {
                // AT+Q is sent only when this call performed the handshake itself.
                if (needCmd) {
                    ModuleAtCommands.exitCmdMode(request, ipAddress);
                }
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }
            try {
                request.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }
        }
        return data;
    }

    /**
     * Follows the same steps as checkSocketConnected, but adds a retried AT+MACID query after the
     * socket B comparison. An exception in any step discards the status and returns only the
     * message.
     */
    public static Result2<TcpStatus> checkSocketConnectedWithMac(final String ipAddress, String compareActiveIp, String compareActiveIp1, boolean needCmd) {
        Result2<TcpStatus> data = new Result2<TcpStatus>();
        DeviceRequester request = new DeviceRequester(ipAddress);
        try {
            TcpStatus status = new TcpStatus();
            if (request.startSocket(0) == false) {
                data.setError("open udp error!");
                return data;
            }
            if (needCmd) {
                ModuleAtCommands.enterCmdMode(request, ipAddress);
            }

            String command = "AT+SOCKB\r";
            String response = null;

            for (int i = 0; i < 3; i++) {
                try {
                    response = request.requestWithTimeout(command, 2000);
                    if (response != null) {
                        break;
                    }
                } catch (Exception e) {
                }
            }
            //get socketB
            if (response.startsWith("+ok=")) {
                response = response.substring(response.indexOf("+ok=") + "+ok=".length());
            } else if (response.startsWith("+ok")) {
                response = "";
            } else {
                throw new Exception("AT+SOCKB time out");
            }

            status.socketB = response;
            if (StringUtil.matches(status.socketB, compareActiveIp) || status.socketB.equalsIgnoreCase(compareActiveIp1)) {
                status.tcpEnabled = true;
            } else {
                status.tcpEnabled = false;
            }
            //get Mac
            for (int i = 0; i < 3; i++) {
                try {
                    command = "AT+MACID\r";
                    response = request.requestWithTimeout(command, 2000);
                    // A reply starting with "+ok=TCP" is not accepted as the MAC and triggers
                    // another try; after the third try the last reply is used as it stands.
                    if (response != null && !response.startsWith("+ok=TCP")) {
                        break;
                    }
                } catch (Exception e) {
                }
            }
            // Every MAC reply without the "+ok=" prefix ends the call with an error, even when TCP
            // is disabled.
            if (response.startsWith("+ok=")) {
                status.mac = response.substring(response.indexOf("+ok=") + "+ok=".length());
            } else {
                throw new Exception("AT+SOCKB time out");
            }
            //if tcpEnabed
            if (status.tcpEnabled) {
                //get TCPLKB
                for (int i = 0; i < 3; i++) {
                    try {
                        command = "AT+TCPLKB\r";
                        response = request.requestWithTimeout(command, 2000);
                        if (response != null) {
                            break;
                        }
                    } catch (Exception ee) {
                    }
                }
                if (response.startsWith("+ok=")) {
                    response = response.substring(response.indexOf("+ok=") + "+ok=".length());
                    if (response.equalsIgnoreCase("on")) {
                        status.tcpKeepAlive = true;
                    } else {
                        status.tcpKeepAlive = false;
                    }
                } else {
                    throw new Exception("AT+TCPLKB time out");
                }
            }
            data.setData(status);
        } catch (Exception e) {
            data.setError(e.getMessage());
        } finally {
            try {
                if (needCmd) {
                    ModuleAtCommands.exitCmdMode(request, ipAddress);
                }
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }
            try {
                request.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }
        }
        return data;
    }

    //Get Module Version
    public static Result2<ModuleVersion> getModuleVersion(String ipAddress) {
        // Opens with startSocket(0), enters command mode and reads the MAC and then the version. A
        // missing value shows up as "" in the returned object rather than as an error.
        Result2<ModuleVersion> data = new Result2<>();
        DeviceRequester requester = new DeviceRequester(ipAddress);

        try {
            ModuleVersion version = new ModuleVersion();
            if (requester.startSocket(0) == false) {
                data.setError("open udp error!");
                return data;
            }
            //enter cmd mode
            ModuleAtCommands.enterCmdMode(requester, ipAddress);
            //get mac id
            for (int i = 0; i < 3; i++) {
                // Uses request without a timeout, up to three times. An exception here is not
                // caught inside the loop, so it ends the whole call with an error; replies that
                // never start with "+ok=" leave mac as "".
                String response = requester.request("AT+MACID\r");
                if (response.startsWith("+ok=")) {
                    version.mac = response.substring(response.indexOf("+ok=") + "+ok=".length());
                    break;
                }
            }

            //get version; retried only while the reply is not "+ok="
            for (int i = 0; i < 2; i++) {
                try {
                    String response = requester.requestWithTimeout("AT+LVER\r", 2000);
                    if (response.startsWith("+ok=")) {
                        version.version = response.substring(response.indexOf("+ok=") + "+ok=".length());
                        break;
                    }
                } catch (Exception e) {
                    // An exception stops the retries immediately and leaves version as "".
                    break;
                }
            }

            // The version object is stored even when mac, version or both are "".
            data.setData(version);
        } catch (Exception e) {
            data.setError(e.getMessage());
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(requester, ipAddress);
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }

            try {
                requester.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }
        }
        return data;
    }

    /**
     * Writes the AP SSID and AP key through AT+WAP and AT+WAKEY, the same commands readStaConfig
     * reads into apSsid and the AP key fields. Replies are not examined, so only an exception
     * fails the call.
     */
    public static Result2<Boolean> setStaWifi(String ipAddress, String ssid, boolean secretEnabled, String key) {
        Result2<Boolean> data = new Result2<Boolean>();
        DeviceRequester requester = new DeviceRequester(ipAddress);
        try {
            if (requester.start() == false) {
                data.setError("open udp error!");
                return data;
            }

            ModuleAtCommands.enterCmdMode(requester, ipAddress);
            // For ssid "Home" this sends "AT+WAP=11BGN,Home,Auto\r"; an SSID containing CR or LF
            // throws before anything is written.
            String command = "AT+WAP=11BGN," + atParam(ssid) + ",Auto" + "\r";
            requester.requestWithTimeout(command, 5000);

            // When secretEnabled is false, key is ignored and not even checked by atParam.
            if (secretEnabled) {
                command = "AT+WAKEY=WPA2PSK,AES," + atParam(key) + "\r";
            } else {
                command = "AT+WAKEY=OPEN,NONE\r";
            }
            requester.requestWithTimeout(command, 5000);
            data.setData(true);
        } catch (Exception e) {
            // All failures after the requester opens, whether from the handshake, atParam or a
            // request, are reported with code 11.
            data.setError(11, e.getMessage());
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(requester, ipAddress);
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }

            try {
                requester.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }
        }
        return data;
    }

    /**
     * Writes the station SSID and key, switches to station mode, optionally sets socket B, then
     * sends AT+Z. The integer result is 0 on success. A failure in a write is reported with the
     * stage code held in currentIdx, and a failure before the writes is reported with code 11.
     */
    public static Result2<Integer> configureStaWithSocket(final String ipAddress, String wple_ssid, String wple_auth,
                                                          String wple_enc, String wple_key, String sockb) {
        Result2<Integer> data = new Result2<Integer>();
        DeviceRequester request = new DeviceRequester(ipAddress);
        try {
            if (!request.start()) {
                data.setError("open udp error!");
                return data;
            }

            ModuleAtCommands.enterCmdMode(request, ipAddress);

            // Each "=" becomes the text \\3D and each "," becomes \\2C before the key is placed in
            // the comma-separated AT+WSKEY parameters; for example "a=b" is sent as "a\\3Db". A
            // null key throws NullPointerException here, which gives code 11.
            wple_key = wple_key.replace("=", "\\\\3D").replace(",", "\\\\2C");
            // The stage code is 1 during the SSID and key writes, 2 during the mode write and 3
            // during the socket write; for example a failure on AT+WMODE=STA returns error code 2.
            int currentIdx = 1;
            try {
                String query = "AT+WSSSID=" + atParam(wple_ssid) + "\r";
                request.requestWithTimeout(query, 8000);
                Thread.sleep(100L);

                query = "AT+WSKEY=" + atParam(wple_auth) + "," + atParam(wple_enc) + "," + atParam(wple_key) + "\r";
                request.requestWithTimeout(query, 8000);

                currentIdx = 2;

                Thread.sleep(100L);
                query = "AT+WMODE=STA\r";
                request.requestWithTimeout(query, 8000);

                currentIdx = 3;

                // A null or empty sockb skips AT+SOCKB entirely, and the method still reaches
                // stage 0.
                if (!(sockb == null || sockb.isEmpty())) {
                    Thread.sleep(100L);
                    query = "AT+SOCKB=" + atParam(sockb) + "\r";
                    request.requestWithTimeout(query, 8000);
                }

                // Set to 0 before the AT+Z loop, and since that loop swallows its own exceptions,
                // the result becomes 0 once the writes succeed.
                currentIdx = 0;

                // Sends AT+Z three times, 800 ms apart, which takes about 2.4 s, without reading
                // any reply.
                for (int i = 0; i < 3; i++) {
                    try {
                        request.send("AT+Z\r");
                        Thread.sleep(800);
                    } catch (Exception e) {

                    }
                }
                data.setData(0);
            } catch (Exception e) {
                data.setError(currentIdx, e.getMessage());
            }
        } catch (Exception e) {
            // Covers the handshake and the key escaping, which run before the stage tracking
            // starts.
            data.setError(11, e.getMessage());
        } finally {
            // The "OK" lines below are logged unconditionally, so a log can show an error line
            // followed directly by "OK".
            try {
                ModuleAtCommands.exitCmdMode(request, ipAddress);
            } catch (Exception e) {
                DebugLogger.log("existCMDModeTry  error:" + e.getMessage());
            }

            DebugLogger.log("existCMDModeTry  OK");

            try {
                request.stopReceiving();
            } catch (Exception e) {
                DebugLogger.log("existCMDModeTry  error:" + e.getMessage());
            }

            DebugLogger.log("existCMDModeTry  OK");
        }
        return data;
    }

    /**
     * Uses the same stage codes and sequence as configureStaWithSocket, but logs sockb first.
     * Unlike that method, it sends wple_key without replacing "=" or ",".
     */
    public static Result2<Integer> configureStaWithSocketLogged(final String ipAddress, String wple_ssid, String wple_auth,
                                                                String wple_enc, String wple_key, String sockb) {
        // Logs sockb exactly as given, before atParam checks it.
        Log.d("ATCommandService", "AppFlagForRemoteTCP saveSTAInfoAndOpenRemoteThenRestartForNewAXKModelAnsy svcSockb=" + sockb);
        Result2<Integer> data = new Result2<>();
        DeviceRequester request = new DeviceRequester(ipAddress);
        try {
            if (request.start() == false) {
                data.setError("open udp error!");
                return data;
            }

            enterCmdMode(request, ipAddress);

            int currentIdx = 1;
            try {
                String query = "AT+WSSSID=" + atParam(wple_ssid) + "\r";
                request.requestWithTimeout(query, 8000);
                Thread.sleep(100);

                query = "AT+WSKEY=" + atParam(wple_auth) + "," + atParam(wple_enc) + "," + atParam(wple_key) + "\r";
                request.requestWithTimeout(query, 8000);

                currentIdx = 2;

                Thread.sleep(100);
                query = "AT+WMODE=STA\r";
                request.requestWithTimeout(query, 8000);

                currentIdx = 3;

                if (!(sockb == null || sockb.isEmpty())) {
                    Thread.sleep(100);
                    query = "AT+SOCKB=" + atParam(sockb) + "\r";
                    request.requestWithTimeout(query, 8000);
                }

                currentIdx = 0;

                for (int i = 0; i < 3; i++) {
                    try {
                        request.send("AT+Z\r");
                        Thread.sleep(800);
                    } catch (Exception e) {

                    }
                }
                data.setData(0);
            } catch (Exception e) {
                data.setError(currentIdx, e.getMessage());
            }
        } catch (Exception e) {
            data.setError(11, e.getMessage());
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(request, ipAddress);
            } catch (Exception e) {
                DebugLogger.log("existCMDModeTry  error:" + e.getMessage());
            }

            DebugLogger.log("existCMDModeTry  OK");

            try {
                request.stopReceiving();
            } catch (Exception e) {
                DebugLogger.log("existCMDModeTry  error:" + e.getMessage());
            }

            DebugLogger.log("existCMDModeTry  OK");
        }
        return data;
    }

    /**
     * Sets the station SSID, key and mode, then restarts the module.
     *
     * @return 0 all success
     * 1 ssid or key fail
     * 2 sta fail
     * 11 entering command mode fail
     */
    public static Result2<Integer> configureStaNoSocket(final String ipAddress, String wple_ssid, String wple_auth,
                                                        String wple_enc, String wple_key) {
        Result2<Integer> data = new Result2<Integer>();
        DeviceRequester request = new DeviceRequester(ipAddress);
        try {
            // A requester that fails to open returns an error without any of the codes documented
            // above.
            if (request.start() == false) {
                data.setError("open udp error!");
                return data;
            }

            ModuleAtCommands.enterCmdMode(request, ipAddress);
            // Only stages 1 and 2 exist here, because this method sends no socket command.
            int currentIdx = 1;
            try {
                String query = "AT+WSSSID=" + atParam(wple_ssid) + "\r";
                request.requestWithTimeout(query, 8000);
                Thread.sleep(100L);

                query = "AT+WSKEY=" + atParam(wple_auth) + "," + atParam(wple_enc) + "," + atParam(wple_key) + "\r";
                request.requestWithTimeout(query, 8000);

                currentIdx = 2;

                Thread.sleep(100L);
                query = "AT+WMODE=STA\r";
                request.requestWithTimeout(query, 8000);

                // Reaching 0 means both writes returned; the AT+Z loop below cannot change the
                // result.
                currentIdx = 0;

                for (int i = 0; i < 3; i++) {
                    try {
                        request.send("AT+Z\r");
                        Thread.sleep(800);
                    } catch (Exception e) {

                    }
                }
                data.setData(0);
            } catch (Exception e) {
                data.setError(currentIdx, e.getMessage());
            }
        } catch (Exception e) {
            data.setError(11, e.getMessage());
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(request, ipAddress);
            } catch (Exception e) {
                DebugLogger.log("existCMDModeTry  error:" + e.getMessage());
            }

            DebugLogger.log("existCMDModeTry  OK");

            try {
                request.stopReceiving();
            } catch (Exception e) {
                DebugLogger.log("existCMDModeTry  error:" + e.getMessage());
            }

            DebugLogger.log("existCMDModeTry  OK");
        }
        return data;
    }

    /**
     * Sends AT+SOCKB=NONE and records true for a reply starting with "+ok", otherwise false. It
     * then sends AT+Z three times regardless of that reply.
     */
    public static Result2<Boolean> disableSocketB(String ipAddress) {
        Result2<Boolean> data = new Result2<Boolean>();
        DeviceRequester request = new DeviceRequester(ipAddress);
        try {
            // open socket
            if (request.start() == false) {
                data.setError("open udp error!");
                return data;
            }

            //enter cmd mode
            ModuleAtCommands.enterCmdMode(request, ipAddress);

            //start command
            String cmd = "AT+SOCKB=NONE\r";
            String response = request.requestWithTimeout(cmd, 8000);
            if (response.startsWith("+ok")) {
                data.setData(true);
            } else {
                data.setData(false);
            }

            // These sends are not guarded one by one, so an exception here ends the call with code
            // -99 after data was already set.
            for (int i = 0; i < 3; i++) {
                request.send("AT+Z\r");
                Thread.sleep(800);
            }

        } catch (Exception e) {
            data.setError(-99, e.getMessage());
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(request, ipAddress);
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }

            try {
                request.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }

        }
        return data;
    }

    /**
     * Sends AT+TCPB=off and, only when the reply starts with "+ok", sends the AT+Z loop and
     * reports true. Any other reply returns false without AT+Z, and the finally block still leaves
     * command mode.
     */
    public static Result2<Boolean> disableTcp(String ipAddress) {
        Result2<Boolean> data = new Result2<Boolean>();
        DeviceRequester request = new DeviceRequester(ipAddress);
        try {
            if (request.start() == false) {
                data.setError("open udp error!");
                return data;
            }

            ModuleAtCommands.enterCmdMode(request, ipAddress);

            // turn TCP off
            String cmd = "AT+TCPB=off" + "\r";
            String response = request.requestWithTimeout(cmd, 8000);
            if (!response.startsWith("+ok")) {
                data.setData(false);
                return data;
            }
            // Makes up to three AT+Z requests, each after a 100 ms pause and each waiting up to
            // 8000 ms, and stops at the first reply starting with "+ok". The result is true
            // whatever these replies were.
            for (int i = 0; i < 3; i++) {
                Thread.sleep(100L);
                try {
                    cmd = "AT+Z\r";
                    response = request.requestWithTimeout(cmd, 8000);
                } catch (Exception e) {
                }
                if (response.startsWith("+ok")) {
                    break;
                }
            }

            data.setData(true);
        } catch (Exception e) {
            // The return inside the catch still runs the finally block before the method exits.
            data.setError(-99, e.getMessage());
            return data;
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(request, ipAddress);
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }

            try {
                request.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }

        }
        return data;
    }

    /**
     * When inCmdMode is true, the handshake is done before the write and AT+Q is sent afterwards;
     * when false, both steps are skipped.
     */
    public static Result2<Boolean> setSocketB(String ipAddress, String socketB, boolean inCmdMode) {
        Result2<Boolean> data = new Result2<Boolean>();
        DeviceRequester request = new DeviceRequester(ipAddress);
        try {
            // open socket
            if (request.start() == false) {
                data.setError("open udp error!");
                return data;
            }
            String response = "";
            //enter cmd mode
            if (inCmdMode) {
                ModuleAtCommands.enterCmdMode(request, ipAddress);
            }

            //start command
            atParam(socketB);
            // The atParam call above is kept only for its check: a CR or LF in socketB throws
            // before any write, giving -99, and socketB is then used as given. Up to three tries
            // of 3000 ms each follow, and their exceptions are ignored.
            for (int i = 0; i < 3; i++) {
                try {
                    String cmd = "AT+SOCKB=" + socketB + "\r";
                    response = request.requestWithTimeout(cmd, 3000);
                    if (response != null) {
                        break;
                    }
                } catch (Exception e) {
                }
            }

            // The "" left when all three tries threw gives false, and the AT+Z loop still runs.
            if (response.startsWith("+ok")) {
                data.setData(true);
            } else {
                data.setData(false);
            }

            // AT+Z is sent three times, 800 ms apart, even when the socket write was not
            // acknowledged.
            for (int i = 0; i < 3; i++) {
                request.send("AT+Z\r");
                Thread.sleep(800);
            }

        } catch (Exception e) {
            data.setError(-99, e.getMessage());
        } finally {
            try {
                if (inCmdMode) {
                    ModuleAtCommands.exitCmdMode(request, ipAddress);
                }
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }

            try {
                request.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }

        }
        return data;
    }


    /**
     * Splits remoteHost, then writes the port, the address and TCP on, in that order, each waiting
     * up to 8000 ms. The first reply not starting with "+ok" returns false without undoing the
     * earlier writes and without sending AT+Z.
     */
    public static Result2<Boolean> enableRemoteTcp(String ipAddress, String remoteHost) {
        Result2<Boolean> data = new Result2<Boolean>();
        DeviceRequester request = new DeviceRequester(ipAddress);
        try {
            // open socket
            if (request.start() == false) {
                data.setError("open udp error!");
                return data;
            }

            //enter cmd mode
            ModuleAtCommands.enterCmdMode(request, ipAddress);

            // comma separated: index 1 holds the port, index 2 the address
            String[] tokens = remoteHost.split(",");
            // Field 0 is ignored, so "a,8899,b" gives port "8899" and address "b". Fewer than
            // three fields throw ArrayIndexOutOfBoundsException, which gives code -99 before any
            // write.
            String remotePort = atParam(tokens[1]);
            String remoteAddr = atParam(tokens[2]);

            // set port
            String cmd = "AT+TCPPTB=" + remotePort + "\r";
            String response = request.requestWithTimeout(cmd, 8000);
            if (!response.startsWith("+ok")) {
                data.setData(false);
                return data;
            }
            //set addr
            cmd = "AT+TCPADDB=" + remoteAddr + "\r";
            response = request.requestWithTimeout(cmd, 8000);
            if (!response.startsWith("+ok")) {
                data.setData(false);
                return data;
            }

            // turn TCP on
            cmd = "AT+TCPB=on" + "\r";
            response = request.requestWithTimeout(cmd, 8000);
            if (!response.startsWith("+ok")) {
                data.setData(false);
                return data;
            }

            // Uses the same AT+Z loop as disableTcp: up to three tries, stopping at a "+ok" reply,
            // with true returned regardless.
            for (int i = 0; i < 3; i++) {
                Thread.sleep(100L);
                try {
                    cmd = "AT+Z\r";
                    response = request.requestWithTimeout(cmd, 8000);
                } catch (Exception e) {
                }
                if (response.startsWith("+ok")) {
                    break;
                }
            }

            data.setData(true);
        } catch (Exception e) {
            data.setError(-99, e.getMessage());
            return data;
        } finally {
            try {
                ModuleAtCommands.exitCmdMode(request, ipAddress);
                DebugLogger.log("existCMDModeTry  OK");
            } catch (Exception ee) {
                DebugLogger.log("existCMDModeTry  error:" + ee.getMessage());
            }

            try {
                request.stopReceiving();
                DebugLogger.log("request.close()  OK");
            } catch (Exception e) {
                DebugLogger.log("request.close()  error:" + e.getMessage());
            }
        }

        return data;
    }


    /**
     * Filled by getModuleVersion; a field left as "" means that value was not obtained.
     */
    public static class ModuleVersion {
        public String mac = "";
        public String version = "";
    }

    /**
     * Filled by readStaConfig and readStaConfig_legacy. The station fields come from the AT+WMODE,
     * AT+WSLK, AT+WSSSID and AT+WSKEY replies, and the ap fields from the AT+WAP and AT+WAKEY
     * replies.
     */
    public static class StaConfig {
        public boolean staEnabled = false;
        /**
         * Holds 1 for "Disconnected", 2 for a reply containing "(" and 3 for "RF Off"; because the
         * default is also 1, an unmatched reply cannot be told apart from "Disconnected".
         */
        public int linkState = 1;
        public String ssid = "";
        public String authMode = "";
        public String encryption = "";
        public String key = "";


        public String apSsid = "";
        public String apAuthMode = "";
        public String apEncryption = "";
        public String apKey = "";
        public String apPassword = "";
        /**
         * Set only when readStaConfig is called with needVerCode true.
         */
        public boolean fvEnabled = false;
    }

    /**
     * Filled by getTcpStatus, getTcpStatusWithMac and the two checkSocketConnected methods. mac is
     * set only by the two WithMac methods, and socketB only by the checkSocketConnected methods.
     */
    public static class TcpStatus {
        public boolean tcpEnabled = false;
        /**
         * Queried only when tcpEnabled is true, so it stays false whenever TCP is off.
         */
        public boolean tcpKeepAlive = false;
        public String mac = "";
        public String socketB = "";
    }

}
