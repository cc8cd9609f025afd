package com.prisavan.ground.models;

/**
 * Purpose - Answer of aboutUs: the restaurant's About text (HTML)
 */
public class AboutUsResponse {
    public AboutUs about_us;

    public static class AboutUs {
        private String description;

        public String getDescription() { return description; }
    }
}
