/*
 * Checks DataManager.getRestaurantDetails both with the replacement server running and with it
 * stopped. The anonymous callback records either the task id or the failure message in fields, and
 * the test waits until one of them is set. A successful call also leaves the restaurant details in
 * AppInstance.
 */
package com.prisavan.ground;

import android.app.Application;

import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until a success arrives; it is boxed so that null can mean no answer yet.
     */
    private Integer task;
    private String failure;

    private final RetrofitServiceRedirection callback = new RetrofitServiceRedirection() {
        @Override
        public void onSuccessRedirection(int taskID) {
            task = taskID;
        }

        @Override
        public void onFailureRedirection(String errorMessage) {
            failure = errorMessage;
        }
    };

    private CartRequest restaurantRequest() {
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        return request;
    }

    @Test
    public void restaurantDetailsComeFromTheServerAndItsAbsenceIsTheFailureText() {
        TestApp.start();
        try {
            new DataManager(app, callback).getRestaurantDetails(restaurantRequest());
            TestApp.waitUntil(() -> task != null || failure != null);
            assertEquals(Integer.valueOf(103), task);
            assertEquals("Corner Table Kitchen", AppInstance.getRestaurantDetails.responseData.response.restaurant.name);
            assertEquals(3, AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size());
        } finally {
            // Stopping the server in finally keeps the second half serverless even if an assertion
            // above fails.
            TestApp.stop();
        }
        // Cleared so that the next wait is not ended at once by the first call's task id.
        task = null;
        new DataManager(app, callback).getRestaurantDetails(restaurantRequest());
        TestApp.waitUntil(() -> task != null || failure != null);
        // With no server, the failure callback receives the failureMsg resource string.
        assertEquals(app.getString(R.string.failureMsg), failure);
    }
}
