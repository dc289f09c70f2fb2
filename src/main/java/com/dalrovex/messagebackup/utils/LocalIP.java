package com.dalrovex.messagebackup.utils;

/**
 * One local IPv4 address. type is "wifi", "tethering", "hotspot", "unknown", or "" before
 * WifiUtils has classified it.
 */
public class LocalIP {
    public String ip = "";
    public String name = "";
    public String type = "";

    public LocalIP(String ip, String name, String type) {
        this.ip = ip;
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return "LocalIP{" +
                "ip=" + ip +
                ", name=" + name +
                ", type=" + type +
                '}';
    }
}
