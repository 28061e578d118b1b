/*
 * The auth screen's view type; it adds no members to IView.
 */
package app.com.weesurf.main.auth

import app.com.weesurf.base.IView

interface IAuthView : IView
