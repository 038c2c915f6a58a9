/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. ConnectionInfo is one way to reach a device.
 */
package com.ricoh.mobilesdk;

public class ConnectionInfo {
    public enum ConnectionType {
        LOCAL_NETWORK,
        DEVICE_DIRECT
    }

    private final ConnectionType connectionType;
    private final NetworkInfo network;
    private final PortInfo port;
    private final WiFiInfo wifi;

    private ConnectionInfo(ConnectionType connectionType, NetworkInfo network, PortInfo port, WiFiInfo wifi) {
        this.connectionType = connectionType;
        this.network = network;
        this.port = port;
        this.wifi = wifi;
    }

    public static ConnectionInfo create(ConnectionType connectionType, NetworkInfo network, PortInfo port) {
        return new ConnectionInfo(connectionType, network, port, null);
    }

    public static ConnectionInfo create(ConnectionType connectionType, NetworkInfo network, PortInfo port, WiFiInfo wifi) {
        return new ConnectionInfo(connectionType, network, port, wifi);
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public NetworkInfo getNetwork() {
        return network;
    }

    public PortInfo getPort() {
        return port;
    }

    public WiFiInfo getWiFi() {
        return wifi;
    }
}
