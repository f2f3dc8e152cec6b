package com.mitevo.phoenix.utils;

import android.content.Context;

import com.mitevo.phoenix.devicediscovery.Device;

/**
 * Where and how a {@link Communication} connects. Port 0 means the device's default port.
 */
public class ConnectionConfiguration {
    public static final int DEFAULT_PORT = 50915;

    private Context context;
    private String name = "Communication";
    private Device target;
    private int port;
    private int timeout = 10000;
    private boolean keepAlive;
    private boolean secure;

    public ConnectionConfiguration context(Context context) {
        this.context = context;
        return this;
    }

    public ConnectionConfiguration name(String name) {
        this.name = name;
        return this;
    }

    public ConnectionConfiguration device(Device device) {
        this.target = device;
        return this;
    }

    public ConnectionConfiguration host(String host) {
        // An unknown host name throws UnknownHostException here.
        this.target = new Device(host);
        return this;
    }

    public ConnectionConfiguration port(int port) {
        this.port = port;
        return this;
    }

    public ConnectionConfiguration timeout(int timeoutMillis) {
        this.timeout = timeoutMillis;
        return this;
    }

    public ConnectionConfiguration keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public ConnectionConfiguration secure(boolean secure) {
        this.secure = secure;
        return this;
    }

    public Device getTarget() {
        return target;
    }

    int getPort() {
        return port > 0 ? port : DEFAULT_PORT;
    }

    int getTimeout() {
        return timeout;
    }

    boolean isKeepAlive() {
        return keepAlive;
    }

    boolean isSecure() {
        return secure;
    }

    String getName() {
        return name;
    }
}
