/*
 * Helpers for standalone API tests: a listener that lets a test thread block until a scheduling
 * run reports completion, a UTC date conversion, and a one-line summary of a task's properties
 * read through AuroraInterfaceImpl.getProperty.
 */
package com.drarator.aurora.domain.api;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.util.identifiers.Identifier;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;

public class StandaloneAPITestUtils {

    /**
     * To be used as a test listener. Lets the test wait until scheduling ends.
     */
    public static class TestAuroraListener extends AuroraListenerAdapter {

        /**
         * Volatile so a latch set by the test thread is seen by whichever thread calls the
         * notification methods; empty until prepareToWaitForScheduling runs.
         */
        private volatile Optional<CountDownLatch> indicateScheduleDoneLatch = Optional.empty();

        /** Has to be called BEFORE starting scheduling or might wait forever! */
        public void prepareToWaitForScheduling() {
            // a new latch for each scheduling run
            indicateScheduleDoneLatch = Optional.of(new CountDownLatch(1));
        }

        /**
         * Returns at once when no latch was prepared; on interrupt it restores the flag and
         * rethrows as an unchecked exception.
         */
        public void waitForScheduling() {
            indicateScheduleDoneLatch.ifPresent(latch -> {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // restore the interrupt flag
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            });
        }

        /**
         * The latch has a count of one, so the first of doneScheduling and doneSendingScheduleInfo
         * releases the waiter and the second has no effect.
         */
        @Override
        public void doneScheduling() {
            indicateScheduleDoneLatch.ifPresent(CountDownLatch::countDown);
        }

        @Override
        public void doneSendingScheduleInfo() {
            indicateScheduleDoneLatch.ifPresent(CountDownLatch::countDown);
        }
    }

    public static Date toDateUtc(LocalDateTime localDateTime) {
        // Reads the wall-clock fields as UTC, so the JVM's default zone plays no part.
        return Date.from(localDateTime.toInstant(ZoneOffset.UTC));
    }

    /**
     * Turns the nullable value of a property into an Optional.
     */
    private static <T> Optional<T> getPropertyIfPresent(final AuroraInterfaceImpl aurora, final Identifier id, final String property) {
        // The cast is unchecked, so a value of another type only fails where the caller uses it.
        return Optional.ofNullable((T) aurora.getProperty(id, property));
    }

    public static String getTaskDetails(final AuroraInterfaceImpl aurora, final Identifier task) {
        String name = (String) getPropertyIfPresent(aurora, task, AuroraProperties.T_NAME).orElse("[no name provided]");
        Optional<Date> start = getPropertyIfPresent(aurora, task, AuroraProperties.T_START_DATE);
        Optional<Date> end = getPropertyIfPresent(aurora, task, AuroraProperties.T_END_DATE);
        Optional<Long> duration = getPropertyIfPresent(aurora, task, AuroraProperties.T_SCHED_DUR);

        // Each Optional is formatted with its own toString, so values print wrapped, and an absent
        // one prints as Optional.empty.
        return String.format("Info for name %s: start: %s, end: %s, duration: %s",
                name, start, end, duration);
    }

}
