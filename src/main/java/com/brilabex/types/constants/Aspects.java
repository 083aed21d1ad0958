package com.brilabex.types.constants;

import com.brilabex.types.BaseTypes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The known aspect names and the base type each one's value has. Whole-number aspects such as
 * cacheTime are NUMBER, as AspectCollection stores and reads them through NumberPrimitive.
 */
public final class Aspects {

    private static final String ASPECT_DEFAULT_VALUE = "defaultValue";

    /** Aspect name to the base type of its value. */
    public static final Map<String, BaseTypes> ALL_ASPECTS;

    /** Aspects whose value has the base type of the property or field that owns them. */
    private static final Set<String> TYPE_SPECIFIC_ASPECTS = Set.of(ASPECT_DEFAULT_VALUE);

    static {
        Map<String, BaseTypes> aspects = new HashMap<>();
        for (String flag : new String[] {"isPersistent", "isLogged", "isReadOnly", "isBuiltIn", "isRemote", "isIndexed",
                "isExternallyRouted", "isLocalProperty", "isPrimaryKey", "isNullable", "isPrivate"}) {
            aspects.put(flag, BaseTypes.BOOLEAN);
        }
        aspects.put(ASPECT_DEFAULT_VALUE, BaseTypes.STRING);
        aspects.put("dataChangeType", BaseTypes.STRING);
        aspects.put("dataChangeThreshold", BaseTypes.NUMBER);
        aspects.put("cacheTime", BaseTypes.NUMBER);
        aspects.put("pushType", BaseTypes.STRING);
        ALL_ASPECTS = Collections.unmodifiableMap(aspects);
    }

    private Aspects() {
    }

    /** The name of an aspect under a prefix, e.g. ("aspect", "isPersistent") gives "aspect.isPersistent". */
    public static String createQualifiedName(String prefix, String aspectName) {
        return prefix + "." + aspectName;
    }

    public static boolean isTypeSpecific(String aspectName) {
        return TYPE_SPECIFIC_ASPECTS.contains(aspectName);
    }

    /** The base type of the named aspect's value; STRING for a name that is not known. */
    public static BaseTypes getAspectType(String aspectName) {
        BaseTypes type = ALL_ASPECTS.get(aspectName);
        return type != null ? type : BaseTypes.STRING;
    }
}
