/*
 * Holds one delivery address in several roles: the body and answer of addDeliveryAddress, and an
 * element of the address lists in the getDeliveryAddress and login answers. Gson reads and writes
 * the fields directly, private ones included, so the JSON keys come from the field names while app
 * code uses the getters and setters.
 */
package com.prisavan.ground.models;

/**
 * Purpose - A customer's delivery address, sent to the server and kept in the local table (_id is the row id)
 */
public class Address {
    /**
     * Row id of the local table, separate from the server's id. It is 0 until set, and Gson sends
     * it too, since it is not transient.
     */
    public long _id;
    /**
     * Set by the caller to identify the request. Gson by default omits null fields, so unset ones
     * are not sent.
     */
    public String authtoken, restaurant_id, customer_id, unique_id;
    private String id, name, street_address1, street_address2, country_id, state_id, city, zip, address_lat, address_long;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStreet_address1() { return street_address1; }
    public void setStreet_address1(String street_address1) { this.street_address1 = street_address1; }
    public String getStreet_address2() { return street_address2; }
    public void setStreet_address2(String street_address2) { this.street_address2 = street_address2; }
    public String getCountry_id() { return country_id; }
    public void setCountry_id(String country_id) { this.country_id = country_id; }
    public String getState_id() { return state_id; }
    public void setState_id(String state_id) { this.state_id = state_id; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    /**
     * Coordinates are kept as strings, in the form the JSON carries them.
     */
    public String getAddress_lat() { return address_lat; }
    public void setAddress_lat(String address_lat) { this.address_lat = address_lat; }
    public String getAddress_long() { return address_long; }
    public void setAddress_long(String address_long) { this.address_long = address_long; }
}
