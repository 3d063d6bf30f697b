/*
 * Hosts the payment page in a WebView built in code and turns its final redirect into the
 * activity's result.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Opens the payment page named in "post_data" (the add-money answer) and finishes when the page
 * goes to its result: RESULT_OK only when it says paid, else RESULT_CANCELED.
 */
public class WalletRechargeWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so every other exit, including Back or a bad extra, reports cancellation
        // unless the result page says otherwise.
        setResult(RESULT_CANCELED);
        String url;
        try {
            // A missing extra, bad JSON or JSON without "url" throws here and finishes with the
            // cancel result.
            url = new JSONObject(getIntent().getStringExtra("post_data")).getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Other URLs load normally in the WebView; only the result path ends the activity.
                if (!"/paytm/result".equals(uri.getPath())) {
                    return false;
                }
                // For example, a status query parameter of "paid" gives RESULT_OK; any other or
                // missing status gives RESULT_CANCELED.
                setResult("paid".equals(uri.getQueryParameter("status")) ? RESULT_OK : RESULT_CANCELED);
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }
}
