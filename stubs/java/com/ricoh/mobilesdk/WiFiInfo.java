/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. WiFiInfo is a direct Wi-Fi network of a device.
 */
package com.ricoh.mobilesdk;

public class WiFiInfo {
    public enum WiFiEncryptionType {
        NONE,
        WEP,
        WPA
    }

    private final String ssid;
    private final WiFiEncryptionType encryptionType;
    private final String password;

    private WiFiInfo(String ssid, WiFiEncryptionType encryptionType, String password) {
        this.ssid = ssid;
        this.encryptionType = encryptionType;
        this.password = password;
    }

    public static WiFiInfo create(String ssid, WiFiEncryptionType encryptionType, String password) {
        return new WiFiInfo(ssid, encryptionType, password);
    }

    public String getSSID() {
        return ssid;
    }

    public WiFiEncryptionType getEncryptionType() {
        return encryptionType;
    }

    public String getPassword() {
        return password;
    }
}
