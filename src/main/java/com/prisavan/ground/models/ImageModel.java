package com.prisavan.ground.models;

/**
 * Purpose - One image of the restaurant's slider
 */
public class ImageModel {
    public String image;
}
