/*
 * Sets an array's admin password and then its read-only password through /passwords and checks the
 * status flags after each step. It then shows that a wrong current admin password is refused and
 * changes neither flag. The array is started at its own address with startArray and then added.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The array's admin and read-only passwords set through /passwords and their status read back, on
 * an array of the test's own, since the admin password stays set.
 */
class PasswordsTest {

    /**
     * The admin flag chooses which password newPassword sets, and every request carries the
     * current admin password. Values are concatenated unescaped.
     */
    private static String set(boolean admin, String current, String password) {
        return "{\"adminPassword\":" + admin + ",\"currentAdminPassword\":\"" + current + "\",\"newPassword\":\"" + password + "\"}";
    }

    @Test
    void theStatusFollowsThePasswordsSetAndAWrongCurrentPasswordIsRefused() throws Exception {
        Webapp app = Webapp.get();
        app.startArray("", "127.0.0.3");
        String passwords = app.addSystem("127.0.0.3") + "/passwords";
        // A newly started array reports neither password as set.
        assertEquals("{\"adminPasswordSet\":false,\"readOnlyPasswordSet\":false}", app.call("GET", passwords, null).body());

        // The first admin password is set with an empty current password.
        assertEquals(204, app.call("POST", passwords, set(true, "", "Adm1n-pass")).statusCode());
        assertEquals("{\"adminPasswordSet\":true,\"readOnlyPasswordSet\":false}", app.call("GET", passwords, null).body());
        // The read-only password is set with the admin password just set as the current one.
        assertEquals(204, app.call("POST", passwords, set(false, "Adm1n-pass", "V1ew-pass")).statusCode());
        assertEquals("{\"adminPasswordSet\":true,\"readOnlyPasswordSet\":true}", app.call("GET", passwords, null).body());

        HttpResponse<String> refused = app.call("POST", passwords, set(true, "wrong", "0ther-pass"));
        assertEquals(422, refused.statusCode(), refused.body());
        assertEquals("{\"adminPasswordSet\":true,\"readOnlyPasswordSet\":true}", app.call("GET", passwords, null).body());
    }
}
