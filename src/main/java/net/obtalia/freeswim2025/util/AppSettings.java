package net.obtalia.freeswim2025.util;

public class AppSettings {

    /**
     * P9RestClient appends method names directly, so this must keep its trailing slash.
     */
    public static final String APIURL = "https://service.example/api/connect/";

}
