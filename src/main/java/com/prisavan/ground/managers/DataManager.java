/*
 * Posts each request as JSON to a server call named after the public method, through one Retrofit
 * service built per instance on R.string.base_url. Every public method hands send its call name, a
 * fixed task id, the expected ResponseModel type and an optional handler. send checks
 * connectivity, enqueues the call and parses the body with Gson into that type. Only when status
 * says "success" does it run the handler, which stores the data in a static AppInstance field (and
 * in shared preferences for cart answers), before the listener hears the task id.
 */
package com.prisavan.ground.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.prisavan.ground.R;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.models.AboutUsResponse;
import com.prisavan.ground.models.Address;
import com.prisavan.ground.models.AppVersion;
import com.prisavan.ground.models.CartRequest;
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
import com.prisavan.ground.models.StaticPage;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Purpose - Sends the app's requests to the restaurant's server (R.string.base_url). On success it fills the
 * matching AppInstance field and calls onSuccessRedirection(taskId); otherwise onFailureRedirection(message),
 * both on the main thread.
 */
public class DataManager {
    /**
     * Used for string resources, the connectivity check and the shared-preference writes in
     * storeCart.
     */
    private final Context mContext;
    /**
     * One listener per instance receives the outcome of every call made through it.
     */
    private final RetrofitServiceRedirection mRedirection;
    private final ApiService mApiService;
    /**
     * Turns the untyped JsonObject bodies into the ResponseModel type each call declares.
     */
    private final Gson mGson = new Gson();

    /**
     * Purpose - The server's calls: POST base_url + the call's name with the request as JSON
     */
    interface ApiService {
        /**
         * {method} takes send's method name, so login posts to base_url + "login". Retrofit
         * requires base_url to end in "/".
         */
        @POST("{method}")
        Call<JsonObject> call(@Path("method") String method, @Body Object request);
    }

    /**
     * Purpose - What a call does with the data of a successful answer
     */
    interface ResponseHandler<T> {
        /**
         * Runs on the main thread just before onSuccessRedirection, so the listener can already
         * read whatever it stored.
         */
        void onResponse(ResponseModel<T> response);
    }

    public DataManager(Context context, RetrofitServiceRedirection redirection) {
        mContext = context;
        mRedirection = redirection;
        // Retrofit posts its callbacks through this main-looper Handler, so onResponse, onFailure,
        // the handlers and the listener all run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        mApiService = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build()
                .create(ApiService.class);
    }

    public void login(CartRequest request) {
        // 101 is the id the listener receives on success to tell which call finished. Each public
        // method here uses its own id.
        send("login", request, 101, new TypeToken<ResponseModel<LoginResponse>>() {}, r -> AppInstance.loginDetails = r);
    }

    public void forgetPassword(CartRequest request) {
        // With a null handler the answer's data is discarded and only the success signal is sent.
        send("forgetPassword", request, 102, new TypeToken<ResponseModel<Object>>() {}, null);
    }

    public void getRestaurantDetails(CartRequest request) {
        send("getRestaurantDetails", request, 103, new TypeToken<ResponseModel<RestaurantResponse>>() {}, r -> AppInstance.getRestaurantDetails = r);
    }

    public void register(CartRequest request) {
        // Writes the same AppInstance.loginDetails as login, so readers cannot tell which of the
        // two filled it.
        send("register", request, 104, new TypeToken<ResponseModel<LoginResponse>>() {}, r -> AppInstance.loginDetails = r);
    }

    public void aboutUs(CartRequest request) {
        send("aboutUs", request, 105, new TypeToken<ResponseModel<AboutUsResponse>>() {}, r -> AppInstance.aboutUs = r);
    }

    public void contactUS(CartRequest request) {
        send("contactUS", request, 106, new TypeToken<ResponseModel<Object>>() {}, null);
    }

    public void updateProfile(OrderResponse request) {
        // Update and fetch both store into AppInstance.getProfile, so the answer to an update is
        // read like a fresh profile.
        send("updateProfile", request, 107, new TypeToken<ResponseModel<OrderResponse>>() {}, r -> AppInstance.getProfile = r);
    }

