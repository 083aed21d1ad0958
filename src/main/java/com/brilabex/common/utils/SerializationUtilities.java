/*
 * Provides static helpers that copy aspects, names, descriptions and categories between entity
 * objects and XML elements or JSON objects, plus helpers for futures and for the universal-option
 * string. The write methods take values from the entity and set attributes or keys, and the read
 * methods parse them back and pass them to the entity's setters. Aspect reading hands the parsing
 * to AspectCollection. getSerializedUniversalOptions and getDeserializedUniversalOptions form a
 * pair that encode and decode UniversalOption values as a semicolon-separated string.
 */
package com.brilabex.common.utils;

import com.brilabex.common.utils.SerializationOptions.UniversalOption;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.ICategorizedObject;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.IAspectContainer;
import com.brilabex.types.INamedObject;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.constants.Aspects;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.w3c.dom.Element;

public final class SerializationUtilities {

	/*
	 ****************************************************
	 * Constants
	 ****************************************************
	 */
	public static final long DEFAULT_TIMEOUT = 30;

	/**
	 * Together with DEFAULT_TIMEOUT this gives a default wait of 30 seconds.
	 */
	public static final TimeUnit DEFAULT_UNIT = TimeUnit.SECONDS;

	/*
	 ****************************************************
	 * Constructor
	 ****************************************************
	 */
	private SerializationUtilities() {
	}

	/*
	 *************************************************************
	 * Aspect Utilities
	 *************************************************************
	 */
	
	public static final void writeAspectsToXML(Element element, IAspectContainer aspectContainer, SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNullOrEmpty(element, "Argument [element] can not be null.");ArgumentValidator.validateNotNullOrEmpty(aspectContainer, "Argument [aspectContainer] can not be null.");
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		
		AspectCollection aspectCollection = aspectContainer.getAspects();

		// A container with no aspect collection writes no attributes.
		if (null != aspectCollection) {
			for (Map.Entry<String, IPrimitiveType> entry : aspectCollection.entrySet()) {

				String aspectName = entry.getKey();
				// Each aspect becomes one attribute whose name is built from the "aspect"
				// qualifier and the aspect name.
				String attributeName = Aspects.createQualifiedName("aspect", aspectName);

				IPrimitiveType<?, ?> primitiveType = entry.getValue();
				String attributeValue;

				// Location, tag, vector, date-time, thing-code and XML aspects are written in
				// their plain string form; every other type is written through its JSON form.
				BaseTypes baseType = primitiveType.getBaseType();
				switch (baseType) {
					case LOCATION:
						attributeValue = primitiveType.getStringValue();
						break;
					case TAGS:
						attributeValue = primitiveType.getStringValue();
						break;
					case VEC2:
						attributeValue = primitiveType.getStringValue();
						break;
					case VEC3:
						attributeValue = primitiveType.getStringValue();
						break;
					case VEC4:
						attributeValue = primitiveType.getStringValue();
						break;
					case DATETIME: // use the String representation instead of JSON
						attributeValue = primitiveType.getStringValue();
						break;
					case THINGCODE: // use the String representation instead of JSON
						attributeValue = primitiveType.getStringValue();
						break;
					case XML: // use the String representation instead of JSON
						attributeValue = primitiveType.getStringValue();
						break;
					default:
						Object jsonObject = primitiveType.toJSON(options);
						// A null JSON form writes an empty attribute rather than skipping it, so
						// each aspect in the collection yields an attribute.
						attributeValue = jsonObject != null ? jsonObject.toString() : "";
						break;
				}
				
				element.setAttribute(attributeName, attributeValue);

			}
		}
	}

	public static final void writeAspectsToJSON(JSONObject jsonObject, IAspectContainer aspectContainer, SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(jsonObject, "Argument [jsonObject] can not be null.");
		ArgumentValidator.validateNotNull(aspectContainer, "Argument [aspectContainer] can not be null.");
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		
		AspectCollection aspectCollection = aspectContainer.getAspects();

		if (null != aspectCollection) {
			// The whole collection is serialized as one object under the "aspects" key; nothing is
			// written when the container has no collection.
			JSONObject jsonAspects = aspectCollection.toJSON(options);
			jsonObject.put("aspects", jsonAspects);
		}
	}

	public static void readAspectsFromXML(Element element, IAspectContainer entity, SerializationOptions options) throws Exception {
		// Overload that reads aspects as the STRING base type.
		SerializationUtilities.readAspectsFromXML(element, entity, BaseTypes.STRING, options);
	}

	public static void readAspectsFromXML(Element element, IAspectContainer entity, BaseTypes baseType, SerializationOptions options) throws Exception {
		// Replaces the entity's aspects with the parsed collection rather than merging into them.
		AspectCollection aspects = AspectCollection.fromXML(element, baseType, options);
		entity.setAspects(aspects);
	}
	
	public static void readAspectsFromJSON(JSONObject jsonObject, IAspectContainer entity, SerializationOptions options) throws Exception {
		SerializationUtilities.readAspectsFromJSON(jsonObject, entity, BaseTypes.STRING, options);
	}

