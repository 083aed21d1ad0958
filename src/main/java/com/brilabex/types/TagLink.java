package com.brilabex.types;

import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;

import java.util.Objects;

/**
 * One tag: a vocabulary name and a term of that vocabulary, written as "vocabulary:term".
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public class TagLink {

    private String _vocabulary = "";
    private String _vocabularyTerm = "";

    @BrilabexExtensionApiMethod(since = {6, 6})
    public TagLink() {
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public TagLink(String vocabulary, String vocabularyTerm) {
        setVocabulary(vocabulary);
        setVocabularyTerm(vocabularyTerm);
    }

    /**
     * Parses "vocabulary:term". Only the first ':' separates, so the term may hold further colons.
     *
     * @throws IllegalArgumentException when the text has no ':' or an empty vocabulary
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public static TagLink fromString(String serializedTag) {
        int separator = serializedTag == null ? -1 : serializedTag.indexOf(':');
        if (separator <= 0) {
            throw new IllegalArgumentException("Invalid tag [" + serializedTag + "]: expected vocabulary:term");
        }
        return new TagLink(serializedTag.substring(0, separator).trim(), serializedTag.substring(separator + 1).trim());
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public String getVocabulary() {
        return _vocabulary;
    }

    // Null is stored as "", so the getters never return null.
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setVocabulary(String value) {
        _vocabulary = value != null ? value : "";
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public String getVocabularyTerm() {
        return _vocabularyTerm;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setVocabularyTerm(String value) {
        _vocabularyTerm = value != null ? value : "";
    }

    @Override
    public String toString() {
        return _vocabulary + ":" + _vocabularyTerm;
    }

    // Exact, case-sensitive match of both parts; wildcard matching is TagCollection.matches.
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TagLink)) {
            return false;
        }
        TagLink other = (TagLink) obj;
        return _vocabulary.equals(other._vocabulary) && _vocabularyTerm.equals(other._vocabularyTerm);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_vocabulary, _vocabularyTerm);
    }
}
