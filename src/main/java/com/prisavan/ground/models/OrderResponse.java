/*
 * Serves as the body of the updateProfile request and as the profile in the getProfile and
 * updateProfile answers. The public authtoken, restaurant_id and customer_id are set by the caller
 * to identify the request, while the private profile fields go through getters and setters. Gson
 * writes only non-null fields, so anything left unset is not sent.
 */
package com.prisavan.ground.models;

/**
 * Purpose - A customer's profile: sent by updateProfile and answered by getProfile
 */
public class OrderResponse {
    public String authtoken, restaurant_id, customer_id;
    private String first_name, last_name, email, contact_number, birthday, anniversary, email_notification, text_notification;

    public String getFirst_name() { return first_name; }
    public void setFirst_name(String first_name) { this.first_name = first_name; }
    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getContact_number() { return contact_number; }
    public void setContact_number(String contact_number) { this.contact_number = contact_number; }
    /**
     * Dates are kept as the strings the server exchanges, with no parsing or format check here.
     */
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getAnniversary() { return anniversary; }
    public void setAnniversary(String anniversary) { this.anniversary = anniversary; }
    /**
     * Notification choices are also strings rather than booleans.
     */
    public String getEmail_notification() { return email_notification; }
    public void setEmail_notification(String email_notification) { this.email_notification = email_notification; }
    public String getText_notification() { return text_notification; }
    public void setText_notification(String text_notification) { this.text_notification = text_notification; }
}
