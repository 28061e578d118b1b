package app.com.weesurf.main.search

import app.com.weesurf.base.BaseFragment

/**
 * The search tab: the map and the list of spots.
 */
class SearchPoiFragment : BaseFragment()
