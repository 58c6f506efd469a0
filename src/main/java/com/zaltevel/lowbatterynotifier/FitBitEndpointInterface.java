package com.zaltevel.lowbatterynotifier;

import com.zaltevel.lowbatterynotifier.models.Device;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Header;

/**
 * The one Fitbit Web API endpoint the app reads: the signed-in user's paired devices.
 */
public interface FitBitEndpointInterface {

    /**
     * @param authorization the stored token string, e.g. "Bearer abc"
     */
    @GET("1/user/-/devices.json")
    Call<List<Device>> getDevices(@Header("Authorization") String authorization);
}
