/*
 * Marker contract for the spot-info screen's view, adding nothing to IView.
 */
package app.com.weesurf.main.spotinfo

import app.com.weesurf.base.IView

interface ISpotInfoView : IView
