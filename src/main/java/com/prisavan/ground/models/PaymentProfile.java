package com.prisavan.ground.models;

/**
 * Purpose - A card the customer saved with the payment gateway
 */
public class PaymentProfile {
    public String payment_profile_id, card_number;
}
