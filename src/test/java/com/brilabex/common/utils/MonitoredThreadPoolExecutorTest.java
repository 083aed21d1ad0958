/*
 * Runs a named, metrics-reporting thread pool and reads its counters back from an info table, then
 * checks the row-limit argument validator at its boundary and on null. The pool must be shut down
 * and drained before the metrics are read, so that the completed count has caught up with the
 * submitted one.
 */
package com.brilabex.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.RESTAPIConstants.StatusCode;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.common.validation.BrilabexServiceArgumentValidator;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class MonitoredThreadPoolExecutorTest {

    @Test
    void tasksRunOnNamedThreadsAndAreCounted() throws Exception {
        MonitoredThreadPoolExecutor pool = new MonitoredThreadPoolExecutor("scanner", 2, 3, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        for (int i = 0; i < 4; i++) {
            // Each get waits for its task, so the four tasks run one after another, and only the
            // two core thread names are expected.
            assertTrue(pool.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS).matches("scanner-[12]"));
        }
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        Map<String, Object> metrics = new HashMap<>();
        for (ValueCollection row : pool.getBrilabexMetrics().getRows()) {
            metrics.put(row.getStringValue("name"), row.getValue("value"));
        }
        // Metric values come back as doubles, and all four submitted tasks have completed.
        assertEquals(List.of(2.0, 3.0, 4.0, 4.0), List.of(metrics.get("corePoolSize"), metrics.get("maxPoolSize"),
                metrics.get("submitedTaskCount"), metrics.get("completedTaskCount")));
    }

    @Test
    void nullOrTooManyRowsAreUnprocessable() throws Exception {
        InfoTable table = new InfoTable();
        table.addRow(new ValueCollection());
        table.addRow(new ValueCollection());
        // Two rows against a limit of two passes, since only a count above the limit fails, and
        // the same table is returned.
        assertSame(table, BrilabexServiceArgumentValidator.validateMaxRows("rows", table, 2));
        InvalidRequestException e = assertThrows(InvalidRequestException.class,
                () -> BrilabexServiceArgumentValidator.validateMaxRows("rows", table, 1));
        assertEquals("rows was greater than 1", e.getMessage());
        assertEquals(StatusCode.STATUS_UNPROCESSABLE_ENTITY, e.getStatusCode());
        assertEquals("rows was null", assertThrows(InvalidRequestException.class,
                () -> BrilabexServiceArgumentValidator.validateMaxRows("rows", null, 1)).getMessage());
    }
}
