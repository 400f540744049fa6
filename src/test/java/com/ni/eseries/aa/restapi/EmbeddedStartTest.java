package com.ni.eseries.aa.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The webapp started embedded (surefire's execution "embedded", with the README's embedded
 * settings): it manages its one local array, storage system 1, and serves the embedded resources.
 */
class EmbeddedStartTest {

    @Test
    void theEmbeddedWebappReadsItsLocalArrayWithThePasswordAndServesTheEmbeddedResources() throws Exception {
        Webapp app = Webapp.get();
        app.login(System.getProperty("symbol.password"));
        assertEquals("valid", app.awaitOptimal("/devmgr/v2/storage-systems/1").get("passwordStatus").asText());
        HttpResponse<String> symbolPort = app.call("GET", "/devmgr/v2/storage-systems/1/symbol-port", null);
        assertEquals(200, symbolPort.statusCode(), symbolPort.body());
        assertEquals("{\"symbolPortEnabled\":true}", symbolPort.body());
        // a proxy-only resource is not served
        assertEquals(404, app.call("GET", "/devmgr/v2/discovery", null).statusCode());
    }
}
