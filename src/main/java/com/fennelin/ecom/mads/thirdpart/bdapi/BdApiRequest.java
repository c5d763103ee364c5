/*
 * Final-field holder for one ad request's inputs: request id, app id, ad slot id, slot type and
 * slot width and height. BidRequestBuilder.createBidRequest reads these fields to fill in the
 * outgoing bid request.
 */
package com.fennelin.ecom.mads.thirdpart.bdapi;

public class BdApiRequest {
    public final String requestId;
    public final String appId;
    public final String slotId;
    public final BdydwmApi.AdSlot.StaticInfo.Type slotType;
    public final int slotWidth;
    public final int slotHeight;

    public BdApiRequest(String requestId, String appId, String slotId, BdydwmApi.AdSlot.StaticInfo.Type slotType, int width, int height) {
        this.requestId = requestId;
        this.appId = appId;
        this.slotId = slotId;
        this.slotType = slotType;
        this.slotWidth = width;
        this.slotHeight = height;
    }
}
