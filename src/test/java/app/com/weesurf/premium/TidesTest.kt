/*
 * Checks, for two points, that the tide worker's answer holds exactly the "High" extremes that the
 * world tides service returns, against a server that Host starts and the test always stops.
 */
package app.com.weesurf.premium

import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.start.Host
import app.com.weesurf.worker.TideWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TidesTest {

    @Test fun highTidesOfAPoint() {
        val server = Host.startServer()
        try {
            for ((lat, lon) in listOf(43.48 to -1.56, 38.70 to -9.42)) {
                val all = WsAPI.instance.worldTidesService.getTidesInfo(lat, lon).blockingGet().extremes!!
                val tide = TideWorker().getTideInfo(lat, lon).blockingGet()
                println("TIDES $lat $lon ${tide.station} ${tide.extremes} of ${all.size}")
                assertEquals(all.filter { it.type == "High" }, tide.extremes)
                // At least three highs yet fewer than all extremes, so the service's answer must
                // also hold extremes of another type that the worker dropped.
                assertTrue(tide.extremes!!.size in 3 until all.size)
                assertEquals(lat, tide.requestLat)
            }
        } finally { server.stop() }
    }
}
