/*
 * A list entry for a multi-type adapter: the view type picked at construction is returned by
 * getItemType, and spanSize sets how many grid columns it covers. The other fields carry wind,
 * gust and period values and flags for the cell to read.
 */
package app.com.weesurf.adapters

import app.com.weesurf.network.model.ForecastInfo

import com.chad.library.adapter.base.entity.MultiItemEntity

class MultipleItem : MultiItemEntity {

    companion object {
        /**
         * The type codes can be read anywhere but only changed in this class.
         */
        var LABELS = 1
            private set
        var CONTENT = 2
            private set

        var CONTENT_WITH_HEADER = 3
            private set
    }



    var content: String? = null
    private var itemType: Int = 0

    var spanSize: Int = 0
    var currentWindIntensity: Int = 0
    var nextWindIntensity: Int = 0

    var currentGustIntensity: Int = 0
    var nextGustIntensity: Int = 0

    var currentPeriod: Int = 0
    var nextPeriod: Int = 0

    /**
     * New entries count as starting a day unless cleared.
     */
    var isNewDay: Boolean = true
    var forecast: ForecastInfo? = null

    var isNight :Boolean = false


    constructor(itemType: Int, spanSize: Int, content: String) {
        this.itemType = itemType
        this.spanSize = spanSize
        this.content = content
    }

    constructor(itemType: Int, spanSize: Int) {
        this.itemType = itemType
        this.spanSize = spanSize
    }

    override fun getItemType(): Int {
        return itemType
    }
}
