package com.lormeno.priory.conn;

import android.util.Log;

/**
 * Holds one bid (price, deal id, action type and the token that names it to the ad network) and
 * its outcome. The outcome is set once: the first win or loss notice counts.
 */
final class AdDataHolder {
    private final double price;
    private final String dealId;
    private final int actionType;
    private final String token;
    /** 0 while open, 1 won, 2 lost. */
    private int result;

    AdDataHolder(double price, String dealId, int actionType, String token) {
        this.price = price;
        this.dealId = dealId;
        this.actionType = actionType;
        this.token = token;
    }

    int actionType() {
        return actionType;
    }

    String dealId() {
        return dealId;
    }

    double price() {
        return price;
    }

    synchronized void biddingSuccess() {
        if (result == 0) {
            result = 1;
            Log.d("AdDataHolder", "bid won: " + token + " " + dealId + " " + price);
        }
    }

    synchronized void biddingFailure(int rank, String reason) {
        if (result == 0) {
            result = 2;
            Log.d("AdDataHolder", "bid lost: " + token + " rank " + rank + " " + reason);
        }
    }
}
