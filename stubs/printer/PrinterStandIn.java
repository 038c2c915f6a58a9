/*
 * Stand-in for a multifunction printer on the network (a device): it answers the app's own
 * protocol as Network.java speaks it, from its own settings, and logs each request it answers.
 *   UDP 53550: a probe (an ID, 0x10, zero bytes) gets the ID and the model name from byte 16; a
 *              firmware request (an ID, 0x20, zero bytes) gets "FW:<fw>;VSTATUS:<v>;MODEL:<model>".
 *   UDP 49999: a one-byte command gets a 64-byte record (status, direct Wi-Fi, its SSID).
 *   TCP 9100 and 49999: reads what is sent.
 * Every reply leaves from the printer's own address. A socket bound to a unicast address receives
 * no broadcast, so probes are also taken on the wildcard address.
 * Usage: java PrinterStandIn.java ADDRESS MODEL FIRMWARE [DIRECT-SSID]
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PrinterStandIn {
    static final int SEARCHPORT = 53550;
    static final int EXCHANGEPORT = 49999;
    static final int DATAPORT = 9100;

    // The printer's own state, as its status record reports it.
    static final byte STATUS_READY = 0x03;
    static final byte SUB_STATUS = 0x01;
    static final byte MODEL_CODE = 0x2A;
    static final byte MARKET_NA = 1;
    static final byte TRAY_A4 = 0x04;
    static final byte PAPER_PLAIN = 0x02;
    static final byte TONER_LEVEL = 0x05;
    static final String VSTATUS = "1";

    static final byte CMD_NORMAL_USE = 0x7f;
    static final byte CMD_NET40 = 0x56;
    static final byte CMD_NET44 = 0x5a;

    final String address;
    final String model;
    final String firmware;
    final String ssid;

    PrinterStandIn(String address, String model, String firmware, String ssid) {
        this.address = address;
        this.model = model;
        this.firmware = firmware;
        this.ssid = ssid;
    }

    public static void main(String[] args) throws IOException {
        PrinterStandIn printer = new PrinterStandIn(args[0], args[1], args[2], args.length > 3 ? args[3] : null);
        InetAddress own = InetAddress.getByName(printer.address);
        DatagramSocket search = bind(new InetSocketAddress(own, SEARCHPORT));
        DatagramSocket broadcast = bind(new InetSocketAddress(SEARCHPORT));
        DatagramSocket status = bind(new InetSocketAddress(own, EXCHANGEPORT));
        ServerSocket data = new ServerSocket(DATAPORT, 50, own);
        ServerSocket exchange = new ServerSocket(EXCHANGEPORT, 50, own);
        printer.log("up: model " + printer.model + ", firmware " + printer.firmware + ", direct SSID " + printer.ssid);
        start(() -> printer.serveSearch(search, search));
        start(() -> printer.serveSearch(broadcast, search));
        start(() -> printer.serveStatus(status));
        start(() -> printer.serveData(exchange));
        printer.serveData(data);
    }

    interface Server {
        void serve() throws IOException;
    }

    static void start(Server server) {
        new Thread(() -> {
            try {
                server.serve();
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(1);
            }
        }).start();
    }

    static DatagramSocket bind(InetSocketAddress where) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(where);
        return socket;
    }

    synchronized void log(String line) {
        System.out.println(address + " " + line);
        System.out.flush();
    }

    void serveSearch(DatagramSocket in, DatagramSocket out) throws IOException {
        byte[] buffer = new byte[256];
        while (true) {
            DatagramPacket request = new DatagramPacket(buffer, buffer.length);
            in.receive(request);
            int length = request.getLength();
            if (length < 5) {
                continue;
            }
            byte[] reply;
            if (buffer[length - 4] == 0x10) {
                reply = new byte[16 + model.length() + 1];
                System.arraycopy(buffer, 0, reply, 0, Math.min(length - 4, 16));
                System.arraycopy(model.getBytes(StandardCharsets.ISO_8859_1), 0, reply, 16, model.length());
                log("probe from " + request.getSocketAddress());
            } else if (buffer[length - 4] == 0x20) {
                String info = "FW:" + firmware + ";VSTATUS:" + VSTATUS + ";MODEL:" + model + "\0";
                reply = info.getBytes(StandardCharsets.ISO_8859_1);
                log("firmware info to " + request.getSocketAddress());
            } else {
                continue;
            }
            out.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
        }
    }

    void serveStatus(DatagramSocket socket) throws IOException {
        byte[] buffer = new byte[64];
        while (true) {
            DatagramPacket request = new DatagramPacket(buffer, buffer.length);
            socket.receive(request);
            if (request.getLength() < 1) {
                continue;
            }
            byte[] record = record(buffer[0]);
            log(String.format("status command 0x%02x from %s", buffer[0], request.getSocketAddress()));
            socket.send(new DatagramPacket(record, record.length, request.getSocketAddress()));
        }
    }

    byte[] record(byte command) {
        byte[] record = new byte[64];
        switch (command) {
            case CMD_NORMAL_USE:
                record[9] = (byte) (MARKET_NA << 2);
                record[10] = MODEL_CODE;
                record[36] = STATUS_READY;
                record[37] = SUB_STATUS;
                record[44] = TRAY_A4;
                record[45] = TRAY_A4;
                record[48] = PAPER_PLAIN;
                record[49] = PAPER_PLAIN;
                record[52] = TONER_LEVEL;
                break;
            case CMD_NET40:
                record[11] = (byte) (ssid != null ? 2 : 0);
                break;
            case CMD_NET44:
                if (ssid != null) {
                    byte[] name = ssid.getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(name, 0, record, 13, Math.min(name.length, 32));
                }
                break;
            default:
                break;
        }
        return record;
    }

    void serveData(ServerSocket server) throws IOException {
        while (true) {
            Socket client = server.accept();
            start(() -> {
                try (Socket connection = client; InputStream in = connection.getInputStream()) {
                    long count = 0;
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        count += n;
                    }
                    log("port " + server.getLocalPort() + ": " + count + " bytes from " + connection.getRemoteSocketAddress());
                }
            });
        }
    }
}
