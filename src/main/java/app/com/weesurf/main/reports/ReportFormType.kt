/*
 * Seven report form types; each ordinal follows this declaration order, starting with Rating.
 */
package app.com.weesurf.main.reports

enum class ReportFormType {
    Rating,
    Attendance,
    SwellHeight,
    WindSpeed,
    WindDirectionSurf,
    WindDirectionWind,
    Comment
}
