/*
 * Logs in with the password from the symbol.password property and reads the world-wide name of
 * storage system 1 over REST. It then opens a SYMbol RPC connection to the loopback address on the
 * port named by server.symbol.port and calls getSAData. The world-wide name returned over RPC must
 * equal the one read over REST.
 */
package com.ni.eseries.aa.symbolproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ni.eseries.aa.Webapp;

import devmgr.api.rpc.NIORPCClient;
import devmgr.api.rpc.SelectManager;
import devmgr.api.symbol.SAData;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** The embedded webapp's SYMbol proxy (SymbolRedirect on server.symbol.port) relays calls to the local array. */
class SymbolProxyRelayTest {

    @Test
    void aSymbolCallToTheProxysPortIsAnsweredByTheLocalArray() throws Exception {
        Webapp app = Webapp.get();
        app.login(System.getProperty("symbol.password"));
        String wwn = app.awaitOptimal("/devmgr/v2/storage-systems/1").get("wwn").asText();
        NIORPCClient client = new NIORPCClient(new SelectManager("relay test"), null, Integer.getInteger("server.symbol.port"));
        client.connect(InetAddress.getLoopbackAddress());
        // The finally block closes the connection even when the call or the assertion fails.
        try {
            SAData saData = client.call("getSAData", null);
            assertEquals(wwn, saData.getSaId().getWorldWideName());
        } finally {
            client.close();
        }
    }
}
