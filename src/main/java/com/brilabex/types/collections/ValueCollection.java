package com.brilabex.types.collections;

import com.brilabex.common.utils.EntityImportOptions;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Named primitive values, e.g. one row of an InfoTable. The typed JSON forms follow a data shape:
 * only its fields are read and written, each converted to the field's base type. A value that is
 * missing or holds null is left out of every serialized form.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
@BrilabexExtensionApiClass(since = { 6, 6 }, canInstantiate = true)
public class ValueCollection extends HashMap<String, IPrimitiveType> {

	private static final long serialVersionUID = 1L;

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection() {
	}

	/**
	 * A copy holding clones of the primitives, so changing a value of the copy leaves this one as it is.
	 */
	@Override
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection clone() {
		ValueCollection copy = new ValueCollection();
		for (Map.Entry<String, IPrimitiveType> entry : entrySet()) {
			copy.put(entry.getKey(), entry.getValue() != null ? entry.getValue().clone() : null);
		}
		return copy;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public IPrimitiveType getPrimitive(String name) {
		return get(name);
	}

	/** The value held by the named primitive; null when there is none. */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public Object getValue(String name) {
		IPrimitiveType primitive = get(name);
		return primitive != null ? primitive.getValue() : null;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public String getStringValue(String name) {
		IPrimitiveType primitive = get(name);
		return primitive != null ? primitive.getStringValue() : null;
	}

	/** Stores the string form of value (a primitive's string value, or toString()) as a STRING. */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void SetStringValue(String name, Object value) {
		String text;
		if (value instanceof IPrimitiveType) {
			text = ((IPrimitiveType) value).getStringValue();
		} else {
			text = value != null ? value.toString() : null;
		}
		put(name, new StringPrimitive(text));
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setValue(String name, IPrimitiveType value) {
		put(name, value);
	}

	//////////////////////////////////////////////////////////////////////
	// JSON Serialization
	//////////////////////////////////////////////////////////////////////

	/** Every value, as each primitive writes itself with default options. */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public JSONObject toJSON() throws Exception {
		return toJSON(new SerializationOptions());
	}

	public JSONObject toJSON(SerializationOptions options) throws Exception {
		JSONObject json = JSONUtilities.createJSON();
		for (String name : keySet()) {
			json.put(name, serializedValue(name, options));
		}
		return json;
	}

	public Object getJSONSerializedValue(String name) throws Exception {
		return serializedValue(name, new SerializationOptions());
	}

	/** The export form of the value: passwords, for instance, in the universal form the import options name. */
	public Object getJSONSerializedValue(String name, EntityImportOptions importOptions) throws Exception {
		return serializedValue(name, importOptions.toSerializationOptions(SerializationOptions.ModeOption.EXPORT));
	}

	private Object serializedValue(String name, SerializationOptions options) throws Exception {
		IPrimitiveType primitive = get(name);
		return hasValue(primitive) ? primitive.toJSON(options) : null;
	}

	/**
	 * Reads the data shape's fields from json, each converted to the field's base type. A field
	 * that json lacks (or holds null) takes the field's default value, unless the options ignore
	 * default values. Names that are not fields of the shape are ignored.
	 */
	public static ValueCollection fromJSONTyped(JSONObject json, DataShapeDefinition shape, SerializationOptions options) throws Exception {
		ValueCollection values = new ValueCollection();
		for (FieldDefinition field : shape.getFields().values()) {
			Object value = json.opt(field.getName());
			if (value != null && value != JSONObject.NULL) {
				values.put(field.getName(), BaseTypes.ConvertToPrimitive(value, field.getBaseType(), options));
			} else {
				values.putDefault(field, options);
			}
		}
		return values;
	}

	/** The values of the data shape's fields (of every name when the shape has no fields). */
	public JSONObject toJSONTyped(DataShapeDefinition shape, SerializationOptions options) throws Exception {
		JSONObject json = JSONUtilities.createJSON();
		for (String name : namesToWrite(shape)) {
			IPrimitiveType primitive = get(name);
			if (hasValue(primitive)) {
				json.put(name, primitive.toJSON(options));
			}
		}
		return json;
	}

	/**
	 * A table of one row holding these values, with one field per name, typed as its primitive.
	 */
	public InfoTable toInfoTable() {
		InfoTable table = new InfoTable();
		int ordinal = 0;
		for (Map.Entry<String, IPrimitiveType> entry : entrySet()) {
			BaseTypes baseType = entry.getValue() != null ? entry.getValue().getBaseType() : BaseTypes.STRING;
			FieldDefinition field = new FieldDefinition(entry.getKey(), baseType);
			field.setOrdinal(ordinal++);
			table.addField(field);
		}
		table.addRow(clone());
		return table;
	}

	//////////////////////////////////////////////////////////////////////
	// Helpers shared with ValueCollectionList
	//////////////////////////////////////////////////////////////////////

	void putDefault(FieldDefinition field, SerializationOptions options) {
		if (!options.isIgnoringDefaultValues() && field.hasDefaultValue()) {
			put(field.getName(), field.getDefaultValue().clone());
		}
	}

	Collection<String> namesToWrite(DataShapeDefinition shape) {
		if (shape == null || shape.getFields().isEmpty()) {
			return new ArrayList<String>(keySet());
		}
		ArrayList<String> names = new ArrayList<String>();
		for (FieldDefinition field : shape.getFields().getOrderedFieldsByOrdinal()) {
			names.add(field.getName());
		}
		return names;
	}

	static boolean hasValue(IPrimitiveType primitive) {
		return primitive != null && primitive.getValue() != null;
	}
}