    public void getProfile(CartRequest request) {
        send("getProfile", request, 108, new TypeToken<ResponseModel<OrderResponse>>() {}, r -> AppInstance.getProfile = r);
    }

    public void getCartListing(CartRequest request) {
        // getCartListing, saveOrder and reOrder all pass through storeCart, so each refreshes the
        // stored cart count and location.
        send("getCartListing", request, 111, new TypeToken<ResponseModel<CartResponse>>() {}, this::storeCart);
    }

    public void getCouponListing(CartRequest request) {
        send("getCouponListing", request, 112, new TypeToken<ResponseModel<List<Coupon>>>() {}, r -> AppInstance.couponList = r);
    }

    public void changePassword(CartRequest request) {
        send("changePassword", request, 113, new TypeToken<ResponseModel<Object>>() {}, null);
    }

    public void getStateList(CartRequest request) {
        send("getStateList", request, 119, new TypeToken<ResponseModel<List<State>>>() {}, r -> AppInstance.stateObj = r);
    }

    public void addDeliveryAddress(Address request) {
        send("addDeliveryAddress", request, 120, new TypeToken<ResponseModel<Address>>() {}, r -> AppInstance.addEditAddress = r);
    }

    public void getDeliveryAddress(CartRequest request) {
        send("getDeliveryAddress", request, 121, new TypeToken<ResponseModel<DeliveryAddressResponse>>() {}, r -> AppInstance.deliveryAddress = r);
    }

    public void emptyCart(CartRequest request) {
        send("emptyCart", request, 122, new TypeToken<ResponseModel<Object>>() {}, null);
    }

    public void getLocationSettings(CartRequest request) {
        send("getLocationSettings", request, 123, new TypeToken<ResponseModel<LocationSettingsResponse>>() {}, r -> AppInstance.getLocationSettings = r);
    }

    public void saveOrder(CartRequest request) {
        send("saveOrder", request, 124, new TypeToken<ResponseModel<CartResponse>>() {}, this::storeCart);
    }

    public void getOrderHistoryListing(CartRequest request) {
        send("getOrderHistoryListing", request, 125, new TypeToken<ResponseModel<OrderHistoryResponse>>() {}, r -> AppInstance.getOrderHistoryListing = r);
    }

    public void reOrder(CartRequest request) {
        send("reOrder", request, 126, new TypeToken<ResponseModel<CartResponse>>() {}, this::storeCart);
    }

    public void favoriteOrder(CartRequest request) {
        send("favoriteOrder", request, 127, new TypeToken<ResponseModel<Object>>() {}, null);
    }

    public void getLoyaltyPointsData(CartRequest request) {
        send("getLoyaltyPointsData", request, 129, new TypeToken<ResponseModel<LoyaltyPointsResponse>>() {}, r -> {
            AppInstance.getLoyaltyPoints = r;
            // Points count as available only when the answer lists at least one location. Missing
            // data, a missing response, a null list or an empty list all give false.
            AppInstance.isLoyaltyPointsAvailable = r.responseData != null && r.responseData.response != null
                    && r.responseData.response.getLocations() != null && !r.responseData.response.getLocations().isEmpty();
        });
    }

    public void getRewardsList(CartRequest request) {
        send("getRewardsList", request, 130, new TypeToken<ResponseModel<RewardsResponse>>() {}, r -> AppInstance.getRewardList = r);
    }

    public void redeemCouponPoints(CartRequest request) {
        send("redeemCouponPoints", request, 131, new TypeToken<ResponseModel<RewardsResponse>>() {}, r -> AppInstance.redeemCouponPoints = r);
    }

    public void getStaticData(CartRequest request) {
        // A missing answer stores an empty description rather than null.
        send("getStaticData", request, 138, new TypeToken<ResponseModel<StaticPage>>() {}, r -> AppInstance.STATIC_DESCRIPTION =
                r.responseData != null && r.responseData.response != null ? r.responseData.response.description : "");
    }

