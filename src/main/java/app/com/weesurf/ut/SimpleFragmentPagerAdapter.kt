package app.com.weesurf.ut

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import app.com.weesurf.R
import app.com.weesurf.main.spotinfo.SpotInfoDetailsFragment
import app.com.weesurf.main.spotinfo.SpotInfoForecastFragment
import app.com.weesurf.main.spotinfo.SpotSurfInfoRadarFragment
import app.com.weesurf.main.spotinfo.SpotWindInfoRadarFragment

/**
 * Page count comes from mCount, which defaults to 0, meaning no pages, and is never more than the
 * pages with a fragment of their own.
 */
class SimpleFragmentPagerAdapter(
    val mCount: Int = 0,
    private val mContext: Context,
    fm: FragmentManager,
    private val radarFragmentWind: SpotWindInfoRadarFragment? = null,
    private val radarFragmentSurf: SpotSurfInfoRadarFragment? = null,
    private val forecastFragment: SpotInfoForecastFragment? = null,
    private val detailsFragment: SpotInfoDetailsFragment? = null
) : FragmentPagerAdapter(fm) {
    private var count: Int = 3

    override fun getItem(position: Int): Fragment? {
        count = 0
        if (radarFragmentWind != null)
            count++
        if (radarFragmentSurf != null)
            count++
        if (forecastFragment != null)
            count++
        if (detailsFragment != null)
            count++

        // The radar page (surf first, then wind) is the fallback of a slot without its own
        // fragment, which getCount leaves out
        return when {
            // Returns null when both radar fragments are null.
            position == 0 -> radarFragmentSurf ?: radarFragmentWind
            // Without a forecast, page 1 shows the details. For example, with radar and details
            // only and mCount 3, the pages are radar, details.
            position == 1 -> forecastFragment ?: detailsFragment
            position == 2 -> detailsFragment ?: radarFragmentSurf ?: radarFragmentWind
            else -> radarFragmentSurf ?: radarFragmentWind
        }
    }

    override fun getCount(): Int {
        return minOf(mCount, listOfNotNull(radarFragmentSurf ?: radarFragmentWind, forecastFragment, detailsFragment).size)
    }

    /**
     * Titles are fixed by position, so details shown on page 1 still get the forecast title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> mContext.getString(R.string.general_radar)
            1 -> mContext.getString(R.string.general_forecast)
            2 -> mContext.getString(R.string.general_info)
            else -> null
        }

    }
}
