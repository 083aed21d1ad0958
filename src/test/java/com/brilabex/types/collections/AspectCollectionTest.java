/*
 * Checks that aspect collections can be built from string arrays, from semicolon-separated text
 * and from JSON, and that the typed getters read them back. It also checks how an imported
 * password default value is handled under different import options. When a base type is given, the
 * defaultValue aspect becomes a primitive of that type, while the other aspects stay plain values.
 */
package com.brilabex.types.collections;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.utils.EntityImportOptions;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.primitives.PasswordPrimitive;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AspectCollectionTest {

    @Test
    void readsArraysTextAndJSON() throws Exception {
        // With NUMBER as the base type, the text "0" becomes a number primitive, so getValue gives
        // 0.0 rather than the string "0".
        AspectCollection aspects = AspectCollection.fromArray(new String[] {"defaultValue:0", "pushType:ALWAYS"}, BaseTypes.NUMBER);
        assertEquals(0.0, aspects.getDefaultValueAspect().getValue());
        assertEquals("ALWAYS", aspects.getStringAspect("pushType"));

        // The text is split on ';', and surrounding spaces are tolerated. Only the first ':'
        // separates name from value, so units keeps "m:s". A bare name such as isPersistent reads
        // as true. With no base type, defaultValue stays the string "7".
        aspects = AspectCollection.fromString("isPersistent; cacheTime:5;dataChangeThreshold:1.5;defaultValue:7;units:m:s");
        assertTrue(aspects.getBooleanAspect("isPersistent"));
        assertEquals(5, aspects.getIntegerAspect("cacheTime"));
        assertEquals(1.5, aspects.getDoubleAspect("dataChangeThreshold"));
        assertEquals("7", aspects.getStringAspect("defaultValue"));
        assertEquals("m:s", aspects.getStringAspect("units"));
        // An aspect that is absent returns the supplied fallback, here 9.
        assertEquals(9, aspects.getIntegerAspect("missing", 9));
        // cacheTime is checked as it is parsed, so "soon" makes fromString itself fail, and the
        // message quotes the whole "name:value" entry.
        assertEquals("Error parsing aspect : cacheTime:soon",
                assertThrows(Exception.class, () -> AspectCollection.fromString("cacheTime:soon")).getMessage());

        JSONObject json = new JSONObject().put("defaultValue", 3).put("isReadOnly", true);
        // The collection is written with toJSON and read again, which shows the INTEGER typing of
        // the default value survives the round trip.
        aspects = AspectCollection.fromJSON(AspectCollection.fromJSON(json, BaseTypes.INTEGER).toJSON(), BaseTypes.INTEGER);
        assertEquals(BaseTypes.INTEGER, aspects.getDefaultValueAspect().getBaseType());
        assertEquals(3, aspects.getDefaultValueAspect().getValue());
        assertTrue(aspects.getBooleanAspect("isReadOnly"));
    }

    @Test
    void importReadsPlainPasswordsAndRefusesLegacyOnes() throws Exception {
        JSONObject json = new JSONObject().put("defaultValue", "secret");
        // With these options the plain "secret" is accepted and stored in encrypted form. Export
        // JSON writes the plain text back out.
        AspectCollection aspects = AspectCollection.fromJSONImport(json, BaseTypes.PASSWORD, new EntityImportOptions("password", false));
        PasswordPrimitive password = (PasswordPrimitive) aspects.getDefaultValueAspect();
        assertEquals("secret", password.getValue());
        assertNotEquals("secret", password.getEncryptedValue());
        assertEquals("secret", aspects.toExportJSON().get("defaultValue"));
        // no legacy shared key to migrate with; plain text is not ciphertext of the current key
        assertThrows(Exception.class, () -> AspectCollection.fromJSONImport(json, BaseTypes.PASSWORD, new EntityImportOptions("", true)));
        // The same plain value is also refused when the second flag is false.
        assertThrows(Exception.class, () -> AspectCollection.fromJSONImport(json, BaseTypes.PASSWORD, new EntityImportOptions("", false)));
    }
}
