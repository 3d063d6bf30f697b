// Stand-in for the YouTube Android Player API (only the members this app calls); no player is rebuilt.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
    SUCCESS, DEVELOPER_KEY_INVALID, SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /** Dialog asking the user to install or enable the YouTube app; its button opens the store. */
    public AlertDialog getErrorDialog(final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("This app won't run without the YouTube app. Please install or enable it.")
                .setPositiveButton("Get YouTube", (dialog, which) -> {
                    try {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.youtube")), requestCode);
                    } catch (RuntimeException ignored) {
                        // No store app to handle the link.
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
