/*
 * Base activity for player screens that handles failed player initialisation. For a recoverable
 * error it opens the library's error dialog under a request code. When that activity returns,
 * onActivityResult initialises the subclass's provider again with this activity as listener, so
 * the retry reports back here.
 */
package product.clicklabs.jugnoo.driver.youtube;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/**
 * Shows a recovery dialog for recoverable player initialisation errors (and retries when the user
 * returns from it), or a toast for the rest.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String message = String.format("There was an error initializing the YouTubePlayer (%1$s)",
                    result.toString());
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // This retries for any result code; the key comes from the saved preference and falls
            // back to the string resource.
            getYouTubePlayerProvider().initialize(Prefs.with(this).getString("youtube_api_key",
                    getString(R.string.youtube_api_key)), this);
        }
    }

    /**
     * Subclasses return the player view or fragment to initialise again.
     */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
