package com.pritenor.cnc;

public class Config {
     static final String Server_URL_LIMS = host("https://www.app-server.example/ilis/Lab/");
     static final String Server_URL_Admin = host("https://www.app-server.example/admin/");
     public static String Server_URL_PastRecord = host("https://www.app-server.example/app/pastrecords/");
    public static String Server_URL = host("https://www.app-server.example/NewApp/");
    public static String Server_Main_URL = host("https://www.app-server.example/");

    /**
     * The JVM system property cnc.host (for example http://127.0.0.1:8080), when set, replaces
     * the scheme and host of the given URL; without it the URL is returned as it is.
     */
    public static String host(String url) {
        String host = System.getProperty("cnc.host", "");
        if (host.isEmpty()) return url;
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return host.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }
}
