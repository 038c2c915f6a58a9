/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. The app creates port records but reads nothing from
 * them, and they are not part of the payload, so they hold nothing.
 */
package com.ricoh.mobilesdk;

public class PortInfo {
    public static PortInfo create(boolean secure) {
        return new PortInfo();
    }

    public static PortInfo create(int port, int securePort, boolean secure) {
        return new PortInfo();
    }
}
