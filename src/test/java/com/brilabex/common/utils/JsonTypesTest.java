/*
 * Checks that a sorted JSON object orders keys at every depth, and that a user context survives a
 * write-read cycle through JSON text.
 */
package com.brilabex.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.externalapplication.UserContext;
import com.brilabex.json.SortedJSONObject;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JsonTypesTest {

    @Test
    void sortedObjectWritesKeysInOrder() {
        JSONObject plain = new JSONObject("{\"b\":1,\"a\":{\"z\":true,\"B\":null},\"c\":[{\"y\":\"s\",\"x\":2}]}");
        SortedJSONObject sorted = new SortedJSONObject(plain);
        // Sorting reaches objects nested in values and inside arrays, and uppercase B comes before
        // lowercase z, as in character-code order.
        assertEquals("{\"a\":{\"B\":null,\"z\":true},\"b\":1,\"c\":[{\"x\":2,\"y\":\"s\"}]}", sorted.toString());
        assertEquals(sorted.toString(), JSONUtilities.writeJSONSorted(plain));
    }

    @Test
    void userContextRoundTripAndMissingUserName() throws Exception {
        UserContext ctx = new UserContext();
        ctx.setUserName("Administrator");
        ctx.setRequestToken("t1");
        UserContext back = UserContext.fromJSON(JSONUtilities.readJSON(JSONUtilities.writeJSON(ctx.toJSON())));
        assertEquals("t1", back.getRequestToken());

        ctx.setUserName(null);
        // Without a user name, the context cannot be read back from its JSON.
        assertThrows(JSONException.class, () -> UserContext.fromJSON(ctx.toJSON()));
    }
}
