/*
 * Wraps the customer's past orders; the JSON key is order, although it holds a list.
 */
package com.prisavan.ground.models;

import java.util.List;

/**
 * Purpose - Answer of getOrderHistoryListing
 */
public class OrderHistoryResponse {
    private List<OrderNew> order;

    public List<OrderNew> getOrder() { return order; }
}
