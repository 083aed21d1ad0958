/*
 * Describes one field of a data shape and converts it to and from XML, JSON and a ValueCollection
 * row. Aspects hold the flags and default value; the getters, clone, equality and diffing treat a
 * null collection as empty or fall back to each flag's default. Equality and getDifferences
 * compare name, description, base type and aspects, leaving out the ordinal and the deleted flag.
 * hashCode uses only the name, with null or empty read as "", and the base type. Both parsers go
 * through parseBaseType, so an unknown base type fails with the field's name in the message.
 */
package com.brilabex.metadata;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.SerializationUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.IAspectContainer;
import com.brilabex.types.NamedObject;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One field of a data shape: a name, a base type, an ordinal (its place in the shape) and aspects
 * such as isPrimaryKey, isPrivate, isNullable and defaultValue. The ordinal is not part of
 * equality, as the order of a shape's fields is not either.
 */
@SuppressWarnings("rawtypes")
@BrilabexExtensionApiClass(since = { 6, 6 }, canInstantiate = true)
public class FieldDefinition extends NamedObject implements IAspectContainer, Cloneable {

	private static final long serialVersionUID = 1L;

	// Used whenever a constructor is given no base type.
	private BaseTypes _baseType = BaseTypes.STRING;
	private Integer _ordinal = 0;
	// Set on fields kept in an accumulated data shape after they left it; not serialized.
	private boolean _isDeleted = false;
	// Each new field starts with its own empty collection; setAspects may later replace it with
	// null.
	protected AspectCollection _aspects = new AspectCollection();

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public FieldDefinition() {
		super();
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public FieldDefinition(String name, BaseTypes baseType) {
		// The description is "" here, not null.
		this(name, "", baseType);
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public FieldDefinition(String name, String description) {
		// Leaves the base type at its default, STRING.
		super(name, description);
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public FieldDefinition(String name, String description, BaseTypes baseType) {
		super(name, description);
		_baseType = baseType;
	}

	//////////////////////////////////////////////////////////////////////
	// Properties
	//////////////////////////////////////////////////////////////////////

	@Override
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public AspectCollection getAspects() {
		return _aspects;
	}

	@Override
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setAspects(AspectCollection aspects) {
		_aspects = aspects;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public BaseTypes getBaseType() {
		return _baseType;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setBaseType(BaseTypes baseType) {
		_baseType = baseType;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public Integer getOrdinal() {
		return _ordinal;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setOrdinal(int ordinal) {
		_ordinal = ordinal;
	}

	public boolean isDeleted() {
		return _isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		_isDeleted = isDeleted;
	}

	/** The defaultValue aspect; null when the field has none. */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public IPrimitiveType getDefaultValue() {
		return _aspects != null ? _aspects.getDefaultValueAspect() : null;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public boolean hasDefaultValue() {
		return getDefaultValue() != null;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public boolean isPrimaryKey() {
		return flag("isPrimaryKey", false);
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public boolean isPrivate() {
		return flag("isPrivate", false);
	}

	/** True unless the isNullable aspect is false. */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public boolean isNullable() {
		return flag("isNullable", true);
	}

	@BrilabexExtensionApiMethod(since = { 9, 3 })
	public Boolean isIndexed() {
		// Boxed, but never null, since flag returns a primitive.
		return flag("isIndexed", false);
	}

	private boolean flag(String aspectName, boolean defaultValue) {
		// With no collection the default is returned outright; otherwise it is passed to
		// getBooleanAspect.
		return _aspects != null ? _aspects.getBooleanAspect(aspectName, defaultValue) : defaultValue;
	}

	@Override
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public FieldDefinition clone() {
		// The constructor copies name, description and base type; the ordinal and deleted flag are
		// set next.
		FieldDefinition field = new FieldDefinition(getName(), getDescription(), getBaseType());
		field.setOrdinal(getOrdinal());
		field.setDeleted(isDeleted());
		if (_aspects != null) {
			// Cloned so changes to the copy's aspects leave this field alone. With null aspects
			// the copy keeps its own empty collection, and still equals this field because null
			// and empty compare alike.
			field.setAspects(_aspects.clone());
		}
		return field;
	}

	//////////////////////////////////////////////////////////////////////
	// XML Serialization
	//////////////////////////////////////////////////////////////////////

	/** Reads the attributes that toXML writes: name, description, baseType, ordinal and the aspects. */
	public static FieldDefinition fromXML(Element element, SerializationOptions options) throws Exception {
		FieldDefinition field = new FieldDefinition();
		SerializationUtilities.readNameFromXML(element, field);
		// The base type is set before the aspects are read, because readAspectsFromXML is given
		// it.
		field.setBaseType(parseBaseType(element.getAttribute("baseType"), field.getName()));
		try {
			field.setOrdinal(StringUtilities.parseInt(element.getAttribute("ordinal")));
		} catch (NumberFormatException e) {
			field.setOrdinal(0);
		}
		SerializationUtilities.readAspectsFromXML(element, field, field.getBaseType(), options);
		return field;
	}

	public Element toXML(Document doc, String name, SerializationOptions options) throws Exception {
		// Validates every argument before building anything.
		ArgumentValidator.validateNotNull(doc, "Argument [doc] can not be null.");
		ArgumentValidator.validateNotNullOrEmpty(name, "Argument [name] can not be null or empty.");
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");

		Element element = doc.createElement(name);
		SerializationUtilities.writeNameToXML(element, this);
		SerializationUtilities.writeAspectsToXML(element, this, options);
		element.setAttribute("baseType", getBaseType().name());
		// Written as decimal text, which fromXML parses back.
		element.setAttribute("ordinal", Integer.toString(getOrdinal()));
		return element;
	}

	//////////////////////////////////////////////////////////////////////
	// JSON Serialization
	//////////////////////////////////////////////////////////////////////

	/** Reads name, description, baseType (required), ordinal (0 when absent) and aspects. */
	public static FieldDefinition fromJSON(JSONObject json, SerializationOptions options) throws Exception {
		FieldDefinition field = new FieldDefinition();
		SerializationUtilities.readNameFromJSON(json, field);
		// getString throws when "baseType" is missing, before parseBaseType runs; only a present
		// but unknown name gets the "Invalid Base Type" message.
		field.setBaseType(parseBaseType(json.getString("baseType"), field.getName()));
		field.setOrdinal(json.optInt("ordinal", 0));
		// Aspects are read last, as in fromXML, because they are read with the base type.
		SerializationUtilities.readAspectsFromJSON(json, field, field.getBaseType(), options);
		return field;
	}

	public JSONObject toJSON(SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");

		JSONObject json = JSONUtilities.createJSON();
		SerializationUtilities.writeNameToJSON(json, this, options);
		SerializationUtilities.writeAspectsToJSON(json, this, options);
		json.put("baseType", getBaseType().name());
		json.put("ordinal", getOrdinal());
		return json;
	}

	private static BaseTypes parseBaseType(String baseType, String fieldName) throws Exception {
		try {
			// Exact constant name; a field t with baseType "xyz" fails with "Invalid Base Type for
			// field t [xyz]".
			return BaseTypes.valueOf(baseType);
		} catch (Exception e) {
			throw new Exception("Invalid Base Type for field " + fieldName + " [" + baseType + "]");
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Comparison
	//////////////////////////////////////////////////////////////////////

	@Override
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection toValueCollection() {
		// Adds the base type's name and the ordinal to the values the superclass puts in.
		ValueCollection values = super.toValueCollection();
		values.put("baseType", new StringPrimitive(getBaseType().name()));
		values.put("ordinal", new IntegerPrimitive(getOrdinal()));
		return values;
	}

	/** Name, description, base type and each aspect (by name) of the two fields. */
	@Override
	public DifferenceCollection getDifferences(IDiffableObject other) {
		// Starts from the superclass's differences, then adds this class's own.
		DifferenceCollection difference = super.getDifferences(other);
		if (other instanceof FieldDefinition) {
			FieldDefinition that = (FieldDefinition) other;
			difference.checkDifference(getBaseType(), that.getBaseType(), "baseType", this);
			AspectCollection these = aspectsOrEmpty();
			AspectCollection those = that.aspectsOrEmpty();
			// A sorted union of both sides' aspect names, so differences come out alphabetically;
			// {isPrimaryKey, defaultValue} against {isNullable} checks defaultValue, isNullable,
			// then isPrimaryKey.
			TreeSet<String> names = new TreeSet<String>(these.keySet());
			names.addAll(those.keySet());
			for (String aspectName : names) {
				// An aspect present on one side only is compared with whatever getAspect returns
				// for the other side.
				difference.checkDifference(these.getAspect(aspectName), those.getAspect(aspectName), aspectName, this);
			}
		}
		return difference;
	}

	private AspectCollection aspectsOrEmpty() {
		return _aspects != null ? _aspects : new AspectCollection();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class match, so an instance of a subclass never equals a plain FieldDefinition.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		FieldDefinition that = (FieldDefinition) obj;
		// The ordinal and deleted flag are left out, so two copies of one field with ordinals 1
		// and 3 are equal.
		return StringUtilities.areEquivalent(getName(), that.getName())
				&& StringUtilities.areEquivalent(getDescription(), that.getDescription())
				&& getBaseType() == that.getBaseType()
				&& aspectsOrEmpty().equals(that.aspectsOrEmpty());
	}

	@Override
	public int hashCode() {
		// Hashes only the name and base type, both also compared by equals; a null or empty name
		// hashes as "".
		return Objects.hash(StringUtilities.isNullOrEmpty(getName()) ? "" : getName(), getBaseType());
	}
}
