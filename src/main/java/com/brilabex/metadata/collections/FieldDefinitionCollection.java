package com.brilabex.metadata.collections;

import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.Difference;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import javax.naming.InvalidNameException;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Field definitions keyed by field name, kept in the order they were added. The ordered lists sort
 * the fields by ordinal; fields of equal ordinal keep the order they were added in.
 */
@BrilabexExtensionApiClass(since = { 6, 6 }, canInstantiate = true)
public class FieldDefinitionCollection extends LinkedHashMap<String, FieldDefinition> {

	private static final long serialVersionUID = 1L;

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public FieldDefinitionCollection() {
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void addFieldDefinition(FieldDefinition field) {
		put(field.getName(), field);
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ArrayList<FieldDefinition> getOrderedFieldsByOrdinal() {
		ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>(values());
		fields.sort(Comparator.comparingInt(field -> field.getOrdinal()));
		return fields;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ArrayList<FieldDefinition> getOrderedList() {
		return getOrderedFieldsByOrdinal();
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ArrayList<FieldDefinition> getOrderedFields() {
		return getOrderedFieldsByOrdinal();
	}

	/**
	 * A field only in this collection is a REMOVE, a field only in other an ADD, and a field in
	 * both that differs a CHANGE holding that field's differences.
	 */
	public DifferenceCollection getDifferences(FieldDefinitionCollection other) {
		DifferenceCollection differences = new DifferenceCollection();
		TreeSet<String> names = new TreeSet<String>(keySet());
		names.addAll(other.keySet());
		for (String name : names) {
			FieldDefinition field = get(name);
			FieldDefinition otherField = other.get(name);
			if (otherField == null) {
				differences.add(new Difference(Difference.DiffType.REMOVE, field.getClass().getSimpleName(), field));
			} else if (field == null) {
				differences.add(new Difference(Difference.DiffType.ADD, otherField.getClass().getSimpleName(), otherField));
			} else {
				differences.checkCollectionDifference(field, otherField, name, field);
			}
		}
		return differences;
	}

	/**
	 * Reads each child element as a field definition (see FieldDefinition.fromXML).
	 *
	 * @throws InvalidNameException if a field has a blank name
	 */
	public static FieldDefinitionCollection fromXML(Element element, SerializationOptions options) throws Exception {
		FieldDefinitionCollection fields = new FieldDefinitionCollection();
		for (Element eField : XMLUtilities.getChildElements(element)) {
			fields.addField(FieldDefinition.fromXML(eField, options));
		}
		return fields;
	}

	/**
	 * Reads an object of field definitions keyed by name (a field without a "name" takes its key),
	 * added in ordinal order, then by name.
	 *
	 * @throws InvalidNameException if a field has a blank name
	 */
	public static FieldDefinitionCollection fromJSON(JSONObject json, SerializationOptions options) throws Exception {
		ArrayList<FieldDefinition> read = new ArrayList<FieldDefinition>();
		for (String key : new TreeSet<String>(json.keySet())) {
			FieldDefinition field = FieldDefinition.fromJSON(json.getJSONObject(key), options);
			if (StringUtilities.isBlank(field.getName())) {
				field.setName(key.trim());
			}
			read.add(field);
		}
		read.sort(Comparator.comparingInt(field -> field.getOrdinal()));

		FieldDefinitionCollection fields = new FieldDefinitionCollection();
		for (FieldDefinition field : read) {
			fields.addField(field);
		}
		return fields;
	}

	private void addField(FieldDefinition field) throws InvalidNameException {
		if (StringUtilities.isBlank(field.getName())) {
			throw new InvalidNameException("Field definitions need a name");
		}
		addFieldDefinition(field);
	}
}
