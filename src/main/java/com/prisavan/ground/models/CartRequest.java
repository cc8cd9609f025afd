/*
 * Serves as the one request body for most DataManager calls, with each caller setting only the
 * fields its call needs. Gson by default leaves out null strings, so unset String fields are not
 * sent. The boolean and int fields are always sent, as false and 0 when unset.
 */
package com.prisavan.ground.models;

/**
 * Purpose - Request body sent to the restaurant's server; each call fills the fields it needs
 */
public class CartRequest {
    public String authtoken, restaurant_id, customer_id, unique_id, location_id, email, onesignal_userid, password, mode;
    public String device_token, device_type, unique_device_identifier, first_name, last_name, contact_number, facebook_id;
    public String token_for_business, name, twitter_id, login_emailNcell, confirm_password, slug, subject, message;
    public String old_password, new_password, country_id, reward_id, available_points, minimum_points, coupon_id;
    public String delivery_address_id, sort_by, order_id, coupon_code, sub_total, payment_method;
    public String order_prepare_and_delivery_time, order_pickup_time, expected_completion, payment_gateway, delivery_type;
    public String order_type, delivery_address, delivery_city, delivery_state, delivery_country, delivery_zipcode;
    public String delivery_lat, delivery_long, tax_percentage, sales_tax, delivery_fee, discount, total_amount, add_notes;
    public String tip_amount, min_order_amount, early_closing_status, early_closing_message, time_zone, order_delivery_type;
    public String res_order_type, payment_profile_id, cvv, favorite;
    public String card_number, expiry_month, expiry_year;
    public boolean is_container_app;
    /**
     * Sent as JSON numbers, unlike the other ids, which are strings.
     */
    public int order_source_id, payment_through;
}
