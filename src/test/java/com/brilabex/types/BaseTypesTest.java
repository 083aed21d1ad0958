/*
 * Exercises the static helpers of BaseTypes: lookup by code and by friendly name, the type lists
 * offered for properties and results, and the JDBC and SQL type mappings. It also covers value
 * conversion, truthiness and reading a primitive from bytes. Conversion is checked from both
 * sides. Values that fit must come out typed, and each entry in a table of misfits must throw one
 * fixed message naming the source class and the target type.
 */
package com.brilabex.types;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.LocationPrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.TimespanPrimitive;
import com.brilabex.types.primitives.VariantPrimitive;
import com.brilabex.types.primitives.structs.Location;

import java.sql.Types;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

class BaseTypesTest {

    @Test
    void lookupsAndTypeMappings() {
        // Codes are signed bytes, so the lookup must also handle negative codes such as -128.
        assertEquals(BaseTypes.INFOTABLE, BaseTypes.fromCode((byte) 5));
        assertEquals(BaseTypes.NOTIFICATIONCONTENTNAME, BaseTypes.fromCode((byte) -128));
        // Friendly names match regardless of case: lowercase thingcode finds THINGCODE.
        assertEquals(BaseTypes.THINGCODE, BaseTypes.fromFriendlyName("thingcode"));

        // The full list has one entry per enum constant. The property list is a subset that starts
        // with STRING, includes PASSWORD and leaves out THINGSHAPENAME.
        assertEquals(BaseTypes.values().length, BaseTypes.GetBaseTypeList().size());
        List<String> property = BaseTypes.GetPropertyDefinitionBaseTypeList();
        assertEquals("STRING", property.get(0));
        assertTrue(property.contains("PASSWORD") && !property.contains("THINGSHAPENAME"));
        assertEquals("NOTHING", BaseTypes.GetResultTypeBaseTypeList().get(0));

        // BIGINT maps to LONG and TIMESTAMP maps to DATETIME.
        assertEquals(BaseTypes.LONG, BaseTypes.JDBCTypeToBaseType(Types.BIGINT));
        assertEquals(BaseTypes.DATETIME, BaseTypes.JDBCTypeToBaseType(Types.TIMESTAMP));
        // For SQL columns, VARIANT is stored as blob, QUERY as text and GUID as varchar.
        assertEquals("blob", BaseTypes.getSQLTypeName(BaseTypes.VARIANT));
        assertEquals("text", BaseTypes.getSQLTypeName(BaseTypes.QUERY));
        assertEquals("varchar", BaseTypes.getSQLTypeName(BaseTypes.GUID));
    }

    @Test
    void convertsToEveryTypeAndRejectsWhatDoesNotFit() throws Exception {
        // Strings are trimmed before parsing, and a double keeps only its whole part, so 2.7
        // becomes 2, not 3.
        assertEquals(12, BaseTypes.ConvertToObject(" 12 ", BaseTypes.INTEGER));
        assertEquals(2, BaseTypes.ConvertToObject(2.7, BaseTypes.INTEGER));
        // true converts to the NUMBER 1.0, and boolean parsing accepts the upper-case text TRUE.
        assertEquals(1.0, BaseTypes.ConvertToObject(true, BaseTypes.NUMBER));
        assertEquals(true, BaseTypes.ConvertToObject("TRUE", BaseTypes.BOOLEAN));
        assertEquals("1.5", BaseTypes.ConvertToObject(new NumberPrimitive(1.5), BaseTypes.STRING));
        // Long.MAX_VALUE parses exactly. One more than that, in the misfit table, must throw
        // instead of wrapping.
        assertEquals(9223372036854775807L, BaseTypes.ConvertToObject("9223372036854775807", BaseTypes.LONG));
        // The text is 01:00 at offset +01:00, which is the epoch instant, so only milliseconds are
        // compared and the zone is not.
        assertEquals(new DateTime(0L).getMillis(),
                ((DateTime) BaseTypes.ConvertToObject("1970-01-01T01:00:00.000+01:00", BaseTypes.DATETIME)).getMillis());
        // A string of two numbers fills the first two coordinates, and the third constructor
        // argument is 0.
        assertEquals(new Location(1, 2, 0), BaseTypes.ConvertToObject("1, 2", BaseTypes.LOCATION));
        // Converting to VARIANT wraps the primitive and keeps its INTEGER base type inside.
        assertEquals(BaseTypes.INTEGER,
                ((VariantPrimitive) BaseTypes.ConvertToPrimitive(new IntegerPrimitive(3), BaseTypes.VARIANT)).getValue().getBaseType());

        // Each pair is a value and a target it cannot fit. For example, 3e10 is beyond the int
        // range, a VEC2 gets three numbers, a THINGCODE gets a fraction and XML gets a plain
        // number.
        Object[][] misfits = {{"abc", BaseTypes.NUMBER}, {3e10, BaseTypes.INTEGER}, {"9223372036854775808", BaseTypes.LONG},
            {"maybe", BaseTypes.BOOLEAN}, {"zz", BaseTypes.GUID}, {new Object(), BaseTypes.DATETIME}, {"1,2,3", BaseTypes.VEC2},
            {"1.5,2", BaseTypes.THINGCODE}, {"@@", BaseTypes.BLOB}, {"[1]", BaseTypes.JSON}, {42, BaseTypes.XML}};
        for (Object[] misfit : misfits) {
            Exception e = assertThrows(Exception.class, () -> BaseTypes.ConvertToPrimitive(misfit[0], (BaseTypes) misfit[1]));
            // The message uses the source's full class name, such as java.lang.String for abc, and
            // the enum constant's name for the target.
            assertEquals("Unable To Convert From " + misfit[0].getClass().getName() + " to " + misfit[1], e.getMessage());
        }
    }

    @Test
    void isTrue() {
        // Zero, empty and default-constructed values count as false, and null gives false rather
        // than throwing. A location counts as true once its third coordinate is 1.
        assertTrue(BaseTypes.isTrue(new BooleanPrimitive(true)));
        assertFalse(BaseTypes.isTrue(new IntegerPrimitive(0)));
        assertFalse(BaseTypes.isTrue(new DatetimePrimitive(0L)));
        assertFalse(BaseTypes.isTrue(new InfoTablePrimitive()));
        assertFalse(BaseTypes.isTrue(new TimespanPrimitive()));
        assertFalse(BaseTypes.isTrue(new LocationPrimitive()));
        assertTrue(BaseTypes.isTrue(new LocationPrimitive(new Location(0, 0, 1))));
        assertFalse(BaseTypes.isTrue(new VariantPrimitive()));
        assertFalse(BaseTypes.isTrue(new StringPrimitive("")));
        assertFalse(BaseTypes.isTrue(null));
    }

    @Test
    void readsNothingAndRejectsUnknownCodes() throws Exception {
        // A lone NOTHING code reads back as null, while code 19 makes the read throw with the
        // stream message.
        assertNull(BaseTypes.ReadPrimitiveFromByteArray(new byte[] {BaseTypes.NOTHING.code()}));
        Exception e = assertThrows(Exception.class, () -> BaseTypes.ReadPrimitiveFromByteArray(new byte[] {19}));
        assertTrue(e.getMessage().startsWith("Unable to read primitive value from stream"));
    }
}
