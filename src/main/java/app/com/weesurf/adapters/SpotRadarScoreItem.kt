/*
 * Holds the data for one radar score row: optional forecast info, swell, wind and gust chart
 * points, and display flags. The row's view type is the ordinal of its SpotRadarScoreType.
 */
package app.com.weesurf.adapters

import app.com.weesurf.network.model.ForecastInfo

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SpotRadarScoreItem(var type: SpotRadarScoreType,
                              var forecastInfo: ForecastInfo? = null,
                              var listPointsChartSwell: List<Float>? = null,
                              var listPointsChartWind: List<Float>? = null,
                              var listPointsChartGust: List<Float>? = null,
                              var isSmileyShow : Boolean = false,
                              var doAnim : Boolean = false,
                              var windValue: Int = 0): MultiItemEntity {

    var mType :Int

    init {
        // mType is set only at construction, so reassigning type afterwards leaves getItemType
        // unchanged.
        this.mType = type.ordinal
    }

    override fun getItemType(): Int = mType
}
