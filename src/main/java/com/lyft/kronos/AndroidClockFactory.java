/*
 * Builds Kronos clocks for Android by wiring the platform pieces, a system-backed local clock and
 * a shared-preferences response cache, into ClockFactory, which does the assembly. The seven-limit
 * createKronosClock is the working path. The masked overload only swaps the chosen arguments for
 * DefaultParam values and forwards to it. Every call makes new objects, so two clocks built here
 * read and write the same preferences file yet keep separate synchronizers. The class holds no
 * state, and all its methods are static.
 */
package com.lyft.kronos;

import android.content.Context;

import java.util.List;

/**
 * Factory for the local device clock and the kronos clock.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public final class AndroidClockFactory {

    // A single shared instance; because every method is static, it carries nothing and serves only
    // as a handle on the class.
    public static final AndroidClockFactory INSTANCE = new AndroidClockFactory();

    // Private, so INSTANCE is the only object of this class.
    private AndroidClockFactory() {
    }

    /**
     * Creates and returns the default local device clock implementation
     *
     * @return The instantiated local device clock
     */
    public static final Clock createDeviceClock() {
        // A new clock on each call; createKronosClock takes one from here and ClockFactory hands
        // it to every part it builds.
        return new com.lyft.kronos.internal.AndroidSystemClock();
    }

    /**
     * Creates and returns kronos clock that stores its results in shared preferences
     *
     * @param context The Android context object used for shared preferences
     * @param syncListener Passed on to the synchronizer
     * @param ntpHosts The List of NTP hosts used in syncing
     * @return The instantiated kronos clock
     */
    public static final KronosClock createKronosClock(Context context,
                                                      SyncListener syncListener,
                                                      List<String> ntpHosts,
                                                      long requestTimeoutMs,
                                                      long minWaitTimeBetweenSyncMs,
                                                      long cacheExpirationMs,
                                                      long maxNtpResponseTimeMs) {
        // Each call builds a new clock over the shared preferences file
        // "com.lyft.kronos.shared_preferences", opened with MODE_PRIVATE, and passes in a new local
        // device clock from createDeviceClock().
        return ClockFactory.createKronosClock(createDeviceClock(),
                new com.lyft.kronos.internal.SharedPreferenceSyncResponseCache(context.getSharedPreferences("com.lyft.kronos.shared_preferences", Context.MODE_PRIVATE)),
                syncListener, ntpHosts, requestTimeoutMs, minWaitTimeBetweenSyncMs,
                cacheExpirationMs, maxNtpResponseTimeMs);
    }

    /**
     * Same as {@link #createKronosClock(Context, SyncListener, List, long, long, long, long)},
     * replacing every argument whose bit is set in the mask by its default value.
     */
    public static KronosClock createKronosClock(Context context,
                                                SyncListener syncListener,
                                                List ntpHosts,
                                                long requestTimeoutMs,
                                                long minWaitTimeBetweenSyncMs,
                                                long cacheExpirationMs,
                                                long maxNtpResponseTimeMs,
                                                int mask,
                                                Object marker) {
        // Mask bit 1 is never checked, so context is always used as given, and marker is ignored.
        // For example, mask 0x6 sets the listener to null and takes ntpHosts from DefaultParam, keeping
        // the other arguments.
        return createKronosClock(context,
                (mask & 2) != 0 ? null : syncListener,
                (mask & 4) != 0 ? DefaultParam.INSTANCE.getNTP_HOSTS() : ntpHosts,
                (mask & 8) != 0 ? DefaultParam.INSTANCE.getTIMEOUT_MS() : requestTimeoutMs,
                (mask & 0x10) != 0 ? DefaultParam.INSTANCE.getMIN_WAIT_TIME_BETWEEN_SYNC_MS() : minWaitTimeBetweenSyncMs,
                (mask & 0x20) != 0 ? DefaultParam.INSTANCE.getCACHE_EXPIRATION_MS() : cacheExpirationMs,
                (mask & 0x40) != 0 ? DefaultParam.INSTANCE.getMAX_NTP_RESPONSE_TIME_MS() : maxNtpResponseTimeMs);
    }

}
