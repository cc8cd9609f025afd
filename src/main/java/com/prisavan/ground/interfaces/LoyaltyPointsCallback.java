package com.prisavan.ground.interfaces;

/**
 * Purpose - Hands the points after a redeem back to the loyalty screen
 */
public interface LoyaltyPointsCallback {
    void onResultPoints(String earned_points, String availaible_points, String used_points);
}
