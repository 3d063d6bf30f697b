package product.clicklabs.jugnoo.driver.ui.models;

import com.google.gson.annotations.SerializedName;

/**
 * The part of every server answer: its flag (an ApiResponseFlags position) and message.
 */
public class FeedCommonResponse {
    @SerializedName("flag")
    public int flag;
    @SerializedName("message")
    public String message;
}
