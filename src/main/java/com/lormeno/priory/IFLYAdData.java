package com.lormeno.priory;

/**
 * A bid result handed to the app's mediation: its price, deal and action type, and the win or
 * loss notice back to the ad network.
 */
public interface IFLYAdData {
    int getActionType();

    String getDealId();

    double getPrice();

    void onBiddingFailure(int rank, String reason);

    void onBiddingSuccess();
}