	public static void readAspectsFromJSON(JSONObject jsonObject, IAspectContainer entity, BaseTypes baseType, SerializationOptions options) throws Exception {
		// Clearing first means that a JSON object without an "aspects" object leaves the entity
		// with an empty collection instead of its earlier aspects; optJSONObject also returns null
		// when the key holds a value that is not an object.
		entity.setAspects(new AspectCollection());

		JSONObject jsonAspects = jsonObject.optJSONObject("aspects");
		if (jsonAspects != null) {
			entity.setAspects(AspectCollection.fromJSON(jsonAspects, baseType, options));
		}
	}

	/*
	 ********************************************************************************
	 * Named Object Utilities
	 ********************************************************************************
	 */

	public static void writeNameToXML(Element element, INamedObject entity) {
		element.setAttribute("name", entity.getName());
		element.setAttribute("description", entity.getDescription());
	}

	public static void readNameFromXML(Element element, INamedObject entity) {
		// The name is trimmed; under the DOM API a missing attribute yields an empty string, so a
		// missing name sets an empty name.
		entity.setName(element.getAttribute("name").trim());

		String sDescription = element.getAttribute("description");
		if (sDescription != null) {
			entity.setDescription(sDescription);
		}
	}
	
	public static void writeCategoryToXML(Element element, ICategorizedObject entity) {
		element.setAttribute("category", entity.getCategory());
	}

	public static void readCategoryFromXML(Element element, ICategorizedObject entity) {
		String sCategory = element.getAttribute("category");
		if (sCategory != null) {
			entity.setCategory(sCategory);
		}
	}

	/**
	 * @see #writeNameToJSON(JSONObject, INamedObject, SerializationOptions)
	 */
	public static void writeNameToJSON(JSONObject jsonObject, INamedObject entity) throws Exception {
		// Options built with no values pass every constructor check and are not minimized, so this
		// overload always writes the description.
		SerializationOptions options = new SerializationOptions();
		writeNameToJSON(jsonObject, entity, options);
	}

	public static void writeNameToJSON(JSONObject jsonObject, INamedObject entity, SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");

		jsonObject.put("name", entity.getName());

		// Minimized output keeps only the name.
		if (!options.isMinimized()) {
			jsonObject.put("description", entity.getDescription());
                    }
                }

	public static void readNameFromJSON(JSONObject jsonObject, INamedObject entity) throws Exception {
		// org.json's optString returns an empty string for a missing key, so an absent name
		// becomes an empty name after trimming.
		entity.setName(jsonObject.optString("name").trim());
		// Description defaults to empty when absent
		entity.setDescription(jsonObject.optString("description", ""));
	}

	public static void writeCategoryToJSON(JSONObject jsonObject, ICategorizedObject entity) throws Exception {
		jsonObject.put("category", entity.getCategory());
	}

	public static void readCategoryFromJSON(JSONObject jsonObject, ICategorizedObject entity) throws Exception {
		// A missing category becomes an empty string, and surrounding whitespace is trimmed,
		// unlike in the XML reader.
		entity.setCategory(jsonObject.optString("category", "").trim());
	}

	/*
	 ********************************************************************************
	 * Promise Utilities
	 ********************************************************************************
	 */

	public static <T> CompletableFuture<T> createExceptionalFuture(Exception ex) {
		// The returned future is already completed exceptionally, so callers waiting on it get the
		// exception at once instead of blocking.
		CompletableFuture<T> future = new CompletableFuture<>();
		future.completeExceptionally(ex);
		return future;
	}

	/*
	 ********************************************************************************
	 * Entity Service Utils
	 ********************************************************************************
	 */
	public static String getSerializedUniversalOptions(SerializationOptions options) {
		StringBuilder universal = new StringBuilder();

		// Each flag name is followed by a semicolon, so PASSWORD alone gives "password;" until the
		// trailing separator is cut below; an empty option set gives an empty string.
		for (SerializationOptions.UniversalOption option : options.getUniversalOptions()) {
			universal.append(option.getSerializedFlagName());
			universal.append(";");
		}

		if (universal.length() > 0) {
			// Remove last semicolon if options were added.
			universal.setLength(universal.length() - 1);
		}

		return universal.toString();
	}

	public static Set<UniversalOption> getDeserializedUniversalOptions(String options) {
		Set<UniversalOption> universalOptions = new HashSet<>();

		// Splitting "password;;other" yields "password", an empty token and "other"; the HashSet
		// drops repeated tokens, the empty token is skipped below, and the unknown name maps to
		// null and is ignored, which leaves just PASSWORD.
		Set<String> universalTokens = new HashSet<>(Arrays.asList(options.split(";")));

		for (String token : universalTokens) {
			if (StringUtilities.isNonEmpty(token)) {
				UniversalOption option = SerializationOptions.UniversalOption.fromSerializedName(token);
				if (option != null) {
					universalOptions.add(option);
		}
    }
        }

		// Never null; an empty input string yields an empty set.
		return universalOptions;
	}
}
