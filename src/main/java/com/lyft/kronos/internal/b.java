package com.lyft.kronos.internal;

import com.lyft.kronos.Clock;
import com.lyft.kronos.KronosClock;
import com.lyft.kronos.KronosTime;
import com.lyft.kronos.internal.ntp.SntpService;

/**
 * Kronos clock over the NTP service; the local clock answers while no NTP time is known
 */
@SuppressWarnings("WeakerAccess")
public final class b implements KronosClock {

    private final SntpService ntpService;
    private final Clock fallbackClock;

    public b(SntpService ntpService, Clock fallbackClock) {
        this.ntpService = ntpService;
        this.fallbackClock = fallbackClock;
    }

    @Override
    public KronosTime a() {
        KronosTime ntpTime = ntpService.currentTime();
        return ntpTime != null ? ntpTime : new KronosTime(fallbackClock.getCurrentTimeMs(), null);
    }

    @Override
    public void b() {
        ntpService.syncInBackground();
    }

    @Override
    public void shutdown() {
        ntpService.shutdown();
    }

    @Override
    public long getCurrentTimeMs() {
        return a().getPosixTimeMs();
    }

    @Override
    public long getElapsedTimeMs() {
        return fallbackClock.getElapsedTimeMs();
    }
}
