/*
 * Holds a mutable list of ItemSearch entries, starting empty; open for subclassing.
 */
package app.com.weesurf.main.search

open class ResearchHistory(var itemSearchList: ArrayList<ItemSearch> = ArrayList())
