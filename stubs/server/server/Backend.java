/*
 * Part of the replacement for the restaurant's backend server (see RestaurantServer): its state,
 * kept in memory and seeded from stubs/server/seed.json, and the calls that read and change it.
 * Every answer is computed from this state. All access goes through this object's lock.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * All state lives in the lists and maps below, and each is searched linearly or looked up by a
 * string key. The id counters only grow, so an id is never handed out twice in one run. The
 * handlers reached through call refuse a request by throwing Failure, often from a helper several
 * calls deep, such as customer, location or checkCoupon. The package-visible synchronized methods
 * at the end read or change the same state directly.
 */
final class Backend {
    /** The calls the server answers (POST /api/<call>). */
    static final Set<String> CALLS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "register", "login", "forgetPassword", "changePassword", "getProfile", "updateProfile",
            "getRestaurantDetails", "aboutUs", "getStaticData", "contactUS", "getStateList",
            "addDeliveryAddress", "getDeliveryAddress", "deleteDeliveryAddress", "getLocationSettings",
            "getCartListing", "emptyCart", "getCouponListing", "applyCoupon", "getCustomerPaymentProfile",
            "deleteCustomerPaymentProfile", "saveOrder", "getOrderHistoryListing", "getOrderDetails", "reOrder",
            "favoriteOrder", "getLoyaltyPointsData", "getRewardsList", "redeemCouponPoints", "getQRCode",
            "getLatestVersion")));

    /** Order statuses as stored. */
    static final Set<String> STATUSES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "pending", "accept", "decline", "in_preparation", "completed")));

    /**
     * Fixed refusal texts. call raises RESTAURANT_NOT_FOUND, login raises DEVICE_TOKEN_MISSING,
     * saveOrder raises NO_ITEMS_IN_CART, CARD_DETAILS and PAYMENT_DECLINED, and the listing
     * handlers raise the rest when their list comes out empty.
     */
    static final String RESTAURANT_NOT_FOUND = "Restaurant not found.";
    static final String NO_ORDERS = "No orders found.";
    static final String NO_ITEMS_IN_CART = "There are no items in your cart.";
    static final String NO_COUPONS = "No coupons are available for this location.";
    static final String NO_DELIVERY_ADDRESS = "No delivery address found.";
    static final String NO_REWARDS = "No rewards found for this location.";
    static final String DEVICE_TOKEN_MISSING = "Device token is missing.";
    static final String CARD_DETAILS = "Please check the card details.";
    static final String PAYMENT_DECLINED = "The payment was declined.";

    /**
     * The stamp for the created time of customers, orders and contact messages, in the server's
     * local time.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /**
     * 31 characters, lowercase without i, l and o, plus the digits 2 to 9. forgetPassword draws
     * eight of them for a temporary password.
     */
    private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

    /** A refusal: its message goes to the app as the failure message. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /**
         * It is unchecked, so deep helpers can throw it without declaring it. totals catches it
         * only in its non-strict mode.
         */
        Failure(String message) {
            super(message);
        }
    }

    /** A successful answer: its message and the payload sent as responseData.response. */
    static final class Reply {
        final String message;
        /**
         * Null for calls that send no payload, such as forgetPassword, changePassword, contactUs
         * and favoriteOrder. Otherwise it is a map, a list or a Data object.
         */
        final Object response;

        Reply(String message, Object response) {
            this.message = message;
            this.response = response;
        }
    }

    /** A request body; absent fields read as null (raw) or "" (get). */
    static final class Request {
        private final JsonObject body;

        Request(JsonObject body) {
            // A null body becomes an empty object, so every lookup afterwards reads as absent
            // instead of failing.
            this.body = body == null ? new JsonObject() : body;
        }

        /**
         * Not trimmed. Passwords go through this method so that they are compared exactly as sent.
         */
        String raw(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            // A JSON number or boolean comes back as its text, so 5 gives "5" and true gives
            // "true". An array or object comes back as its JSON text.
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /**
         * Trimmed, and absent gives "". Every isEmpty check on a get result therefore treats a
         * value made only of spaces as missing.
         */
        String get(String key) {
            String value = raw(key);
            return value == null ? "" : value.trim();
        }
    }

    /** The money of a cart or an order. */
    private static final class Totals {
        /**
         * totals sets every field. Each money field has scale 2, except taxPercentage, which keeps
         * the scale it was parsed with.
         */
        BigDecimal subTotal, discount, taxPercentage, salesTax, deliveryFee, tip, total;
        /**
         * Stays "" when no code was given, or when a code was refused in the non-strict mode.
         * Otherwise it holds the coupon's own spelling of the code, not the spelling the client
         * sent.
         */
        String couponCode = "";
    }

    /**
     * Read here for the restaurant fields, the states and the locations. No method in this class
     * changes it.
     */
    private final Data.Seed seed;
    /**
     * A LinkedHashMap, so restaurantDetails and loyaltyPoints list locations in seed order. A
     * repeated id keeps its first position but takes the later location.
     */
    private final Map<String, Data.Location> locations = new LinkedHashMap<>();
    /**
     * Starts empty. Customers only come into being through register or through a first social
     * sign-in in login.
     */
    private final List<Data.Customer> customers = new ArrayList<>();
    private final List<Data.Address> addresses = new ArrayList<>();
    /**
     * Keyed by cartKey, so each customer has at most one cart per location.
     */
    private final Map<String, List<Data.Item>> carts = new HashMap<>();
    private final List<Data.Order> orders = new ArrayList<>();
    /**
     * Coupons made by redeem. Each is tied to one customer and one location, and checkCoupon
     * searches them only after the location's own coupons.
     */
    private final List<Data.Coupon> personalCoupons = new ArrayList<>();
    /**
     * Loyalty points, keyed in the same customerId|locationId form as the carts.
     */
    private final Map<String, Data.Points> points = new HashMap<>();
    /**
     * Cards saved by saveOrder after a charged order. The customer_id field filters them per
     * customer.
     */
    private final List<Data.Card> cards = new ArrayList<>();
    private final List<Map<String, String>> contactMessages = new ArrayList<>();
    /**
     * The last temporary password per account, keyed by lowercased email. forgetPassword fills it,
     * changePassword clears it, and the temporaryPassword hook reads it.
     */
    private final Map<String, String> temporaryPasswords = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * False from the start, so saveOrder declines every charge until approveCharges(true) is
     * called.
     */
    private boolean approveCharges;
    /**
     * Customer ids start at 101, address ids at 501, order ids at 1001 and saved card ids at 9001.
     */
    private int nextCustomer = 101, nextAddress = 501, nextOrder = 1001, nextCard = 9001;

    Backend(Data.Seed seed) {
        // The restaurant id is compared on every call, and locations feeds the map below, so both
        // must be present. Locations with null fields are not checked here.
        if (seed == null || seed.restaurant == null || seed.restaurant.id == null || seed.locations == null) {
            throw new IllegalArgumentException("The seed has no restaurant or no locations.");
        }
        this.seed = seed;
        for (Data.Location location : seed.locations) {
            locations.put(location.id, location);
        }
    }

    // ------------------------------------------------------------------ dispatch

    synchronized Reply call(String name, Request r, String base) {
        // Runs before dispatch, so every call, register and login included, must send the seed
        // restaurant's id as restaurant_id. Otherwise it is refused before any handler runs.
        if (!seed.restaurant.id.equals(r.get("restaurant_id"))) {
            throw new Failure(RESTAURANT_NOT_FOUND);
        }
        // The cases match the 31 names in CALLS one for one. Any other name raises
        // IllegalArgumentException rather than Failure.
        switch (name) {
            case "register": return register(r);
            case "login": return login(r);
            case "forgetPassword": return forgetPassword(r);
            case "changePassword": return changePassword(r);
            case "getProfile": return new Reply("Profile found.", profile(customer(r)));
            case "updateProfile": return updateProfile(r);
            case "getRestaurantDetails": return restaurantDetails(base);
            case "aboutUs": return new Reply("About us found.", map("about_us", map("description", seed.restaurant.about_us)));
            case "getStaticData": return staticData(r);
            case "contactUS": return contactUs(r);
            case "getStateList": return stateList(r);
            case "addDeliveryAddress": return addDeliveryAddress(r);
            case "getDeliveryAddress": return deliveryAddresses(r);
            case "deleteDeliveryAddress": return deleteDeliveryAddress(r);
            case "getLocationSettings": return locationSettings(r);
            case "getCartListing": return cartListing(r);
            case "emptyCart": return emptyCart(r);
            case "getCouponListing": return couponListing(r);
            case "applyCoupon": return applyCoupon(r);
            // Gives an empty list when the customer has no saved card. It is not refused, unlike
            // getDeliveryAddress.
            case "getCustomerPaymentProfile": return new Reply("Saved cards found.", cardsOf(customer(r).id));
            case "deleteCustomerPaymentProfile": return deleteCard(r);
            case "saveOrder": return saveOrder(r);
            case "getOrderHistoryListing": return orderHistory(r);
            case "getOrderDetails": return orderDetails(r);
            case "reOrder": return reOrder(r);
            case "favoriteOrder": return favoriteOrder(r);
            case "getLoyaltyPointsData": return loyaltyPoints(r);
            case "getRewardsList": return rewardsList(r);
            case "redeemCouponPoints": return redeem(r);
            case "getQRCode": return qrCode(r, base);
            case "getLatestVersion": return new Reply("Latest version found.", map("url", seed.restaurant.app_url));
            default: throw new IllegalArgumentException("Unknown call " + name);
        }
    }

    // ------------------------------------------------------------------ accounts

    private Reply register(Request r) {
        // The email and phone are trimmed, but the password is kept exactly as sent.
        String email = r.get("email"), phone = r.get("contact_number"), password = r.raw("password");
        if (r.get("first_name").isEmpty() || email.isEmpty() || password == null || password.isEmpty()) {
            throw new Failure("Please enter your first name, email and password.");
        }
        if (!email.matches(EMAIL)) {
            throw new Failure("Please enter a valid email address.");
        }
        // The phone is optional. When given, only its digits count, so "12-34-56-78-90" passes
        // with ten digits.
        if (!phone.isEmpty() && digits(phone).length() != 10) {
            throw new Failure("Please enter a valid 10-digit phone number.");
        }
        // Compared with the raw confirm_password. An absent confirmation is null and counts as a
        // mismatch.
        if (!password.equals(r.raw("confirm_password"))) {
            throw new Failure("Password and confirm password do not match.");
        }
        if (byEmail(email) != null) {
            throw new Failure("An account with this email already exists.");
        }
        if (!phone.isEmpty() && byPhone(phone) != null) {
            throw new Failure("An account with this phone number already exists.");
        }
        // Every check has run by now. A refused registration therefore adds no customer, because
        // newCustomer puts the customer in the list at once.
        Data.Customer c = newCustomer("normal");
        c.first_name = r.get("first_name");
        c.last_name = r.get("last_name");
        c.email = email;
        c.contact_number = phone;
        c.password = password;
        // register does not require a device token, unlike login.
        c.device_token = r.get("device_token");
        c.onesignal_userid = r.get("onesignal_userid");
        return new Reply("Your account has been created.", loginResponse(c));
    }

    private Reply login(Request r) {
        // Required for every mode, and checked before the mode itself.
        if (r.get("device_token").isEmpty()) {
            throw new Failure(DEVICE_TOKEN_MISSING);
        }
        Data.Customer c;
        // Modes "1" (password), "3" (Facebook) and "4" (Twitter) are the only ones handled. Any
        // other mode is refused.
        switch (r.get("mode")) {
            case "1": {
                String id = r.get("login_emailNcell");
                String password = r.raw("password");
                // A string of exactly ten digits is looked up only as a phone number; anything
                // else is looked up as an email. So "555-010-2000" is treated as an email and
                // fails.
                c = id.matches("\\d{10}") ? byPhone(id) : id.isEmpty() ? null : byEmail(id);
                // Accounts made by Facebook or Twitter sign-in have a null password, so they
                // cannot use mode 1 until forgetPassword gives them one.
                if (c == null || c.password == null || !c.password.equals(password)) {
                    throw new Failure("Invalid email/phone number or password.");
                }
                break;
            }
            case "3": {
                String facebookId = r.get("facebook_id");
                if (facebookId.isEmpty()) {
                    throw new Failure("Facebook sign-in sent no Facebook id.");
                }
                // Matching by Facebook id comes first; the email is only tried when no account
                // holds that id.
                c = find(customers, x -> facebookId.equals(x.facebook_id));
                String email = r.get("email");
                if (c == null && !email.isEmpty()) {
                    // An account that already holds this email is linked rather than duplicated.
                    c = byEmail(email);
                }
                if (c == null) {
                    c = newCustomer("facebook");
                    c.first_name = r.get("first_name");
                    c.last_name = r.get("last_name");
                    c.email = email;
                    String phone = r.get("contact_number");
                    // A phone already held by another account is dropped to "" instead of refusing
                    // the sign-in.
                    c.contact_number = !phone.isEmpty() && byPhone(phone) == null ? phone : "";
                }
                // Set even on an account found by email, where it replaces any Facebook id that
                // account held.
                c.facebook_id = facebookId;
                break;
            }
            case "4": {
                String twitterId = r.get("twitter_id");
                if (twitterId.isEmpty()) {
                    throw new Failure("Twitter sign-in sent no Twitter id.");
                }
                c = find(customers, x -> twitterId.equals(x.twitter_id));
                // Unlike Facebook, a Twitter sign-in never links to an existing account by email.
                // An unknown Twitter id always creates a new account.
                if (c == null) {
                    c = newCustomer("twitter");
                    c.first_name = r.get("name");
                    c.last_name = "";
                    c.email = "";
                    c.contact_number = "";
                    c.twitter_id = twitterId;
                }
                break;
            }
            default:
                throw new Failure("Unknown sign-in mode.");
        }
        // Overwritten on every sign-in, so only the last device's token and push id are kept.
        c.device_token = r.get("device_token");
        c.onesignal_userid = r.get("onesignal_userid");
        return new Reply("You have signed in successfully.", loginResponse(c));
    }

    private Reply forgetPassword(Request r) {
        // A blank email gives null from byEmail and falls into the refusal.
        Data.Customer c = byEmail(r.get("email"));
        if (c == null) {
            throw new Failure("No account is registered with this email.");
        }
        // The new password replaces the old one at once, so the old password stops working before
        // the user reads the temporary one.
        String temporary = randomText(PASSWORD_CHARS, 8);
        c.password = temporary;
        c.is_password_reset = "1";
        // Keyed by the account's stored email, lowercased, which lets the temporaryPassword hook
        // find it in any case. A second request replaces the first entry.
        temporaryPasswords.put(c.email.toLowerCase(Locale.ROOT), temporary);
        return new Reply("A temporary password has been sent to " + c.email + ".", null);
    }

    private Reply changePassword(Request r) {
        Data.Customer c = customer(r);
        // The old password is compared raw and exactly. An account with a null password, from
        // social sign-in, is always refused here.
        if (c.password == null || !c.password.equals(r.raw("old_password"))) {
            throw new Failure("Your old password is incorrect.");
        }
        String password = r.raw("new_password");
        // The only rule is that it is not empty. There is no length or character rule.
        if (password == null || password.isEmpty()) {
            throw new Failure("Please enter a new password.");
        }
        if (!password.equals(r.raw("confirm_password"))) {
            throw new Failure("New password and confirm password do not match.");
        }
        c.password = password;
        // Clears the reset flag and drops the temporary password, so the temporaryPassword hook
        // returns null afterwards.
        c.is_password_reset = "0";
        if (c.email != null) {
            temporaryPasswords.remove(c.email.toLowerCase(Locale.ROOT));
        }
        return new Reply("Your password has been changed.", null);
    }

    private Reply updateProfile(Request r) {
        Data.Customer c = customer(r);
        // trimmed keeps null for an absent field, which leaves the value unchanged, apart from ""
        // for a field sent blank, which clears it.
        String email = trimmed(r.raw("email")), phone = trimmed(r.raw("contact_number"));
        if (email != null) {
            // A blank email is refused only for mode "normal" accounts; Facebook and Twitter
            // accounts may clear theirs. A non-blank email must match EMAIL.
            if (email.isEmpty() ? "normal".equals(c.mode) : !email.matches(EMAIL)) {
                throw new Failure("Please enter a valid email address.");
            }
            // The account's own email, in any case, passes; only another account holding it is
            // refused.
            Data.Customer other = email.isEmpty() ? null : byEmail(email);
            if (other != null && other != c) {
                throw new Failure("This email is already used by another account.");
            }
        }
        // A blank phone skips both checks and clears the stored number.
        if (phone != null && !phone.isEmpty()) {
            if (digits(phone).length() != 10) {
                throw new Failure("Please enter a valid 10-digit phone number.");
            }
            Data.Customer other = byPhone(phone);
            if (other != null && other != c) {
                throw new Failure("This phone number is already used by another account.");
            }
        }
        // Every check above runs before any field is written, so a refused update changes nothing.
        if (email != null) c.email = email;
        if (phone != null) c.contact_number = phone;
        // raw tells whether the field was sent at all, while get stores the trimmed value.
        if (r.raw("first_name") != null) c.first_name = r.get("first_name");
        if (r.raw("last_name") != null) c.last_name = r.get("last_name");
        if (r.raw("birthday") != null) c.birthday = r.get("birthday");
        if (r.raw("anniversary") != null) c.anniversary = r.get("anniversary");
        if (r.raw("email_notification") != null) c.email_notification = r.get("email_notification");
        if (r.raw("text_notification") != null) c.text_notification = r.get("text_notification");
        return new Reply("Your profile has been updated.", profile(c));
    }

    private Map<String, Object> loginResponse(Data.Customer c) {
        // Sends the whole Customer object, unlike profile's fixed set of fields, together with the
        // customer's addresses in the order they were added.
        return map("customer", c, "deliveryAddresses", addressesOf(c.id));
    }

    private Map<String, Object> profile(Data.Customer c) {
        return map("customer_id", c.id, "first_name", c.first_name, "last_name", c.last_name, "email", c.email,
                "contact_number", c.contact_number, "birthday", c.birthday, "anniversary", c.anniversary,
                "email_notification", c.email_notification, "text_notification", c.text_notification);
    }

    private Data.Customer newCustomer(String mode) {
        Data.Customer c = new Data.Customer();
        // Sequential from 101. The new customer is added to the list before the caller fills in
        // the name and email.
        c.id = String.valueOf(nextCustomer++);
        c.mode = mode;
        c.created = LocalDateTime.now().format(STAMP);
        c.is_password_reset = "0";
        customers.add(c);
        return c;
    }

    // ------------------------------------------------------------------ restaurant

    private Reply restaurantDetails(String base) {
        List<Object> locationList = new ArrayList<>();
        // One entry per location, in seed order. The flags and labels are passed through as
        // stored.
        for (Data.Location l : locations.values()) {
            locationList.add(map("id", l.id, "name", l.name, "phone", l.phone, "online_ordering", l.online_ordering,
                    "latitude", l.latitude, "longitude", l.longitude, "early_closing_status", l.early_closing_status,
                    "early_closing_message", l.early_closing_message,
                    "restaurant_business_hours_status", l.restaurant_business_hours_status,
                    "business_hours_label", l.business_hours_label, "loyalty_qr_code_status", l.loyalty_qr_code_status));
        }
        List<Object> images = new ArrayList<>();
        // A seed without images gives an empty imageData list.
        if (seed.restaurant.images != null) {
            for (String image : seed.restaurant.images) {
                images.add(map("image", absolute(base, image)));
            }
        }
        // absolute leaves a missing logo as null, and map's rule then omits it.
        Map<String, Object> restaurant = map("name", seed.restaurant.name, "location", locationList, "imageData", images,
                "designSetting", map("logo", absolute(base, seed.restaurant.logo)));
        return new Reply("Restaurant details found.", map("restaurant", restaurant));
    }

    private Reply staticData(Request r) {
        String slug = r.get("slug");
        // The slug must match a key exactly, case included. A seed without static pages refuses
        // every slug.
        String page = seed.restaurant.static_pages == null ? null : seed.restaurant.static_pages.get(slug);
        if (page == null) {
            throw new Failure("Page not found.");
        }
        return new Reply("Page found.", map("slug", slug, "description", page));
    }

    private Reply contactUs(Request r) {
        String name = r.get("name"), email = r.get("email"), message = r.get("message");
        if (name.isEmpty() || email.isEmpty() || message.isEmpty()) {
            throw new Failure("Please enter your name, email and message.");
        }
        if (!email.matches(EMAIL)) {
            throw new Failure("Please enter a valid email address.");
        }
        // Insertion order is kept, so the contactMessages hook shows the fields in this order.
        // contact_number and subject are optional and stored as "" when absent.
        Map<String, String> stored = new LinkedHashMap<>();
        stored.put("name", name);
        stored.put("email", email);
        stored.put("contact_number", r.get("contact_number"));
        stored.put("subject", r.get("subject"));
        stored.put("message", message);
        stored.put("created", LocalDateTime.now().format(STAMP));
        contactMessages.add(stored);
        return new Reply("Thank you for contacting us. We will get back to you soon.", null);
    }

    private Reply stateList(Request r) {
        // States are keyed by the country_id string, and a country with an empty list is refused
        // like an unknown one.
        List<Data.State> states = seed.states == null ? null : seed.states.get(r.get("country_id"));
        if (states == null || states.isEmpty()) {
            throw new Failure("No states found for this country.");
        }
        List<Object> list = new ArrayList<>();
        for (Data.State s : states) {
            list.add(map("id", s.id, "name", s.name));
        }
        return new Reply("States found.", list);
    }

    private Reply locationSettings(Request r) {
        Data.Location l = location(r);
        // Every location needs settings, since this method and totals read them. The values are
        // sent as the stored strings, with no formatting.
        Data.Settings s = l.settings;
        return new Reply("Location settings found.", map(
                "locationSettings", map("order_prepare_and_delivery_time", s.order_prepare_and_delivery_time,
                        "order_pickup_time", s.order_pickup_time, "tax_percentage", s.tax_percentage,
                        "delivery_fee", s.delivery_fee, "min_order_amount", s.min_order_amount),
                "paymentSettings", map("gateway_id", s.gateway_id)));
    }

    // ------------------------------------------------------------------ delivery addresses

    private Reply addDeliveryAddress(Request r) {
        Data.Customer c = customer(r);
        if (r.get("street_address1").isEmpty()) {
            throw new Failure("Please enter the street address.");
        }
        // With an id, the customer's existing address is rewritten. Without one, a new address
        // gets the next id from 501.
        String id = r.get("id");
        Data.Address a;
        if (!id.isEmpty()) {
            // An address that belongs to another customer is reported as not found.
            a = find(addresses, x -> x.id.equals(id) && x.customer_id.equals(c.id));
            if (a == null) {
                throw new Failure("Delivery address not found.");
            }
        } else {
            a = new Data.Address();
            a.id = String.valueOf(nextAddress++);
            a.customer_id = c.id;
            addresses.add(a);
        }
        // Every field is overwritten, so a field left out of an edit becomes "" rather than
        // keeping its old value.
        a.name = r.get("name");
        a.street_address1 = r.get("street_address1");
        a.street_address2 = r.get("street_address2");
        a.country_id = r.get("country_id");
        a.state_id = r.get("state_id");
        a.city = r.get("city");
        a.zip = r.get("zip");
        return new Reply("Delivery address saved.", a);
    }

    private Reply deliveryAddresses(Request r) {
        List<Data.Address> list = addressesOf(customer(r).id);
        // An empty list is refused, unlike the saved-card listing.
        if (list.isEmpty()) {
            throw new Failure(NO_DELIVERY_ADDRESS);
        }
        return new Reply("Delivery addresses found.", map("myDeliveryAddress", list));
    }

    private Reply deleteDeliveryAddress(Request r) {
        Data.Customer c = customer(r);
        String id = r.get("delivery_address_id");
        Data.Address a = find(addresses, x -> x.id.equals(id) && x.customer_id.equals(c.id));
        if (a == null) {
            throw new Failure("Delivery address not found.");
        }
        addresses.remove(a);
        return new Reply("Delivery address deleted.", null);
    }

    /**
     * The customer's addresses, in the order they were added.
     */
    private List<Data.Address> addressesOf(String customerId) {
        List<Data.Address> list = new ArrayList<>();
        for (Data.Address a : addresses) {
            if (a.customer_id.equals(customerId)) {
                list.add(a);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ carts and coupons

    private Reply cartListing(Request r) {
        Data.Customer c = customer(r);
        Data.Location l = location(r);
        // The coupon is applied leniently: a code that checkCoupon refuses is dropped, and the
        // reply then shows coupon_code "" and no discount.
        return new Reply("Cart found.", cartResponse(c.id, l, r.get("coupon_code"), r.get("delivery_type")));
    }

    private Reply emptyCart(Request r) {
        Data.Customer c = customer(r);
        if (r.get("location_id").isEmpty()) {
            // With no location_id, every cart of the customer goes. The "|" in the prefix keeps
            // customer 101 from matching the carts of customer 1010.
            carts.keySet().removeIf(key -> key.startsWith(c.id + "|"));
        } else {
            // A location_id that is sent must name a known location, or location raises a Failure.
            carts.remove(cartKey(c.id, location(r).id));
        }
        return new Reply("Your cart is now empty.", null);
    }

    private Reply couponListing(Request r) {
        Data.Location l = location(r);
        List<Data.Coupon> list = new ArrayList<>();
        // Lists only the location's own coupons that have not expired; personal reward coupons
        // never appear here. The location's coupon list must be present.
        for (Data.Coupon coupon : l.coupons) {
            if (!expired(coupon)) {
                list.add(coupon);
            }
        }
        if (list.isEmpty()) {
            throw new Failure(NO_COUPONS);
        }
        return new Reply("Coupons found.", list);
    }

    private Reply applyCoupon(Request r) {
        Data.Location l = location(r);
        // The id is used as sent, without a customer lookup. An unknown id has an empty cart, no
        // personal coupons and no recorded uses.
        String customerId = r.get("customer_id");
        BigDecimal subTotal = money(r.get("sub_total"));
        if (subTotal == null) {
            // A missing or unreadable sub_total is replaced by the subtotal of the stored cart,
            // computed with no coupon, no delivery and no tip.
            subTotal = totals(customerId, l, cart(customerId, l.id), "", "", BigDecimal.ZERO, false).subTotal;
        }
        Data.Coupon coupon = checkCoupon(customerId, l, r.get("coupon_code"), subTotal);
        // Returns the coupon itself, not a computed discount.
        return new Reply("Coupon applied.", coupon);
    }

    private Data.Coupon checkCoupon(String customerId, Data.Location l, String code, BigDecimal subTotal) {
        // The location's coupons are searched first, ignoring case, then personal coupons of this
        // customer at this location. A blank code finds nothing and is refused as invalid.
        Data.Coupon coupon = code.isEmpty() ? null : find(l.coupons, x -> x.coupon_code.equalsIgnoreCase(code));
        if (coupon == null && !code.isEmpty()) {
            coupon = find(personalCoupons, x -> x.coupon_code.equalsIgnoreCase(code)
                    && x.customer_id.equals(customerId) && x.location_id.equals(l.id));
        }
        if (coupon == null) {
            throw new Failure("Invalid coupon code.");
        }
        if (expired(coupon)) {
            throw new Failure("This coupon has expired.");
        }
        // A use_limit that is absent, unreadable or 0 or less means unlimited. Uses are this
        // customer's orders at this location that carry the code, whatever their status.
        int limit = number(coupon.use_limit);
        if (limit > 0 && couponUses(customerId, l.id, coupon.coupon_code) >= limit) {
            throw new Failure("This coupon has reached its use limit.");
        }
        // Compared with the subtotal before any discount. For example, a min_order of 20 and a
        // subtotal of 19.99 is refused with "at least $20.00".
        BigDecimal min = money(coupon.min_order);
        if (min != null && subTotal.compareTo(min) < 0) {
            throw new Failure("The order total must be at least $" + text(min) + " to use this coupon.");
        }
        return coupon;
    }

    private int couponUses(String customerId, String locationId, String code) {
        int uses = 0;
        for (Data.Order o : orders) {
            if (o.customer_id.equals(customerId) && o.location_id.equals(locationId) && code.equalsIgnoreCase(o.coupon_code)) {
                uses++;
            }
        }
        return uses;
    }

    private static boolean expired(Data.Coupon coupon) {
        try {
            // Expects an ISO yyyy-MM-dd date. The coupon is still valid on its expiration day and
            // expires from the next day. A missing or unreadable date counts as expired.
            return LocalDate.parse(coupon.expiration_date).isBefore(LocalDate.now());
        } catch (DateTimeParseException | NullPointerException e) {
            return true;
        }
    }

    /** Computes a cart's or an order's money; strictCoupon refuses an unusable coupon instead of ignoring it. */
    private Totals totals(String customerId, Data.Location l, List<Data.Item> items, String couponCode,
                          String deliveryType, BigDecimal tip, boolean strictCoupon) {
        Totals t = new Totals();
        BigDecimal sub = BigDecimal.ZERO;
        for (Data.Item item : items) {
            // The exact products are summed, then rounded once, so 3 × 1.335 = 4.005 gives 4.01.
            sub = sub.add(item.price.multiply(BigDecimal.valueOf(item.quantity)));
        }
        t.subTotal = round(sub);
        t.discount = BigDecimal.ZERO;
        if (!couponCode.isEmpty()) {
            try {
                // The discount is a flat amount, capped at the subtotal. A subtotal of 8.00 and a
                // discount_amount of 10 give a discount of 8.00, so the discounted amount never
                // goes below zero.
                Data.Coupon coupon = checkCoupon(customerId, l, couponCode, t.subTotal);
                BigDecimal amount = money(coupon.discount_amount);
                t.discount = round(amount == null ? BigDecimal.ZERO : amount.min(t.subTotal));
                t.couponCode = coupon.coupon_code;
            } catch (Failure f) {
                if (strictCoupon) {
                    throw f;
                }
            }
        }
        BigDecimal taxPercentage = money(l.settings.tax_percentage);
        t.taxPercentage = taxPercentage == null ? BigDecimal.ZERO : taxPercentage;
        // Tax is charged on the subtotal after the discount. For 20.00 − 5.00 at 8.25 percent:
        // 15.00 × 8.25 / 100 = 1.2375, rounded to 1.24. The product has finitely many decimals, so
        // the exact divide by 100 always ends.
        t.salesTax = round(t.subTotal.subtract(t.discount).multiply(t.taxPercentage).divide(BigDecimal.valueOf(100)));
        BigDecimal fee = money(l.settings.delivery_fee);
        // The fee is charged only for a "delivery" type in any case, with a readable fee and a
        // non-empty cart; pickup and an empty cart cost nothing. An unreadable tax rate above
        // counts as 0.
        t.deliveryFee = round("delivery".equalsIgnoreCase(deliveryType) && fee != null && !items.isEmpty() ? fee : BigDecimal.ZERO);
        t.tip = round(tip);
        // All parts are already rounded, so the total keeps scale 2. Continuing the example with a
        // 3.00 fee and a 2.00 tip: 20.00 − 5.00 + 1.24 + 3.00 + 2.00 = 21.24.
        t.total = t.subTotal.subtract(t.discount).add(t.salesTax).add(t.deliveryFee).add(t.tip);
        return t;
    }

    private Map<String, Object> cartResponse(String customerId, Data.Location l, String couponCode, String deliveryType) {
        List<Data.Item> items = cart(customerId, l.id);
        Totals t = totals(customerId, l, items, couponCode, deliveryType, BigDecimal.ZERO, false);
        // Counts units, not lines: two of one item and one of another give a cart_count of 3.
        int count = 0;
        for (Data.Item item : items) {
            count += item.quantity;
        }
        // tax_percentage goes out as the stored string; the other amounts go out as text with two
        // decimals.
        return map("location_id", l.id, "coupon_code", t.couponCode, "items", itemList(items), "cart_count", count,
                "sub_total", text(t.subTotal), "discount", text(t.discount), "tax_percentage", l.settings.tax_percentage,
                "sales_tax", text(t.salesTax), "delivery_fee", text(t.deliveryFee), "total_amount", text(t.total));
    }

    private List<Data.Item> cart(String customerId, String locationId) {
        List<Data.Item> items = carts.get(cartKey(customerId, locationId));
        // Returns the live stored list, or an immutable empty list. That is why saveOrder copies
        // the items and addItem creates the list through computeIfAbsent.
        return items == null ? Collections.<Data.Item>emptyList() : items;
    }

    private void addItem(String customerId, String locationId, String name, int quantity, BigDecimal price) {
        List<Data.Item> items = carts.computeIfAbsent(cartKey(customerId, locationId), k -> new ArrayList<>());
        for (Data.Item item : items) {
            // The same name at an equal price merges into one line; compareTo treats 5.0 and 5.00
            // as equal. The same name at another price becomes a separate line.
            if (item.item_name.equals(name) && item.price.compareTo(price) == 0) {
                item.quantity += quantity;
                return;
            }
        }
        items.add(new Data.Item(name, quantity, price));
    }

    /**
     * Also the key of the points map. Customer ids are numeric and never contain "|", which keeps
     * the prefix match in emptyCart and reOrder exact.
     */
    private static String cartKey(String customerId, String locationId) {
        return customerId + "|" + locationId;
    }

    private static List<Object> itemList(List<Data.Item> items) {
        List<Object> list = new ArrayList<>();
        for (Data.Item item : items) {
            // The quantity is sent as a string and the price with two decimals.
            list.add(map("item_name", item.item_name, "quantity", String.valueOf(item.quantity), "price", text(item.price)));
        }
        return list;
    }

    // ------------------------------------------------------------------ saved cards and orders

    private Reply deleteCard(Request r) {
        Data.Customer c = customer(r);
        String id = r.get("payment_profile_id");
        Data.Card card = find(cards, x -> x.payment_profile_id.equals(id) && x.customer_id.equals(c.id));
        if (card == null) {
            throw new Failure("The saved card was not found.");
        }
        cards.remove(card);
        // The reply carries the customer's remaining cards.
        return new Reply("The card has been removed.", cardsOf(c.id));
    }

    private List<Data.Card> cardsOf(String customerId) {
        List<Data.Card> list = new ArrayList<>();
        for (Data.Card card : cards) {
            if (card.customer_id.equals(customerId)) {
                list.add(card);
            }
        }
        return list;
    }

    private Reply saveOrder(Request r) {
        Data.Customer c = customer(r);
        Data.Location l = location(r);
        // The cart of this customer at this location must hold items; other locations' carts play
        // no part.
        List<Data.Item> items = cart(c.id, l.id);
        if (items.isEmpty()) {
            throw new Failure(NO_ITEMS_IN_CART);
        }
        String profileId = r.get("payment_profile_id");
        // Spaces and dashes are removed first, so "4000 0000-0000 0002" counts as 16 digits.
        String number = r.get("card_number").replaceAll("[\\s-]", "");
        // For a saved card, only ownership and a 3 or 4 digit CVV are checked; the stored expiry
        // is not checked again.
        if (!profileId.isEmpty()) {
            if (find(cards, x -> x.payment_profile_id.equals(profileId) && x.customer_id.equals(c.id)) == null) {
                throw new Failure("The saved card was not found.");
            }
            if (!r.get("cvv").matches("\\d{3,4}")) {
                throw new Failure(CARD_DETAILS);
            }
        } else if (!number.matches("\\d{13,19}") || !r.get("cvv").matches("\\d{3,4}")
                || !validExpiry(r.get("expiry_month"), r.get("expiry_year"))) {
            throw new Failure(CARD_DETAILS);
        }
        BigDecimal tip = BigDecimal.ZERO;
        if (!r.get("tip_amount").isEmpty()) {
            // An absent tip is 0. An unreadable or negative tip, such as "abc" or "-1", is
            // refused.
            tip = money(r.get("tip_amount"));
            if (tip == null || tip.signum() < 0) {
                throw new Failure("The tip amount is not valid.");
            }
        }
        // Strict, so an unusable coupon code refuses the order instead of being dropped. This runs
        // before the charge check, so a coupon refusal shows even while charges are declined.
        Totals t = totals(c.id, l, items, r.get("coupon_code"), r.get("delivery_type"), tip, true);

        // The payment gateway (a billing stand-in): every charge is declined unless a test approved charges.
        if (!approveCharges) {
            // Nothing has been changed yet, so a declined charge leaves the cart, points and cards
            // as they were.
            throw new Failure(PAYMENT_DECLINED);
        }

        // A copy of the items, because the stored cart list is removed below.
        Data.Order o = newOrder(c, l, "pending", new ArrayList<>(items), t);
        o.delivery_type = r.get("delivery_type");
        o.order_type = r.get("order_type");
        o.expected_completion = r.get("expected_completion");
        // "1" is stored as "Credit Card"; any other value is stored as sent.
        o.payment_method = "1".equals(r.get("payment_method")) ? "Credit Card" : r.get("payment_method");
        o.order_note = r.get("add_notes");
        if ("delivery".equalsIgnoreCase(o.delivery_type)) {
            StringBuilder address = new StringBuilder();
            for (String part : new String[]{r.get("delivery_address"), r.get("delivery_city"), r.get("delivery_state"),
                    r.get("delivery_zipcode"), r.get("delivery_country")}) {
                if (!part.isEmpty()) {
                    // Non-blank parts are joined with ", ". For example, "12 Main St", "", "NY",
                    // "10001" and "" give "12 Main St, NY, 10001".
                    address.append(address.length() == 0 ? "" : ", ").append(part);
                }
            }
            o.delivery_address = address.toString();
        } else {
            o.delivery_address = "";
        }
        carts.remove(cartKey(c.id, l.id));
        // One point per whole dollar of the total, rounded down, with tax, fee and tip included:
        // 21.24 earns 21.
        pointsOf(c.id, l.id).earned += t.total.setScale(0, RoundingMode.DOWN).intValue();
        // Only a new card whose full number this customer has not saved before is kept. Its
        // display number is "XXXX" plus the last four digits, and its expiry is stored as sent.
        if (profileId.isEmpty() && find(cards, x -> x.customer_id.equals(c.id) && x.number.equals(number)) == null) {
            Data.Card card = new Data.Card();
            card.payment_profile_id = String.valueOf(nextCard++);
            card.card_number = "XXXX" + number.substring(number.length() - 4);
            card.customer_id = c.id;
            card.number = number;
            card.expiry_month = r.get("expiry_month");
            card.expiry_year = r.get("expiry_year");
            cards.add(card);
        }
        // The payload is the location's cart after removal, so it shows no items and zero amounts.
        return new Reply("Your order has been placed. Your order number is " + o.id + ".",
                cartResponse(c.id, l, "", r.get("delivery_type")));
    }

    private Data.Order newOrder(Data.Customer c, Data.Location l, String status, List<Data.Item> items, Totals t) {
        Data.Order o = new Data.Order();
        o.id = String.valueOf(nextOrder++);
        o.customer_id = c.id;
        o.location_id = l.id;
        o.created = LocalDateTime.now().format(STAMP);
        o.status = status;
        o.favorite = "0";
        // Trimmed, so a missing last name leaves no trailing space.
        o.customer_full_name = (nz(c.first_name) + " " + nz(c.last_name)).trim();
        o.customer_email = nz(c.email);
        o.customer_contact_number = nz(c.contact_number);
        // Every order made here is marked paid, including the ones from the seedOrder hook.
        o.payment_status = "Paid";
        o.coupon_code = t.couponCode;
        o.sub_total = text(t.subTotal);
        o.sales_tax = text(t.salesTax);
        o.delivery_fee = text(t.deliveryFee);
        o.discount = text(t.discount);
        o.tip_amount = text(t.tip);
        o.total_amount = text(t.total);
        o.items = items;
        orders.add(o);
        return o;
    }

    private static boolean validExpiry(String month, String year) {
        // The month takes one or two digits and the year two or four. Three-digit years are
        // refused.
        if (!month.matches("\\d{1,2}") || !(year.matches("\\d{2}") || year.matches("\\d{4}"))) {
            return false;
        }
        int m = Integer.parseInt(month), y = Integer.parseInt(year);
        if (m < 1 || m > 12) {
            return false;
        }
        // A two-digit year means 20yy, so month "7" and year "27" mean July 2027. The expiry month
        // itself still passes.
        return !YearMonth.of(y < 100 ? 2000 + y : y, m).isBefore(YearMonth.now());
    }

    private Reply orderHistory(Request r) {
        Data.Customer c = customer(r);
        String sort = r.get("sort_by");
        List<Data.Order> list = new ArrayList<>();
        // Walks backwards, so the newest order comes first, since orders are appended as they are
        // made.
        for (int i = orders.size() - 1; i >= 0; i--) {
            Data.Order o = orders.get(i);
            if (o.customer_id.equals(c.id) && matches(o, sort)) {
                list.add(o);
            }
        }
        // Refused when nothing passes the filter, even if the customer has orders of another
        // status.
        if (list.isEmpty()) {
            throw new Failure(NO_ORDERS);
        }
        return new Reply("Orders found.", map("order", list));
    }

    private static boolean matches(Data.Order o, String sort) {
        // "pending_orders" selects the "pending" status and "favorite_orders" selects the favorite
        // flag. An empty or unknown value selects every order.
        switch (sort) {
            case "favorite_orders": return "1".equals(o.favorite);
            case "accept": return "accept".equals(o.status);
            case "decline": return "decline".equals(o.status);
            case "pending_orders": return "pending".equals(o.status);
            case "in_preparation": return "in_preparation".equals(o.status);
            case "completed": return "completed".equals(o.status);
            default: return true;
        }
    }

    private Reply orderDetails(Request r) {
        Data.Order o = order(customer(r), r.get("order_id"));
        // liOrderDetail repeats the items formatted like cart lines.
        return new Reply("Order found.", map("order", o, "liOrderDetail", itemList(o.items)));
    }

    private Reply reOrder(Request r) {
        Data.Customer c = customer(r);
        Data.Order o = order(c, r.get("order_id"));
        // The order's own location is used, not a location_id from the request.
        Data.Location l = locations.get(o.location_id);
        // Carts at other locations are removed, while the cart at this location is kept, and the
        // old items are added to it and merged by name and price.
        carts.keySet().removeIf(key -> key.startsWith(c.id + "|") && !key.equals(cartKey(c.id, l.id)));
        for (Data.Item item : o.items) {
            addItem(c.id, l.id, item.item_name, item.quantity, item.price);
        }
        // The cart is listed with no coupon and no delivery type, so it has no discount and no
        // fee.
        return new Reply("The items of your order are in your cart.", cartResponse(c.id, l, "", ""));
    }

    private Reply favoriteOrder(Request r) {
        Data.Order o = order(customer(r), r.get("order_id"));
        String favorite = r.get("favorite");
        // Only the exact strings "1" and "0" are accepted.
        if (!"1".equals(favorite) && !"0".equals(favorite)) {
            throw new Failure("Favorite must be 1 or 0.");
        }
        o.favorite = favorite;
        return new Reply("1".equals(favorite) ? "The order was added to your favorites."
                : "The order was removed from your favorites.", null);
    }

    private Data.Order order(Data.Customer c, String orderId) {
        // An order of another customer is reported as not found.
        Data.Order o = find(orders, x -> x.id.equals(orderId) && x.customer_id.equals(c.id));
        if (o == null) {
            throw new Failure("Order not found.");
        }
        return o;
    }

    // ------------------------------------------------------------------ loyalty

    private Reply loyaltyPoints(Request r) {
        Data.Customer c = customer(r);
        List<Object> list = new ArrayList<>();
        // Lists the locations, in seed order, where the customer has earned any points.
        for (Data.Location l : locations.values()) {
            Data.Points p = points.get(cartKey(c.id, l.id));
            if (p != null && p.earned > 0) {
                list.add(map("id", l.id, "name", l.name));
            }
        }
        String locationId = r.get("location_id");
        // location_id is optional. When it is sent it must name a known location. Without stored
        // points, a new Points object is reported and nothing is stored.
        Data.Points p = locationId.isEmpty() ? null : points.get(cartKey(c.id, location(r).id));
        if (p == null) {
            p = new Data.Points();
        }
        return new Reply("Loyalty points found.", map("locations", list, "earned_points", String.valueOf(p.earned),
                "available_points", String.valueOf(p.available()), "used_points", String.valueOf(p.used)));
    }

    private Reply rewardsList(Request r) {
        Data.Location l = location(r);
        // customer_id is optional. When it is sent it must name a known customer, or customer
        // raises a Failure before the rewards are checked.
        Data.Points p = r.get("customer_id").isEmpty() ? null : points.get(cartKey(customer(r).id, l.id));
        if (p == null) {
            p = new Data.Points();
        }
        // The location must have a rewards list, even an empty one, because isEmpty is called on
        // it.
        if (l.rewards.isEmpty()) {
            throw new Failure(NO_REWARDS);
        }
        List<Object> rewards = new ArrayList<>();
        for (Data.Reward w : l.rewards) {
            rewards.add(map("id", w.id, "title", w.title, "points", w.points, "description", w.description,
                    "uses_limit", w.uses_limit, "coupon_id", w.coupon_id));
        }
        return new Reply("Rewards found.", map("description", l.loyalty_description, "points", map(
                "earned_points", String.valueOf(p.earned), "available_points", String.valueOf(p.available()),
                "used_points", String.valueOf(p.used)), "reward", rewards));
    }

    private Reply redeem(Request r) {
        Data.Customer c = customer(r);
        Data.Location l = location(r);
        String rewardId = r.get("reward_id");
        Data.Reward w = find(l.rewards, x -> x.id.equals(rewardId));
        if (w == null) {
            throw new Failure("Reward not found.");
        }
        // number turns an unreadable or absent cost into 0.
        int cost = number(w.points);
        // pointsOf stores a Points entry even when the redemption is then refused for too few
        // points.
        Data.Points p = pointsOf(c.id, l.id);
        if (p.available() < cost) {
            throw new Failure("You do not have enough points to redeem this reward.");
        }
        // Only used grows; earned stays as it was, and the check above compares the cost with
        // available().
        p.used += cost;
        Data.Coupon coupon = new Data.Coupon();
        // Draws again until no personal coupon holds the code, among 32^6 possible codes. The
        // location's own coupons are not part of this check.
        do {
            coupon.coupon_code = "RW" + randomText(CODE_CHARS, 6);
        } while (find(personalCoupons, x -> x.coupon_code.equals(coupon.coupon_code)) != null);
        coupon.discount_amount = w.discount_amount;
        coupon.min_order = w.min_order;
        coupon.use_limit = w.uses_limit;
        // Valid for 30 days from today, written as an ISO date that expired() can parse.
        coupon.expiration_date = LocalDate.now().plusDays(30).toString();
        coupon.customer_id = c.id;
        coupon.location_id = l.id;
        personalCoupons.add(coupon);
        return new Reply("Your reward has been redeemed. Use coupon code " + coupon.coupon_code + ".", map("points", map(
                "earned_points", String.valueOf(p.earned), "available_points", String.valueOf(p.available()),
                "used_points", String.valueOf(p.used), "random_coupon_code", coupon.coupon_code,
                "expiration_date", coupon.expiration_date, "discount_amount", coupon.discount_amount,
                "min_order", coupon.min_order, "use_limit", coupon.use_limit)));
    }

    private Data.Points pointsOf(String customerId, String locationId) {
        return points.computeIfAbsent(cartKey(customerId, locationId), k -> new Data.Points());
    }

    private Reply qrCode(Request r, String base) {
        Data.Customer c = customer(r);
        String phone = digits(r.get("contact_number"));
        // Only digits are compared, so formatting does not matter. An account without a phone
        // number is always refused.
        if (phone.isEmpty() || !phone.equals(digits(c.contact_number))) {
            throw new Failure("The phone number does not match this account.");
        }
        // Builds the URL from base and the customer id; no image is made here. qrText gives the
        // content for that id.
        return new Reply("QR code found.", map("QR_code_url", base + "/qr/" + c.id + ".png"));
    }

    /** What a customer's QR code holds, or null for an unknown customer. */
    synchronized String qrText(String customerId) {
        Data.Customer c = find(customers, x -> x.id.equals(customerId));
        // Only the customer id and phone number are encoded, with a missing phone as "".
        return c == null ? null : "customer_id=" + c.id + ";contact_number=" + nz(c.contact_number);
    }

    // ------------------------------------------------------------------ test hooks

    synchronized void approveCharges(boolean approve) {
        approveCharges = approve;
    }

    /**
     * Bad input raises IllegalArgumentException, not Failure. A price of 0 is allowed; a negative
     * price is refused.
     */
    synchronized void addToCart(String customerId, String locationId, String itemName, int quantity, String price) {
        BigDecimal amount = money(price);
        if (quantity <= 0 || amount == null || amount.signum() < 0 || itemName == null || itemName.isEmpty()) {
            throw new IllegalArgumentException("Bad cart item: " + itemName + " x" + quantity + " at " + price);
        }
        addItem(knownCustomer(customerId).id, knownLocation(locationId).id, itemName, quantity, amount);
    }

    synchronized void creditPoints(String customerId, String locationId, int amount) {
        // Adds to earned as given, with no check on the amount.
        pointsOf(knownCustomer(customerId).id, knownLocation(locationId).id).earned += amount;
    }

    /**
     * Adds an order directly, with no charge, no points earned, no saved card and the cart left
     * untouched. Unlike addToCart, it accepts an empty item name. Returns the new order id.
     */
    synchronized String seedOrder(String customerId, String locationId, String status, String itemName, int quantity, String price) {
        Data.Customer c = knownCustomer(customerId);
        Data.Location l = knownLocation(locationId);
        BigDecimal amount = money(price);
        if (!STATUSES.contains(status) || quantity <= 0 || amount == null || itemName == null) {
            throw new IllegalArgumentException("Bad order: " + status + ", " + itemName + " x" + quantity + " at " + price);
        }
        List<Data.Item> items = new ArrayList<>();
        items.add(new Data.Item(itemName, quantity, amount));
        // Totals are computed for pickup with no coupon or tip, so the order has no fee and no
        // discount.
        Data.Order o = newOrder(c, l, status, items, totals(c.id, l, items, "", "pickup", BigDecimal.ZERO, false));
        o.delivery_type = "pickup";
        o.order_type = "ASAP";
        o.expected_completion = o.created;
        o.payment_method = "Credit Card";
        o.order_note = "";
        o.delivery_address = "";
        return o.id;
    }

    synchronized String temporaryPassword(String email) {
        // Trimmed and lowercased to match the key that forgetPassword stored.
        return email == null ? null : temporaryPasswords.get(email.trim().toLowerCase(Locale.ROOT));
    }

    synchronized List<Map<String, String>> contactMessages() {
        // Each message map is copied, so callers cannot change the stored messages.
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> m : contactMessages) {
            copy.add(new LinkedHashMap<>(m));
        }
        return copy;
    }

    synchronized String customerIdByEmail(String email) {
        Data.Customer c = email == null ? null : byEmail(email.trim());
        return c == null ? null : c.id;
    }

    private Data.Customer knownCustomer(String id) {
        // Unlike customer(r), an unknown id here raises IllegalArgumentException rather than
        // Failure.
        Data.Customer c = find(customers, x -> x.id.equals(id));
        if (c == null) {
            throw new IllegalArgumentException("No customer " + id);
        }
        return c;
    }

    private Data.Location knownLocation(String id) {
        Data.Location l = locations.get(id);
        if (l == null) {
            throw new IllegalArgumentException("No location " + id);
        }
        return l;
    }

    // ------------------------------------------------------------------ helpers

    private Data.Customer customer(Request r) {
        String id = r.get("customer_id");
        // Ids are compared exactly. newCustomer always gives a numeric id, so an absent
        // customer_id never matches.
        Data.Customer c = find(customers, x -> x.id.equals(id));
        if (c == null) {
            throw new Failure("Customer not found.");
        }
        return c;
    }

    private Data.Location location(Request r) {
        Data.Location l = locations.get(r.get("location_id"));
        if (l == null) {
            throw new Failure("Location not found.");
        }
        return l;
    }

    private Data.Customer byEmail(String email) {
        // Ignores case and returns the first match. Customers whose email is null never match.
        return email.isEmpty() ? null : find(customers, x -> email.equalsIgnoreCase(x.email));
    }

    private Data.Customer byPhone(String phone) {
        String wanted = digits(phone);
        // Compares digits only. A wanted number without digits finds nobody, so customers without
        // a phone are never matched.
        return wanted.isEmpty() ? null : find(customers, x -> wanted.equals(digits(x.contact_number)));
    }

    /**
     * Returns the first element that passes, in list order, or null.
     */
    private static <T> T find(List<T> list, Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    private String randomText(String chars, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn with an equal chance through SecureRandom.nextInt.
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    private static String absolute(String base, String path) {
        // Null, empty and already absolute http(s) paths are returned unchanged.
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // Adds a single slash: "img/a.png" and "/img/a.png" both become base + "/img/a.png".
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    static BigDecimal money(String s) {
        try {
            // Trims first and keeps the scale as written, so "12.5" has scale 1. Blank or
            // unreadable text gives null rather than an exception.
            return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal round(BigDecimal amount) {
        // HALF_UP: 2.345 becomes 2.35 and 1.2375 becomes 1.24.
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    private static String text(BigDecimal amount) {
        // toPlainString never uses exponent form, so 1E+2 is written "100.00".
        return round(amount).toPlainString();
    }

    private static int number(String s) {
        try {
            // Whole numbers only. "2.5", blank text or null give 0.
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String digits(String s) {
        // Removes every non-digit character. Null gives "", which byPhone and qrCode treat as no
        // number.
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String trimmed(String s) {
        return s == null ? null : s.trim();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** An ordered map from key, value pairs; null values are left out of the JSON. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        // pairs alternates String keys with values and must have an even length, or the i + 1
        // index runs past the end. A repeated key keeps its first position but takes the later
        // value.
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
