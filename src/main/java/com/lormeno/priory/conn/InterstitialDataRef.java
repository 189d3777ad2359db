/*
 * Wraps one interstitial bid's price, deal id, action type and token in an AdDataHolder and
 * exposes them through IFLYAdData, forwarding bidding success and failure to that holder
 * unchanged.
 */
package com.lormeno.priory.conn;

import com.lormeno.priory.IFLYAdData;

public final class InterstitialDataRef implements IFLYAdData {

    /**
     * The token is kept only in the holder; no getter here returns it.
     */
    private final AdDataHolder data;

    public InterstitialDataRef(double price, String dealId, int actionType, String token) {
        data = new AdDataHolder(price, dealId, actionType, token);
    }

    @Override
    public int getActionType() {
        return data.actionType();
    }

    @Override
    public String getDealId() {
        return data.dealId();
    }

    @Override
    public double getPrice() {
        return data.price();
    }

    @Override
    public void onBiddingFailure(int rank, String reason) {
        data.biddingFailure(rank, reason);
    }

    @Override
    public void onBiddingSuccess() {
        data.biddingSuccess();
    }

}
