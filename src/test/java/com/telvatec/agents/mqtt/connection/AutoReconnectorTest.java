/*
 * Checks that AutoReconnector calls its connect callback at once when started, then again after
 * each interval until the callback returns true, and that no attempts follow a success. It also
 * checks that stop ends the retries of a callback that never succeeds and leaves isStarted false.
 */
package com.telvatec.agents.mqtt.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AutoReconnectorTest {

    @Test
    void retriesAtItsIntervalUntilConnectedAndStopsOnStop() throws Exception {
        List<Long> attempts = new CopyOnWriteArrayList<>();
        CountDownLatch connected = new CountDownLatch(1);
        // The callback fails on the first two attempts and succeeds on the third.
        AutoReconnector reconnector = new AutoReconnector(100, () -> {
            attempts.add(System.nanoTime());
            if (attempts.size() < 3) return false;
            connected.countDown();
            return true;
        });
        long started = System.nanoTime();
        reconnector.start();
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        Thread.sleep(300);
        assertEquals(3, attempts.size(), "no attempt after success");
        // The first attempt comes within 90 ms of start. With a 100 ms interval, each later
        // attempt follows the previous one by at least 95 ms.
        assertTrue(attempts.get(0) - started < TimeUnit.MILLISECONDS.toNanos(90), "first attempt at once");
        for (int i = 1; i < 3; i++) {
            assertTrue(attempts.get(i) - attempts.get(i - 1) >= TimeUnit.MILLISECONDS.toNanos(95));
        }
        reconnector.stop();

        List<Long> failing = new CopyOnWriteArrayList<>();
        // The callback records each attempt, and the && false makes it always report failure.
        AutoReconnector neverConnects = new AutoReconnector(20, () -> failing.add(1L) && false);
        neverConnects.start();
        Thread.sleep(150);
        neverConnects.stop();
        assertFalse(neverConnects.isStarted());
        // The number of attempts is taken after stop. It must stay the same over the next 150 ms,
        // which shows no retry runs after stop.
        int count = failing.size();
        assertTrue(count >= 2);
        Thread.sleep(150);
        assertEquals(count, failing.size());
    }
}
