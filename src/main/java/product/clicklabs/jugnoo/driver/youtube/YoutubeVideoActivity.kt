/*
 * A popup-style screen that plays a YouTube video with a title, a message, a skip link and an
 * optional action button. It starts either with a bare video id or with push JSON. The JSON path
 * reads the texts and flags and extracts the id from the "picture" or "image" field. It finishes
 * before inflating any layout when the data is missing, unparsable, yields no id, or marks a
 * one-time video that was already watched. Once the player is ready it cues the video. When the
 * video ends, the skip click is triggered after one second, which records "<id>_watched" in Prefs
 * and closes the screen.
 */
package product.clicklabs.jugnoo.driver.youtube

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

import org.json.JSONObject

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils

class YoutubeVideoActivity : YouTubeFailureRecoveryActivity() {

    /**
     * Stays null until onCreate sets it; it is also the prefix of the watched-flag preference key.
     */
    private var videoId: String? = null
    private var titleMsg: String = ""
    private var message: String = ""
    private var btnText: String = ""
    /**
     * Sent back to the caller as the "deepindex" extra, but only when it is greater than 0.
     */
    private var deepIndex: Int = 0
    private var cancellable: Boolean = false
    private var oneTime: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A direct id skips JSON parsing and leaves the text fields empty.
        if (intent.hasExtra(VIDEO_ID)) {
            videoId = intent.getStringExtra(VIDEO_ID)
        } else {
            // Each early finish returns before setContentView, so no views or player are created.
            if (!intent.hasExtra(VIDEO_PUSH_DATA)) {
                finish()
                return
            }
            val pushData = intent.getStringExtra(VIDEO_PUSH_DATA)
            if (pushData == null || pushData.isEmpty()) {
                finish()
                return
            }
            try {
                val jObj = JSONObject(pushData)
                // The title defaults to the app name; message and button text default to empty,
                // and an empty button text hides the button.
                titleMsg = jObj.optString("title", getString(R.string.app_name))
                message = jObj.optString("message", "")
                // Only the number 1 turns a flag on; a missing key or any other value leaves it
                // false.
                cancellable = jObj.optInt("cancellable", 0) == 1
                oneTime = jObj.optInt("one_time", 0) == 1
                btnText = jObj.optString("button_text", "")
                deepIndex = jObj.optInt("deepindex", 0)

                // "picture" is tried first; "image" is read only when "picture" is empty or
                // absent.
                var picture = jObj.optString("picture", "")
                if ("".equals(picture, ignoreCase = true)) {
                    picture = jObj.optString("image", "")
                }

                Prefs.with(this).save("youtube_video_content", "")
                videoId = Utils.getYoutubeId(picture)

                if (TextUtils.isEmpty(videoId)) {
                    finish()
                    return
                }

                if (oneTime) {
                    // For a video id "abc123" this reads "abc123_watched"; the value 1 is written
                    // by the skip click, so a one-time video is shown only until it is skipped or
                    // ends.
                    val watched = Prefs.with(this).getInt(videoId + "_" + "watched" , 0) == 1
                    if (watched) {
                        finish()
                        return
                    }
                }
            } catch (e: Exception) {
                // Any parsing or lookup failure is logged and the screen closes without showing
                // anything.
                e.printStackTrace()
                finish()
                return
            }
        }

        setContentView(R.layout.activity_youtube_player)

        val youTubeView = findViewById<YouTubePlayerView>(R.id.youtube_view)
        // Uses an API key stored in Prefs if present, otherwise the string resource. Passing this
        // activity as the listener routes the ready player to onInitializationSuccess.
        youTubeView.initialize(Prefs.with(this@YoutubeVideoActivity).getString("youtube_api_key", getString(R.string.youtube_api_key)), this)


        findViewById<TextView>(R.id.tvSkip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Marks the video as watched on both launch paths, including a direct id;
                // onVideoEnded also reaches this through performClick.
                Prefs.with(this@YoutubeVideoActivity).save(videoId + "_" + "watched", 1)
                finish()
            }
        })

        val tvSkip = findViewById<TextView>(R.id.tvSkip)
        val spanString = SpannableString(tvSkip.text)
        // Underlines the whole skip text.
        spanString.setSpan(UnderlineSpan(), 0, spanString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setFonts()

        tvSkip.text = spanString
        findViewById<TextView>(R.id.tvTitle).text = titleMsg

        findViewById<TextView>(R.id.tvSubtitle).text = message
        findViewById<TextView>(R.id.tvSubtitle).setMovementMethod(ScrollingMovementMethod())
        if (btnText.isEmpty()) {
            findViewById<AppCompatButton>(R.id.btnNavigation).setVisibility(View.GONE)
        } else {
            findViewById<AppCompatButton>(R.id.btnNavigation).setText(btnText)
        }

        findViewById<AppCompatButton>(R.id.btnNavigation).setOnClickListener {
            // Without a positive deepIndex no result is set, so the caller gets Activity's default
            // RESULT_CANCELED.
            if (deepIndex > 0) {
                val returnIntent = Intent().putExtra("deepindex", deepIndex)
                setResult(Activity.RESULT_OK, returnIntent)
            }
            finish()
        }

        // Tapping outside the video card closes the screen without setting the watched flag.
        findViewById<RelativeLayout>(R.id.rlYoutube).setOnClickListener {
            finish()
        }

        // Consumes clicks so they don't reach the dismissing background
        findViewById<ConstraintLayout>(R.id.clVideo).setOnClickListener {

        }
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.tvSkip).setTypeface(Fonts.mavenMedium)
        findViewById<TextView>(R.id.tvTitle).setTypeface(Fonts.mavenBold)
        findViewById<TextView>(R.id.tvSubtitle).setTypeface(Fonts.mavenRegular)

    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        // When wasRestored is true the player restored its own state, so the video is not cued
        // again. cueVideo prepares the video without starting playback.
        if (!wasRestored && !TextUtils.isEmpty(videoId)) {
            player.cueVideo(videoId)
            player.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                override fun onLoading() {

                }

                override fun onLoaded(videoId: String) {

                }

                override fun onAdStarted() {

                }

                override fun onVideoStarted() {

                }

                override fun onVideoEnded() {
                    // Waits 1000 ms, then clicks skip, which saves the watched flag and finishes.
                    findViewById<TextView>(R.id.tvSkip).postDelayed({ findViewById<TextView>(R.id.tvSkip).performClick() }, 1000)
                }

                override fun onError(errorReason: YouTubePlayer.ErrorReason) {

                }
            })
        }
    }

    override fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        // Returns the same view that onCreate initialized.
        return findViewById<YouTubePlayerView>(R.id.youtube_view)
    }

    companion object {

        /**
         * Intent extra keys. onCreate picks the path by whether VIDEO_ID is present; the
         * IS_PUSH_DATA extra is written by createIntent but not read here.
         */
        private val VIDEO_ID = "VIDEO_ID"
        private val VIDEO_PUSH_DATA = "VIDEO_PUSH_DATA"
        private val IS_PUSH_DATA = "IS_PUSH_DATA"

        @JvmStatic
        fun createIntent(context: Context, videoId: String): Intent {
            return Intent(context, YoutubeVideoActivity::class.java).putExtra(VIDEO_ID, videoId)
        }

        @JvmStatic
        fun createIntent(context: Context, pushData: String, isPushData: Boolean): Intent {
            return Intent(context, YoutubeVideoActivity::class.java)
                    .putExtra(VIDEO_PUSH_DATA, pushData)
                    .putExtra(IS_PUSH_DATA, isPushData)
        }
    }

}
