/*
 * Checks how TagCollection parses, prints, looks up and compares tags, what difference rows it
 * reports between two collections, and that a clone is independent of its source.
 */
package com.brilabex.types;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.types.collections.ValueCollection;

import org.junit.jupiter.api.Test;

class TagCollectionTest {

    @Test
    void parsesComparesAndDiffs() throws Exception {
        // Spaces after a semicolon are dropped when printing, and the url term keeps its own
        // colon. A part with no colon, such as nocolon, is rejected.
        TagCollection tags = TagCollection.fromString("color:red; size:big;url:http://x");
        assertEquals("color:red;size:big;url:http://x", tags.toString());
        assertEquals("http://x", tags.GetTerm("url"));
        assertThrows(IllegalArgumentException.class, () -> TagCollection.fromString("color:red;nocolon"));
        assertEquals(tags.toString(), TagCollection.fromJSON(tags.toJSON()).toString());

        tags = TagCollection.fromString("color:red;size:big");
        // COLOR:* matches because the name is compared without case and * stands for any term,
        // while color:blue gives -1. contains, however, treats RED and red as different.
        assertEquals(0, tags.compareTo(TagCollection.fromString("COLOR:*")));
        assertEquals(-1, tags.compareTo(TagCollection.fromString("color:blue")));
        assertFalse(tags.contains(TagLink.fromString("color:RED")));

        StringBuilder diffs = new StringBuilder();
        for (ValueCollection row : tags.getDifferences(TagCollection.fromString("size:big;shape:round")).toInfoTable().getRows()) {
            diffs.append(row.getStringValue("diffType")).append(' ').append(row.getStringValue("name")).append(':')
                    .append(row.getStringValue("description")).append(';');
        }
        // Removed tags come before added ones, and size:big is in both collections so it gives no
        // row.
        assertEquals("REMOVE color:red;ADD shape:round;", diffs.toString());

        TagCollection copy = tags.clone();
        // Adding a tag to the clone leaves tags unchanged.
        copy.add(TagLink.fromString("shape:round"));
        assertEquals("color:red;size:big", tags.toString());
    }
}
