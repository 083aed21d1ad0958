package com.brilabex.common.utils;

import com.brilabex.json.SortedJSONObject;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.collections.ValueCollectionList;

import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creating, reading and writing JSON.
 */
public final class JSONUtilities {

	private JSONUtilities() {
	}

	public static JSONObject createJSON() {
		return new JSONObject();
	}

	public static JSONArray createJSONArray() {
		return new JSONArray();
	}

	/**
	 * @return the object the text holds; an empty object for blank text
	 * @throws org.json.JSONException if the text is not a JSON object
	 */
	public static JSONObject readJSON(String text) {
		if (StringUtilities.isBlank(text)) {
			return createJSON();
		}
		return new JSONObject(text);
	}

	/** @return the compact JSON text of the object */
	public static String writeJSON(JSONObject json) {
		return json.toString();
	}

	/**
	 * @return the compact JSON text of the object with the keys of it and of every object inside
	 *         it in sorted order
	 */
	public static String writeJSONSorted(JSONObject json) {
		StringBuilder out = new StringBuilder();
		appendSorted(out, json);
		return out.toString();
	}

	private static void appendSorted(StringBuilder out, Object value) {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<String> keys = object instanceof SortedJSONObject ? object.keys()
					: new TreeSet<>(object.keySet()).iterator();
			out.append('{');
			boolean first = true;
			while (keys.hasNext()) {
				String key = keys.next();
				if (!first) {
					out.append(',');
				}
				first = false;
				out.append(JSONObject.quote(key)).append(':');
				appendSorted(out, object.get(key));
			}
			out.append('}');
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			out.append('[');
			for (int i = 0; i < array.length(); i++) {
				if (i > 0) {
					out.append(',');
				}
				appendSorted(out, array.get(i));
			}
			out.append(']');
		} else {
			out.append(JSONObject.valueToString(value));
		}
	}

	/** Reads one row written as a JSON object (ValueCollection.toJSONTyped) against the data shape. */
	public static ValueCollection readValueCollectionFromString(String text, DataShapeDefinition shape) throws Exception {
		return ValueCollection.fromJSONTyped(new JSONObject(text), shape, new SerializationOptions());
	}

	/**
	 * Reads one row written in the compressed form, an array of the values in the data shape's
	 * field order (ValueCollectionList.toJSONTypedLite).
	 */
	public static ValueCollection readCompressedValueCollectionFromString(String text, DataShapeDefinition shape) throws Exception {
		return ValueCollectionList.fromJSONTypedLite(new JSONArray(text), shape, new SerializationOptions());
	}
}
