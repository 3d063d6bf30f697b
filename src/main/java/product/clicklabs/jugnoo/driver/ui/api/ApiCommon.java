/*
 * Wraps any ApiName call: it adds common params, optionally the token, shows a loader, posts, then
 * parses the answer and dispatches it to the callback. The chained setters must be called before
 * execute, which reads the flags when it runs. Each execute sends one request, so an instance can
 * be executed again.
 */
package product.clicklabs.jugnoo.driver.ui.api;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.JSONParser;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Posts params to one ApiName, parses the answer with Gson into the callback's T and routes it:
 * ACTION_COMPLETE to onSuccess, any other flag to onError, a network error to onFailure.
 */
public class ApiCommon<T> {
    private final Activity activity;
    /**
     * Not final, so showLoader and putDefaultParams can be changed by the setters below;
     * putAccessToken is fixed at construction.
     */
    private boolean showLoader, putDefaultParams;
    private final boolean putAccessToken;

    public ApiCommon(Activity activity) {
        // Loader on, default params on, access token off.
        this(activity, true, true, false);
    }

    public ApiCommon(Activity activity, boolean showLoader, boolean putDefaultParams, boolean putAccessToken) {
        this.activity = activity;
        this.showLoader = showLoader;
        this.putDefaultParams = putDefaultParams;
        this.putAccessToken = putAccessToken;
    }

    /**
     * Returns this, so it can be chained before execute.
     */
    public ApiCommon<T> showLoader(boolean showLoader) {
        this.showLoader = showLoader;
        return this;
    }

    public ApiCommon<T> putDefaultParams(boolean putDefaultParams) {
        this.putDefaultParams = putDefaultParams;
        return this;
    }

    public void execute(Map<String, String> params, ApiName apiName, final APICommonCallback<T> callback) {
        // These write into the caller's map, so the map must be mutable and it keeps the added
        // keys afterwards.
        if (putDefaultParams) HomeUtil.putDefaultParams(params);
        // Reads Data.userData, so sign-in must have filled it first.
        if (putAccessToken) params.put("access_token", Data.userData.accessToken);
        if (showLoader) DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        RestClient.getApiServices().post(apiName.getPath(), params, new Callback<Response>() {
            @Override
            public void success(Response ignored, Response response) {
                // Dismissed before any parsing, so an alert never sits under the loader. It is
                // also called when showLoader was false.
                DialogPopup.dismissLoadingDialog();
                T t;
                JSONObject jObj;
                try {
                    // The cast relies on the body being buffered as a TypedByteArray.
                    String body = new String(((TypedByteArray) response.getBody()).getBytes());
                    jObj = new JSONObject(body);
                    // T is read from the callback's own generic superclass, so the callback must
                    // be a subclass with a concrete type argument. For example, new
                    // APICommonCallback<SubscriptionPlan>() { ... } yields SubscriptionPlan.
                    t = new Gson().fromJson(body, ((ParameterizedType) callback.getClass().getGenericSuperclass())
                            .getActualTypeArguments()[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogPopup.alertPopup(activity, "", activity.getString(R.string.server_error));
                    return;
                }
                // A missing flag counts as ACTION_FAILED, so such an answer goes to onError.
                int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_FAILED.getOrdinal());
                String message = JSONParser.getServerMessage(jObj);
                if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    callback.onSuccess(t, message, flag);
                } else if (!callback.onError(t, message, flag)) {
                    DialogPopup.alertPopup(activity, "", message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                // When onFailure returns false, the generic not-responding alert is shown.
                if (!callback.onFailure(error)) {
                    DialogPopup.alertPopup(activity, "", activity.getString(R.string.server_not_responding));
                }
            }
        });
    }
}
