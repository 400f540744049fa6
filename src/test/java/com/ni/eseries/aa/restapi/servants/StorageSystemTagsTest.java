/*
 * Works on a storage system's own record through its REST path. Meta-tags are set on the system
 * and matched by folder rules, the lockdown status is read, and the system is deleted and added
 * again. The call helper passes each request to Webapp.call and hands it to ok with the expected
 * status, getting back a JsonNode. Each test adds the system itself.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import org.junit.jupiter.api.Test;

/** A storage system's own record: its tags and the folders their rules make, its lockdown status, its removal. */
class StorageSystemTagsTest {

    private static JsonNode call(Webapp app, String method, String path, String json, int status) throws Exception {
        return ok(app.call(method, path, json), status);
    }

    @Test
    void aTaggedSystemIsInTheFolderWhoseRuleMatchesItsTag() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        // The id is what follows the last slash of the system's path.
        String id = system.substring(system.lastIndexOf('/') + 1);
        JsonNode updated = call(app, "POST", system, "{\"metaTags\":[{\"key\":\"test_site\",\"valueList\":[\"lab\"]}]}", 200);
        // The update answers with the tags as stored, in the same JSON form they were posted in.
        assertEquals("[{\"key\":\"test_site\",\"valueList\":[\"lab\"]}]", updated.get("metaTags").toString());

        String[] folders = new String[2];
        // Folder 0's rule matches the tag value lab and folder 1's matches office, so only folder
        // 0 should hold the system.
        for (int i = 0; i < 2; i++) {
            folders[i] = "/devmgr/v2/folders/" + call(app, "POST", "/devmgr/v2/folders", "{\"name\":\"test_folder_" + i
                    + "\",\"rules\":[{\"ruleType\":\"metadata\",\"key\":\"test_site\",\"value\":\"" + (i == 0 ? "lab" : "office")
                    + "\"}]}", 200).get("folderId").asText();
        }
        // Folders list device ids, so the matching folder lists exactly this system's id and the
        // other lists none.
        assertEquals("[\"" + id + "\"]", call(app, "GET", folders[0] + "/storage-devices", null, 200).toString());
        assertEquals("[]", call(app, "GET", folders[1] + "/storage-devices", null, 200).toString());

        for (String folder : folders) {
            call(app, "DELETE", folder, null, 204);
        }
        // A second delete of the same folder answers 404, showing the first delete removed it.
        call(app, "DELETE", folders[0], null, 404);
        // Tags are cleared at the end so they do not remain on the system.
        call(app, "POST", system, "{\"removeAllTags\":true}", 200);
    }

    @Test
    void aRemovedSystemIsGoneUntilItIsAddedAgain() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        call(app, "DELETE", system, null, 204);
        assertEquals(404, app.call("GET", system, null).statusCode());
        // The list of all systems no longer mentions the removed id.
        assertFalse(app.call("GET", "/devmgr/v2/storage-systems", null).body().contains(system.substring(system.lastIndexOf('/') + 1)));
        // Adding the same controller address again makes the system readable once more.
        assertEquals(200, app.call("GET", app.addSystem("127.0.0.1"), null).statusCode());
    }

    @Test
    void theLockdownStatusNamesTheSystem() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        JsonNode status = call(app, "GET", system + "/lockdownstatus", null, 200);
        assertFalse(status.get("isLockdown").asBoolean());
        // storageSystemLabel must equal the name in the system's record.
        assertEquals(call(app, "GET", system, null, 200).get("name").asText(), status.get("storageSystemLabel").asText());
    }
}
