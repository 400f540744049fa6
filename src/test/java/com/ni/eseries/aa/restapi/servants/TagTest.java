/*
 * Registers the same array twice under two address strings, creates a tag with a random key, and
 * attaches it only to the first system. After the tag is renamed by its id, the first system must
 * show the new key with its value list unchanged. The second system must not mention the key in
 * any form. Creating a folder afterwards must still succeed.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ni.eseries.aa.Webapp;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** A tag renamed while only one of two systems carries it. */
class TagTest {

    @Test
    void aRenamedTagMovesOnItsSystemOnlyAndFoldersStillSave() throws Exception {
        Webapp app = Webapp.get();
        String tagged = app.addSystem("127.0.0.1");
        // the stand-in array again, under an address string no other test adds
        String other = app.addSystem("0:0:0:0:0:ffff:7f00:1");
        // A random suffix makes the key new on every run, so a tag left behind by an earlier run
        // can neither satisfy nor spoil the checks below.
        String key = "site-" + UUID.randomUUID();
        String tag = ok(app.call("POST", "/devmgr/v2/tags", "{\"key\":\"" + key + "\",\"values\":[\"lab\"]}")).get("id").asText();
        ok(app.call("POST", tagged, "{\"metaTags\":[{\"key\":\"" + key + "\",\"valueList\":[\"lab\"]}]}"));

        ok(app.call("POST", "/devmgr/v2/tags/" + tag, "{\"newKey\":\"" + key + "-renamed\"}"));
        // The whole serialised array is compared, so the renamed tag must be the only one and must
        // keep its value list.
        assertEquals("[{\"key\":\"" + key + "-renamed\",\"valueList\":[\"lab\"]}]",
                ok(app.call("GET", tagged, null)).get("metaTags").toString());
        // contains(key) also matches the new key, which begins with the old one, so the check
        // fails if either key reached the second system.
        assertEquals(false, ok(app.call("GET", other, null)).get("metaTags").toString().contains(key));
        ok(app.call("POST", "/devmgr/v2/folders", "{\"name\":\"folder-" + UUID.randomUUID() + "\"}"));
    }
}
