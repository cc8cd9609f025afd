package com.prisavan.ground.models;

/**
 * Purpose - An attribute option chosen for the item being added to the cart
 */
public class AddItemAttributeToCart {
    public String amount, item_detail_id, attribute_option_id, attribute_id, quantity;
}
