package product.clicklabs.jugnoo.driver.ui.api;

import retrofit.RetrofitError;

/**
 * ApiCommon parses the answer into the class given as T by the subclass.
 */
public abstract class APICommonCallback<T> {
    public abstract void onSuccess(T t, String message, int flag);

    /**
     * False lets ApiCommon show the server's message.
     */
    public abstract boolean onError(T t, String message, int flag);

    /**
     * False lets ApiCommon show that the server is not responding.
     */
    public boolean onFailure(RetrofitError error) {
        return false;
    }
}
