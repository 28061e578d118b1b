/*
 * Collects a wind or surf report for one spot through a paged picker form, then posts it with an
 * optional photo. onCreate reads the spot from the intent, chooses the report type, builds the
 * matching pager adapter, fills the author header and starts the photo chooser behind a permission
 * check. Each pick goes through showInfoPicked, which writes the value into mReport and updates
 * the summary views. nextPage only moves on when the current page's field is set. An
 * EditCommentEvent on RxBus sets the text and calls postReport, which closes the screen on
 * success.
 */
package app.com.weesurf.main.reports

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintSet
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.transition.TransitionManager
import android.view.View

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.network.model.Report
import app.com.weesurf.network.model.SearchSpotAroundResponse
import app.com.weesurf.network.model.User
import app.com.weesurf.ut.Dialogs
import app.com.weesurf.ut.RxBus
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.elasticBounceIn
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.ut.ext.nullToFalse
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.ut.ext.visible
import app.com.weesurf.worker.ReportWorker

import com.bumptech.glide.Glide
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import io.reactivex.rxkotlin.addTo

import java.io.File

import kotlinx.android.synthetic.main.activity_create_report.*

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class CreateReportActivity : BaseActivity() {

    /**
     * The one report being built on this screen. Each setter below fills a field, and postReport
     * sends it as is, so fields never picked stay at Report's defaults.
     */
    val mReport: Report by lazy { Report() }
    private val mUser: User? by lazy { Session.user }
    /**
     * Created on first use, which is the first postReport.
     */
    val mReportWorker: ReportWorker by lazy { ReportWorker() }

    /**
     * The spot from the intent extra. It stays null when the extra is missing or has another type,
     * and then id, type and the location label fall back to null or "-".
     */
    private var mReportSpot: SearchSpotAroundResponse? = null
    /**
     * Decides which adapter, page count, expand positions and view rows are used. It is set once
     * in onCreate, before setupFormVp reads it.
     */
    var mTypeReport = ReportType.WIND_REPORT
    /**
     * True while the guideline sits at 0.3, so reduceVp only runs when a shrunken pager needs
     * restoring.
     */
    private var mIsExpand = false
    /**
     * Must equal the chosen adapter's getCount: 5 for wind, 6 for surf.
     */
    private var mCountFragment = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_report)

        // The safe cast gives null instead of throwing when the extra is absent or not a
        // SearchSpotAroundResponse.
        mReportSpot = intent?.extras?.let { it.getSerializable("resultSearch") } as? SearchSpotAroundResponse
        // The report carries the spot's id and type, so the post is tied to that spot.
        mReport.id = mReportSpot?.id
        mReport.eType = mReportSpot?.type

        // Only the exact type "surf" gives a surf report. For example "kite", another value or a
        // null spot all give WIND_REPORT.
        mTypeReport = if (mReportSpot?.type == "surf") ReportType.SURF_REPORT else ReportType.WIND_REPORT
        mCountFragment = if (mTypeReport == ReportType.WIND_REPORT) 5 else 6
        setupFormVp()

        // The subscription goes into compositeDisposable, so it ends with this screen and events
        // sent later do not reach a closed activity.
        RxBus.listen(EditCommentEvent::class.java)
                .subscribe({
                    mReport.text = it.comment
                    // A null comment clears the description view rather than showing "null".
                    tvDescription?.text = mReport.text ?: ""
                    // The event is the comment page's submit
                    postReport()
                }, {})
                .addTo(compositeDisposable)

        tvAuthorName?.text = "${mUser?.first_name} ${mUser?.last_name}"
        tvLocationName?.text = mReportSpot?.name ?: "-"
        // The safe-call chain is null when the user, avatar, thumbnail or URL is missing.
        // nullToFalse makes it usable as the condition, so Glide only runs with a non-empty URL.
        if (mUser?.avatar?.thumbnail?.url?.isNotNullOrEmpty().nullToFalse()) {
            Glide.with(applicationContext)
                    .load(mUser?.avatar?.thumbnail?.url)
                    .into(ivProfil)
        }

        // Runs on every creation, so the picture chooser opens as soon as the screen appears.
        loadCamera()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        // EasyImage matches the request code it used in loadCamera and calls back here with the
        // picked files.
        EasyImage.handleActivityResult(requestCode, resultCode, imageReturnedIntent, this, object : DefaultCallback() {
            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {

            }

            override fun onImagesPicked(imageFiles: MutableList<File>, source: EasyImage.ImageSource, type: Int) {
                // Only the first file is kept. A later pick replaces photoPath and the preview,
                // and an empty list changes nothing.
                imageFiles.firstOrNull()?.let { file ->
                    mReport.photoPath = file.absolutePath
                    ivImageReport?.let { Glide.with(this@CreateReportActivity).load(file).into(it) }
                }
            }
        })
    }


    /**
     * Posts the report and its photo. On success the feed and the profile's reports reload when
     * shown again, and the screen closes; a failure shows its message in the dialog.
     */
    private fun postReport() {
        // The dialog stays open until the post either succeeds or fails.
        val dialog = Dialogs.showLoadingDialog(this)
        // The subscription is added to compositeDisposable, so if the screen is destroyed
        // mid-post, finish and the Session flags are not run for it.
        mReportWorker.post(mReport).setupForUI().subscribe({
            dialog.dismiss()
            // These flags are set before finish(), so the screens behind see them when they come
            // back.
            Session.refreshFeedReport = true
            Session.refreshGalleryReport = true
            finish()
        }, {
            Dialogs.changeLoadingDialog(dialog, false, getString(R.string.error_occured_title), it.message)
        }).addTo(compositeDisposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The RxBus subscription outlives the screen otherwise, and a later report's submit
        // would post this one again.
        compositeDisposable.clear()
    }

    private fun loadCamera() {
        // Storage and camera are asked for together, because the chooser offers both the gallery
        // and the camera.
        Dexter.withActivity(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // The chooser opens once the check completes, whatever the report says was
                        // granted or denied. Request code 0 is what onActivityResult hands back to
                        // EasyImage.
                        EasyImage.openChooserWithDocuments(this@CreateReportActivity, "Select picture.", 0)
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                        // No rationale UI is shown. Continuing lets the system dialog appear again
                        // at once.
                        token?.continuePermissionRequest()
                    }
                })
                .check()
    }

    private fun setupFormVp() {
        // The adapter must match mTypeReport, because nextPage and onPageSelected index pages by
        // the same positions.
        val formVpAdapter: FragmentPagerAdapter = if (mTypeReport == ReportType.WIND_REPORT)
            WindFormReportAdapter(supportFragmentManager)
        else SurfFormReportAdapter(supportFragmentManager)
        vpReportForm?.adapter = formVpAdapter
        // The indicator gets one dot fewer than there are pages: 4 for wind, 5 for surf.
        pageIndicatorView?.count = mCountFragment - 1
        pageIndicatorView?.selection = 0

        vpReportForm?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                pageIndicatorView?.setSelection(position)

                // These positions need more room for the pager. Surf page 5 is the comment page;
                // wind pages 3 and 4 are wind direction and comment. Every other page shrinks it
                // back, but only if it was expanded.
                if ((mTypeReport == ReportType.SURF_REPORT && position == 5) ||
                        (mTypeReport == ReportType.WIND_REPORT && (position == 3 || position == 4))) {
                    expandVp()
                } else if (mIsExpand) {
                    reduceVp()
                }
            }
        })

    }

    override fun onBackPressed() {
        // The form page acts as the back stack: only page 0 leaves the screen, every other page
        // steps back one.
        if (vpReportForm?.currentItem == 0) finish()
        else prevPage()
    }

    /**
     * Carries the comment text from the form. A null comment is allowed and is stored as null.
     */
    data class EditCommentEvent(val comment: String?)

    /**
     * Each page moves forward only after its own field has a value, so the user cannot skip an
     * answer. The comment page is not listed, so calls there do nothing; that page submits through
     * EditCommentEvent instead.
     */
    fun nextPage() {
        when (mTypeReport) {
            ReportType.WIND_REPORT -> {
                when (vpReportForm?.currentItem) {
                    // For example, on wind page 0 with no rating picked, note is still null and
                    // the pager stays put.
                    0 -> if (mReport.note != null) vpReportForm?.currentItem = vpReportForm!!.currentItem + 1
                    1 -> if (mReport.frequenting != null) vpReportForm?.currentItem = vpReportForm!!.currentItem + 1
                    2 -> if (mReport.wind != null) vpReportForm?.currentItem = vpReportForm!!.currentItem + 1
                    3 -> if (mReport.wind_dir != null) vpReportForm?.currentItem = vpReportForm!!.currentItem + 1
                }
            }

            ReportType.SURF_REPORT -> {
                when (vpReportForm?.currentItem) {
                    0 -> if (mReport.note != null) vpReportForm?.currentItem = vpReportForm!!.currentItem + 1
                    1 -> if (mReport.frequenting != null) vpReportForm?.currentItem = vpReportForm!!.currentItem + 1
                    // Surf reports have an extra wave page at 2, which shifts wind speed to 3 and
                    // wind direction to 4, compared with the wind branch.
                    2 -> if (mReport.wave != null) vpReportForm?.currentItem = vpReportForm!!.currentItem + 1
                    3 -> if (mReport.wind != null) vpReportForm?.currentItem = vpReportForm!!.currentItem + 1
                    4 -> if (mReport.wind_dir != null) vpReportForm?.currentItem = vpReportForm!!.currentItem + 1
                }
            }
        }
    }

    fun prevPage() {
        // Stops at page 0. The !! assumes the pager view exists whenever this is called.
        if (vpReportForm?.currentItem!! > 0)
            vpReportForm?.currentItem = vpReportForm?.currentItem!! - 1
    }


    /**
     * Surf direction is relative to the shore rather than a compass point. Any pos outside 0 to 2
     * leaves wind_dir unchanged but still shows the label.
     */
    fun setWindDirectionSurf(pos: Int) {
        when (pos) {
            0 -> {
                mReport.wind_dir = "On-shore"
                tvWindDir?.text = "On-shore"
            }
            1 -> {
                mReport.wind_dir = "Side-shore"
                tvWindDir?.text = "Side-shore"
            }
            2 -> {
                mReport.wind_dir = "Off-shore"
                tvWindDir?.text = "Off-shore"
            }
        }

        // The label is shown even when pos matched no case, and then it keeps its previous or
        // layout text.
        tvWindDir?.visibility = View.VISIBLE
    }

    /**
     * For wind reports the wind row shows the direction arrow, because setWindSpeed puts wind
     * speed in the wave-size row. The arrow icon is set again on each call.
     */
    fun setWindDirectionWind(pos: Int) {

        ivWind?.setImageResource(R.drawable.ic_arrow_wind_direction_form)
        // Each compass code gets its own arrow angle. For example pos 2 stores "NE" and rotates
        // the arrow 135 degrees, while pos 7 stores "O" at 0 degrees.
        ivWind?.apply {
            when (pos) {
                0 -> {
                    tvWind?.text = "N"
                    rotation = 90f
                    mReport.wind_dir = "N"
                }
                1 -> {
                    tvWind?.text = "NO"
                    rotation = 45f
                    mReport.wind_dir = "NO"
                }
                2 -> {
                    tvWind?.text = "NE"
                    rotation = 135f
                    mReport.wind_dir = "NE"
                }
                3 -> {
                    tvWind?.text = "S"
                    rotation = -90f
                    mReport.wind_dir = "S"
                }
                4 -> {
                    tvWind?.text = "SE"
                    rotation = -135f
                    mReport.wind_dir = "SE"
                }
                5 -> {
                    tvWind?.text = "SO"
                    rotation = -45f
                    mReport.wind_dir = "SO"

                }
                6 -> {
                    tvWind?.text = "E"
                    rotation = -180f
                    mReport.wind_dir = "E"

                }
                7 -> {
                    tvWind?.text = "O"
                    rotation = 0f
                    mReport.wind_dir = "O"
                }
                else -> rotation = 90f
            }
        }

        // The row is shown and animated for every pos, including unknown ones.
        lyInfoWind?.visible()
        lyInfoWind?.elasticBounceIn(300)
    }


    /**
     * ReportFormType.Comment is ignored here. The comment arrives through
     * EditCommentEvent.
     */
    fun showInfoPicked(type: ReportFormType, pos: Int) {
        // Every pick on a page comes in here, and the form type decides which field of mReport the
        // index fills.
        when (type) {
            ReportFormType.Rating -> setRating(pos)
            ReportFormType.Attendance -> setFrequenting(pos)
            ReportFormType.SwellHeight -> setSwellHeight(pos)
            ReportFormType.WindSpeed -> setWindSpeed(pos)
            ReportFormType.WindDirectionWind -> setWindDirectionWind(pos)
            ReportFormType.WindDirectionSurf -> setWindDirectionSurf(pos)
            ReportFormType.Comment -> {}
        }
    }


    /**
     * Ratings are stored as their index 0 to 3. A pos outside that keeps note unchanged, so a null
     * note still blocks nextPage on page 0.
     */
    private fun setRating(pos: Int) {

        when (pos) {
            0 -> {
                ivNote?.setImageResource(R.drawable.ic_happy)
                mReport.note = 0
            }

            1 -> {
                ivNote?.setImageResource(R.drawable.ic_face_wink)
                mReport.note = 1
            }

            2 -> {
                ivNote?.setImageResource(R.drawable.ic_indifferent)
                mReport.note = 2
            }

            3 -> {
                ivNote?.setImageResource(R.drawable.ic_dead)
                mReport.note = 3
            }
        }

        ivNote?.visible()
        ivNote?.elasticBounceIn(300)
    }

    private fun setFrequenting(pos: Int) {

        // Attendance is stored as the same range text that is shown, for example pos 2 stores and
        // shows "20-30".
        when (pos) {
            0 -> {
                ivAffluence?.setImageResource(R.drawable.ic_white_affluence_10)
                tvAffluence?.text = "<10"
                mReport.frequenting = "<10"
            }
            1 -> {
                ivAffluence?.setImageResource(R.drawable.ic_white_affluence_10_20)
                tvAffluence?.text = "10-20"
                mReport.frequenting = "10-20"
            }
            2 -> {
                ivAffluence?.setImageResource(R.drawable.ic_white_affluence_20_30)
                tvAffluence?.text = "20-30"
                mReport.frequenting = "20-30"
            }
            3 -> {
                ivAffluence?.setImageResource(R.drawable.ic_white_affluence_30_50)
                tvAffluence?.text = "30-50"
                mReport.frequenting = "30-50"
            }
            4 -> {
                ivAffluence?.setImageResource(R.drawable.ic_white_affluence_50)
                tvAffluence?.text = ">50"
                mReport.frequenting = ">50"
            }
        }

        lyInfoAffluence?.visible()
        lyInfoAffluence?.elasticBounceIn(300)
    }

    /**
     * The same five speed ranges go to different rows by report type. Wind reports have no wave
     * page, so speed uses the wave-size row and leaves the wind row for the direction arrow. Surf
     * reports put speed in the wind row and direction in tvWindDir.
     */
    private fun setWindSpeed(pos: Int) {

        if (mTypeReport == ReportType.WIND_REPORT) {
            when (pos) {
                0 -> {
                    ivWaveSize?.setImageResource(R.drawable.ic_white_wind_10)
                    // The unit is only added to the shown text. mReport.wind stores the bare
                    // range, for example "<10" while the view shows "<10" followed by the unit. A
                    // null setting would show as "null".
                    tvWaveSize?.text = "<10${Session.userSettings?.windSpeedUnit}"
                    mReport.wind = "<10"
                }
                1 -> {
                    ivWaveSize?.setImageResource(R.drawable.ic_white_wind_10_15)
                    tvWaveSize?.text = "10-15${Session.userSettings?.windSpeedUnit}"
                    mReport.wind = "10-15"
                }
                2 -> {
                    ivWaveSize?.setImageResource(R.drawable.ic_white_wind_15_20)
                    tvWaveSize?.text = "15-20${Session.userSettings?.windSpeedUnit}"
                    mReport.wind = "15-20"
                }
                3 -> {
                    ivWaveSize?.setImageResource(R.drawable.ic_white_wind_20_30)
                    tvWaveSize?.text = "20-30${Session.userSettings?.windSpeedUnit}"
                    mReport.wind = "20-30"
                }
                4 -> {
                    ivWaveSize?.setImageResource(R.drawable.ic_white_wind_30)
                    tvWaveSize?.text = ">30${Session.userSettings?.windSpeedUnit}"
                    mReport.wind = ">30"
                }
            }
        } else {
            when (pos) {
                0 -> {
                    ivWind?.setImageResource(R.drawable.ic_white_wind_10)
                    tvWind?.text = "<10${Session.userSettings?.windSpeedUnit}"
                    mReport.wind = "<10"
                }
                1 -> {
                    ivWind?.setImageResource(R.drawable.ic_white_wind_10_15)
                    tvWind?.text = "10-15${Session.userSettings?.windSpeedUnit}"
                    mReport.wind = "10-15"
                }
                2 -> {
                    ivWind?.setImageResource(R.drawable.ic_white_wind_15_20)
                    tvWind?.text = "15-20${Session.userSettings?.windSpeedUnit}"
                    mReport.wind = "15-20"
                }
                3 -> {
                    ivWind?.setImageResource(R.drawable.ic_white_wind_20_30)
                    tvWind?.text = "20-30${Session.userSettings?.windSpeedUnit}"
                    mReport.wind = "20-30"
                }
                4 -> {
                    ivWind?.setImageResource(R.drawable.ic_white_wind_30)
                    tvWind?.text = ">30${Session.userSettings?.windSpeedUnit}"
                    mReport.wind = ">30"
                }
            }
        }

        // Shows the same row that the branch above filled.
        if (mTypeReport == ReportType.WIND_REPORT) {
            lyInfoWaveSize?.visible()
            lyInfoWaveSize?.elasticBounceIn(300)
        } else {
            lyInfoWind?.visible()
            lyInfoWind?.elasticBounceIn(300)
        }
    }

    /**
     * Only surf reports have a swell page. As with wind, the unit is added to the shown text only,
     * so pos 3 stores "1.5-2.5".
     */
    private fun setSwellHeight(pos: Int) {

        when (pos) {
            0 -> {
                ivWaveSize?.setImageResource(R.drawable.ic_white_wave_size_05)
                tvWaveSize?.text = "<0.5${Session.userSettings?.swellHeightUnit}"
                mReport.wave = "<0.5"
            }
            1 -> {
                ivWaveSize?.setImageResource(R.drawable.ic_white_wave_size_05_1)
                tvWaveSize?.text = "0.5-1${Session.userSettings?.swellHeightUnit}"
                mReport.wave = "0.5-1"
            }
            2 -> {
                ivWaveSize?.setImageResource(R.drawable.ic_white_wave_size_1_15)
                tvWaveSize?.text = "1-1.5${Session.userSettings?.swellHeightUnit}"
                mReport.wave = "1-1.5"
            }
            3 -> {
                ivWaveSize?.setImageResource(R.drawable.ic_white_wave_size_15_25)
                tvWaveSize?.text = "1.5-2.5${Session.userSettings?.swellHeightUnit}"
                mReport.wave = "1.5-2.5"
            }
            4 -> {
                ivWaveSize?.setImageResource(R.drawable.ic_white_wave_size_25)
                tvWaveSize?.text = ">2.5${Session.userSettings?.swellHeightUnit}"
                mReport.wave = ">2.5"
            }
        }

        lyInfoWaveSize?.visible()
        lyInfoWaveSize?.elasticBounceIn(300)
    }

    /**
     * Puts the guideline back at 70 percent. beginDelayedTransition must come before applyTo, so
     * the layout change is animated rather than instant.
     */
    private fun reduceVp() {
        mIsExpand = false
        val changeBounds = ConstraintSet()
        changeBounds.clone(lyImageReporFormInfo)
        changeBounds.setGuidelinePercent(R.id.guideline43, 0.7f)
        TransitionManager.beginDelayedTransition(lyImageReporFormInfo)
        changeBounds.applyTo(lyImageReporFormInfo)
    }

    /**
     * Moves the guideline to 30 percent, which gives the form more room on the pages
     * onPageSelected lists. The clone keeps every other constraint as it is in the layout.
     */
    private fun expandVp() {
        mIsExpand = true
        val changeBounds = ConstraintSet()
        changeBounds.clone(lyImageReporFormInfo)
        changeBounds.setGuidelinePercent(R.id.guideline43, 0.3f)
        TransitionManager.beginDelayedTransition(lyImageReporFormInfo)
        changeBounds.applyTo(lyImageReporFormInfo)
    }

    enum class ReportType {
        WIND_REPORT, SURF_REPORT
    }

    /**
     * Positions 0 to 3 are the wind pickers, and any position from 4 up gives the comment page.
     * getCount keeps this to position 4 only.
     */
    class WindFormReportAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> ReportFormPickerFragment.newInstance(ReportFormType.Rating, ReportType.WIND_REPORT)
                1 -> ReportFormPickerFragment.newInstance(ReportFormType.Attendance, ReportType.WIND_REPORT)
                2 -> ReportFormPickerFragment.newInstance(ReportFormType.WindSpeed, ReportType.WIND_REPORT)
                3 -> ReportFormPickerFragment.newInstance(ReportFormType.WindDirectionWind, ReportType.WIND_REPORT)
                else -> ReportFormPickerFragment.newInstance(ReportFormType.Comment, ReportType.WIND_REPORT)

            }
        }

        /**
         * Must equal mCountFragment for wind reports.
         */
        override fun getCount(): Int {
            return 5
        }
    }

    /**
     * Positions 0 to 4 are the surf pickers, and 5 is the comment page. getCount keeps the else
     * branch to that single position.
     */
    class SurfFormReportAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> ReportFormPickerFragment.newInstance(ReportFormType.Rating, ReportType.SURF_REPORT)
                1 -> ReportFormPickerFragment.newInstance(ReportFormType.Attendance, ReportType.SURF_REPORT)
                2 -> ReportFormPickerFragment.newInstance(ReportFormType.SwellHeight, ReportType.SURF_REPORT)
                3 -> ReportFormPickerFragment.newInstance(ReportFormType.WindSpeed, ReportType.SURF_REPORT)
                4 -> ReportFormPickerFragment.newInstance(ReportFormType.WindDirectionSurf, ReportType.SURF_REPORT)
                else -> ReportFormPickerFragment.newInstance(ReportFormType.Comment, ReportType.SURF_REPORT)

            }
        }

        /**
         * Must equal mCountFragment for surf reports.
         */
        override fun getCount(): Int {
            return 6
        }
    }
}
