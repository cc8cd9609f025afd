package com.prisavan.ground.interfaces;

/**
 * Purpose - Hands the saved card chosen for payment and its CVV back to the payment screen
 */
public interface PaymentCallBackInterface {
    void onPaymentDataCallBack(String payment_profile_id, String cvv);
}
