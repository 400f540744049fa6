/*
 * Checks the server's LDAP configuration over REST: it is cleared, one domain is added with its
 * connection test skipped, read back by id and refused when added again, and it is cleared at the
 * end so later tests see the empty configuration.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The web server's own LDAP configuration (proxy mode): removed, a domain added, removed again. */
class LdapTest {
    /**
     * The exact body that both DELETE and GET return with no domain configured; comparing whole
     * strings also pins the version field.
     */
    private static final String EMPTY = "{\"version\":\"3\",\"ldapDomains\":[]}";

    @Test
    void afterADeleteDomainsCanBeAddedAgainButNotTwiceUnderOneId() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        assertEquals(EMPTY, app.call("DELETE", "/devmgr/v2/ldap", null).body());
        assertEquals(EMPTY, app.call("GET", "/devmgr/v2/ldap", null).body());

        String domain = "{\"id\":\"test-domain\",\"names\":[\"test.example\"],\"ldapUrl\":\"ldap://127.0.0.1:389\",\"searchBase\":\"dc=test\"}";
        HttpResponse<String> added = app.call("POST", "/devmgr/v2/ldap/addDomain?skipTest=true", domain);
        assertEquals(200, added.statusCode(), added.body());
        // The regex keeps only the first entry of the names array from the body, so the test
        // compares that value and not the rest of the JSON.
        assertEquals("test.example", app.call("GET", "/devmgr/v2/ldap/test-domain", null).body().replaceAll(".*\"names\":\\[\"([^\"]*)\".*", "$1"));
        // A second add under the same id is refused with 422.
        assertEquals(422, app.call("POST", "/devmgr/v2/ldap/addDomain?skipTest=true", domain).statusCode());

        assertEquals(EMPTY, app.call("DELETE", "/devmgr/v2/ldap", null).body());
    }
}
