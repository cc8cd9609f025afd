package com.prisavan.ground.models;

/**
 * Purpose - A customer's points at a location; after a redeem it also holds the coupon that was issued
 */
public class Points {
    private String earned_points, available_points, used_points;
    private String random_coupon_code, expiration_date, discount_amount, min_order, use_limit;

    public String getEarned_points() { return earned_points; }
    public String getAvailable_points() { return available_points; }
    public String getUsed_points() { return used_points; }
    public String getRandom_coupon_code() { return random_coupon_code; }
    public String getExpiration_date() { return expiration_date; }
    public String getDiscount_amount() { return discount_amount; }
    public String getMin_order() { return min_order; }
    public String getUse_limit() { return use_limit; }
}
