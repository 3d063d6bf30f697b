package product.clicklabs.jugnoo.driver.datastructure;

/**
 * Flags the server puts in every answer. The number sent is the position, so getOrdinal() and
 * Kotlin's ordinal give the same value.
 */
public enum ApiResponseFlags {
    ACTION_COMPLETE,
    ACTION_FAILED,
    SHOW_ERROR_MESSAGE,
    SHOW_MESSAGE,
    INVALID_ACCESS_TOKEN,
    RIDE_CANCELLED_BY_DRIVER;

    public int getOrdinal() {
        return ordinal();
    }
}
