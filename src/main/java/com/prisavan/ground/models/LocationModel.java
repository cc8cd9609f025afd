/*
 * Holds one restaurant location as Gson reads it from the server; the last two fields are private
 * and reachable only through their getters.
 */
package com.prisavan.ground.models;

/**
 * Purpose - One location of the restaurant
 */
public class LocationModel {
    public String id, name, phone, online_ordering, latitude, longitude, early_closing_status, early_closing_message;
    public String restaurant_business_hours_status;
    private String business_hours_label;
    /**
     * Being an int, it reads 0 when the answer omits it.
     */
    private int loyalty_qr_code_status;

    public String getBusiness_hours_label() { return business_hours_label; }
    public int getLoyalty_qr_code_status() { return loyalty_qr_code_status; }
}
