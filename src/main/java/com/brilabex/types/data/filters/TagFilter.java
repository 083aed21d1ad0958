package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.TagCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.VariantPrimitive;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to filter if a particular object is tagged by the given {@link TagCollection}.
 */
@BrilabexExtensionApiClass(
        since = {6, 6},
        canInstantiate = true)
public final class TagFilter implements IFilter {

    private final boolean inclusive;
    private String fieldName;
    private TagCollection tags;

    /**
     * @param fieldName The field that will be compared.
     * @param tags      The collection of tags that will do the comparison.
     * @param inclusive Whether the filter is inclusive.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public TagFilter(String fieldName, TagCollection tags, boolean inclusive) {
        this.fieldName = fieldName;
        this.inclusive = inclusive;

        setTagCollection(tags);
    }

    /**
     * This method does nothing, but is still required to be here since it is declared in {@link IFilter}.
     *
     * @param metadata The {@link DataShapeDefinition}.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void resolveFields(DataShapeDefinition metadata) {
        // nothing to resolve
    }

    /**
     * @return The name of the field the filter compares to.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public String getFieldName() {
        return this.fieldName;
    }

    /**
     * @param value The name of the field the filter should compare to.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setFieldName(String value) {
        this.fieldName = value;
    }

    /**
     * This method will take a string passed in and parses it as a {@link TagCollection}. If it cannot be parsed, then it will set it as an empty collection instead.
     *
     * @param value The string that will try to be parsed into a {@link TagCollection}.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setFilterExpression(String value) {
        try {
            this.tags = TagCollection.fromString(value);
        } catch (Exception e) {
            this.tags = new TagCollection();
        }
    }

    /**
     * @return The filter's tag collection as a string.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public String getFilterExpression() {
        return this.tags.toString();
    }

    /**
     * Runs the filter if the passed in value is a valid primitive type and the object retrieved from it is a {@link TagCollection}. After that, since the filter is set up to compare tag collections,
     * it will then call a match on the passed in collection against the calling filter's tag collection.If the two calls passed, then the method will return that the value passed. The exact process is
     * determined by {@link TagCollection#matches(TagCollection)}
     *
     * @param iPrimitive The primitive type to run the filter on.
     * @return True if the value satisfies the condition specified by the filter. False otherwise.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean evaluateValue(IPrimitiveType iPrimitive) {
        while (iPrimitive instanceof VariantPrimitive) {
            iPrimitive = ((VariantPrimitive) iPrimitive).getValue();
        }

        if (iPrimitive == null) {
            return false;
        }

        Object value = iPrimitive.getValue();
        if (!(value instanceof TagCollection)) {
            return false;
        }

        TagCollection values = (TagCollection) value;
        boolean bIsMatch = values.matches(this.tags);

        return inclusive ? bIsMatch : !bIsMatch;
    }

    /**
     * For rows, this will retrieve the field with the matching name and then invoke {@link #evaluateValue(IPrimitiveType)} on it.
     *
     * @param row The row to pass the filter.
     * @return True if the value retrieved from the row satisfies the condition specified by the filter. False otherwise.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean evaluateFilter(ValueCollection row) {
        return evaluateValue(row.getPrimitive(fieldName));
    }

    /**
     * @return Whether the filter is an inclusive filter or not.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean isInclusive() {
        return inclusive;
    }

    /**
     * @return The underlying {@link TagCollection}.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public TagCollection getTagCollection() {
        return tags;
    }

    /**
     * @param tags The tag collection to use to compare against.
     */
    public void setTagCollection(TagCollection tags) {
        this.tags = (tags != null) ? tags : new TagCollection();
    }

    /**
     * @return The JSON representation of the filter.
     * @throws JSONException If filter cannot be converted to JSON.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public JSONObject toJSON() throws JSONException {
        try {
            return new JSONObject()
                    .put("type", inclusive ? "TAGGED" : "NOTTAGGED")
                    .put("fieldName", this.fieldName)
                    .put("tags", this.tags.toJSON());
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    @Override
    public <T> T transform(FilterTransformer<T> transformer) {
        return transformer.tag(fieldName, tags, inclusive);
    }
}
