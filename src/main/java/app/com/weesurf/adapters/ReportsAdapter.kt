/*
 * Binds each Report into a feed row built from item_layout_report_feed. convert first fills the
 * shared fields: age, author name, spot name, avatar, optional photo and text. It then branches on
 * the spot type. Surf spots get a mood icon, crowd count, wave size, and wind speed with a text
 * direction. Wind spots get mood, crowd and wind speed, plus a rotated arrow for the direction.
 * Because holders are recycled, several steps reset views that another branch may have changed,
 * and each range label is followed by a unit read from Session.getUserSettings().
 */
package app.com.weesurf.adapters

import android.widget.ImageView
import android.widget.TextView
import app.com.weesurf.R
import app.com.weesurf.main.reports.CreateReportActivity
import app.com.weesurf.network.model.Report
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.elasticBounceIn
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.visible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Months

class ReportsAdapter : BaseQuickAdapter<Report, BaseViewHolder>(R.layout.item_layout_report_feed) {


    /**
     * Runs each time a row is bound. A null holder binds nothing. The setters below read every
     * item field through safe calls.
     */
    override fun convert(helper: BaseViewHolder?, item: Report?) {
        helper?.let {
            setDate(it, item)
            helper.setText(R.id.tvUsername, "${item?.user?.first_name} ${item?.user?.last_name}")
            helper.setText(R.id.tvLocation, item?.spot?.name)
            // The error drawable replaces the avatar when Glide fails to load the thumbnail.
            val requestOptions = RequestOptions().error(R.drawable.ic_user_profil_error)
            Glide.with(mContext).load(item?.user?.thumbnail).apply(requestOptions).into(helper.getView<ImageView>(R.id.mUserImageCircle))

            // A row without a photo must clear ivWaveReport explicitly. Otherwise a recycled
            // holder would keep the previous report's picture.
            if (isNotNullOrEmpty(item?.photo)) Glide.with(mContext).load(item?.photo).into(helper.getView<ImageView>(R.id.ivWaveReport))
            else helper.getView<ImageView?>(R.id.ivWaveReport)?.setImageDrawable(null)
            helper.setText(R.id.tvComment,item?.text)

            // Only "surf" and "wind" are handled. For any other or null type, the icons and texts
            // below stay as the holder last had them.
            when (item?.spot?.type) {
                "surf" -> {
                    // setWindDir rotates ivWindIcon on wind rows, so a recycled holder bound to a
                    // surf report needs its rotation reset to 0.
                    helper.getView<ImageView?>(R.id.ivWindIcon)?.rotation = 0f
                    // On surf rows tvWindDir carries the text direction. Wind rows hide it and
                    // show the direction in tvSpeedWindV2 instead.
                    helper.setVisible(R.id.tvWindDir, true)
                    setNote(helper, item)
                    setFrequenting(helper, item)
                    // On surf rows, setWave and setWind fill different views. The wave goes into
                    // ivIconWindOrWaveSize and tvSpeedWind, and the wind goes into ivWindIcon and
                    // tvSpeedWindV2.
                    setWave(helper,item)
                    setWind(helper,item)

                }
                "wind" -> {
                    helper.setVisible(R.id.tvWindDir, false)
                    setNote(helper, item)
                    setFrequenting(helper, item)
                    // On wind rows, setWind uses ivIconWindOrWaveSize and tvSpeedWind. That leaves
                    // ivWindIcon and tvSpeedWindV2 free for the arrow and direction label that
                    // setWindDir sets.
                    setWind(helper,item)
                    setWindDir(helper,item)
                   }
            }
        }
    }

    /**
     * Shows the report's age in the largest unit still under its cap: minutes under 60, hours
     * under 24, days under 31, otherwise months. The Joda between counts are whole, truncated
     * units. For example, a report 90 minutes old fails the minute test, gives 1 hour, and shows
     * "1h". One 40 days old gives 1 month and shows "1m".
     */
    private fun setDate(helper: BaseViewHolder?, item: Report?) {
        val now: DateTime = DateTime()
        // created_date is parsed by Joda's DateTime.parse, which expects an ISO-8601 date-time
        // string.
        val reportDate: DateTime = DateTime.parse(item?.created_date)
        val minute = Minutes.minutesBetween(reportDate, now)
        val hour = Hours.hoursBetween(reportDate, now)
        val days = Days.daysBetween(reportDate, now)
        val month = Months.monthsBetween(reportDate, now)

        when {
            minute.minutes < 60 -> helper?.setText(R.id.tvTime, "${minute.minutes}mn")
            hour.hours < 24 -> helper?.setText(R.id.tvTime, "${hour.hours}h")
            days.days < 31 -> helper?.setText(R.id.tvTime, "${days.days}d")
            else -> helper?.setText(R.id.tvTime, "${month.months}m")
        }
    }

