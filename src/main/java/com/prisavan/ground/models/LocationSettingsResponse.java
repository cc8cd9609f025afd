package com.prisavan.ground.models;

/**
 * Purpose - Answer of getLocationSettings: a location's order and payment settings
 */
public class LocationSettingsResponse {
    public LocationSettings locationSettings;
    public PaymentSettings paymentSettings;

    public static class LocationSettings {
        public String order_prepare_and_delivery_time, order_pickup_time, tax_percentage, delivery_fee, min_order_amount;
    }

    public static class PaymentSettings {
        public String gateway_id;
    }
}
