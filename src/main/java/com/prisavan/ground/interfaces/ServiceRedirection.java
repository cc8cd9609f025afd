package com.prisavan.ground.interfaces;

/**
 * Purpose - Marks a screen that is redirected by the server's answers (see RetrofitServiceRedirection)
 */
public interface ServiceRedirection {
}
