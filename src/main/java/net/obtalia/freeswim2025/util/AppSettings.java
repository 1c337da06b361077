package net.obtalia.freeswim2025.util;

public class AppSettings {

    /**
     * P9RestClient appends method names directly, so this must keep its trailing slash. The system
     * property freeswim.apiurl points it at another service.
     */
    public static final String APIURL = System.getProperty("freeswim.apiurl", "https://service.example/api/connect/");

}
