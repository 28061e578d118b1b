/*
 * A data class wrapping one mutable Int, currentView, defaulting to 0.
 */
package app.com.weesurf.main.search

data class CurrentViewEvent(var currentView : Int = 0)
