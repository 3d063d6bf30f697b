/*
 * Retrofit interface for the server's form-encoded POST calls, each field taken from the params
 * map.
 */
package product.clicklabs.jugnoo.driver.retrofit;

import java.util.Map;

import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ApiService {
    /**
     * The ApiName calls: the answer comes back unconverted.
     */
    @FormUrlEncoded
    @POST("/{path}")
    void post(@Path("path") String path, @FieldMap Map<String, String> params, Callback<Response> callback);

    /**
     * The reply is converted into RegisterScreenResponse, which carries only the common flag and
     * message.
     */
    @FormUrlEncoded
    @POST("/driver_cancel_ride")
    void driverCancelRideRetro(@FieldMap Map<String, String> params, Callback<RegisterScreenResponse> callback);

    /**
     * The reply is delivered as a String, so the result depends on the converter of the client it
     * is called through.
     */
    @FormUrlEncoded
    @POST("/paytm_add_money")
    void paytmAddMoney(@FieldMap Map<String, String> params, Callback<String> callback);
}
