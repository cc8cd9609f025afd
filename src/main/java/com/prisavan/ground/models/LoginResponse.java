package com.prisavan.ground.models;

import java.util.List;

/**
 * Purpose - Answer of login and register: the customer and their delivery addresses
 */
public class LoginResponse {
    private Customer customer;
    private List<Address> deliveryAddresses;

    public Customer getCustomer() { return customer; }
    public List<Address> getDeliveryAddresses() { return deliveryAddresses; }
}
