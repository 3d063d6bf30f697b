// Stand-in for the YouTube Android Player API (only the members this app calls); no player is rebuilt.
package com.google.android.youtube.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Initialises with a recording player: an empty key fails with DEVELOPER_KEY_INVALID, any other
 * key succeeds. Tests reach the player through getPlayer().
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private Player player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (TextUtils.isEmpty(developerKey)) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        player = new Player();
        listener.onInitializationSuccess(this, player, false);
    }

    /** The player handed out by the last successful initialize, or null. */
    public Player getPlayer() {
        return player;
    }

    /** Records what the app asks of it; state changes are reported by the caller. */
    public static class Player implements YouTubePlayer {
        private String cuedVideoId;
        private PlayerStateChangeListener stateListener;

        @Override
        public void cueVideo(String videoId) {
            cuedVideoId = videoId;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        public String getCuedVideoId() {
            return cuedVideoId;
        }

        public PlayerStateChangeListener getStateListener() {
            return stateListener;
        }

        public void reportVideoEnded() {
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
        }
    }
}
