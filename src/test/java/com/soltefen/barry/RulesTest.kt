/*
 * Checks pure rules with fixed inputs, plus one end-to-end error path that points the api at a
 * throwaway JDK HttpServer acting as a proxy. Global.width and Global.density are set directly by
 * these tests.
 */
package com.soltefen.barry

import com.soltefen.barry.api.Restful
import com.soltefen.barry.extension.dpToPx
import com.soltefen.barry.extension.isPhoneNumber
import com.soltefen.barry.extension.orientations
import com.soltefen.barry.extension.pxToDp
import com.soltefen.barry.extension.untilNow
import com.soltefen.barry.model.Invitor
import com.soltefen.barry.model.Moment
import com.soltefen.barry.util.Global
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.Instant
import org.threeten.bp.temporal.ChronoUnit
import retrofit.HttpException

// The rules the jobs rest on: phone numbers, relative times, picture sizes and hosts, relations, error replies
class RulesTest : ServerTest() {
    private val context get() = app

    /**
     * Only size and service vary between moments; "qiniu" is the default service.
     */
    private fun moment(width: Int, height: Int, service: String = "qiniu") = Moment("picture", null, service, "p.jpg", width, height, null)

    @Test
    fun phoneNumbersAreElevenDigitsFromOne() {
        // 11 digits starting with 1 pass; 10 digits, a leading 2 or a letter fail.
        assertTrue("13800000001".isPhoneNumber())
        assertFalse("1380000000".isPhoneNumber())
        assertFalse("23800000001".isPhoneNumber())
        assertFalse("1380000000a".isPhoneNumber())
    }

    @Test
    fun relativeTimesStepFromHoursToYears() {
        val now = Instant.now()
        fun ago(amount: Long, unit: ChronoUnit) = now.minus(amount, unit).untilNow(context)
        // The boundaries are: 24 hours becomes days, 31 days becomes months and 360 days becomes
        // years, so a month counts as 30 days and a year as 12 months (359 / 30 = 11).
        assertEquals("23 hours ago", ago(23, ChronoUnit.HOURS))
        assertEquals("1 day ago", ago(24, ChronoUnit.HOURS))
        assertEquals("30 days ago", ago(30, ChronoUnit.DAYS))
        assertEquals("1 month ago", ago(31, ChronoUnit.DAYS))
        assertEquals("11 months ago", ago(359, ChronoUnit.DAYS))
        assertEquals("1 year ago", ago(360, ChronoUnit.DAYS))
    }

    @Test
    fun picturesTakeTheThumbnailForTheScreenWidthFromTheirServiceHost() {
        // The thumbnail suffix follows the screen width: 720 gives xlarge, 1080 gives 2xlarge and
        // 400 gives waterfall; each service maps to its own host.
        Global.width = 720
        assertEquals("http://media-a.example/p.jpg!xlarge", moment(4, 3).uri().toString())
        assertEquals("http://media-a.example/p.jpg!sthumb", moment(4, 3).lowResUri().toString())
        Global.width = 1080
        assertEquals("http://media-b.example/p.jpg!2xlarge", moment(4, 3, "upyun").uri().toString())
        Global.width = 400
        assertEquals("http://media-c.example/p.jpg!waterfall", moment(4, 3, "other").uri().toString())
        // The counts are landscape, portrait and square: 4x3 is landscape, 3x4 and 2x5 are
        // portrait, and 3x3 is square, which gives (1, 2, 1).
        assertEquals(Triple(1, 2, 1), listOf(moment(4, 3), moment(3, 4), moment(2, 5), moment(3, 3)).orientations())
    }

    @Test
    fun sizesPassMatchAndWrapThrough() {
        // At density 2, 10 dp is 20 px; -1 and -2 (match and wrap) pass through unscaled in both
        // directions.
        Global.density = 2f
        assertEquals(20, 10.dpToPx())
        assertEquals(-1, (-1).dpToPx())
        assertEquals(-2, (-2f).dpToPx())
        assertEquals(5f, 10f.pxToDp())
        assertEquals(-2f, (-2f).pxToDp())
    }

    @Test
    fun relationsShowTheirNameOrAsTheyCame() {
        // A known relation key shows its localized name, and an unknown one shows as stored.
        assertEquals("Grandma", Invitor("Zhou Min", "grandma").relationValue(context))
        assertEquals("aunt", Invitor("Zhou Min", "aunt").relationValue(context))
    }

    @Test
    fun errorRepliesReachTheCallerWithTheirBody() {
        fun error(feed: String): HttpException {
            var error: Throwable? = null
            // The error is read right after subscribe, so this relies on the call finishing inside
            // subscribe.
            Restful.soltefenService().feed(feed).subscribe({ }, { error = it })
            return error as HttpException
        }
        Global.authToken = server.issueToken(server.user(1))
        // There is no feed f0, and the error body carries the server's message.
        assertTrue(error("f0").response().errorBody().string().contains("No such feed"))

        // a proxy between answers with an empty body or a page of its own
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        proxy.createContext("/") {
            val page = if (it.requestURI.path.endsWith("f0")) "" else "<html>Bad gateway</html>"
            // A length of -1 tells sendResponseHeaders there is no body, so f0 gets an empty 502
            // and other paths get an HTML page.
            it.sendResponseHeaders(502, if (page.isEmpty()) -1 else page.length.toLong())
            it.responseBody.use { body -> body.write(page.toByteArray()) }
        }
        proxy.start()
        app.pref.api = "http://127.0.0.1:${proxy.address.port}"
        Restful.reload()
        // The status code still reaches the caller when the body is empty.
        assertEquals(502, error("f0").response().code())
        assertEquals("<html>Bad gateway</html>", error("f1").response().errorBody().string())
        proxy.stop(0)
    }
}
