/*
 * Keeps the app's shared state in static fields that live as long as the process: the last server
 * answer of each kind, plus values that one screen leaves for another. The ResponseModel fields
 * start as null, and readers reach the data through responseData.response, checking each level for
 * null. No field is guarded by a lock, and each one is shared by every screen that reads or writes
 * it.
 */
package com.prisavan.ground.dataobject;

import com.prisavan.ground.models.AboutUsResponse;
import com.prisavan.ground.models.AddItemAttributeToCart;
import com.prisavan.ground.models.Address;
import com.prisavan.ground.models.AppVersion;
import com.prisavan.ground.models.CartResponse;
import com.prisavan.ground.models.Coupon;
import com.prisavan.ground.models.DeliveryAddressResponse;
import com.prisavan.ground.models.LocationSettingsResponse;
import com.prisavan.ground.models.LoginResponse;
import com.prisavan.ground.models.LoyaltyPointsResponse;
import com.prisavan.ground.models.OrderDetailsResponse;
import com.prisavan.ground.models.OrderHistoryResponse;
import com.prisavan.ground.models.OrderResponse;
import com.prisavan.ground.models.PaymentProfile;
import com.prisavan.ground.models.QRCodeResponse;
import com.prisavan.ground.models.ResponseModel;
import com.prisavan.ground.models.RestaurantResponse;
import com.prisavan.ground.models.RewardsResponse;
import com.prisavan.ground.models.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose - The server's last answers and the values the screens share while the app runs
 */
public class AppInstance {
    /**
     * Set by the coupon and loyalty screens; the cart screen sends it with its next cart request,
     * so the server's totals include the coupon.
     */
    public static String CouponCode = "";
    public static String tipAmount = "";
    public static String STATIC_DESCRIPTION = "";
    public static boolean isLoyaltyPointsAvailable;
    /**
     * Created once and never replaced here; callers add to and clear this same list.
     */
    public static ArrayList<AddItemAttributeToCart> liItemAttributesToAdd = new ArrayList<>();

    /**
     * Every answer below stays null until its request has succeeded once, so readers must check
     * for null.
     */
    public static ResponseModel<LoginResponse> loginDetails;
    public static ResponseModel<RestaurantResponse> getRestaurantDetails;
    public static ResponseModel<AboutUsResponse> aboutUs;
    public static ResponseModel<OrderResponse> getProfile;
    public static ResponseModel<DeliveryAddressResponse> deliveryAddress;
    public static ResponseModel<List<State>> stateObj;
    public static ResponseModel<Address> addEditAddress;
    public static ResponseModel<LoyaltyPointsResponse> getLoyaltyPoints;
    public static ResponseModel<RewardsResponse> getRewardList;
    public static ResponseModel<RewardsResponse> redeemCouponPoints;
    public static ResponseModel<QRCodeResponse> qr_code;
    public static ResponseModel<OrderHistoryResponse> getOrderHistoryListing;
    public static ResponseModel<OrderDetailsResponse> getOrderDetails;
    public static ResponseModel<List<Coupon>> couponList;
    /**
     * After a card is deleted, holds the customer's remaining cards for the payment screen to
     * rebuild its list.
     */
    public static ResponseModel<List<PaymentProfile>> getCustomerPaymentProfile;
    /**
     * The answer does not say which location it is for; CartListingFragment records that
     * separately before trusting it.
     */
    public static ResponseModel<LocationSettingsResponse> getLocationSettings;
    /**
     * Read by the cart screen to show items and totals; an answer with no items shows the empty
     * message.
     */
    public static ResponseModel<CartResponse> cartListing;
    public static ResponseModel<AppVersion> latestVersion;
}
