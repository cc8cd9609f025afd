/*
 * Wraps the customer's address list from getDeliveryAddress; the list is null when the answer
 * lacks myDeliveryAddress.
 */
package com.prisavan.ground.models;

import java.util.List;

/**
 * Purpose - Answer of getDeliveryAddress
 */
public class DeliveryAddressResponse {
    private List<Address> myDeliveryAddress;

    public List<Address> getMyDeliveryAddress() { return myDeliveryAddress; }
}
