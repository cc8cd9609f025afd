/*
 * Carries the signed-in customer from the login and register answers. Gson fills the private
 * fields by name and the getters expose them; is_password_reset is the only field the app can
 * change afterwards.
 */
package com.prisavan.ground.models;

/**
 * Purpose - The signed-in customer as the server answers login and register
 */
public class Customer {
    private String id, mode, created, first_name, last_name, email, contact_number, is_password_reset;

    public String getId() { return id; }
    public String getMode() { return mode; }
    public String getCreated() { return created; }
    public String getFirst_name() { return first_name; }
    public String getLast_name() { return last_name; }
    public String getEmail() { return email; }
    public String getContact_number() { return contact_number; }
    public String getIs_password_reset() { return is_password_reset; }
    public void setIs_password_reset(String is_password_reset) { this.is_password_reset = is_password_reset; }
}
