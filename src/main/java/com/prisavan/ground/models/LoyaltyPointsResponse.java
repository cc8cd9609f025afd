package com.prisavan.ground.models;

import java.util.List;

/**
 * Purpose - Answer of getLoyaltyPointsData: the customer's locations and the points at the asked one
 */
public class LoyaltyPointsResponse {
    private List<Location> locations;
    private String available_points, used_points, earned_points;

    public List<Location> getLocations() { return locations; }
    public String getAvailable_points() { return available_points; }
    public String getUsed_points() { return used_points; }
    public String getEarned_points() { return earned_points; }
}
