package com.prisavan.ground.models;

/**
 * Purpose - One item line of an order or of a cart
 */
public class OrderDetail {
    public String item_name, quantity, price;
}
