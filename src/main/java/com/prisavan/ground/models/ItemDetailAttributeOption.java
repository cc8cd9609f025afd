package com.prisavan.ground.models;

/**
 * Purpose - One option of a menu item's attribute
 */
public class ItemDetailAttributeOption {
    public String attribute_option, price, attribute_option_id, attribute_id, item_detail_id;
}
