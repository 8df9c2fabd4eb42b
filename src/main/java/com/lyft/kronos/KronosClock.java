package com.lyft.kronos;

/**
 * Clock that is synchronized over NTP
 */
@SuppressWarnings("WeakerAccess")
public interface KronosClock extends Clock {

    KronosTime a();

    void b();

    void shutdown();

    abstract class a_2 {

        /**
         * Gets the current time of the supplied clock
         *
         * @param clock The Clock to use for calculating the time
         * @return The requested time of the Clock
         */
        public static long a(KronosClock clock) {
            // This reads the value from clock.a(). It throws NullPointerException if clock or a()
            // is null.
            return clock.a().getPosixTimeMs();
        }
    }
}
