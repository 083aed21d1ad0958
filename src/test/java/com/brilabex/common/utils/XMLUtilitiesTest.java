/*
 * Parses one sample document from a string, a stream and a file and reads typed child values from
 * it, then checks the compact and indented writers and element creation. The file step writes the
 * formatted output first and parses it back, so the values must survive the added whitespace and
 * the CDATA section.
 */
package com.brilabex.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XMLUtilitiesTest {

    /**
     * The second Thing is empty, so tag lookups count it, but it holds no values.
     */
    private static final String XML = "<Things><Thing name=\"a\"><value>1.5</value><on>true</on><code><![CDATA[x < y]]></code></Thing><Thing/></Things>";

    @Test
    void parsesTextStreamAndFileAndReadsValues(@TempDir Path dir) throws Exception {
        Document doc = XMLUtilities.createDocument(XML);
        Element thing = XMLUtilities.getChildElements(doc.getDocumentElement()).get(0);
        assertEquals(2, XMLUtilities.getChildElementsByTagName(doc.getDocumentElement(), "Thing").size());
        assertEquals(1.5, XMLUtilities.getChildDoubleElementValueByTagName(thing, "value"));
        assertTrue(XMLUtilities.getChildBooleanElementValueByTagName(thing, "on"));
        assertEquals("x < y", XMLUtilities.getChildElementValueByTagName(thing, "code"));
        // A missing child gives null from the WithNull variant and an empty string from the plain
        // one.
        assertNull(XMLUtilities.getChildElementValueByTagNameWithNull(thing, "missing"));
        assertEquals("", XMLUtilities.getChildElementValueByTagName(thing, "missing"));

        Document fromStream = XMLUtilities.getDocument(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
        assertEquals(XMLUtilities.xmlToString(doc), XMLUtilities.xmlToString(fromStream));

        File file = dir.resolve("things.xml").toFile();
        XMLUtilities.outputXMLDocFormatted(doc, file.getPath());
        String formatted = XMLUtilities.outputXMLDocFormatted(doc);
        // Formatted output indents each nesting level by four spaces.
        assertTrue(formatted.contains("\n    <Thing name=\"a\">"), formatted);
        Element again = XMLUtilities.getChildElements(XMLUtilities.getDocument(file).getDocumentElement()).get(0);
        assertEquals("x < y", XMLUtilities.getChildElementValueByTagName(again, "code"));
        assertEquals("1.5", XMLUtilities.getChildElementValueByTagName(again, "value"));
        // a CDATA section laid out on lines of its own is read back trimmed
        String laidOut = "<a>\n  <code>\n    <![CDATA[\nx < y\n]]>\n  </code>\n</a>";
        Document trimmed = XMLUtilities.getDocument(new ByteArrayInputStream(laidOut.getBytes(StandardCharsets.UTF_8)));
        assertEquals("x < y", XMLUtilities.getChildElementValueByTagName(trimmed.getDocumentElement(), "code"));

        // Compact output ends with the input text unchanged; only what comes before it may differ.
        assertTrue(XMLUtilities.outputXMLDoc(doc).endsWith(XML));
        // Blank text yields no document instead of a parse error.
        assertNull(XMLUtilities.createDocument("  "));

        Element added = XMLUtilities.createAndAppendElementWithTextNode(doc, thing, "unit", "kg");
        added.setAttribute("si", "true");
        // The new element follows value, on and code, so it is the fourth child, at index 3.
        assertEquals("<unit si=\"true\">kg</unit>", XMLUtilities.xmlToString(XMLUtilities.getChildElements(thing).get(3)));
    }
}
