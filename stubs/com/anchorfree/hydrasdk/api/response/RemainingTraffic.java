// Stand-in for the Hydra SDK's remaining traffic (the SDK is not served).
package com.anchorfree.hydrasdk.api.response;

public class RemainingTraffic {

    private final long trafficStart;
    private final long trafficLimit;
    private final long trafficUsed;

    public RemainingTraffic(long trafficStart, long trafficLimit, long trafficUsed) {
        this.trafficStart = trafficStart;
        this.trafficLimit = trafficLimit;
        this.trafficUsed = trafficUsed;
    }

    public Long getTrafficStart() {
        return trafficStart;
    }

    public Long getTrafficLimit() {
        return trafficLimit;
    }

    public Long getTrafficUsed() {
        return trafficUsed;
    }

    public Long getTrafficRemaining() {
        return isUnlimited() ? 0 : Math.max(0, trafficLimit - trafficUsed);
    }

    // A limit of 0 means no limit
    public boolean isUnlimited() {
        return trafficLimit == 0;
    }
}
