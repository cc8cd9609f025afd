package com.prisavan.ground.utils;

/**
 * Purpose - App-wide flags that screens set and read
 */
public class Constants {

    public static class ConditionalConstant {
        public static boolean ISBottomNavigationClicked;
        public static boolean IS_LOCATION_SETTING_RUNNABLE;
        public static boolean IS_ORDER_PROCESSED;
    }
}
