package com.prisavan.ground.models;

/**
 * Purpose - A reward a location offers for loyalty points
 */
public class Rewards {
    public String id, title, points, description, uses_limit, coupon_id;
}
