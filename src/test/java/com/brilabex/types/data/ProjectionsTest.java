/*
 * Checks three table operations on (timestamp, value) tables. The first is paging a table while
 * keeping its full row count. The second is merging several tables into one row per timestamp,
 * with one column per label. The third is reducing a table to the distinct values of the named
 * fields.
 */
package com.brilabex.types.data;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.PagedInfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.data.pagination.Pagination;
import com.brilabex.types.data.projections.Combiner;
import com.brilabex.types.data.projections.Distinct;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ProjectionsTest {

    // Rows of (timestamp, value) from pairs of numbers.
    private static <T extends InfoTable> T table(T table, long... pairs) {
        table.addField(new FieldDefinition("timestamp", BaseTypes.DATETIME));
        table.addField(new FieldDefinition("value", BaseTypes.NUMBER));
        // The numbers are read two at a time as (timestamp, value), so the array must have an even
        // length.
        for (int i = 0; i < pairs.length; i += 2) {
            ValueCollection row = new ValueCollection();
            row.put("timestamp", new DatetimePrimitive(pairs[i]));
            row.put("value", new NumberPrimitive(pairs[i + 1]));
            table.addRow(row);
        }
        return table;
    }

    @Test
    void pagingCombinerAndDistinct() throws Exception {
        // This gives 60 rows. Every timestamp is left at 0, and the values run from 0 to 59.
        long[] pairs = new long[120];
        for (int i = 0; i < 60; i++) pairs[2 * i + 1] = i;
        PagedInfoTable paged = table(new PagedInfoTable(), pairs);
        // Of the 60 rows, the visible page starts at row 50 and only 10 remain, so the row count
        // is 10 and the first value is 50.0. The JSON count still reports all 60 rows.
        paged.setPaging(25, 50);
        assertEquals(10, paged.getRowCount());
        assertEquals(50.0, paged.getRow(0).getValue("value"));
        assertEquals(60, paged.toJSON(new SerializationOptions()).getInt("count"));
        // The page number survives a round trip through JSON. A JSON object holding only pageSize
        // is refused.
        assertEquals(3, Pagination.ParsePagination(new Pagination(20, 3).toJSON()).getPageNumber());
        assertThrows(IllegalArgumentException.class, () -> Pagination.ParsePagination(new JSONObject("{\"pageSize\":20}")));

        // Each table's value column is renamed to its label, and rows are merged in timestamp
        // order. A column that has no row yet is null, as for B at 1000. Otherwise it carries its
        // last value forward: A keeps 1.0 at 2000, and B keeps 2.0 at 3000.
        InfoTable combined = Combiner.combine(new ArrayList<>(List.of("A", "B")),
                new ArrayList<>(List.of(table(new InfoTable(), 1000, 1, 3000, 3), table(new InfoTable(), 2000, 2))));
        List<String> rows = new ArrayList<>();
        for (ValueCollection row : combined.getRows()) {
            rows.add(((DatetimePrimitive) row.getPrimitive("timestamp")).getValue().getMillis() + ":" + row.getValue("A") + "," + row.getValue("B"));
        }
        assertEquals(List.of("1000:1.0,null", "2000:1.0,2.0", "3000:3.0,2.0"), rows);

        // The unknown field "missing" is ignored, so one field remains. The values 5, 5, 6, 5
        // reduce to 5 and 6 in the order they first appear.
        InfoTable values = Distinct.distinct(table(new InfoTable(), 1, 5, 2, 5, 3, 6, 3, 5), "value,missing");
        assertEquals(1, values.getFieldCount());
        assertEquals(List.of(5.0, 6.0), List.of(values.getRow(0).getValue("value"), values.getRow(1).getValue("value")));
    }
}
