/*
 * Signs the driver in with the access token saved in preferences, fills Data from the answer, then
 * opens HomeActivity and finishes. The request runs asynchronously behind a loading dialog that
 * both outcomes dismiss. checkIfTrivialAPIErrors is static and takes the activity, so it can
 * handle any screen's answer the same way.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The launcher: signs in with the saved access token, fills Data, then opens the home screen.
 */
public class SplashNewActivity extends Activity {
    /**
     * Preference key of the saved token. An empty string replaces the token once the server
     * reports it invalid.
     */
    public static final String SP_ACCESS_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fonts.mavenRegular(this);
        Fonts.mavenMedium(this);
        Fonts.mavenBold(this);
        // Must run before accessTokenLogin, which posts through the client built here.
        RestClient.setupAllClients(this);
        accessTokenLogin();
    }

    private void accessTokenLogin() {
        HashMap<String, String> params = new HashMap<>();
        // With no saved token, the empty default is sent and the server's flag decides what
        // follows.
        params.put("access_token", Prefs.with(this).getString(SP_ACCESS_TOKEN, ""));
        HomeUtil.putDefaultParams(params);
        DialogPopup.showLoadingDialog(this, getString(R.string.loading));
        RestClient.getApiServices().post(ApiName.ACCESS_TOKEN_LOGIN.getPath(), params, new Callback<Response>() {
            @Override
            public void success(Response ignored, Response response) {
                DialogPopup.dismissLoadingDialog();
                try {
                    // The body is read raw; the cast relies on RestClient's full logging having
                    // buffered it as a TypedByteArray.
                    JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    // A missing flag counts as ACTION_FAILED (position 1), which is neither
                    // handled below nor complete, so it falls through to the alert with the
                    // server's message.
                    int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_FAILED.getOrdinal());
                    // Flags 4 (INVALID_ACCESS_TOKEN) and 2 (SHOW_ERROR_MESSAGE) are alerted there.
                    // No callback is passed, so the splash stays on the alert.
                    if (checkIfTrivialAPIErrors(SplashNewActivity.this, jObj, flag, null)) {
                        return;
                    }
                    // Only flag 0 parses and moves on. finish removes the splash, so Back from the
                    // home screen does not return here.
                    if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        JSONParser.parseAccessTokenLoginData(jObj);
                        startActivity(new Intent(SplashNewActivity.this, HomeActivity.class));
                        finish();
                    } else {
                        DialogPopup.alertPopup(SplashNewActivity.this, "", JSONParser.getServerMessage(jObj));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogPopup.alertPopup(SplashNewActivity.this, "", getString(R.string.server_error));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                DialogPopup.alertPopup(SplashNewActivity.this, "", getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Shows the server's message for an invalid access token (which is then forgotten, and the
     * callback run) or an error-message flag; true when it did, so the caller stops.
     */
    public static boolean checkIfTrivialAPIErrors(Activity activity, JSONObject jObj, int flag, Runnable callback) {
        // Checked before SHOW_ERROR_MESSAGE. Clearing the saved token means the next sign-in sends
        // an empty one.
        if (flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
            Prefs.with(activity).save(SP_ACCESS_TOKEN, "");
            DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
            if (callback != null) callback.run();
            return true;
        } else if (flag == ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal()) {
            DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
            return true;
        }
        // Any other flag, ACTION_COMPLETE included, is left to the caller.
        return false;
    }
}
