package com.brilabex.types;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.ScriptFriendlyArrayList;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.diff.Difference;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.diff.NamedDifferenceObject;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * The tags associated with a resource. Each element is a {@link TagLink} made of a vocabulary
 * name and a vocabulary term. In string form the tags are separated by ";".
 * </p>
 * 
 * <p>
 * When matching, a vocabulary term of "*" matches any term within the same vocabulary.
 * </p>
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public class TagCollection extends ArrayList<TagLink> implements IDiffableObject {
	
	//////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////

	@BrilabexExtensionApiMethod(since = {6, 6})
	public TagCollection() {
		super();
	}
	
	public TagCollection(int initialCapacity) {
		super(initialCapacity);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Accessors/Mutators
	//////////////////////////////////////////////////////////////////////////////

	@BrilabexExtensionApiMethod(since = {6, 6})
	public static TagCollection fromString(String serializedTags) throws Exception {
		TagCollection tags = null;
		
		// if the string is null or empty then the collection is empty, we'll just return an empty list
		if (StringUtilities.isNonEmpty(serializedTags)) {
			// String.split drops trailing empty pieces, so "a:b;" yields one element. Duplicates
			// are kept, because add() is used rather than addTag().
			String[] sTags = serializedTags.split(";");
			tags = new TagCollection(sTags.length);
			for (String sTag : sTags) {
				tags.add(TagLink.fromString(sTag.trim()));
			}
		}
		else {
			// Both null and "" end up here as an empty, non-null collection.
			tags = new TagCollection(0);
		}
		
		return tags;
	}
	
	@BrilabexExtensionApiMethod(since = {6, 6})
	public boolean contains(TagLink tagLink) {
		return indexOf(tagLink) >= 0;
	}
	
	@BrilabexExtensionApiMethod(since = {6, 6})
	public int indexOf(TagLink tagLink) {		
		for (int tagNo = 0; tagNo < this.size(); tagNo++) {
			TagLink tag = this.get(tagNo);
			if (tag.equals(tagLink))
				return tagNo;
		}
		
		return -1;
	}
	
	@BrilabexExtensionApiMethod(since = {6, 6})
	public Boolean ContainsTerm(String vocabularyName, String vocabularyTerm) {
		return this.contains(new TagLink(vocabularyName, vocabularyTerm));
	}
	
	@BrilabexExtensionApiMethod(since = {6, 6})
	public String GetTerm(String vocabularyName) {
		for (TagLink tag : this) {			
			// The first tag in the vocabulary wins, and this comparison is case-sensitive, whereas
			// GetTerms ignores case. Returns null when no tag is in that vocabulary.
			if (tag.getVocabulary().equals(vocabularyName))
				return tag.getVocabularyTerm();
		}
		
		return null;
	}

	@BrilabexExtensionApiMethod(since = {6, 6})
	public ScriptFriendlyArrayList<String> GetTerms(String vocabularyName) {
		ScriptFriendlyArrayList<String> terms = new ScriptFriendlyArrayList<String>();
		
		for (TagLink tag : this) {
			if (tag.getVocabulary().equalsIgnoreCase(vocabularyName))
				terms.add(tag.getVocabularyTerm());
		}
		
		return terms;
	}
	
	/**
	 * Merges in source tags with existing tags for this object, only when the tag doesn't exist. If it exists, does nothing.
	 *
	 * @param tags    The source collection of TagLinks, all that do not exist will be merged into this collection
	 */
	public void MergeTags(TagCollection tags) {
		for(TagLink tag : tags) {
			// Each add is visible to the contains() check of later iterations, so duplicates
			// inside the source collection are added only once.
			if(!this.contains(tag)) {
				add(tag);
			}
		}
	}
	
	@BrilabexExtensionApiMethod(since = {6, 6})
	public void AddTag(String vocabulary, String vocabularyTerm) {
		if(!this.ContainsTerm(vocabulary, vocabularyTerm)) {
			this.add(new TagLink(vocabulary, vocabularyTerm)); 
		}
	}
	
	public void AddTag(JSONObject tagLink) throws Exception {
		// If either key is missing, the call does nothing and does not throw.
		if(tagLink.has("vocabulary") && tagLink.has("vocabularyTerm")) {
			String vocabulary = tagLink.getString("vocabulary");
			String vocabularyTerm = tagLink.getString("vocabularyTerm");
			this.AddTag(vocabulary, vocabularyTerm);
		}
	}
	
	
	@BrilabexExtensionApiMethod(since = {6, 6})
	public void removeTag(TagLink tag) {		
		// Only the first equal element is removed, and lists built by fromString or fromJSON may
		// hold duplicates.
		int index = this.indexOf(tag);
		if(index >= 0)
			this.remove(index);
	}
	
	@BrilabexExtensionApiMethod(since = {6, 6})
	public void RemoveTag(String vocabulary, String vocabularyTerm) {
		int index = this.indexOf(new TagLink(vocabulary, vocabularyTerm));
		if(index >= 0)
			this.remove(index);
	}
	
	public void RemoveTag(JSONObject tagLink) throws Exception {
		if(tagLink.has("vocabulary") && tagLink.has("vocabularyTerm")) {
			String vocabulary = tagLink.getString("vocabulary");
			String vocabularyTerm = tagLink.getString("vocabularyTerm");
			this.RemoveTag(vocabulary, vocabularyTerm);
		}
	}

	/**
	 * 
	 * Adds a Tag to the TagCollection.
	 * 
	 * @param newTag
	 */
	@BrilabexExtensionApiMethod(since = {6, 6})
	public void addTag(TagLink newTag) {
		if (!this.contains(newTag)) {
			this.add(newTag);
		}
	}

	/**
	 * Add a list of tags to the current TagCollection. 
	 * 
	 * @param newTags
	 */
	@BrilabexExtensionApiMethod(since = {6, 6})
	public void addTags(TagCollection newTags) {
		for (TagLink newTag : newTags) {
			if (!this.contains(newTag)) {
				this.add(newTag);
			}
		}
	}
	
	@BrilabexExtensionApiMethod(since = {6, 6})
	public int getLength() {
		return this.size();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Convert this TagCollection to its ";"-separated string form
	 */
	@Override
	@BrilabexExtensionApiMethod(since = {6, 6})
	public String toString() {
		StringBuilder sbTags = new StringBuilder();
		boolean bFirst = true;
		for (TagLink tag : this) {
			if (!bFirst)
				sbTags.append(";");
			else
				bFirst = false;
			sbTags.append(tag.toString());
		}
		return sbTags.toString();
	}
	
	/**
	 * A TagCollection "contains" another if it contains all of the other tags.
	 * Or it contains tags that match all of the other tags.
	 *  
	 * @param other  The TagCollection to see if this one contains
	 * @return true if this TagCollection contains all of the other TagCollection tags
	 */
	@BrilabexExtensionApiMethod(since = {6, 6})
	public boolean matches(TagCollection other) {
		// if we are asking to match a null then assume we don't care and return true
		if (other == null) {
			return true;
		}
		
		// if we're asking to match an empty list return a match
		if (other.size() == 0) {
			return true;
		}
		
		for (TagLink tag : other) {
			boolean bFoundMatch = false;
			for (TagLink itemTag : this) {
				
				// The vocabulary and term are compared ignoring case, and a "*" term on either
				// side matches any term in that vocabulary, so this is looser than contains(),
				// which relies on TagLink.equals.
				if (itemTag.getVocabulary().equalsIgnoreCase(tag.getVocabulary()) &&
						(itemTag.getVocabularyTerm().equalsIgnoreCase(tag.getVocabularyTerm()) || 
								itemTag.getVocabularyTerm().equals("*") || tag.getVocabularyTerm().equals("*") )) {
					
					bFoundMatch = true;
					break;
				}
			}
			if (!bFoundMatch)
				return false;
		}
		return true;
	}
	
	/**
	 * A TagCollection "contains" another if they match on at least one Tag.
	 *  
	 * @param other  The TagCollection to see if this one contains
	 * @return true if this TagCollection contains one of the other TagCollection tags
	 */
	@BrilabexExtensionApiMethod(since = {6, 6})
	public boolean matchesOR(TagCollection other) {
		
		// if we are asking to match a null then assume we don't care and return true
		if (other == null) {
			return true;
		}
		
		// if we're asking to match an empty list return a match
		if (other.size() == 0) {
			return true;
		}
		
		// Once set, this flag is never reset, so any single matching pair makes the result true.
		// The break leaves only the inner loop; the remaining tags of other are still scanned but
		// cannot change the result.
		boolean bFoundMatch = false;
		for (TagLink tag : other) {
			
			for (TagLink itemTag : this) {
				
				String itVocabularyTerm = itemTag.getVocabularyTerm();
				String tVocabularyTerm = tag.getVocabularyTerm();
				
				if (itemTag.getVocabulary().equalsIgnoreCase(tag.getVocabulary()) &&
						(itVocabularyTerm.equalsIgnoreCase(tVocabularyTerm) ||
								itVocabularyTerm.equals("*") || tVocabularyTerm.equals("*") )) {
					
					bFoundMatch = true;
					break;
				}
			}
		}
		
		return bFoundMatch;
	}

	@BrilabexExtensionApiMethod(since = {6, 6})
	public int compareTo(TagCollection other) {
		// Only 0 or -1 is ever returned, never a positive value, so this does not define an
		// ordering and is not symmetric.
		if (this.matches(other))
			return 0;
		else
			return -1;
	}
	
	/**
	 * Returns a new list holding the same tags.
	 */
	@Override
	@BrilabexExtensionApiMethod(since = {6, 6})
	public TagCollection clone() {
		return (TagCollection) super.clone();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Static public methods
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Are two tag collections equivalent
	 * @param t1 the first collection to compare
	 * @param t2 the second collection to compare
	 * @return true if t1 matches t2 or both are null. false otherwise.
	 */
	@BrilabexExtensionApiMethod(since = {6, 6})
	public static boolean areEquivalent(TagCollection t1, TagCollection t2) {
		if (t1 == null) {
			if (t2 == null)
				return true;
			else
				return false;
		}
		if (t2 == null)
			return false;
		
		// The result follows the one-way matches() rule, so swapping t1 and t2 can change the
		// answer.
		return t1.matches(t2);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// XML serialization/deserialization
	//////////////////////////////////////////////////////////////////////////////
	
	public static TagCollection fromXML(Element element) throws Exception {
		// DOM getAttribute returns "" for a missing attribute, so an element with no "tags"
		// attribute gives an empty collection.
		return fromString(element.getAttribute("tags"));
	}
	
	public Element toXML(Document doc, String name) throws Exception {
		Element element = doc.createElement(name);
		// The whole collection is stored as one ";"-joined attribute so that fromXML can rebuild
		// it through fromString.
		element.setAttribute("tags", this.toString());
		return element;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// JSON serialization/deserialization
	//////////////////////////////////////////////////////////////////////////////
	
	@BrilabexExtensionApiMethod(since = {6, 6})
	public static TagCollection fromJSON(JSONArray jsonArray) throws Exception {
		int initialCapacity = 0;

		if (jsonArray == null) {
			return new TagCollection(initialCapacity);
		}
		
		int nRows = jsonArray.length();
		// The starting capacity is capped at 10; for example, 25 rows start at capacity 10 and the
		// list grows as rows are added, while 3 rows start at 3.
		int arrayListInitialCapacity = 10;
		if (nRows > arrayListInitialCapacity) {
			initialCapacity = arrayListInitialCapacity;
		} else {
			initialCapacity = nRows;
		}
		
		TagCollection tags = new TagCollection(initialCapacity);
		for (int rowNo = 0; rowNo < nRows; rowNo++) {
			// A row that lacks either key makes getString throw, which aborts the whole load.
			// Duplicate rows are kept as they are.
			JSONObject jsonRow = jsonArray.getJSONObject(rowNo);
			
			TagLink tag = new TagLink();
			tag.setVocabulary(jsonRow.getString("vocabulary"));
			tag.setVocabularyTerm(jsonRow.getString("vocabularyTerm"));
			tags.add(tag);
		}
		return tags;
	}
	
	@BrilabexExtensionApiMethod(since = {6, 6})
	public JSONArray toJSON() throws Exception {
		JSONArray jsonArray = JSONUtilities.createJSONArray();
		for (TagLink tagLink : this) {
			JSONObject jsonTag = JSONUtilities.createJSON();
			jsonTag.put("vocabulary", tagLink.getVocabulary());
			jsonTag.put("vocabularyTerm", tagLink.getVocabularyTerm());
			jsonArray.put(jsonTag);
		}
		return jsonArray;			
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// IDiffableObject methods
	//////////////////////////////////////////////////////////////////////////////
	
	@Override
	public DifferenceCollection getDifferences(IDiffableObject other) {
		// This collection is treated as the old state and other as the new one. Tags found only
		// here become REMOVE, and tags found only in other become ADD. Comparison uses exact
		// contains(), not wildcard matching. An argument that is not a TagCollection gives an
		// empty result.
		DifferenceCollection differences = new DifferenceCollection();
		
		if (other instanceof TagCollection) {
			TagCollection otherTags = (TagCollection)other;
			
			for (TagLink tag : this) {
				if (!otherTags.contains(tag)) {
					differences.add(new Difference(Difference.DiffType.REMOVE, TagLink.class.getSimpleName(), new NamedDifferenceObject(tag.getVocabulary(), tag.getVocabularyTerm(), tag)));
				}
			}

			for (TagLink otherTag : otherTags) {
				if (!this.contains(otherTag)) {
					differences.add(new Difference(Difference.DiffType.ADD, TagLink.class.getSimpleName(), new NamedDifferenceObject(otherTag.getVocabulary(), otherTag.getVocabularyTerm(), otherTag)));
				}
			}
		}

		return differences;
	}
}
