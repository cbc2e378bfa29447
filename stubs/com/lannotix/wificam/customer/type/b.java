// Stand-in for the vendor camera SDK's RTSP stream parameter (port, URL).
package com.lannotix.wificam.customer.type;

public class b {
    private final int port;
    private final String url;

    public b(int port, String url) {
        this.port = port;
        this.url = url;
    }

    public int getPort() {
        return port;
    }

    public String getUrl() {
        return url;
    }
}
