/*
 * Assembles a KronosClock from a local clock and a response store. It builds an SNTP client that
 * reaches hosts through DNS resolution and datagrams, and a response cache layered over the given
 * store. A synchronizer then holds the client, cache, listener, hosts and the four time limits.
 * The returned clock combines that synchronizer with the local clock, and every call builds a
 * fresh set of parts.
 */
package com.lyft.kronos;

import com.lyft.kronos.internal.ntp.SntpServiceImpl;

import java.util.List;

/**
 * Assembles a kronos clock from its parts
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public final class ClockFactory {

    // The only instance of a stateless class whose methods are all static.
    public static final ClockFactory INSTANCE = new ClockFactory();

    private ClockFactory() {
    }

    /**
     * Creates and returns kronos clock with ntp sync support
     *
     * @param deviceClock The involved local clock
     * @param cacheStore The cache used
     * @param syncListener Passed on to the synchronizer
     * @param ntpHosts The List of NTP hosts used in syncing
     * @return The instantiated kronos clock
     */
    public static final KronosClock createKronosClock(Clock deviceClock,
                                                      SyncResponseCache cacheStore,
                                                      SyncListener syncListener,
                                                      List<String> ntpHosts,
                                                      long requestTimeoutMs,
                                                      long minWaitTimeBetweenSyncMs,
                                                      long cacheExpirationMs,
                                                      long maxNtpResponseTimeMs) {
        // A KronosClock is rejected here, so the local clock handed to the service, cache,
        // synchronizer and result is never itself a KronosClock.
        if (deviceClock instanceof KronosClock) {
            // Thrown before any part is built, so a rejected call leaves nothing half made.
            throw new IllegalArgumentException("Local clock should implement Clock instead of KronosClock");
        }

        // The same deviceClock instance is shared by the NTP service, the cache, the synchronizer
        // and the returned clock.
        com.lyft.kronos.internal.ntp.SntpClient ntpService = new com.lyft.kronos.internal.ntp.SntpClient(deviceClock,
                new com.lyft.kronos.internal.ntp.DnsResolverImpl(),
                new com.lyft.kronos.internal.ntp.DatagramFactoryImpl());

        com.lyft.kronos.internal.ntp.SntpResponseCacheImpl cache = new com.lyft.kronos.internal.ntp.SntpResponseCacheImpl(cacheStore, deviceClock);

        // The four limits go in this order: request timeout, minimum wait between syncs, cache
        // expiry, maximum NTP response time, all in milliseconds. Swapping two of these longs
        // still compiles.
        SntpServiceImpl ntpSynchronizer = new SntpServiceImpl(ntpService, deviceClock, cache, syncListener, ntpHosts,
                requestTimeoutMs, minWaitTimeBetweenSyncMs, cacheExpirationMs,
                maxNtpResponseTimeMs);


        // The returned clock wraps the synchronizer and reads the same local clock.
        return new com.lyft.kronos.internal.KronosClockImpl(ntpSynchronizer, deviceClock);
    }
}
