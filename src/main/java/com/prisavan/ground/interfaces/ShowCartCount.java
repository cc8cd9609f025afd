package com.prisavan.ground.interfaces;

/**
 * Purpose - Asks a screen to show the stored cart count again
 */
public interface ShowCartCount {
    void setCartCountValue();
}
