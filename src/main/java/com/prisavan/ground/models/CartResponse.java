package com.prisavan.ground.models;

import java.util.List;

/**
 * Purpose - Answer of getCartListing and reOrder: a customer's cart at one location, its totals and its count
 */
public class CartResponse {
    public String location_id, coupon_code, sub_total, discount, tax_percentage, sales_tax, delivery_fee, total_amount;
    public int cart_count;
    public List<OrderDetail> items;
}
