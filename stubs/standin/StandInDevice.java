// Stand-in for an LED Wi-Fi controller (the device), not the device's firmware: one hosted device
// with its TCP control port (5577 in the app), its AT command settings and the log of what it received.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class StandInDevice {
    /** First bytes of a frame (app.core.CommandPackage.HEADER, DeviceTransport.buildHeader). */
    private static final byte[] FRAME_LEAD = {(byte) 0xB0, (byte) 0xB1, (byte) 0xB2, (byte) 0xB3};

    public final String ip;
    public final int tcpPort;
    public final String mac;
    public final String moduleId;
    private final LedState state;
    private final Map<String, String> at = new LinkedHashMap<>();
    private volatile boolean commandMode;
    private final List<String> atReceived = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final List<byte[]> received = new ArrayList<>();
    private final List<Socket> connections = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private ServerSocket server;

    public StandInDevice(String ip, int tcpPort, String mac, String moduleId, int deviceType, int ledVersion, int timerReplyLength) {
        this.ip = ip;
        this.tcpPort = tcpPort;
        this.mac = mac;
        this.moduleId = moduleId;
        this.state = new LedState(deviceType, ledVersion, timerReplyLength);
        resetSettings();
    }

    public LedState state() {
        return state;
    }

    /** AT settings by command name (WMODE, WSSSID, WSKEY, SOCKB, TCPB, ...); tests may preset them. */
    public Map<String, String> atSettings() {
        return at;
    }

    /** The discovery reply line read by Module.parse: ip,mac,moduleId. */
    public String discoveryLine() {
        return ip + "," + mac + "," + moduleId;
    }

    // ---- UDP 48899: discovery and AT commands (device.config.ModuleAtCommands / DeviceRequester) ----

    /** Answers one datagram's text; null means no reply. */
    public synchronized String onUdpText(String text) {
        String line = text.trim();
        if (line.equalsIgnoreCase("HF-A11ASSISTHREAD")) return discoveryLine();
        // ModuleAtCommands.enterCmdMode acknowledges the discovery reply with "+ok" and awaits nothing
        if (line.equalsIgnoreCase("+ok")) {
            commandMode = true;
            return null;
        }
        // the maker's AK001-ZJ2 modules take AT commands without the handshake (BaseModuleType.needsCmdMode)
        if (!(commandMode || moduleId.startsWith("AK001-ZJ2")) || !line.regionMatches(true, 0, "AT+", 0, 3)) return null;
        atReceived.add(line);
        int eq = line.indexOf('=');
        String name = (eq < 0 ? line.substring(3) : line.substring(3, eq)).toUpperCase();
        String value = eq < 0 ? null : line.substring(eq + 1);
        switch (name) {
            case "Q": commandMode = false; return null;  // exitCmdMode sends it without waiting
            case "Z": commandMode = false; return "+ok"; // enableRemoteTcp / disableTcp wait for "+ok"
            case "RELD": resetSettings(); return "+ok";
            case "MACID": return "+ok=" + mac;
            // readStaConfig compares the whole reply: "Disconnected", or linked when it holds "(";
            // the device's own MAC stands in for the router's BSSID
            case "WSLK": return "STA".equalsIgnoreCase(at.get("WMODE")) && !at.get("WSSSID").isEmpty()
                    ? at.get("WSSSID") + "(" + formatMac() + ")" : "Disconnected";
            default: break;
        }
        if (!at.containsKey(name)) return "+ERR=-2";
        if (value == null) return "+ok=" + at.get(name);
        at.put(name, value);
        // OTAActivity polls AT+LVER until it holds the version named in the upgrade URL
        if (name.equals("UPURL") && value.contains("version=")) {
            String v = value.substring(value.indexOf("version=") + 8);
            at.put("LVER", v.split("[&,]")[0]);
            return "+ok=";
        }
        return name.equals("UPURL") ? "+ok=" : "+ok";
    }

    /** Every AT command the device took over UDP, oldest first. */
    public List<String> atReceived() {
        return new ArrayList<>(atReceived);
    }

    public boolean inCommandMode() {
        return commandMode;
    }

    private void resetSettings() {
        at.clear();
        at.put("WMODE", "AP");
        at.put("WSSSID", "");
        at.put("WSKEY", "OPEN,NONE,");
        // setStaWifi writes "11BGN,<ssid>,Auto"; the device AP names start with LEDnet (DeviceDiscoverBase)
        at.put("WAP", "11BGN,LEDnet" + mac.substring(Math.max(0, mac.length() - 6)) + ",Auto");
        at.put("WAKEY", "OPEN,NONE");
        at.put("FVEW", "Enable");
        at.put("LVER", String.valueOf(state.ledVersion));
        at.put("TCPB", "off");
        at.put("TCPLKB", "off");
        at.put("TCPPTB", "");
        at.put("TCPADDB", "");
        at.put("SOCKB", "NONE");
        at.put("UPURL", "");
    }

    private String formatMac() {
        return mac.replaceAll("(..)(?!$)", "$1:");
    }

    // ---- TCP control port ----

    public synchronized void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(ip), tcpPort));
        startThread("standin-accept-" + ip, this::acceptLoop);
    }

    private void startThread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        synchronized (threads) {
            threads.add(t);
        }
        t.start();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                synchronized (connections) {
                    connections.add(s);
                }
                startThread("standin-conn-" + ip, () -> serve(s));
            }
        } catch (IOException e) {
            // server closed
        }
    }

    private void serve(Socket s) {
        byte[] pending = new byte[0];
        byte[] buf = new byte[2048];
        try (InputStream in = s.getInputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] data = Arrays.copyOf(pending, pending.length + n);
                System.arraycopy(buf, 0, data, pending.length, n);
                int at = 0;
                while (at < data.length) {
                    byte[] rest = Arrays.copyOfRange(data, at, data.length);
                    // a frame is told apart from a raw command by its lead bytes
                    int used = startsWith(FRAME_LEAD, Arrays.copyOf(rest, Math.min(4, rest.length)))
                            ? handleFrames(s, rest) : handleRaw(s, rest);
                    if (used == 0) break;
                    at += used;
                }
                pending = Arrays.copyOfRange(data, at, data.length);
            }
        } catch (IOException e) {
            // connection dropped or closed
        } finally {
            closeQuietly(s);
            synchronized (connections) {
                connections.remove(s);
            }
        }
    }

    /**
     * Frames: B0 B1 B2 B3 | cmd_hi cmd_lo | ver | seq | len_hi len_lo | payload | checksum
     * (DeviceTransport.buildHeader, SequencedDeviceClient.FrameBuffer). Replies reuse the request's
     * header bytes 4..7, so the seq that FramedDevice / BufferedDevice match comes back unchanged.
     * Returns how many bytes whole frames took; 0 while the first frame is incomplete.
     */
    private int handleFrames(Socket s, byte[] data) throws IOException {
        int at = 0;
        while (data.length - at >= 11 && startsWith(Arrays.copyOfRange(data, at, data.length), FRAME_LEAD)) {
            int len = ((data[at + 8] & 0xFF) << 8) | (data[at + 9] & 0xFF);
            if (data.length - at < len + 11) break;
            byte[] frame = Arrays.copyOfRange(data, at, at + len + 11);
            at += frame.length;
            byte[] payload = Arrays.copyOfRange(frame, 10, 10 + len);
            // the state changes before the command is seen received
            byte[] reply = state.handle(payload);
            record(payload);
            if (reply != null) {
                byte[] out = new byte[reply.length + 11];
                System.arraycopy(frame, 0, out, 0, 8);
                out[8] = (byte) (reply.length >> 8);
                out[9] = (byte) reply.length;
                System.arraycopy(reply, 0, out, 10, reply.length);
                out[out.length - 1] = LedState.checksum(out, out.length - 1);
                write(s, out);
            }
        }
        return at;
    }

    /**
     * Raw commands end in their sum checksum (CommandBuilder.sumChecksum). A read holding one
     * command is taken whole; several commands written back to back are cut at the first prefix
     * whose last byte is its checksum. A read with no such prefix is taken as one command.
     */
    private int handleRaw(Socket s, byte[] data) throws IOException {
        int at = 0;
        while (at < data.length) {
            byte[] rest = Arrays.copyOfRange(data, at, data.length);
            int end = rest.length;
            if (!LedState.hasValidChecksum(rest)) {
                for (int i = 2; i < rest.length; i++) {
                    if (LedState.hasValidChecksum(Arrays.copyOf(rest, i))) {
                        end = i;
                        break;
                    }
                }
            }
            byte[] cmd = Arrays.copyOf(rest, end);
            at += end;
            // the module answers its discovery text on the control port with its log (device log, network diagnosis)
            byte[] reply = new String(cmd, java.nio.charset.StandardCharsets.US_ASCII).equals("HF-A11ASSISTHREAD") ? log() : state.handle(cmd);
            record(cmd);
            if (reply != null) write(s, reply);
        }
        return at;
    }

    /** The module's log: its discovery line, AT settings and light state. */
    public synchronized byte[] log() {
        return (discoveryLine() + " " + at + " " + state).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static void write(Socket s, byte[] out) throws IOException {
        synchronized (s) {
            s.getOutputStream().write(out);
            s.getOutputStream().flush();
        }
    }

    private static boolean startsWith(byte[] data, byte[] lead) {
        return data.length >= lead.length && Arrays.equals(Arrays.copyOf(data, lead.length), lead);
    }

    // ---- what tests read ----

    private void record(byte[] cmd) {
        synchronized (received) {
            received.add(cmd);
            received.notifyAll();
        }
    }

    /** Every command received over TCP, frames unwrapped to their payload, oldest first. */
    public List<byte[]> received() {
        synchronized (received) {
            List<byte[]> copy = new ArrayList<>();
            for (byte[] b : received) copy.add(b.clone());
            return copy;
        }
    }

    public byte[] lastCommand() {
        synchronized (received) {
            return received.isEmpty() ? null : received.get(received.size() - 1).clone();
        }
    }

    public void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }

    /** First received command matching, waiting up to timeoutMs for one to arrive; null if none. */
    public byte[] awaitCommand(Predicate<byte[]> match, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (byte[] b : received) {
                    if (match.test(b)) return b.clone();
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    /** Closes every open control connection, as a device dropping off the network would. */
    public void dropConnections() {
        synchronized (connections) {
            for (Socket s : connections) closeQuietly(s);
            connections.clear();
        }
    }

    public int connectionCount() {
        synchronized (connections) {
            return connections.size();
        }
    }

    public void close() {
        synchronized (this) {
            if (server != null) closeQuietly(server);
        }
        dropConnections();
        List<Thread> all;
        synchronized (threads) {
            all = new ArrayList<>(threads);
            threads.clear();
        }
        for (Thread t : all) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
