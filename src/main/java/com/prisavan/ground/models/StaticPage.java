package com.prisavan.ground.models;

/**
 * Purpose - Answer of getStaticData: one page (privacy policy, terms and conditions) as HTML
 */
public class StaticPage {
    public String slug, description;
}
