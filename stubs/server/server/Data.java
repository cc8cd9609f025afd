/*
 * Part of the replacement for the restaurant's backend server (see RestaurantServer): the records
 * it keeps in memory. Seed records are read from stubs/server/seed.json; the others are made by
 * the calls. Fields marked transient are internal and never sent.
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Data {
    private Data() {
    }

    /** The whole seed file. */
    static final class Seed {
        Restaurant restaurant;
        List<Location> locations;
        Map<String, List<State>> states;
    }

    static final class Restaurant {
        String id, name, logo, about_us;
        /** The app's store page. */
        String app_url;
        List<String> images;
        Map<String, String> static_pages;
    }

    static final class Location {
        String id, name, phone, latitude, longitude, business_hours_label, online_ordering;
        String early_closing_status, early_closing_message, restaurant_business_hours_status;
        int loyalty_qr_code_status;
        Settings settings;
        String loyalty_description;
        List<Coupon> coupons = new ArrayList<>();
        List<Reward> rewards = new ArrayList<>();
    }

    static final class Settings {
        String order_prepare_and_delivery_time, order_pickup_time, tax_percentage, delivery_fee, min_order_amount;
        String gateway_id;
    }

    /** A coupon: seeded for a location, or personal (customer_id set) when issued by a redeem. */
    static final class Coupon {
        String coupon_code, discount_amount, min_order, expiration_date, use_limit;
        transient String customer_id, location_id;
    }

    static final class Reward {
        String id, title, points, description, uses_limit, coupon_id;
        /** What the coupon issued for this reward is worth. */
        String discount_amount, min_order;
    }

    static final class State {
        String id, name;
    }

    static final class Customer {
        String id, mode, created, first_name, last_name, email, contact_number, is_password_reset;
        transient String password, facebook_id, twitter_id, birthday = "", anniversary = "";
        transient String email_notification = "0", text_notification = "0", device_token, onesignal_userid;
    }

    static final class Address {
        String id, customer_id, name, street_address1, street_address2, country_id, state_id, city, zip;
        String address_lat = "", address_long = "";
    }

    /** One line of a cart or an order; price is the price of one. */
    static final class Item {
        String item_name;
        int quantity;
        BigDecimal price;

        Item(String item_name, int quantity, BigDecimal price) {
            this.item_name = item_name;
            this.quantity = quantity;
            this.price = price;
        }
    }

    static final class Order {
        transient String customer_id;
        String id, location_id, created, status, favorite, customer_full_name, customer_email;
        String customer_contact_number, delivery_type, order_type, expected_completion, payment_status;
        String payment_method, delivery_address, order_note, coupon_code, sub_total, sales_tax, delivery_fee;
        String discount, tip_amount, total_amount;
        transient List<Item> items = new ArrayList<>();
    }

    /** A card kept with the payment gateway; only the masked number is ever sent. */
    static final class Card {
        String payment_profile_id, card_number;
        transient String customer_id, number, expiry_month, expiry_year;
    }

    /** Loyalty points of one customer at one location. */
    static final class Points {
        int earned, used;

        int available() {
            return earned - used;
        }
    }
}
