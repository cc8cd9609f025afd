/*
 * Holds one order as Gson reads it from the order history list or the order details answer, and
 * exposes each field through a read-only getter. Every value, amounts and flags included, is kept
 * as the server's string, and a field missing from the JSON reads as null. Callers must therefore
 * parse sub_total, sales_tax, delivery_fee, discount, tip_amount and total_amount before doing
 * arithmetic.
 */
package com.prisavan.ground.models;

/**
 * Purpose - One order of a customer, as the order history and the order details show it
 */
public class OrderNew {
    private String id, location_id, created, status, favorite, customer_full_name, customer_email, customer_contact_number;
    private String delivery_type, order_type, expected_completion, payment_status, payment_method, delivery_address, order_note;
    private String coupon_code, sub_total, sales_tax, delivery_fee, discount, tip_amount, total_amount;

    public String getId() { return id; }
    public String getLocation_id() { return location_id; }
    public String getCreated() { return created; }
    public String getStatus() { return status; }
    /**
     * A string flag as the server sends it, not a boolean.
     */
    public String getFavorite() { return favorite; }
    public String getCustomer_full_name() { return customer_full_name; }
    public String getCustomer_email() { return customer_email; }
    public String getCustomer_contact_number() { return customer_contact_number; }
    public String getDelivery_type() { return delivery_type; }
    public String getOrder_type() { return order_type; }
    public String getExpected_completion() { return expected_completion; }
    public String getPayment_status() { return payment_status; }
    public String getPayment_method() { return payment_method; }
    public String getDelivery_address() { return delivery_address; }
    public String getOrder_note() { return order_note; }
    public String getCoupon_code() { return coupon_code; }
    public String getSub_total() { return sub_total; }
    public String getSales_tax() { return sales_tax; }
    public String getDelivery_fee() { return delivery_fee; }
    public String getDiscount() { return discount; }
    public String getTip_amount() { return tip_amount; }
    /**
     * The total is returned as sent, not computed from or checked against the other amounts.
     */
    public String getTotal_amount() { return total_amount; }
}
