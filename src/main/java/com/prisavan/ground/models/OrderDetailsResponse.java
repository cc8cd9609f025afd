package com.prisavan.ground.models;

import java.util.List;

/**
 * Purpose - Answer of getOrderDetails: the order and its item lines
 */
public class OrderDetailsResponse {
    private OrderNew order;
    private List<OrderDetail> liOrderDetail;

    public OrderNew getOrder() { return order; }
    public List<OrderDetail> getLiOrderDetail() { return liOrderDetail; }
}
