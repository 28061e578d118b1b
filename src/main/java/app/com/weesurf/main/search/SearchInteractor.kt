package app.com.weesurf.main.search

/**
 * view is a plain constructor parameter, not kept as a property.
 */
class SearchInteractor(view: ISearchView)
