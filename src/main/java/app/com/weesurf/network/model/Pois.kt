/*
 * Wraps a mutable ArrayList of Poi entries, which the constructor requires.
 */
package app.com.weesurf.network.model

import java.util.ArrayList

class Pois(
        var poiList: ArrayList<Poi>
)
