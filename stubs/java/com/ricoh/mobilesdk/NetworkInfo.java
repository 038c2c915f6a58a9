/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. NetworkInfo is the host part of a connection.
 */
package com.ricoh.mobilesdk;

public class NetworkInfo {
    private final String hostName;

    private NetworkInfo(String hostName) {
        this.hostName = hostName;
    }

    /** An empty host name is refused. */
    public static NetworkInfo create(String hostName) {
        if (hostName == null || hostName.isEmpty()) {
            throw new IllegalArgumentException("host name is empty");
        }
        return new NetworkInfo(hostName);
    }

    public String getHostName() {
        return hostName;
    }
}
