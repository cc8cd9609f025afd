package com.prisavan.ground.models;

/**
 * Purpose - A location the customer has loyalty points at
 */
public class Location {
    public String id, name;
}
