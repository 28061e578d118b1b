/*
 * Shows the user's own profile: avatar, name, favourite count, report count and a three-column
 * grid of their reports, with an empty-state view when there are none. onViewCreated sets the
 * click handlers and shows the avatar from the cached API user. It then requests fresh user
 * details and the report list, whose results arrive on the UI and are held in compositeDisposable.
 * onResume reloads both only when Session.refreshGalleryReport is set. The new-report button opens
 * a spot search with request code 23, and onActivityResult passes the chosen spot on to report
 * creation.
 */
package app.com.weesurf.main.profile

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.com.weesurf.R
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.main.premium.PremiumFeaturesOffersActivity
import app.com.weesurf.main.reports.CreateReportActivity
import app.com.weesurf.main.reports.ResearchSpotActivity
import app.com.weesurf.main.settings.SettingsActivity
import app.com.weesurf.network.api.WsAPI
import app.com.weesurf.network.model.Report
import app.com.weesurf.network.model.SearchSpotAroundResponse
import app.com.weesurf.network.model.User
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.hide
import app.com.weesurf.ut.ext.isNotNull
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.ut.ext.show
import app.com.weesurf.worker.ReportWorker
import app.com.weesurf.worker.UserWorker
import app.com.weesurf.ut.Lg

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.fragment_profile.*

import pl.aprilapps.easyphotopicker.EasyImage

class ProfileFragment : BaseFragment() {

    private val mUserWorker by lazy { UserWorker() }
    private val mReportWorker by lazy { ReportWorker() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()

        // Runs only while a context is available. A null or empty avatar url shows the error
        // drawable directly instead of going through Glide.
        context?.let {

            val urlPhoto = WsAPI.getInstance().configAPI?.getUser()?.avatar?.url

            if (urlPhoto.isNullOrEmpty()) {
                ivProfile.setImageResource(R.drawable.ic_user_profil_error)
            } else {
                Glide.with(it)
                    .load(WsAPI.getInstance().configAPI?.getUser()?.avatar?.url)
                    .apply(RequestOptions.errorOf(
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_user_profil_error
                        )
                    ))
                    .into(ivProfile)
            }

        }

        // Errors are ignored here, so on failure the name and favourite count keep whatever the
        // layout shows and the avatar stays as set above.
        mUserWorker.userDetails
            .setupForUI()
            .subscribe({ initProfile(it.user) }, {})
            .addTo(compositeDisposable)

        val layoutManager = GridLayoutManager(context, 3)
        recyclerView.setLayoutManager(layoutManager)
        // The empty-state layout is inflated into its container once; fillGallery only toggles its
        // visibility afterwards.
        LayoutInflater.from(context).inflate(R.layout.layout_profile_empty, emptyStateContainer)

        // Starts with an empty adapter, so the empty state shows until getReports returns.
        fillGallery(null)

        getReports()
    }

    private fun setupListeners() {
        newReportButton?.setOnClickListener {
            startActivityForResult(Intent(activity, ResearchSpotActivity::class.java), 23)
        }

        ivSettings?.setOnClickListener {
            startActivity(Intent(activity, SettingsActivity::class.java))
        }

        layoutBecomePremium?.setOnClickListener {
            startActivity(Intent(activity, PremiumFeaturesOffersActivity::class.java))
        }

        ivProfile?.setOnClickListener {
            editProfilePicture()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the premium banner is hidden whenever Session.isPremium is
        // true.
        layoutBecomePremium?.visibility = if (Session.isPremium) View.GONE else View.VISIBLE

        // The flag is reset after both requests start, so later resumes skip the reload until it
        // is set again.
        if (Session.refreshGalleryReport) {
            mUserWorker.userDetails
                .setupForUI()
                .subscribe({ initProfile(it.user) }, {})
                .addTo(compositeDisposable)
            getReports()
            Session.refreshGalleryReport = false
        }
    }

    private fun getReports() {

        // The cached user's id is the last argument; it is null if no user is cached in the API
        // config.
        mReportWorker.getReports(null,null,null, WsAPI.getInstance().configAPI?.getUser()?.id)
                .setupForUI()
                .subscribe({
                    // The list is reversed for display, e.g. [A, B, C] appears as C, B, A, while
                    // the counter shows the full size.
                    fillGallery(it.asReversed())
                    tvNbReports?.text = it.size.toString()
                }, {
                    Lg.log("error get my report : ${it.message}")
                }).addTo(compositeDisposable)
    }

    private fun fillGallery(list: List<Report>?) {
        val reports = list ?: emptyList()
        // A new adapter replaces the old one on each call. context!! requires the fragment to
        // still be attached when a result arrives.
        recyclerView.adapter = ProfileAdapter(reports, context!!)
        if (reports.isEmpty()) {
            emptyStateContainer.show()
        } else {
            emptyStateContainer.hide()
        }
    }

    private fun initProfile(user: User) {
        // A null favourites list counts as 0.
        tvNbfavorits.text = (user.favorits?.size ?: 0).toString()
        tvName?.text = "${user.first_name } ${user.last_name }"
        // Only a non-null avatar url replaces the image; otherwise the avatar set in onViewCreated
        // stays.
        user.avatar?.url?.let { url ->
            context?.let { c ->
                Glide.with(c).load(url).apply(RequestOptions.errorOf(R.drawable.ic_user_profil_error)).into(ivProfile)
            }
        }
    }

    private fun editProfilePicture() {
        loadCamera()
    }

    private fun loadCamera() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                        // Continuing the token lets the permission request go ahead with no custom
                        // rationale shown.
                        token?.continuePermissionRequest()
                    }

                    // The report is not inspected, so the chooser opens once the check finishes,
                    // whether or not the permissions were granted.
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        EasyImage.openChooserWithDocuments(activity, "Select picture.", 0)
                    }
                }).check()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 23 is the code used by newReportButton. A missing extra, or one of another type, casts
        // to null, and then nothing starts.
        if (requestCode == 23) {
            val res = data?.extras?.getSerializable("resultSearch") as? SearchSpotAroundResponse
            if (res.isNotNull()) {
                val intent = Intent(activity, CreateReportActivity::class.java)
                intent.putExtra("resultSearch", res)
                startActivity( intent)
            }
        }
    }
}