    /**
     * Maps note 0 to 3 onto four face icons. Other values leave the image unchanged, yet the view
     * is still made visible and passed 300 for the bounce on every bind.
     */
    private fun setNote(helper: BaseViewHolder?, item: Report?) {
        val view = helper?.getView<ImageView?>(R.id.ivNoteIcon)
            when (item?.note) {
                0 -> helper?.setImageResource(R.id.ivNoteIcon, R.drawable.ic_happy)
                1 -> helper?.setImageResource(R.id.ivNoteIcon, R.drawable.ic_face_wink)
                2 -> helper?.setImageResource(R.id.ivNoteIcon, R.drawable.ic_indifferent)
                3 -> helper?.setImageResource(R.id.ivNoteIcon, R.drawable.ic_dead)
            }
            view?.visible()
        view?.elasticBounceIn(300)
    }

    /**
     * Each known crowd range sets its own icon and the same text as its label. Any other value,
     * including null, falls through to the below-10 icon and "<10" label.
     */
    private fun setFrequenting(helper: BaseViewHolder?, item: Report?) {
        val view = helper?.getView<ImageView?>(R.id.ivAffluenceIcon)
        val tv = helper?.getView<TextView?>(R.id.tvCount)
        when (item?.frequenting) {
            "10-20" -> {
                helper?.setImageResource(R.id.ivAffluenceIcon, R.drawable.ic_white_affluence_10_20)
                tv?.text = "10-20"
            }
            "20-30" -> {
                helper?.setImageResource(R.id.ivAffluenceIcon, R.drawable.ic_white_affluence_20_30)
                tv?.text = "20-30"
            }
            "30-50" -> {
                helper?.setImageResource(R.id.ivAffluenceIcon, R.drawable.ic_white_affluence_30_50)
                tv?.text = "30-50"
            }
            ">50" -> {
                helper?.setImageResource(R.id.ivAffluenceIcon, R.drawable.ic_white_affluence_50)
                tv?.text = ">50"
            }
            else -> {
                helper?.setImageResource(R.id.ivAffluenceIcon, R.drawable.ic_white_affluence_10)
                view?.setImageResource(R.drawable.ic_white_affluence_10)
                tv?.text = "<10"
            }
        }
    }

     /**
      * For wind reports the range goes into ivIconWindOrWaveSize and tvSpeedWind. On surf rows
      * those views already hold the wave. So for surf the range goes into ivWindIcon and
      * tvSpeedWindV2, and the raw wind_dir goes into tvWindDir. For example, a surf report with
      * wind "15-20" shows the 15-20 icon in ivWindIcon and "15-20" plus the user's wind speed unit
      * in tvSpeedWindV2.
      */
     private fun setWind(helper: BaseViewHolder?, item: Report?) {
        val iv = helper?.getView<ImageView?>(R.id.ivIconWindOrWaveSize)
        val tvDirWind = helper?.getView<TextView?>(R.id.tvWindDir)
        val tvSpeedWind = helper?.getView<TextView?>(R.id.tvSpeedWind)

         val ivWind = helper?.getView<ImageView?>(R.id.ivWindIcon)
         val tvSpeedWindV2 = helper?.getView<TextView?>(R.id.tvSpeedWindV2)
         // Only a spot type of exactly "surf" gives SURF_REPORT. Every other value, null included,
         // is treated as WIND_REPORT.
         val type: CreateReportActivity.ReportType = if (item?.spot?.type == "surf") CreateReportActivity.ReportType.SURF_REPORT else CreateReportActivity.ReportType.WIND_REPORT
         Lg.log("setWind ${item?.spot?.name} : ${item?.wind}")
        when (item?.wind) {
            "10-15" -> {
                if (type == CreateReportActivity.ReportType.WIND_REPORT){
                    iv?.setImageResource(R.drawable.ic_white_wind_10_15)
                tvSpeedWind?.text = "10-15${Session.getUserSettings()?.windSpeedUnit}"
                } else {
                    ivWind?.setImageResource( R.drawable.ic_white_wind_10_15)
                    tvSpeedWindV2?.text = "10-15${Session.getUserSettings()?.windSpeedUnit}"
                    tvDirWind?.text = item?.wind_dir }
            }
            "15-20" -> {
                if (type == CreateReportActivity.ReportType.WIND_REPORT){
                iv?.setImageResource(R.drawable.ic_white_wind_15_20)
                tvSpeedWind?.text = "15-20${Session.getUserSettings()?.windSpeedUnit}" }
                else {
                    ivWind?.setImageResource( R.drawable.ic_white_wind_15_20)
                    tvSpeedWindV2?.text = "15-20${Session.getUserSettings()?.windSpeedUnit}"
                    tvDirWind?.text = item?.wind_dir }
            }
            "20-30" -> {
                if (type == CreateReportActivity.ReportType.WIND_REPORT){
                iv?.setImageResource(R.drawable.ic_white_wind_20_30)
                tvSpeedWind?.text = "20-30${Session.getUserSettings()?.windSpeedUnit}" }
                else {
                    ivWind?.setImageResource( R.drawable.ic_white_wind_20_30)
                    tvSpeedWindV2?.text = "20-30${Session.getUserSettings()?.windSpeedUnit}"
                    tvDirWind?.text = item?.wind_dir }
            }
            ">30" -> {
                if (type == CreateReportActivity.ReportType.WIND_REPORT){
                iv?.setImageResource(R.drawable.ic_white_wind_30)
                tvSpeedWind?.text = ">30${Session.getUserSettings()?.windSpeedUnit}" }
                else {
                    ivWind?.setImageResource( R.drawable.ic_white_wind_30)
                    tvSpeedWindV2?.text = ">30${Session.getUserSettings()?.windSpeedUnit}"
                    tvDirWind?.text = item?.wind_dir }
            }

            else -> {
                // Any unmatched or null wind value is shown as below 10.
                if (type == CreateReportActivity.ReportType.WIND_REPORT){
                    iv?.setImageResource(R.drawable.ic_white_wind_10)
                    tvSpeedWind?.text = "<10${Session.getUserSettings()?.windSpeedUnit}"
                }
                else
                {
                    ivWind?.setImageResource( R.drawable.ic_white_wind_10)
                    tvSpeedWindV2?.text = "<10${Session.getUserSettings()?.windSpeedUnit}"
                    tvDirWind?.text = item?.wind_dir }
            }
        }
    }

