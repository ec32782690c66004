/*
 * Sends user data to the server without blocking. onSendUserData takes the QDSApi from the
 * NetworkGenerator singleton, enqueues the call, and reports back through the listener passed to
 * the constructor.
 */
package de.evvenix.qds.network.calls;

import android.content.Context;

import de.evvenix.qds.network.NetworkGenerator;
import de.evvenix.qds.network.QDSApi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendUserDataCall {

    public interface OnSendUserDataCallListener {
        public void OnSendUserDataSuccess(ResponseBody body);

        public void OnSendUserDataError(String error);
    }

    private Context context;
    private OnSendUserDataCallListener listener;

    public SendUserDataCall(Context context, OnSendUserDataCallListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void onSendUserData(String appActivity,
                               String appUser,
                               String appVersion,
                               String uuid){
        QDSApi api = NetworkGenerator.getInstance().getApi();

        Call<ResponseBody> call = api.onSendUserData(appActivity, appUser, appVersion, uuid);
        // enqueue runs the request off the calling thread; on Android, Retrofit delivers these
        // callbacks on the main thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP reply, including error status codes, and
                // for those body() is null.
                listener.OnSendUserDataSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The Throwable is dropped; the listener only ever receives the fixed text
                // "error".
                listener.OnSendUserDataError("error");
            }
        });
    }
}
