/*
 * Exercises the YouTube video screen, the DashedCircularProgress ring and the maps API client
 * under Robolectric. Video screens are built from an id or a push JSON payload and driven by
 * idling the main looper. The ring is laid out by hand and drawn into a Canvas that records each
 * arc, so the colour of every dash can be compared in order. Maps calls go through RestClient, and
 * each Response body is parsed as JSON.
 */
package product.clicklabs.jugnoo.driver

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.youtube.player.YouTubePlayerView
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.retrofit.StringConverter
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.dashedCircularView.DashedCircularProgress
import product.clicklabs.jugnoo.driver.youtube.YoutubeVideoActivity
import retrofit.client.Response
import java.time.Duration

class VideoRingMapsTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val link = "https://youtu.be/onetime0001"

    /**
     * With push null the screen starts from a bare video id; otherwise it starts from the push
     * JSON with the flag set to true.
     */
    private fun video(push: String? = null, id: String = "") = Robolectric.buildActivity(YoutubeVideoActivity::class.java,
        if (push == null) YoutubeVideoActivity.createIntent(app, id) else YoutubeVideoActivity.createIntent(app, push, true)).setup().get()
    /**
     * more is spliced in raw after the picture field, so it must start with a comma.
     */
    private fun push(l: String, more: String = "") = video("""{"picture":"$l"$more}""")
    private fun Activity.player() = findViewById<YouTubePlayerView?>(R.id.youtube_view)?.player
    private fun Activity.cued() = player()?.cuedVideoId
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun watched(id: String) = Prefs.with(app).getInt(id + "_watched", 0)

    @Test
    fun videoFromIdAndFromPush() {
        assertEquals("dQw4w9WgXcQ", video(id = "dQw4w9WgXcQ").cued())
        val a = video("""{"picture":"","image":"https://youtu.be/abcdefghijk","title":"New plans","message":"Watch","button_text":"Open"}""")
        assertEquals("abcdefghijk", a.cued())
        assertEquals(listOf("New plans", "Watch", "Open"),
            listOf(R.id.tvTitle, R.id.tvSubtitle, R.id.btnNavigation).map { a.findViewById<TextView>(it).text.toString() })
        a.player()!!.reportVideoEnded()
        // The screen closes between 900 and 1100 ms after the video ends, and the watch counter
        // for that id becomes 1.
        idle(900); assertFalse(a.isFinishing)
        idle(200); assertTrue(a.isFinishing)
        assertEquals(1, watched("abcdefghijk"))
    }

    @Test
    fun idFromLinkFormsElseFinishes() {
        for (l in listOf("https://youtu.be/abcdefghijk?t=3", "https://www.youtube.com/watch?feature=share&v=abcdefghijk",
                "https://www.youtube.com/embed/abcdefghijk")) assertEquals(l, "abcdefghijk", push(l).cued())
        // Empty text, broken JSON, a missing picture field and a non-YouTube link each close the
        // screen at once.
        for (p in listOf("", "{", """{"title":"x"}""", """{"picture":"https://vimeo.com/abcdefghijk"}""")) assertTrue(p, video(p).isFinishing)
        Prefs.with(app).save("youtube_api_key", "")
        assertNull(video(id = "abcdefghijk").cued())
        assertTrue(ShadowToast.getTextOfLatestToast().contains("DEVELOPER_KEY_INVALID"))
    }

    @Test
    fun oneTimeVideoSkippedOnceWatched() {
        val once = ""","one_time":1"""
        val a = push(link, once)
        assertFalse(a.isFinishing)
        click(a, R.id.tvSkip)
        assertTrue(a.isFinishing)
        assertEquals(1, watched("onetime0001"))
        // Once watched, a one_time video closes straight away, while the same link without the
        // flag still plays.
        assertTrue(push(link, once).isFinishing)
        assertFalse(push(link).isFinishing)
    }

    @Test
    fun buttonReturnsOnlyPositiveDeepIndex() {
        val a = push(link, ""","button_text":"Go","deepindex":4""")
        click(a, R.id.btnNavigation)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(4, shadowOf(a).resultIntent.getIntExtra("deepindex", 0))
        // deepindex 0 is not passed back: the screen finishes with RESULT_CANCELED and no result
        // intent.
        val b = push(link, ""","button_text":"Go","deepindex":0""")
        click(b, R.id.btnNavigation)
        assertTrue(b.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).resultCode)
        assertNull(shadowOf(b).resultIntent)
    }

    private class Arcs : Canvas() {
        val colors = mutableListOf<Int>()
        var width = 0f
        var rect = RectF()
        override fun drawArc(oval: RectF, start: Float, sweep: Float, useCenter: Boolean, paint: Paint) {
            colors += paint.color; width = paint.strokeWidth; rect = RectF(oval)
        }
    }

    private val red = 0xffff0000.toInt()
    private fun c(id: Int) = ContextCompat.getColor(app, id)
    /**
     * Gives one entry per dash, e.g. (grey to 2, red to 1) gives grey, grey, red.
     */
    private fun dashes(vararg n: Pair<Int, Int>) = n.flatMap { (c, k) -> List(k) { c } }
    private fun DashedCircularProgress.arcs() = Arcs().also { draw(it) }
    private fun ring() = DashedCircularProgress(app, Robolectric.buildAttributeSet().addAttribute(R.attr.dashColor, "#ff0000")
        .addAttribute(R.attr.max, "200").addAttribute(R.attr.animationDuration, "100")
        .addAttribute(R.attr.progressStrokeWidth, "12").build()).apply { layout(0, 0, 100, 100) }

    @Test
    fun ringDrawsTheValueInPortionColours() {
        val r = ring()
        // Idling 200 ms outlasts the 100 ms animation. With 40 dashes of 5 each out of 200, the
        // value 175 fills 35, expected as 20 grey, 10 yellow and 5 bronze, and the last 5 keep the
        // red dash colour.
        r.setValue(175f); idle(200)
        val a = r.arcs()
        assertEquals(dashes(c(R.color.grey_light_delivery) to 20, c(R.color.instataxi_yellow) to 10,
            c(R.color.plan_bronze_light) to 5, red to 5), a.colors)
        assertEquals(12f, a.width)
        // The oval is inset by half the 12-pixel stroke, so 0..100 becomes 6..94.
        assertEquals(RectF(6f, 6f, 94f, 94f), a.rect)
        r.setValue(200f); idle(200)
        assertEquals(c(R.color.red_offline), r.arcs().colors.last())
    }

    @Test
    fun ringAnimatesFromLastValueAndPassesChangesOn() {
        val r = ring()
        val seen = mutableListOf<Float>()
        r.setValue(100f); idle(200)
        // The listener is set after the ring settles at 100, so a first value of 100 shows that
        // the animation to 200 starts from the last value, not from 0.
        r.setOnValueChangeListener(object : DashedCircularProgress.OnValueChangeListener {
            override fun onValueChange(value: Float) { seen += value }
        })
        r.setValue(200f); idle(200)
        assertEquals(100f, seen.first()); assertEquals(200f, seen.last())
        r.max = 400f; r.min = 100f; r.progressColor = 0xff0000ff.toInt(); r.layout(0, 0, 60, 100)
        val a = r.arcs()
        // Over 100..400 the value 200 is a third of the range, 13.33 of 40 dashes, expected as 14
        // grey, with the other 26 in the new progress colour.
        assertEquals(dashes(c(R.color.grey_light_delivery) to 14, 0xff0000ff.toInt() to 26), a.colors)
        // A 60 by 100 view gives a 60-pixel ring centred vertically: top 20 plus the 6-pixel inset
        // is 26, and bottom 80 minus 6 is 74.
        assertEquals(RectF(6f, 26f, 54f, 74f), a.rect)
    }

    @Test
    fun mapsCallsAnswerFromTheirParameters() {
        RestClient.setupAllClients(app)
        val m = RestClient.getJungleMapsApi()
        fun j(r: Response) = JSONObject(StringConverter.fromStream(r.body.`in`()))
        assertEquals("India Gate, New Delhi", j(m.geocodePlaceById(mapOf("place_id" to "p2"))).getString("name"))
        val d = j(m.directions(mapOf("origin_lat" to "28.6315", "origin_lng" to "77.2167", "dest_lat" to "28.6129", "dest_lng" to "77.2295")))
        assertTrue(server.lastRequest().startsWith("/directions?driving_mode=car&traffic=1&"))
        // 0.135 s per metre is 40 km/h slowed by a factor of 1.5 (3.6 / 40 × 1.5); the tolerance
        // of 1 absorbs rounding of both values.
        assertEquals(d.getInt("distance") * 0.135, d.getDouble("duration"), 1.0)
        val s = j(m.searchReverse(mapOf("lat" to "30.70", "lng" to "76.82")))
        assertTrue(server.lastRequest().startsWith("/search_reverse?zoom=18&"))
        assertEquals("p5" to 18, s.getString("place_id") to s.getInt("zoom"))
        val e = j(m.distancematrix(mapOf("origins" to "28.6315,77.2167", "destinations" to "28.6315,77.2167|30.7025,76.8211")))
            .getJSONArray("rows").getJSONObject(0).getJSONArray("elements")
        // The origin equals the first destination, so the distance is 0; the Chandigarh point is
        // over 200 km from Delhi.
        assertEquals(0, e.getJSONObject(0).getInt("distance"))
        assertTrue(e.getJSONObject(1).getInt("distance") > 200000)
        val f = j(m.search(mapOf("query" to "chandigarh"))).getJSONArray("results")
        assertEquals(listOf("p4", "p5"), List(f.length()) { f.getJSONObject(it).getString("place_id") })
    }
}
