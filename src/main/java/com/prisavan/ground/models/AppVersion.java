package com.prisavan.ground.models;

/**
 * Purpose - The app's latest version and where it is
 */
public class AppVersion {
    public String url;
}
