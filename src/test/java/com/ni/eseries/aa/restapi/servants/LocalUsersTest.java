/*
 * Checks that the server's admin password changes only when the current password is right, and
 * that logins then follow the new one. The change is written to users.properties in the
 * devmgr.data directory, while the copy under src/main/webapp keeps its empty admin entry. A
 * finally block puts the empty password back. It first lowers the minimum password length to 0 and
 * then raises it to 8, because the empty password the other tests log in with is under that
 * minimum.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** The web server's own users (proxy mode): the admin password changed through /local-users. */
class LocalUsersTest {

    /**
     * Builds a /local-users body with one update, for admin. Both values are concatenated into the
     * JSON unescaped, so they must contain no quote or backslash.
     */
    private static String change(String current, String password) {
        return "{\"currentAdminPassword\":\"" + current + "\",\"updates\":[{\"userName\":\"admin\",\"newPassword\":\"" + password + "\"}]}";
    }

    /**
     * Returns only the status code: 200 for the right password and 401 for a wrong one, as
     * asserted below.
     */
    private static int login(Webapp app, String password) throws Exception {
        return app.call("POST", "/devmgr/utils/login", "{\"userId\":\"admin\",\"password\":\"" + password + "\"}").statusCode();
    }

    @Test
    void theAdminPasswordChangesOnlyWithTheCurrentOneAndThenTheNewOneLogsIn() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        HttpResponse<String> refused = app.call("POST", "/devmgr/v2/local-users", change("wrong", "n3w-Secret"));
        assertEquals(422, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("\"retcode\":\"passwordFailedValidation\""), refused.body());
        // The refused change left the empty password working.
        assertEquals(200, login(app, ""));

        HttpResponse<String> changed = app.call("POST", "/devmgr/v2/local-users", change("", "n3w-Secret"));
        // A successful change answers 204 with no body.
        assertEquals(204, changed.statusCode(), changed.body());
        try {
            assertEquals(401, login(app, ""));
            assertEquals(200, login(app, "n3w-Secret"));
            // written to the users file in the data directory, made from the shipped one, which stays as it is
            assertFalse(Files.readString(Paths.get(System.getProperty("devmgr.data"), "users.properties")).contains("admin=,"));
            assertTrue(Files.readString(Paths.get("src/main/webapp/WEB-INF/users.properties")).contains("admin=,"));
        } finally {
            // back to the users file's empty admin password, which the other tests log in with
            // (an empty password is under the minimum length, so the minimum goes to 0 meanwhile)
            login(app, "n3w-Secret");
            app.call("POST", "/devmgr/v2/local-users/password-length", "{\"minimumPasswordLength\":0}");
            app.call("POST", "/devmgr/v2/local-users", change("n3w-Secret", ""));
            app.call("POST", "/devmgr/v2/local-users/password-length", "{\"minimumPasswordLength\":8}");
        }
        // Shows that the restore worked, so the next test can log in with the empty password.
        assertEquals(200, login(app, ""));
    }
}
