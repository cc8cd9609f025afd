package com.prisavan.ground.interfaces;

/**
 * Purpose - Lets an adapter hand a row's action back to its screen
 */
public interface CommonCallBackInteface {
    void onCallBackResult(int functionType);
}
