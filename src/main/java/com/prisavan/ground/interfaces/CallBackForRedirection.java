package com.prisavan.ground.interfaces;

/**
 * Purpose - Lets a list hand a row's redirection back to its screen
 */
public interface CallBackForRedirection {
    void onCallBack(int taskID, String data, int groupPosition, int childPosition, String location_id, String locationName);

    void onResult(int tasksID);
}
