/*
 * A marker interface that extends IView and adds no members.
 */
package app.com.weesurf.main.search

import app.com.weesurf.base.IView

interface ISearchView : IView
