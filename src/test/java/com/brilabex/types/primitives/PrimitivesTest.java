/*
 * Checks, for each base type, that a sample primitive reads back equal from its JSON, XML and
 * binary forms. It also checks that a clone is a distinct, equal object with the same hash and
 * compares as 0, and that the sample differs from the type's default. Further tests cover ordering
 * by compare and compareTo, reading numbers and text from an XML Document, and how a password is
 * stored and then serialized under different options.
 */
package com.brilabex.types.primitives;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.SerializationOptions.ModeOption;
import com.brilabex.common.utils.SerializationOptions.SecurityOption;
import com.brilabex.common.utils.SerializationOptions.UniversalOption;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.structs.Location;
import com.brilabex.types.primitives.structs.ThingCode;
import com.brilabex.types.primitives.structs.Vec2;
import com.brilabex.types.primitives.structs.Vec3;
import com.brilabex.types.primitives.structs.Vec4;

import java.util.UUID;

import org.joda.time.Duration;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrimitivesTest {

    /**
     * These default options are shared by every conversion in these tests.
     */
    private static final SerializationOptions OPTIONS = new SerializationOptions();

    /** A value of each base type, other than the type's default. */
    public static IPrimitiveType<?, ?> sample(BaseTypes type) throws Exception {
        switch (type) {
            case NUMBER: return new NumberPrimitive(-1.5);
            case INTEGER: return new IntegerPrimitive(-7);
            // Long.MAX_VALUE shows that the round trips keep every digit of a long.
            case LONG: return new LongPrimitive(Long.MAX_VALUE);
            case BOOLEAN: return new BooleanPrimitive(true);
            case DATETIME: return new DatetimePrimitive(1_600_000_000_123L);
            case TIMESPAN: return new TimespanPrimitive(Duration.millis(90_500));
            // A new random GUID is made on each call, so equality depends only on the value
            // carried.
            case GUID: return new GUIDPrimitive(UUID.randomUUID().toString());
            case BLOB: return new BlobPrimitive(new byte[] {0, -1, 2});
            case IMAGE: return new ImagePrimitive(new byte[] {(byte) 0x89, 'P'});
            // JSON and QUERY share one sample. It nests an array of integer, decimal and string
            // values, plus an explicit null.
            case JSON: case QUERY: return new JSONPrimitive(new JSONObject("{\"a\":[1,2.5,\"x\"],\"b\":{\"c\":null}}"));
            // The sample carries an attribute and an escaped ampersand, so both must survive XML
            // serialization.
            case XML: return XMLPrimitive.convertFromObject("<r a=\"1\"><c>t &amp; u</c></r>", OPTIONS);
            case TAGS: return TagCollectionPrimitive.convertFromObject("v1:t1;v2:t2", OPTIONS);
            case LOCATION: return new LocationPrimitive(new Location(47.5, -122.25, 10));
            case VEC2: return new Vec2Primitive(new Vec2(1, -2.5));
            case VEC3: return new Vec3Primitive(new Vec3(1, 2, 3));
            case VEC4: return new Vec4Primitive(new Vec4(0, 0, 0, 0.125));
            case THINGCODE: return new ThingCodePrimitive(new ThingCode(3, 42));
            case VARIANT: return new VariantPrimitive(new DatetimePrimitive(5L));
            case PASSWORD: return new PasswordPrimitive("s3cret");
            case INFOTABLE: return new InfoTablePrimitive(table());
            // STRING and any type not listed above fall here. The text holds characters that must
            // be escaped in XML and JSON.
            default: return new StringPrimitive("a<b> & \"c\"");
        }
    }

    /**
     * Builds a one-row table whose single VARIANT field, at ordinal 0, holds a Vec2, so INFOTABLE
     * exercises a nested variant.
     */
    private static InfoTable table() {
        DataShapeDefinition shape = new DataShapeDefinition();
        FieldDefinition field = new FieldDefinition("v", BaseTypes.VARIANT);
        field.setOrdinal(0);
        shape.addFieldDefinition(field);
        InfoTable table = new InfoTable(shape);
        ValueCollection row = new ValueCollection();
        row.put("v", new VariantPrimitive(new Vec2Primitive(new Vec2(4, 5))));
        table.addRow(row);
        return table;
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    void everyTypeReadsBackItsFormsAndCompares() throws Exception {
        for (BaseTypes type : BaseTypes.values()) {
            // NOTHING is skipped; every other type must pass all the checks below.
            if (type == BaseTypes.NOTHING) {
                continue;
            }
            IPrimitiveType p = sample(type);

            // JSON, XML and binary forms, the first two as text parsed again
            Object json = new JSONObject(new JSONObject().put("v", p.toJSON(OPTIONS)).toString()).get("v");
            assertEquals(p, BaseTypes.ConvertToPrimitive(json, type, OPTIONS), type.name());

            Document doc = XMLUtilities.createDocument();
            Element element = doc.createElement("v");
            doc.appendChild(element);
            // The primitive appends its XML under a wrapper element. The document is then rendered
            // to a string and parsed, and the new root is read back.
            element.appendChild(p.toXML(element, OPTIONS));
            Element read = XMLUtilities.createDocument(XMLUtilities.xmlToString(doc)).getDocumentElement();
            assertEquals(p, BaseTypes.ConvertXMLToPrimitive(read, type, OPTIONS), type.name());

            assertEquals(p, BaseTypes.ReadPrimitiveFromByteArray(BaseTypes.WritePrimitiveToByteArray(p, OPTIONS), OPTIONS), type.name());

            IPrimitiveType copy = p.clone();
            assertNotSame(p, copy);
            assertEquals(p, copy, type.name());
            assertEquals(p.hashCode(), copy.hashCode(), type.name());
            // This line is why every sample avoids its type's default value.
            assertNotEquals(p, BaseTypes.GetDefault(type), type.name());
            assertEquals(0, p.compare(p, copy), type.name());
            // compareTo takes the raw value rather than a primitive and must also give 0 against
            // the copy.
            assertEquals(0, p.compareTo(copy.getValue()), type.name());
        }
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    void compareOrdersValues() throws Exception {
        // Each pair is listed low then high. A blob that is a prefix of another sorts first. Vec3
        // compares x before y and z. An empty variant sorts below one holding a value. Variants
        // otherwise order by the value they hold.
        IPrimitiveType[][] lowHigh = {
            {new BlobPrimitive(new byte[] {1}), new BlobPrimitive(new byte[] {1, 0})},
            {new Vec3Primitive(new Vec3(1, 9, 9)), new Vec3Primitive(new Vec3(2, 0, 0))},
            {new VariantPrimitive(), new VariantPrimitive(new IntegerPrimitive(1))},
            {new VariantPrimitive(new IntegerPrimitive(1)), new VariantPrimitive(new IntegerPrimitive(2))},
        };
        for (IPrimitiveType[] pair : lowHigh) {
            assertTrue(pair[0].compare(pair[0], pair[1]) < 0, pair[0].getStringValue());
            assertTrue(pair[1].compareTo(pair[0].getValue()) > 0, pair[1].getStringValue());
        }
        // A Vec2 primitive given a Vec3 value fails with ClassCastException instead of returning
        // an order.
        assertThrows(ClassCastException.class, () -> new Vec2Primitive().compareTo(new Vec3()));
    }

    @Test
    void xmlDocumentsConvertAndANullNumberWritesNull() throws Exception {
        Document doc = XMLUtilities.createDocument("<v>2.5</v>");
        // Both number and string conversion read the document's element text, 2.5.
        assertEquals(2.5, NumberPrimitive.convertFromObject(doc, OPTIONS).getValue());
        assertEquals("2.5", StringPrimitive.convertFromObject(doc, OPTIONS).getValue());
        PasswordPrimitive password = new PasswordPrimitive("s3cret");
        doc = XMLUtilities.createDocument("<v/>");
        // The password's XML is appended under the root, and the whole Document is converted back
        // to an equal password.
        doc.getDocumentElement().appendChild(password.toXML(doc.getDocumentElement(), OPTIONS));
        assertEquals(password, PasswordPrimitive.convertFromObject(doc, OPTIONS));

        // A number holding null writes a Java null to JSON.
        assertNull(new NumberPrimitive((Double) null).toJSON(OPTIONS));
    }

    @Test
    void passwordIsStoredEncryptedAndReadDecrypted() throws Exception {
        PasswordPrimitive password = new PasswordPrimitive("s3cret");
        String encrypted = password.getEncryptedValue();
        assertEquals("s3cret", password.getValue());
        // The stored form is non-empty and does not contain the plain text. Default options
        // serialize this encrypted form.
        assertFalse(encrypted.isEmpty() || encrypted.contains("s3cret"));
        assertEquals(encrypted, password.toJSON(OPTIONS));

        // Export with the universal password option writes the plain text. Stripping secrets
        // writes an empty string.
        SerializationOptions universal = new SerializationOptions(ModeOption.EXPORT, UniversalOption.PASSWORD);
        assertEquals("s3cret", password.toJSON(universal));
        assertEquals("", password.toJSON(new SerializationOptions(SecurityOption.STRIP_SECRETS)));
    }
}
