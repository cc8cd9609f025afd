package com.prisavan.ground.models;

/**
 * Purpose - Answer of getRestaurantDetails
 */
public class RestaurantResponse {
    public Restaurant restaurant;
}
