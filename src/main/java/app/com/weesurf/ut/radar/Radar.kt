package app.com.weesurf.ut.radar

object Radar {

    /**
     * Same order as MyCircleProgressBar.TYPE, which is compared by ordinal.
     */
    enum class Type { WIND, SWELL }
}
