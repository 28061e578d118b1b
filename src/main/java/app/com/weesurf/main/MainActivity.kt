/*
 * Hosts the app's four main screens in a pager switched by a bottom navigation bar, and loads or
 * creates the stored user settings into Session at startup. onCreate wires the pager and bar
 * through init, asks for a rating, then adjusts the wind speed unit before publishing the
 * settings. onResume asks the favorites page to update when Session flags it. A picked profile
 * photo is re-encoded as JPEG, shown in the profile image and uploaded as multipart form data.
 */
package app.com.weesurf.main

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.MenuItem
import android.widget.Toast

import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.main.favorites.FavoritesFragment
import app.com.weesurf.main.profile.ProfileRootFragment
import app.com.weesurf.main.reports.ReportFeedFragment
import app.com.weesurf.main.search.SearchPoiFragment
import app.com.weesurf.ut.BottomNavigationViewHelper
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.NonSwipeableViewPager
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.UserSettings
import app.com.weesurf.ut.ext.setupForUI
import app.com.weesurf.worker.UserWorker

import com.orhanobut.hawk.Hawk
import com.segment.analytics.Analytics
import com.segment.analytics.Properties

import de.hdodenhof.circleimageview.CircleImageView

import hotchemi.android.rate.AppRate

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class MainActivity : BaseActivity() {

    var mLastLocation: Location? = null

    private var adapter: ViewPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init()
        showRatingDialog()

        // The null default means a first launch gets a fresh UserSettings, which is saved right
        // away so later launches find it.
        var us: UserSettings? = Hawk.get("userSettings", null)
        if (us == null) {
            us = UserSettings()
            Hawk.put("userSettings", us)
        }

        // A stored unit of "nds" or "kts" is swapped for the localized wind speed string on this
        // object before it goes into Session.
        if (us.windSpeedUnit == "nds" || us.windSpeedUnit == "kts") {
           us.windSpeedUnit = getString(R.string.wind_speed_unit)
        }

        Session.userSettings = us

        // Reports the saved map type, or 1 when none has been stored.
        Analytics.with(applicationContext).track("Map type", Properties().putValue("Type", Hawk.get("mapType", 1)))
    }

    override fun onResume() {
        super.onResume()
        val pager: NonSwipeableViewPager? = this.findViewById(R.id.viewPager)
        // Page 2 is the favorites page in the adapter, so the update runs only while it is showing
        // and Session asks for a refresh.
        if (pager != null && pager.getCurrentItem() == 2 && Session.needFavRefresh) {
            val fragment: Fragment? = this.adapter?.getItem(2)
            (fragment as? FavoritesFragment)?.update()
        }
    }


    private fun init () {

       Lg.log("Locale.getDefault().displayLanguage.toUpperCase() : " +  Locale.getDefault().language.toUpperCase())

        adapter = ViewPagerAdapter(supportFragmentManager)

        viewPager.setAdapter(adapter)

        // A limit of 3 plus the current page keeps all four pages alive while switching.
        viewPager?.offscreenPageLimit = 3

        BottomNavigationViewHelper.disableShiftMode(bottom_navigation)

        // Tapping the already selected item does nothing.
        bottom_navigation?.setOnNavigationItemReselectedListener { item: MenuItem ->
        }

        // Item-to-page indices must match the order in ViewPagerAdapter.getItem; returning true
        // marks the tapped item as selected.
        bottom_navigation?.setOnNavigationItemSelectedListener { item: MenuItem ->

            when (item.itemId) {

                R.id.searchBottomBarItem -> {
                    viewPager.currentItem = 0
                }

                R.id.fluxBottomBarItem -> {
                    viewPager.currentItem = 1
                }

                R.id.favoritesBottomBarItem -> {
                    viewPager.currentItem = 2
                }

                R.id.profilBottomBarItem -> {
                    viewPager.currentItem = 3
                }
            }
            true
        }
    }

    class ViewPagerAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager)  {

        /**
         * Positions 0 to 3 map to the four screens; any other position yields an empty Fragment.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> SearchPoiFragment()
                1 -> ReportFeedFragment()
                2 -> FavoritesFragment()
                3 -> ProfileRootFragment()
                else -> Fragment()
            }
        }
        /**
         * Must stay equal to the number of positions handled in getItem and to the bottom bar
         * items.
         */
        override fun getCount(): Int = 4
    }


    fun showProfileFragment () {
        // Selecting the item fires the selection listener, which moves the pager to page 3.
        bottom_navigation.selectedItemId = R.id.profilBottomBarItem

    }

    private fun showRatingDialog() {
        try {
            // The dialog becomes eligible 3 days after install and after 10 launches, with
            // reminders every 2 days; any exception is only logged.
            val appRate = AppRate.with(this)
            appRate
                    .setInstallDays(3)
                    .setLaunchTimes(10)
                    .setRemindInterval(2)
                    .setShowLaterButton(true)
                    .setDebug(false)
                    .setOnClickButtonListener {

                    }
                    .monitor()
            AppRate.showRateDialogIfMeetsConditions(this)
        } catch (e: Exception) {
            Lg.log(e.message)
        }
    }


    /**
     * Counts back presses for onBackPressed.
     */
    private var mCounter: Int = 0


    override fun onBackPressed() {

        // mCounter++ yields the old value. Press one gives 0 and does nothing visible; press two
        // gives 1, shows the snackbar and resets to 0 after 2000 ms; press three, inside that
        // window, gives 2 and leaves.
        when ( mCounter++) {

            1 -> {
                Handler().postDelayed({ mCounter = 0 }, 2000)
                Snackbar.make(lyMain, "Appuyez une seconde fois pour quitter l’app.", Snackbar.LENGTH_SHORT).show()
            }
            2-> {
                super.onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)


        val callback = object : DefaultCallback() {
            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {

                // Camera pictures come in rotated, so turn them by 90 degrees
                var bitmap: Bitmap = BitmapFactory.decodeFile(imageFile?.absolutePath) ?: return
                // A null matrix makes createBitmap copy gallery images without rotation.
                var matrix: Matrix? = if (source == EasyImage.ImageSource.CAMERA) Matrix() else null
                matrix?.postRotate(90f)

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                var baos = ByteArrayOutputStream()
                // JPEG quality 50 sets the size of the bytes sent in the upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                var imageBytes: ByteArray = baos.toByteArray()


                // The new image is shown before the upload finishes.
                val iv: CircleImageView? = this@MainActivity.findViewById(R.id.ivProfile)
                iv?.setImageBitmap(bitmap)

                val photoRequestBody = RequestBody.create(MediaType.parse("image/*"), imageBytes)
                // The server field name is "user[avatar]", and the file name comes from the picked
                // file.
                val photo = MultipartBody.Part.createFormData("user[avatar]", imageFile?.name, photoRequestBody)


                if (imageFile != null) {
                    UserWorker().uploadUserPicture( photo).setupForUI().subscribe({
                        Lg.log("Image uploaded successfully")
                    }, { e ->
                        Lg.log("Image upload error :" +e.message)
                        val iv: CircleImageView? = this@MainActivity.findViewById(R.id.ivProfile)
                        iv?.setImageResource(R.drawable.ic_user_profil_error)
                        Toast.makeText(this@MainActivity.getApplicationContext(), "Upload error", Toast.LENGTH_SHORT).show()
                    })
                }
            }
        }

        // EasyImage checks whether this result belongs to its picker and, if so, calls
        // onImagePicked above.
        EasyImage.handleActivityResult(requestCode, resultCode, imageReturnedIntent, this, callback)

    }
}
