/*
 * Checks that range, set and tag filters select rows, that an AND collection deletes rows matching
 * all its filters, and that a sort collection orders rows by several keys. The last test turns an
 * AND collection into text through a FilterTransformer, which visits each child filter and then
 * joins the results. Every check runs on the same four-row table from table(), rebuilt after the
 * delete changes it.
 */
package com.brilabex.types.data.filters;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.TagCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.data.sorters.GenericSorter;
import com.brilabex.types.data.sorters.SortCollection;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.TagCollectionPrimitive;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FiltersAndSortersTest {

    /**
     * Builds four rows: b 3 tagged color:red; a 1 tagged color:blue and size:big; C 2 tagged
     * size:small; and a 5 tagged color:red.
     */
    private static InfoTable table() throws Exception {
        DataShapeDefinition shape = new DataShapeDefinition();
        shape.addFieldDefinition(new FieldDefinition("name", BaseTypes.STRING));
        shape.addFieldDefinition(new FieldDefinition("count", BaseTypes.INTEGER));
        shape.addFieldDefinition(new FieldDefinition("tags", BaseTypes.TAGS));
        InfoTable table = new InfoTable(shape);
        // The rows are laid out flat, three strings each: name, count and tag text. Tags are
        // separated by ';' and written as vocabulary:term.
        String[] rows = {"b", "3", "color:red", "a", "1", "color:blue;size:big", "C", "2", "size:small", "a", "5", "color:red"};
        for (int i = 0; i < rows.length; i += 3) {
            ValueCollection row = new ValueCollection();
            row.put("name", new StringPrimitive(rows[i]));
            row.put("count", new IntegerPrimitive(Integer.valueOf(rows[i + 1])));
            row.put("tags", new TagCollectionPrimitive(TagCollection.fromString(rows[i + 2])));
            table.addRow(row);
        }
        return table;
    }

    /**
     * Renders each row as name followed by count, with rows separated by spaces, for example "b3
     * C2 a5".
     */
    private static String rows(InfoTable table) {
        StringBuilder text = new StringBuilder();
        for (ValueCollection row : table.getRows()) {
            text.append(row.getStringValue("name")).append(row.getValue("count")).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void filtersSelectAndSortersOrderRows() throws Exception {
        InfoTable table = table();
        // the match value 2.0 is converted to the INTEGER field's type; strings match ignoring case
        assertEquals("b3 C2 a5", rows(table.filterRowsToNewTable(new RangeFilter("count", RangeFilter.Type.GE, 2.0))));
        assertEquals("a1 a5", rows(table.filterRowsToNewTable(new RangeFilter("name", RangeFilter.Type.EQ, "A"))));
        // a match value set back to null filters as a filter made with null
        RangeFilter reset = new RangeFilter("count", RangeFilter.Type.GE, 2.0);
        reset.setMatchValue(null);
        assertEquals(rows(table.filterRowsToNewTable(new RangeFilter("count", RangeFilter.Type.GE, null))), rows(table.filterRowsToNewTable(reset)));
        // The inclusive set matches "a" and "C" regardless of case, so only b3 is left out.
        assertEquals("a1 C2 a5", rows(table.filterRowsToNewTable(new SetFilter("name", List.of("A", "c"), true))));
        // The wildcard term keeps every row with any color tag (red, blue, red). C2 has only a
        // size tag and is dropped.
        assertEquals("b3 a1 a5", rows(table.filterRowsToNewTable(new TagFilter("tags", TagCollection.fromString("color:*"), true))));

        AndFilterCollection and = new AndFilterCollection();
        and.addFilter(new RangeFilter("count", RangeFilter.Type.GT, 1));
        and.addFilter(new TagFilter("tags", TagCollection.fromString("color:red"), true));
        // Both filters must hold: b3 and a5 have a count above 1 and a red tag, so 2 rows are
        // deleted. The rest keep their original order.
        assertEquals(2, table.delete(and));
        assertEquals("a1 C2", rows(table));

        // The table is rebuilt because the delete above changed it in place.
        table = table();
        SortCollection sorts = new SortCollection();
        // The result puts C after b, which shows case is ignored with false; a case-sensitive
        // order would put the capital C first. The tie between the two "a" rows falls to count
        // descending, so 5 comes before 1.
        sorts.addSort(new GenericSorter("name", GenericSorter.ASCENDING, false));
        sorts.addSort(new GenericSorter("count", GenericSorter.DESCENDING));
        table.sortRows(sorts);
        assertEquals("a5 a1 b3 C2", rows(table));
    }

    @Test
    void andCollectionTransformsItsFiltersInOrder() {
        // Turns each kind of filter into a line of text, so the order and form of the AND
        // collection's output can be compared as a string.
        FilterTransformer<String> text = new FilterTransformer<String>() {
            public String range(String fieldName, RangeFilter.Type matchType, Object value, boolean caseSensitive) {
                return fieldName + " " + matchType + " " + value;
            }

            public String set(String fieldName, Set<Object> values, boolean inclusive, boolean caseSensitive) {
                return fieldName + (inclusive ? " IN " : " NOTIN ") + values;
            }

            public String tag(String fieldName, TagCollection tags, boolean inclusive) {
                return fieldName + " TAGGED " + tags;
            }

            public String and(List<String> filters) {
                return "(" + String.join(" AND ", filters) + ")";
            }
        };
        AndFilterCollection and = new AndFilterCollection();
        and.addFilter(new RangeFilter("count", RangeFilter.Type.GT, 1));
        and.addFilter(new SetFilter("name", List.of("a"), false));
        // The filters come out in the order they were added. The non-inclusive set prints NOTIN,
        // followed by its values in the Set's text form.
        assertEquals("(count GT 1 AND name NOTIN [a])", and.transform(text));
    }
}
