package com.prisavan.ground.models;

import java.util.List;

/**
 * Purpose - The restaurant with its locations, slider images and design settings
 */
public class Restaurant {
    public String name;
    public List<LocationModel> location;
    public List<ImageModel> imageData;
    public DesignSetting designSetting;

    public static class DesignSetting {
        public String logo;
    }
}
