/*
 * Checks Config.host. When the cnc.host system property is set, it replaces a URL's scheme and
 * host and keeps the path and query. When the property is empty, the URL comes back unchanged.
 */
package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigTest {

    @Test
    public void cncHostReplacesTheSchemeAndHostAndItsAbsenceKeepsTheUrl() {
        // The property's previous value is saved and restored in finally, so other tests in the
        // same JVM see it unchanged.
        String given = System.getProperty("cnc.host");
        try {
            System.setProperty("cnc.host", "http://127.0.0.1:8080/");
            assertEquals("http://127.0.0.1:8080/NewApp/checkLogin.php?x=1", Config.host("https://www.app-server.example/NewApp/checkLogin.php?x=1"));
            assertEquals("http://127.0.0.1:8080", Config.host("https://www.app-server.example"));
            System.setProperty("cnc.host", "");
            assertEquals("https://www.app-server.example/NewApp/", Config.host("https://www.app-server.example/NewApp/"));
        } finally {
            if (given == null) System.clearProperty("cnc.host");
            else System.setProperty("cnc.host", given);
        }
    }
}
