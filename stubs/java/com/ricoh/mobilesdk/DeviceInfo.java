/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. DeviceInfo is a device with its connections; its
 * payload, one line for the device type and one for each connection (type, host, and for Wi-Fi
 * the SSID, encryption and password, each URL-encoded and tab-separated), is what NFCWriter
 * writes to a tag and what NFCReader and QRReader read back.
 */
package com.ricoh.mobilesdk;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {
    public enum DeviceType {
        MFP
    }

    public enum DeviceInfoCreateErrorCode {
        DEVICE_NOT_FOUND
    }

    public interface DeviceInfoCreateHandler {
        void complete(DeviceInfo deviceInfo);

        void error(DeviceInfoCreateErrorCode errorCode);
    }

    private static final String CHARSET = "UTF-8";

    private final DeviceType deviceType;
    private final List<ConnectionInfo> connectionInfoList;

    private DeviceInfo(DeviceType deviceType, List<ConnectionInfo> connectionInfoList) {
        this.deviceType = deviceType;
        this.connectionInfoList = connectionInfoList;
    }

    /**
     * False where creation cannot start; else the local-network hosts are looked up off the main
     * thread, and the handler hears on the main thread.
     */
    public static boolean create(final DeviceType deviceType, final List<ConnectionInfo> connections,
                                 final DeviceInfoCreateHandler handler) {
        if (deviceType == null || connections == null || connections.isEmpty() || handler == null) {
            return false;
        }
        final List<ConnectionInfo> list = new ArrayList<ConnectionInfo>(connections);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean found = true;
                for (ConnectionInfo connection : list) {
                    if (connection.getConnectionType() == ConnectionInfo.ConnectionType.LOCAL_NETWORK) {
                        try {
                            InetAddress.getByName(connection.getNetwork().getHostName());
                        } catch (UnknownHostException e) {
                            found = false;
                        }
                    }
                }
                final boolean resolved = found;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resolved) {
                            handler.complete(new DeviceInfo(deviceType, list));
                        } else {
                            handler.error(DeviceInfoCreateErrorCode.DEVICE_NOT_FOUND);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    public List<ConnectionInfo> getConnectionInfoList() {
        return connectionInfoList;
    }

    String toPayload() {
        StringBuilder payload = new StringBuilder(deviceType.name());
        for (ConnectionInfo connection : connectionInfoList) {
            payload.append('\n').append(connection.getConnectionType().name())
                    .append('\t').append(encode(connection.getNetwork().getHostName()));
            WiFiInfo wifi = connection.getWiFi();
            if (wifi != null) {
                payload.append('\t').append(encode(wifi.getSSID()))
                        .append('\t').append(wifi.getEncryptionType().name())
                        .append('\t').append(encode(wifi.getPassword()));
            }
        }
        return payload.toString();
    }

    /** Throws IllegalArgumentException for a payload that does not decode. */
    static DeviceInfo fromPayload(String payload) {
        String[] lines = payload.split("\n");
        DeviceType type = DeviceType.valueOf(lines[0]);
        List<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
        for (int i = 1; i < lines.length; i++) {
            String[] fields = lines[i].split("\t", -1);
            ConnectionInfo.ConnectionType connectionType = ConnectionInfo.ConnectionType.valueOf(fields[0]);
            NetworkInfo network = NetworkInfo.create(decode(fields[1]));
            if (fields.length == 2) {
                list.add(ConnectionInfo.create(connectionType, network, null));
            } else if (fields.length == 5) {
                WiFiInfo wifi = WiFiInfo.create(decode(fields[2]),
                        WiFiInfo.WiFiEncryptionType.valueOf(fields[3]), decode(fields[4]));
                list.add(ConnectionInfo.create(connectionType, network, null, wifi));
            } else {
                throw new IllegalArgumentException("bad connection: " + lines[i]);
            }
        }
        if (list.isEmpty()) {
            throw new IllegalArgumentException("no connection");
        }
        return new DeviceInfo(type, list);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
