package com.brilabex.types;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.diff.Difference;
import com.brilabex.diff.DifferenceCollection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TagCollectionTest {

    @Test
    void parsesTextAndJSON() throws Exception {
        TagCollection tags = TagCollection.fromString("color:red; size:big;url:http://x");
        assertEquals(3, tags.size());
        assertEquals("color:red;size:big;url:http://x", tags.toString());
        assertEquals("http://x", tags.GetTerm("url"));
        assertEquals(0, TagCollection.fromString(null).size());
        assertThrows(IllegalArgumentException.class, () -> TagCollection.fromString("color:red;nocolon"));

        JSONArray json = tags.toJSON();
        assertEquals("size", json.getJSONObject(1).getString("vocabulary"));
        assertEquals(tags.toString(), TagCollection.fromJSON(json).toString());
        assertThrows(Exception.class, () -> TagCollection.fromJSON(new JSONArray().put(new JSONObject().put("vocabulary", "v"))));
    }

    @Test
    void comparesAndDiffs() throws Exception {
        TagCollection tags = TagCollection.fromString("color:red;size:big");
        assertEquals(0, tags.compareTo(TagCollection.fromString("COLOR:*")));
        assertEquals(-1, tags.compareTo(TagCollection.fromString("color:blue")));
        assertTrue(tags.matchesOR(TagCollection.fromString("color:blue;size:BIG")));
        assertFalse(tags.contains(TagLink.fromString("color:RED")));

        DifferenceCollection diffs = tags.getDifferences(TagCollection.fromString("size:big;shape:round"));
        assertEquals(2, diffs.size());
        assertEquals(Difference.DiffType.REMOVE, diffs.get(0).getDiffType());
        assertEquals("color", diffs.get(0).getDiffObject().getName());
        assertEquals(Difference.DiffType.ADD, diffs.get(1).getDiffType());
        InfoTable table = diffs.toInfoTable();
        assertEquals(2, table.getRowCount());
        assertEquals("round", table.getRow(1).getStringValue("description"));
        assertEquals(0, tags.getDifferences(TagCollection.fromString("size:big;color:red")).size());
    }
}
