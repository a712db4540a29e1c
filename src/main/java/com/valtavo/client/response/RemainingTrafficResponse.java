/*
 * Response holding traffic start, limit, used and remaining amounts plus an unlimited flag.
 * fromRemainingTraffic copies these one-to-one from an SDK RemainingTraffic and sets the message
 * to "OK", and toString renders every field.
 */
package com.valtavo.client.response;

import com.anchorfree.hydrasdk.api.response.RemainingTraffic;

/**
 * Response with the remaining traffic
 */
public class RemainingTrafficResponse extends BaseResponse {

    /**
     * Boxed Long fields stay null until set, and StringBuffer.append then prints them as "null".
     */
    private Long trafficStart;
    private Long trafficLimit;
    private Long trafficUsed;
    private Long trafficRemaining;
    private boolean unlimited;


    public void setTrafficStart(Long trafficStart) {
        this.trafficStart = trafficStart;
    }

    public void setTrafficLimit(Long trafficLimit) {
        this.trafficLimit = trafficLimit;
    }

    public void setTrafficUsed(Long trafficUsed) {
        this.trafficUsed = trafficUsed;
    }

    public void setTrafficRemaining(Long trafficRemaining) {
        this.trafficRemaining = trafficRemaining;
    }

    @Override
    public String toString() {
        // Output looks like RemainingTrafficResponse{trafficStart=0, trafficLimit=100,
        // trafficUsed=40, trafficRemaining=60, unlimited=false}.
        final StringBuffer sb = new StringBuffer("RemainingTrafficResponse{");
        sb.append("trafficStart=").append(trafficStart);
        sb.append(", trafficLimit=").append(trafficLimit);
        sb.append(", trafficUsed=").append(trafficUsed);
        sb.append(", trafficRemaining=").append(trafficRemaining);
        sb.append(", unlimited=").append(unlimited);
        sb.append('}');
        return sb.toString();
    }

    /**
     * No arithmetic happens here: the remaining amount is taken from the SDK rather than computed
     * as limit minus used.
     */
    public static RemainingTrafficResponse fromRemainingTraffic(RemainingTraffic remainingTraffic) {
        RemainingTrafficResponse response = new RemainingTrafficResponse();
        response.setTrafficLimit(remainingTraffic.getTrafficLimit());
        response.setTrafficRemaining(remainingTraffic.getTrafficRemaining());
        response.setTrafficStart(remainingTraffic.getTrafficStart());
        response.setTrafficUsed(remainingTraffic.getTrafficUsed());
        response.setUnlimited(remainingTraffic.isUnlimited());
        response.setMessage("OK");
        return response;
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }
}
