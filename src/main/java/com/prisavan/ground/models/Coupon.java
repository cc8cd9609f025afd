package com.prisavan.ground.models;

/**
 * Purpose - A coupon a location offers
 */
public class Coupon {
    public String coupon_code, discount_amount, min_order, expiration_date, use_limit;
}
