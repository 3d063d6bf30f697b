/*
 * Builds the Retrofit clients from the saved server and maps URLs and hands them out through
 * static getters. setupAllClients has to run before any getter is used, as SplashNewActivity does
 * in onCreate; until then each getter returns null. Calling it again rebuilds all three clients
 * with the current settings.
 */
package product.clicklabs.jugnoo.driver.retrofit;

import android.content.Context;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import retrofit.RestAdapter;
import retrofit.converter.Converter;

/**
 * The server's and the maps' base URLs are settings: saved preferences, with defaults in res.
 */
public class RestClient {
    /**
     * Preference keys for the URLs; when nothing is saved, the string resources give the defaults.
     */
    public static final String SP_SERVER_URL = "server_url", SP_MAPS_URL = "maps_url";
    /**
     * Two clients on the same server: one with Retrofit's default converter, one with
     * StringConverter.
     */
    private static ApiService apiService, stringApiService;
    private static JungleMapsApi jungleMapsApi;

    public static void setupAllClients(Context context) {
        Prefs prefs = Prefs.with(context);
        String serverUrl = prefs.getString(SP_SERVER_URL, context.getString(R.string.server_url));
        apiService = build(serverUrl, null).create(ApiService.class);
        stringApiService = build(serverUrl, new StringConverter()).create(ApiService.class);
        jungleMapsApi = build(prefs.getString(SP_MAPS_URL, context.getString(R.string.maps_url)), new StringConverter())
                .create(JungleMapsApi.class);
    }

    /**
     * Full logging keeps each answer's body in memory, as a TypedByteArray its readers cast to.
     */
    private static RestAdapter build(String url, Converter converter) {
        RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(url).setLogLevel(RestAdapter.LogLevel.FULL);
        // A null converter keeps Retrofit's default.
        if (converter != null) builder.setConverter(converter);
        return builder.build();
    }

    /**
     * The default-converter client, which ApiCommon and SplashNewActivity use for the raw-Response
     * post call.
     */
    public static ApiService getApiServices() {
        return apiService;
    }

    public static ApiService getStringRestClient() {
        return stringApiService;
    }

    public static JungleMapsApi getJungleMapsApi() {
        return jungleMapsApi;
    }
}
