package com.lannotix.wcmapp3.tools;

import com.lannotix.wcmapp3.config.CameraConfig;

public class Tools {
    /** Points an RTSP URL at the camera the session is open to, keeping its port and path. */
    public static String parseRtspUrl(String url) {
        if (url == null) {
            return null;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int at = url.indexOf('@', hostStart);
        int slash = url.indexOf('/', hostStart);
        if (at >= 0 && (slash < 0 || at < slash)) {
            hostStart = at + 1;
        }
        int hostEnd = hostStart;
        while (hostEnd < url.length() && url.charAt(hostEnd) != ':' && url.charAt(hostEnd) != '/') {
            hostEnd++;
        }
        return url.substring(0, hostStart) + CameraConfig.getInstance().getCameraIp() + url.substring(hostEnd);
    }
}
