package com.prisavan.ground.interfaces;

/**
 * Purpose - Told by DataManager how a call to the server ended
 */
public interface RetrofitServiceRedirection {
    void onSuccessRedirection(int taskID);

    void onFailureRedirection(String errorMessage);
}
