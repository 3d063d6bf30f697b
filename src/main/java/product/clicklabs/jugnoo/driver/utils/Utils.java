/*
 * Small helpers for currency symbols and amounts, HTML parsing with a tag handler, short toasts,
 * and pulling a video id out of a YouTube link with one precompiled pattern.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/))([\\w-]{11})");

    public static String getCurrencySymbol(String currencyCode) {
        // Currency.getInstance throws for a null or unknown code; the code itself, or "" for null,
        // is then returned instead of a symbol.
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (Exception e) {
            return currencyCode == null ? "" : currencyCode;
        }
    }

    /**
     * The symbol, then the amount with grouping and at most two decimals: "₹1,250.5".
     */
    public static String formatCurrencyValue(String currencyCode, double value) {
        // Trailing zeros are dropped, so 1000 gives "1,000" and 12.50 gives "12.5".
        return getCurrencySymbol(currencyCode) + new DecimalFormat("#,##0.##").format(value);
    }

    public static Spanned fromHtml(String html, Html.TagHandler tagHandler) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, tagHandler);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The video id of a youtu.be, watch, embed, v or shorts link; "" when the link has none.
     */
    public static String getYoutubeId(String link) {
        Matcher matcher = YOUTUBE_ID.matcher(link == null ? "" : link);
        return matcher.find() ? matcher.group(1) : "";
    }
}
