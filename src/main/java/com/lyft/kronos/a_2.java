package com.lyft.kronos;

import android.content.Context;

import java.util.List;

/**
 * Factory for the local device clock and the kronos clock.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public final class a_2 {

    public static final a_2 a = new a_2();

    private a_2() {
    }

    /**
     * Creates and returns the default local device clock implementation
     *
     * @return The instantiated local device clock
     */
    public static final Clock a() {
        return new com.lyft.kronos.internal.AndroidSystemClock();
    }

    /**
     * Creates and returns kronos clock that stores its results in shared preferences
     *
     * @param context The Android context object used for shared preferences
     * @param kronosLogger Passed on to the synchronizer
     * @param ntpHosts The List of NTP hosts used in syncing
     * @return The instantiated kronos clock
     */
    public static final KronosClock b(Context context,
                                      SyncListener kronosLogger,
                                      List<String> ntpHosts,
                                      long minWaitTimeBetweenNtpResponse,
                                      long maxWaitTimeBetweenNtpResponse,
                                      long minPollPeriod,
                                      long maxPollPeriod) {
        // Each call builds a new clock over the shared preferences file
        // "com.lyft.kronos.shared_preferences", opened with mode 0, and passes in a new local
        // device clock from a().
        return c.a(a(),
                new com.lyft.kronos.internal.SharedPreferenceSyncResponseCache(context.getSharedPreferences("com.lyft.kronos.shared_preferences", 0)),
                kronosLogger, ntpHosts, minWaitTimeBetweenNtpResponse, maxWaitTimeBetweenNtpResponse,
                minPollPeriod, maxPollPeriod);
    }

    /**
     * Same as {@link #b}, replacing every argument whose bit is set in the mask by its default value.
     */
    public static KronosClock c(Context context,
                                SyncListener kronosLogger,
                                List ntpHosts,
                                long minWaitTimeBetweenNtpResponse,
                                long maxWaitTimeBetweenNtpResponse,
                                long minPollPeriod,
                                long maxPollPeriod,
                                int mask,
                                Object marker) {
        // Mask bit 1 is never checked, so context is always used as given, and marker is ignored.
        // For example, mask 0x6 sets the logger to null and takes ntpHosts from DefaultParam, keeping
        // the other arguments.
        return b(context,
                (mask & 2) != 0 ? null : kronosLogger,
                (mask & 4) != 0 ? DefaultParam.INSTANCE.getNTP_HOSTS() : ntpHosts,
                (mask & 8) != 0 ? DefaultParam.INSTANCE.getTIMEOUT_MS() : minWaitTimeBetweenNtpResponse,
                (mask & 0x10) != 0 ? DefaultParam.INSTANCE.getMIN_WAIT_TIME_BETWEEN_SYNC_MS() : maxWaitTimeBetweenNtpResponse,
                (mask & 0x20) != 0 ? DefaultParam.INSTANCE.getCACHE_EXPIRATION_MS() : minPollPeriod,
                (mask & 0x40) != 0 ? DefaultParam.INSTANCE.getMAX_NTP_RESPONSE_TIME_MS() : maxPollPeriod);
    }

}
