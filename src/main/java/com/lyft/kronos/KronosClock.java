package com.lyft.kronos;

/**
 * Clock that is synchronized over NTP
 */
@SuppressWarnings("WeakerAccess")
public interface KronosClock extends Clock {

    KronosTime getCurrentTime();

    void syncInBackground();

    void shutdown();

    abstract class DefaultImpls {

        /**
         * Gets the current time of the supplied clock
         *
         * @param clock The Clock to use for calculating the time
         * @return The requested time of the Clock
         */
        public static long getCurrentTimeMs(KronosClock clock) {
            // This reads the value from clock.getCurrentTime(). It throws NullPointerException if
            // clock or getCurrentTime() is null.
            return clock.getCurrentTime().getPosixTimeMs();
        }
    }
}