    /**
     * Only called for surf rows. Picks one of five wave-size icons and labels for
     * ivIconWindOrWaveSize and tvSpeedWind, suffixed with the user's swell height unit. An
     * unmatched or null value shows "<0.5".
     */
    private fun setWave(helper: BaseViewHolder?, item: Report?) {
        val ivWave = helper?.getView<ImageView?>(R.id.ivIconWindOrWaveSize)
        val tvSpeedWave = helper?.getView<TextView?>(R.id.tvSpeedWind)
            when (item?.wave) {
                ">2.5" -> {
                    ivWave?.setImageResource(R.drawable.ic_white_wave_size_25)
                    tvSpeedWave?.text = ">2.5${Session.getUserSettings()?.swellHeightUnit}"
                }
                "1.5-2.5" -> {
                    ivWave?.setImageResource(R.drawable.ic_white_wave_size_15_25)
                    tvSpeedWave?.text = "1.5-2.5${Session.getUserSettings()?.swellHeightUnit}"
                }
                "1-1.5" -> {
                    ivWave?.setImageResource(R.drawable.ic_white_wave_size_1_15)
                    tvSpeedWave?.text = "1-1.5${Session.getUserSettings()?.swellHeightUnit}"
                }
                "0.5-1" -> {
                    ivWave?.setImageResource(R.drawable.ic_white_wave_size_05_1)
                    tvSpeedWave?.text = "0.5-1${Session.getUserSettings()?.swellHeightUnit}"

                }
                else -> {
                    ivWave?.setImageResource( R.drawable.ic_white_wave_size_05)
                    tvSpeedWave?.text = "<0.5${Session.getUserSettings()?.swellHeightUnit}"
                }
            }
        }

    private fun setWindDir(helper: BaseViewHolder?, item: Report?) {
        // tvDirWind is the tvSpeedWindV2 view, which on wind rows shows the direction letters.
        // ivWindIcon gets the arrow drawable on the next line and is then rotated below.
        val tvDirWind = helper?.getView<TextView?>(R.id.tvSpeedWindV2)
        helper?.setImageResource(R.id.ivWindIcon,R.drawable.ic_arrow_wind_direction_form)
        helper?.setText(R.id.tvWindDir,item?.wind_dir)
        // Angles step by 45 degrees around eight points, with the "O" key at 0 and "E" at -180. A
        // null or unrecognised direction is drawn as "N" at 90.
        when (item?.wind_dir) {
            "O" -> {
                helper?.getView<ImageView?>(R.id.ivWindIcon)?.rotation = 0f
                tvDirWind?.text = "O"

            }
            "NO" -> {
                helper?.getView<ImageView?>(R.id.ivWindIcon)?.rotation = 45f
                tvDirWind?.text = "NO"

            }
            "NE" -> {
                helper?.getView<ImageView?>(R.id.ivWindIcon)?.rotation = 135f
                tvDirWind?.text = "NE"

            }
            "S" -> {
                helper?.getView<ImageView?>(R.id.ivWindIcon)?.rotation = -90f
                tvDirWind?.text = "S"

            }
            "SE" -> {
                helper?.getView<ImageView?>(R.id.ivWindIcon)?.rotation = -135f
                tvDirWind?.text = "SE"

            }
            "SO" -> {
                helper?.getView<ImageView?>(R.id.ivWindIcon)?.rotation = -45f
                tvDirWind?.text = "SO"

            }
            "E" -> {
                helper?.getView<ImageView?>(R.id.ivWindIcon)?.rotation = -180f
                tvDirWind?.text = "E"

            }
            else -> {
                helper?.getView<ImageView?>(R.id.ivWindIcon)?.rotation = 90f
                tvDirWind?.text = "N"
            }
        }
    }



}
