package com.pritenor.cnc;

public class Config {
     static final String Server_URL_LIMS = "https://www.app-server.example/ilis/Lab/";
     static final String Server_URL_Admin = "https://www.app-server.example/admin/";
     public static String Server_URL_PastRecord = "https://www.app-server.example/app/pastrecords/";
    public static String Server_URL = "https://www.app-server.example/NewApp/";
    public static String Server_Main_URL = "https://www.app-server.example/";
}
