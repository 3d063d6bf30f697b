// Stand-in for the YouTube Android Player API (only the members this app calls); no player is rebuilt.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * This stub enum has only five reasons, while the library's ErrorReason has more, such as
     * EMBEDDING_DISABLED and BLOCKED_FOR_APP.
     */
    enum ErrorReason {
        NETWORK_ERROR, NOT_PLAYABLE, UNAUTHORIZED_OVERLAY, INTERNAL_ERROR, UNKNOWN
    }
}
