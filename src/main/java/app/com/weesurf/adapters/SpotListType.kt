/*
 * Spot list row kinds; each ordinal is a view type number.
 */
package app.com.weesurf.adapters

enum class SpotListType
{
    SPOT_SURF,
    SPOT_WIND
}
