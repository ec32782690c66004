/*
 * Declares the single Retrofit endpoint: a POST to app/ws.php whose four arguments go as URL query
 * parameters rather than a request body, with the reply returned as a raw ResponseBody.
 */
package de.evvenix.qds.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface QDSApi {

    @POST("app/ws.php")
    Call<ResponseBody> onSendUserData(@Query("appActivity") String appActivity,
                                      @Query("appUser") String appUser,
                                      @Query("appVersion") String appVersion,
                                      @Query("uuid") String uuid);
}
