/*
 * Radar score row kinds; the ordinals 0 to 2 serve as view types.
 */
package app.com.weesurf.adapters

enum class SpotRadarScoreType
{
    MARGIN,
    SCORE,
    SCORE_WIND
}
