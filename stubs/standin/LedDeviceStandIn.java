// Stand-in for LED Wi-Fi controllers (the devices), not the devices' firmware: hosts one or more
// stand-in devices on loopback addresses, with the UDP discovery/AT port and a TCP control port each.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * UDP: the discovery address (default 127.0.0.1:48899) answers "HF-A11ASSISTHREAD" with one
 * datagram per hosted device; each device's own address answers on the same port with its own line
 * and its AT commands (DeviceDiscover / DiscoverTask probe every address of the subnet,
 * DeviceRequester talks to the device address, always on port 48899).
 * TCP: each device listens on its own address and port (the app uses 5577).
 */
public final class LedDeviceStandIn implements AutoCloseable {
    public static final int DISCOVERY_PORT = 48899;
    public static final int CONTROL_PORT = 5577;

    private final String udpHost;
    private final int udpPort;
    private final List<StandInDevice> devices = new ArrayList<>();
    private final List<DatagramSocket> udpSockets = new ArrayList<>();
    private final List<Thread> udpThreads = new ArrayList<>();

    public LedDeviceStandIn() {
        this("127.0.0.1", DISCOVERY_PORT);
    }

    public LedDeviceStandIn(String udpHost, int udpPort) {
        this.udpHost = requireLoopback(udpHost);
        this.udpPort = udpPort;
    }

    /** Adds a device before start(); deviceType and ledVersion go into its state replies. */
    public StandInDevice addDevice(String ip, int tcpPort, String mac, String moduleId, int deviceType, int ledVersion) {
        StandInDevice d = new StandInDevice(requireLoopback(ip), tcpPort, mac, moduleId, deviceType, ledVersion, 88);
        devices.add(d);
        return d;
    }

    /**
     * Two devices of type 0x25 (RGB + warm + cool white), LED version 7: 127.0.0.2 with module id
     * AK001-ZJ2101 (module version 1: raw commands, HandlerDevice) and 127.0.0.3 with AK001-ZJ21410
     * (version 10: framed, BufferedDevice), as ModuleType_ZG_2_0 reads the id.
     */
    public LedDeviceStandIn addDefaultDevices() {
        addDevice("127.0.0.2", CONTROL_PORT, "020000000002", "AK001-ZJ2101", 0x25, 7);
        addDevice("127.0.0.3", CONTROL_PORT, "020000000003", "AK001-ZJ21410", 0x25, 7);
        return this;
    }

    public List<StandInDevice> devices() {
        return devices;
    }

    public StandInDevice device(String macOrIp) {
        for (StandInDevice d : devices) {
            if (d.mac.equalsIgnoreCase(macOrIp) || d.ip.equals(macOrIp)) return d;
        }
        return null;
    }

    public synchronized void start() throws IOException {
        try {
            StandInDevice own = device(udpHost);
            openUdp(udpHost, own == null ? devices : List.of(own), own != null ? own : devices.isEmpty() ? null : devices.get(0));
            for (StandInDevice d : devices) {
                if (!d.ip.equals(udpHost)) openUdp(d.ip, List.of(d), d);
                d.start();
            }
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    // answerers reply to discovery; atDevice takes the AT commands sent to this address
    private void openUdp(String host, List<StandInDevice> answerers, StandInDevice atDevice) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(host), udpPort));
        udpSockets.add(socket);
        Thread t = new Thread(() -> udpLoop(socket, answerers, atDevice), "standin-udp-" + host);
        t.setDaemon(true);
        udpThreads.add(t);
        t.start();
    }

    private static void udpLoop(DatagramSocket socket, List<StandInDevice> answerers, StandInDevice atDevice) {
        byte[] buf = new byte[1024];
        try {
            while (true) {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII);
                List<String> replies = new ArrayList<>();
                if (text.trim().equalsIgnoreCase("HF-A11ASSISTHREAD")) {
                    for (StandInDevice d : answerers) replies.add(d.onUdpText(text));
                } else if (atDevice != null) {
                    replies.add(atDevice.onUdpText(text));
                }
                for (String r : replies) {
                    if (r == null) continue;
                    byte[] out = r.getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // socket closed
        }
    }

    @Override
    public synchronized void close() {
        for (DatagramSocket s : udpSockets) s.close();
        for (StandInDevice d : devices) d.close();
        for (Thread t : udpThreads) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        udpSockets.clear();
        udpThreads.clear();
    }

    private static String requireLoopback(String host) {
        // Only 127.x hosts are accepted, so every socket here binds a loopback address, where a
        // real controller answers on its own LAN address.
        if (!host.startsWith("127.")) throw new IllegalArgumentException("stand-in devices bind 127.x addresses only: " + host);
        return host;
    }

    /**
     * Runs as its own process until stopped. Options:
     * --udp HOST[:PORT]                       discovery address (default 127.0.0.1:48899)
     * --device IP[:PORT],MAC,MODULEID[,TYPE[,LEDVERSION]]   one per device (default: addDefaultDevices)
     */
    public static void main(String[] args) throws Exception {
        String udp = "127.0.0.1:" + DISCOVERY_PORT;
        List<String> specs = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--udp")) udp = args[i + 1];
            else if (args[i].equals("--device")) specs.add(args[i + 1]);
            else throw new IllegalArgumentException("unknown option " + args[i]);
        }
        String[] hp = udp.split(":");
        LedDeviceStandIn standIn = new LedDeviceStandIn(hp[0], hp.length > 1 ? Integer.parseInt(hp[1]) : DISCOVERY_PORT);
        if (specs.isEmpty()) standIn.addDefaultDevices();
        for (String spec : specs) {
            String[] f = spec.split(",");
            String[] ip = f[0].split(":");
            standIn.addDevice(ip[0], ip.length > 1 ? Integer.parseInt(ip[1]) : CONTROL_PORT, f[1], f[2],
                    f.length > 3 ? Integer.decode(f[3]) : 0x25, f.length > 4 ? Integer.parseInt(f[4]) : 7);
        }
        standIn.start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        System.out.println("LED device stand-in: discovery/AT on udp " + standIn.udpHost + ":" + standIn.udpPort);
        for (StandInDevice d : standIn.devices()) {
            System.out.println("  device " + d.discoveryLine() + " tcp " + d.ip + ":" + d.tcpPort + " udp " + d.ip + ":" + standIn.udpPort);
        }
        Thread.currentThread().join();
    }
}
