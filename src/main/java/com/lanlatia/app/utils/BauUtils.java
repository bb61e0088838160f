package com.lanlatia.app.utils;

public class BauUtils {

    /**
     * The API address; set it with the system property bau.api.url.
     */
    public String getDom() {
        // Without the property, this local default is returned.
        return System.getProperty("bau.api.url", "http://127.0.0.1:8080/api");
    }
}
