package com.prisavan.ground.models;

import java.util.List;

/**
 * Purpose - Answer of getRewardsList (description, the customer's points and the rewards) and of
 * redeemCouponPoints (the points and the coupon issued)
 */
public class RewardsResponse {
    public String description;
    private Points points;
    private List<Rewards> reward;

    public Points getPoints() { return points; }
    public List<Rewards> getReward() { return reward; }
}
