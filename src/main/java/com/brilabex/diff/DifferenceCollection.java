/*
 * Accumulates the differences found when two versions of a named object are compared, and is
 * itself an ordered list of Difference entries with an optional name and description. Callers run
 * the typed check methods one property at a time. Each check first goes through checkNulls, which
 * records a change when exactly one side is null, then applies an equality test suited to the type
 * and appends a CHANGE Difference when the values differ. A nested diffable object contributes its
 * own DifferenceCollection as a single entry, so results form a tree that findDifferences and
 * findEntityObjectDiffsOfTypes walk recursively, while toJSON and toXML both serialise through
 * toInfoTable.
 */
package com.brilabex.diff;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.INamedObject;
import com.brilabex.types.InfoTable;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * As an ArrayList it keeps entries in the order the checks ran and allows duplicates; the check
 * methods only ever append to it.
 */
public class DifferenceCollection extends ArrayList<Difference> implements INamedObject {

	/**
	 * Both default to empty rather than null; checkCollectionDifference sets them to the parent
	 * name and property on nested collections, and findDifferences searches by the description.
	 */
	private String _name = "";
	private String _description = "";

	// ===
	// == Accessors / Mutators
	// ===
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	// === end accessors ======================================================

	@SuppressWarnings("unchecked")
	public JSONObject toJSON() throws Exception {

		// Goes through the InfoTable form with default options, so the JSON columns are exactly
		// those toInfoTable derives.
		return this.toInfoTable().toJSON(new SerializationOptions());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Element toXML(Document doc, String name) throws Exception {
		return this.toInfoTable().toXML(doc, name, new SerializationOptions());
	}
	
	@SuppressWarnings("unchecked")
	public InfoTable toInfoTable() {
		InfoTable it = new InfoTable();
		
		// With no entries the table is returned without any fields or rows.
		if(size() > 0) {
			// Columns are taken from the first difference's value collection
			for(String field: get(0).toValueCollection().keySet()) {
				// Each column takes the base type of the first difference's value for that field,
				// so a null value there would throw before any row is added.
				@SuppressWarnings("rawtypes") IPrimitiveType value = get(0).toValueCollection().get(field);
				@SuppressWarnings("rawtypes") FieldDefinition fd = new FieldDefinition(field, value.getBaseType());
				it.addField(fd);
			}
			
			// Every difference, the first included, becomes one row under those columns.
			for(Difference diff : this) {
				it.addRow(diff.toValueCollection());
			}
		}
		
		return it;
	}

	// ===
	// == Validation Methods
	// ===

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void checkDifference(Object thisObj, Object thatObj,
			String property, INamedObject parent) {

		// The parent's name and simple class name become the parentName and parentType stored on
		// any Difference added.
		checkDifference(thisObj, thatObj, property, parent.getName(), parent
				.getClass().getSimpleName());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void checkDifference(Object thisObj, Object thatObj,
			String property, String parentName, String parentType) {

		// checkNulls has already recorded the one-side-null case and returns false when both are
		// null, so equals only ever runs on two non-null values.
		if (checkNulls(thisObj, thatObj, property, parentName, parentType)) {
			if (!thisObj.equals(thatObj)) {
				this.add(new Difference(Difference.DiffType.CHANGE, parentType,
						new ChangeDifference(parentName, property, thisObj,
								thatObj)));
			}
		}
	}

	// ===
	// == String Difference Overloads
	// ===

	public void checkStringDifference(String thisString, String thatString,
			String property, INamedObject parent) {
		// Case-sensitive unless the caller asks otherwise.
		checkStringDifference(thisString, thatString, property, parent, false);
	}

	public void checkStringDifference(String thisString, String thatString,
			String property, INamedObject parent, boolean ignoreCase) {
		checkStringDifference(thisString, thatString, property, parent
				.getName(), parent.getClass().getSimpleName(), ignoreCase);
	}

	public void checkStringDifference(String thisString, String thatString,
			String property, String parentName, String parentType) {
		checkStringDifference(thisString, thatString, property, parentName,
				parentType, false);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void checkStringDifference(String thisString, String thatString,
			String property, String parentName, String parentType,
			boolean ignoreCase) {
		if (checkNulls(thisString, thatString, property, parentName, parentType)) {
			// Both strings are trimmed first, so "abc " and "abc" count as equal; with ignoreCase,
			// "ABC" and "abc" are equal as well.
			if (!isStringEqual(thisString, thatString, ignoreCase)) {
				this.add(new Difference(Difference.DiffType.CHANGE, parentType,
						new ChangeDifference(parentName, property, thisString,
								thatString)));
			}
		}
	}

	/**
	 * Called only after checkNulls has passed, so neither argument is null and trim cannot fail.
	 */
	private boolean isStringEqual(String thisString, String thatString,
			boolean ignoreCase) {
		boolean isEqual = false;
		if (ignoreCase) {
			isEqual = thisString.trim().equalsIgnoreCase(thatString.trim());
		} else {
			isEqual = thisString.trim().equals(thatString.trim());
		}
		return isEqual;
	}

	// === end string difference overloads ====================================

	// ===
	// == Date Difference Overloads
	// ===

	public void checkDateDifference(DateTime thisDate, DateTime thatDate,
			String property, INamedObject parent) {
		checkDateDifference(thisDate, thatDate, property, parent.getName(),
				parent.getClass().getSimpleName());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void checkDateDifference(DateTime thisDate, DateTime thatDate,
			String property, String parentName, String parentType) {
		if (checkNulls(thisDate, thatDate, property, parentName, parentType)) {
			// Comparing epoch milliseconds means two DateTimes for the same instant in different
			// time zones are not a difference, although DateTime.equals, which also compares
			// chronology, would treat them as unequal.
			if (thisDate.getMillis() != thatDate.getMillis()) {
				this.add(new Difference(Difference.DiffType.CHANGE, parentType,
						new ChangeDifference(parentName, property, thisDate,
								thatDate)));
			}
		}

	}

	// === end date difference overloads ======================================

	// ===
	// == Diffable Object Difference Overloads
	// ===

	public void checkCollectionDifference(IDiffableObject thisObj,
			IDiffableObject thatObj, String property, INamedObject parent) {
		checkCollectionDifference(thisObj, thatObj, property, parent.getName(),
				parent.getClass().getSimpleName());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void checkCollectionDifference(IDiffableObject thisObj,
			IDiffableObject thatObj, String property, String parentName,
			String parentType) {
		if (checkNulls(thisObj, thatObj, property, parentName, parentType)) {
			// The nested comparison is delegated to the object itself; a non-empty result is
			// tagged with the parent name and uses the property as its description, which
			// findDifferences matches later, and is added as one entry instead of being flattened.
			DifferenceCollection collectionDiff = thisObj
					.getDifferences(thatObj);
			if (collectionDiff.size() > 0) {
				collectionDiff.setName(parentName);
				collectionDiff.setDescription(property);
				this.add(new Difference(Difference.DiffType.CHANGE, parentType,
						collectionDiff));
			}
		}
	}

	// === end collection difference overloads ================================

	// ===
	// == JSONObject Difference Overloads
	// ===
	public void checkJSONObjectDifference(JSONObject thisObj, JSONObject thatObj,
			String property, String parentName, String parentType)
			throws Exception {
		// Both objects are turned into text and passed to the string overload, whose own null
		// check cannot trigger here.
		if (checkNulls(thisObj, thatObj, property, parentName, parentType)) {
			checkJSONObjectDifference(thisObj.toString(), thatObj.toString(),
					property, parentName, parentType);
		}
	}

	public void checkJSONObjectDifference(String thisObjString,
			String thatObjString, String property, String parentName,
			String parentType) throws Exception {
		if (checkNulls(thisObjString, thatObjString, property, parentName,
				parentType)) {
			// Parsing into Jackson trees compares structure rather than text, so key order and
			// whitespace alone cause no difference; malformed JSON makes readTree throw out of
			// this method.
			ObjectMapper mapper = new ObjectMapper();
			JsonNode thisTree = mapper.readTree(thisObjString);
			JsonNode thatTree = mapper.readTree(thatObjString);

			if (!thisTree.equals(thatTree)) {
				// The recorded change holds the original strings, not the parsed trees.
				this.add(new Difference(Difference.DiffType.CHANGE, parentType,
						new ChangeDifference(parentName, property,
								thisObjString, thatObjString)));
			}
		}
	}

	// === end JSON difference overloads ==================================
	
	// ===
	// == Image Difference Overloads
	// ===
	
	public void checkImageDifference(byte[] thisImage, byte[] thatImage,
			String property, INamedObject parent) {
		checkImageDifference(thisImage, thatImage, property, parent.getName(),
				parent.getClass().getSimpleName());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void checkImageDifference(byte[] thisImage, byte[] thatImage,
			String property, String parentName, String parentType) {
		if (checkNulls(thisImage, thatImage, property, parentName, parentType)) {
			// Arrays.equals compares content, so two distinct arrays holding the same bytes in the
			// same order are equal.
			if (!Arrays.equals(thisImage, thatImage)) {
				this.add(new Difference(Difference.DiffType.CHANGE, parentType,
						new ChangeDifference(parentName, property, thisImage,
								thatImage)));
			}
		}
	}

	// === end image difference overloads ==================================


	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean checkNulls(Object thisObj, Object thatObj,
			String property, String parentName, String parentType) {
		// Returns true only when both values are non-null, telling the caller to run its own
		// comparison; when exactly one is null it records a CHANGE with null on that side and
		// returns false, and when both are null it records nothing and returns false.
		boolean noNulls = false;
		if( thisObj == null ) {
			if( thatObj != null ) {
				this.add(new Difference(Difference.DiffType.CHANGE, parentType,
						new ChangeDifference(parentName, property, null, thatObj)));
			}
		}
		else if( thatObj == null ) {
			this.add(new Difference(Difference.DiffType.CHANGE, parentType,
					new ChangeDifference(parentName, property, thisObj, null)));
		}
		else {
			noNulls = true;
		}
		
		return noNulls;
	}

	public DifferenceCollection findDifferences(String description) {
		// A null search term finds nothing rather than matching anything.
		if (description == null) {
			return null;
		}
		// This collection is tested before its entries, then the search goes depth first through
		// nested collections in list order and returns the first match; for example a nested
		// collection added by checkCollectionDifference for property "fields" is found by
		// findDifferences("fields").
		if(description.equals(this.getDescription())) {
			return this;
		}

		for (Difference difference : this) {
			if (difference.getDiffObject() instanceof DifferenceCollection) {
				DifferenceCollection differenceCollection = (DifferenceCollection) difference.getDiffObject();
				DifferenceCollection found = differenceCollection.findDifferences(description);
				if (found != null) {
					return found;
				}
			} 
		}
		return null;
	}

	public List<Difference> findEntityObjectDiffsOfTypes(String... types) {		
		List<Difference> diffObjects = new ArrayList<Difference>();
		// One flat list is shared across the whole recursive walk, so matches from every nesting
		// level end up together.
		findEntityObjectDiffsOfTypes(diffObjects, types);
		return diffObjects;
	}

	private void findEntityObjectDiffsOfTypes(List<Difference> diffObjects, String... types) {
		// A null types array leaves the result list empty.
		if (types == null) {
			return;
		}

		for (Difference difference : this) {
			// Nested collections are searched but never added themselves; only leaf entries
			// holding a NamedDifferenceObject or ChangeDifference can match.
			if (difference.getDiffObject() instanceof DifferenceCollection) {
				DifferenceCollection diffCollection = (DifferenceCollection) difference.getDiffObject();
				diffCollection.findEntityObjectDiffsOfTypes(diffObjects, types);

			} else if ((difference.getDiffObject() instanceof NamedDifferenceObject ||
				difference.getDiffObject() instanceof ChangeDifference)) {
				// Matches when the entry's description equals any given type ignoring case;
				// entries holding other kinds of object are skipped.
				if (Arrays.stream(types).anyMatch(type -> type.equalsIgnoreCase(difference.getDiffObject().getDescription()))) {
					diffObjects.add(difference);
				}
			}
		}

	}

}
