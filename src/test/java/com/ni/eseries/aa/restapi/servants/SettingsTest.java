/*
 * Checks the web server's own settings after logging in: server settings posted twice are merged
 * key by key, and an authentication update with no disableBasicAuthentication is refused while the
 * stored value stays.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ni.eseries.aa.Webapp;

import org.junit.jupiter.api.Test;

/** The web server's own settings: server settings merged, authentication settings checked. */
class SettingsTest {

    @Test
    void serverSettingsAreMergedAndAnAuthenticationUpdateWithoutItsFlagIsRefused() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        app.call("POST", "/devmgr/v2/settings", "{\"serverSettings\":{\"testSetting\":1,\"testName\":\"a\"}}");
        // The null leaves testSetting at 1 instead of removing it, and testName is replaced, so
        // the merged answer holds 1 and b.
        String merged = app.call("POST", "/devmgr/v2/settings", "{\"serverSettings\":{\"testName\":\"b\",\"testSetting\":null}}").body();
        assertEquals("{\"serverSettings\":{\"testSetting\":1,\"testName\":\"b\"}}", merged);

        String authentication = "/devmgr/v2/settings/authentication";
        assertEquals("{\"disableBasicAuthentication\":true}",
                app.call("POST", authentication, "{\"disableBasicAuthentication\":true}").body());
        try {
            assertEquals(422, app.call("POST", authentication, "{}").statusCode());
            assertEquals("{\"disableBasicAuthentication\":true}", app.call("GET", authentication, null).body());
        } finally {
            app.call("POST", authentication, "{\"disableBasicAuthentication\":false}");
        }
    }
}
