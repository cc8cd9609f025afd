package com.prisavan.ground.models;

/**
 * Purpose - One state of a country (getStateList)
 */
public class State {
    public String name;
    private String id;

    public String getId() { return id; }
}
