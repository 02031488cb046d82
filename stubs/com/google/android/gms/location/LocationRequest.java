// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: how often
// and how precisely locations are asked for.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // The services' defaults: balanced power (102), once an hour, at most every 10 minutes.
    private int priority = 102;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private boolean waitForAccurateLocation;
    private long maxUpdateDelayMillis;
    private float minUpdateDistanceMeters;
    private int granularity;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * The setters here accept any value, unlike the services' LocationRequest, which throws
     * IllegalArgumentException for a negative interval or an unknown priority.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setWaitForAccurateLocation(boolean wait) {
        waitForAccurateLocation = wait;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public boolean isWaitForAccurateLocation() {
        return waitForAccurateLocation;
    }

    public long getMaxUpdateDelayMillis() {
        return maxUpdateDelayMillis;
    }

    public float getMinUpdateDistanceMeters() {
        return minUpdateDistanceMeters;
    }

    public int getGranularity() {
        return granularity;
    }

    public static final class Builder {

        // Passed as the minimum update interval: the same as the interval.
        private static final long IMPLICIT_MIN_UPDATE_INTERVAL = -1;

        private final LocationRequest request = new LocationRequest();
        private long minUpdateIntervalMillis = IMPLICIT_MIN_UPDATE_INTERVAL;

        public Builder(int priority, long intervalMillis) {
            request.priority = priority;
            request.interval = intervalMillis;
        }

        public Builder setWaitForAccurateLocation(boolean wait) {
            request.waitForAccurateLocation = wait;
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long millis) {
            minUpdateIntervalMillis = millis;
            return this;
        }

        public Builder setMaxUpdateDelayMillis(long millis) {
            request.maxUpdateDelayMillis = millis;
            return this;
        }

        public Builder setMinUpdateDistanceMeters(float meters) {
            request.minUpdateDistanceMeters = meters;
            return this;
        }

        public Builder setGranularity(int granularity) {
            request.granularity = granularity;
            return this;
        }

        public LocationRequest build() {
            request.fastestInterval = minUpdateIntervalMillis == IMPLICIT_MIN_UPDATE_INTERVAL
                    ? request.interval : minUpdateIntervalMillis;
            return request;
        }
    }
}