    public void applyCoupon(CartRequest request) {
        send("applyCoupon", request, 139, new TypeToken<ResponseModel<Object>>() {}, null);
    }

    public void getOrderDetails(CartRequest request) {
        send("getOrderDetails", request, 141, new TypeToken<ResponseModel<OrderDetailsResponse>>() {}, r -> AppInstance.getOrderDetails = r);
    }

    public void getCustomerPaymentProfile(CartRequest request) {
        send("getCustomerPaymentProfile", request, 143, new TypeToken<ResponseModel<List<PaymentProfile>>>() {}, r -> AppInstance.getCustomerPaymentProfile = r);
    }

    public void deleteCustomerPaymentProfile(CartRequest request) {
        // Stores the answer in the same field as getCustomerPaymentProfile, replacing the earlier
        // list.
        send("deleteCustomerPaymentProfile", request, 144, new TypeToken<ResponseModel<List<PaymentProfile>>>() {}, r -> AppInstance.getCustomerPaymentProfile = r);
    }

    public void deleteDeliveryAddress(CartRequest request) {
        send("deleteDeliveryAddress", request, 145, new TypeToken<ResponseModel<Object>>() {}, null);
    }

    public void getQRCode(CartRequest request) {
        send("getQRCode", request, 146, new TypeToken<ResponseModel<QRCodeResponse>>() {}, r -> AppInstance.qr_code = r);
    }

    public void getLatestVersion(CartRequest request) {
        send("getLatestVersion", request, 147, new TypeToken<ResponseModel<AppVersion>>() {}, r -> AppInstance.latestVersion = r);
    }

    /**
     * Purpose - Keeps the cart's count and location where the screens read them (CartCout, add_to_cart_location_id)
     */
    private void storeCart(ResponseModel<CartResponse> response) {
        // The whole answer is kept even when its data is missing; only the preference writes are
        // skipped then.
        AppInstance.cartListing = response;
        if (response.responseData != null && response.responseData.response != null) {
            Utility utility = new Utility(mContext);
            utility.setIntSharedValue("CartCout", response.responseData.response.cart_count);
            // Example: cart_count 3 at location "7" stores "7", while cart_count 0 stores "", so
            // an empty cart is tied to no location.
            utility.setSharedValue("add_to_cart_location_id", response.responseData.response.cart_count > 0 ? response.responseData.response.location_id : "");
        }
    }

    /**
     * Each call site passes an anonymous TypeToken subclass, which keeps the generic type that
     * erasure would otherwise hide from Gson.
     */
    private <T> void send(String method, Object request, final int taskId, TypeToken<ResponseModel<T>> typeToken, final ResponseHandler<T> handler) {
        if (!NetworkUtils.isConnected(mContext)) {
            // Posted rather than called directly, so this failure also arrives after the caller
            // returns and on the main thread, like the network path.
            new Handler(Looper.getMainLooper()).post(() -> mRedirection.onFailureRedirection(mContext.getString(R.string.noNetwork)));
            return;
        }
        final Type type = typeToken.getType();
        mApiService.call(method, request).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // HTTP errors and empty bodies get the generic message without any parsing.
                if (!response.isSuccessful() || response.body() == null) {
                    mRedirection.onFailureRedirection(mContext.getString(R.string.failureMsg));
                    return;
                }
                ResponseModel<T> model = mGson.fromJson(response.body(), type);
                // A null status also fails, because equalsIgnoreCase(null) is false. The server's
                // own message is shown when it has one.
                if (!"success".equalsIgnoreCase(model.status)) {
                    mRedirection.onFailureRedirection(model.message != null ? model.message : mContext.getString(R.string.failureMsg));
                    return;
                }
                // The handler runs before the success signal, so the stored data is in place when
                // the listener reacts.
                if (handler != null) {
                    handler.onResponse(model);
                }
                mRedirection.onSuccessRedirection(taskId);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Timeouts get their own message; every other transport error gets the generic
                // one.
                mRedirection.onFailureRedirection(mContext.getString(t instanceof SocketTimeoutException ? R.string.time_out_mesg : R.string.failureMsg));
            }
        });
    }
}
