/*
 * Tests a transfer queue that refuses elements beyond a fixed bound, and a reflection helper that
 * builds objects by class name, optionally checking an expected supertype or passing constructor
 * arguments.
 */
package com.brilabex.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ClassUtilsAndQueueTest {

    @Test
    void queueRefusesPastItsBound() throws Exception {
        ApproximatelyBoundedLinkedTransferQueue<String> queue = new ApproximatelyBoundedLinkedTransferQueue<>(2);
        assertTrue(queue.offer("a"));
        queue.add("b");
        // At the bound of two, offer reports false and add throws, the usual Queue contract for a
        // full queue.
        assertFalse(queue.offer("c"));
        assertThrows(IllegalStateException.class, () -> queue.add("c"));
        // put on the full queue returns without blocking, and the size stays at 2.
        queue.put("c");
        assertEquals(2, queue.size());
        assertEquals("a", queue.poll());
        assertEquals(1, queue.remainingCapacity());
        assertThrows(UnsupportedOperationException.class, () -> queue.remove("b"));
    }

    @Test
    void newInstanceByNameAncestorAndParameters() throws Exception {
        List<?> list = ClassUtils.newInstance("java.util.ArrayList");
        assertTrue(list instanceof ArrayList);
        // The argument types pick the StringBuilder(String) constructor.
        StringBuilder built = ClassUtils.newInstance("java.lang.StringBuilder",
                new Class<?>[] {String.class}, new Object[] {"abc"});
        assertEquals("abc", built.toString());
        // The class exists but is not a Number, so the ancestor check throws.
        assertThrows(ClassCastException.class, () -> ClassUtils.newInstance("java.util.ArrayList", Number.class));
        assertThrows(ClassNotFoundException.class, () -> ClassUtils.newInstance("no.such.Type"));
        assertThrows(IllegalArgumentException.class, () -> ClassUtils.newInstance(" "));
    }
}
