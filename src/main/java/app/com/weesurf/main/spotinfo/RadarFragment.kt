package app.com.weesurf.main.spotinfo

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.support.v4.content.FileProvider
import android.text.format.DateFormat
import android.view.View

import app.com.weesurf.R
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.ut.Lg
import app.com.weesurf.ut.ext.isNotNull
import app.com.weesurf.ut.ext.nullToFalse

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.io.File
import java.io.FileOutputStream
import java.util.Date

/**
 * Base for fragments that capture a view as a JPEG and share it.
 */
abstract class RadarFragment : BaseFragment() {

    //region SHARE
    fun shareScreenshot(uri: Uri) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_share_texttoshare))
        shareIntent.type = "image/*"
        // The chooser makes the user pick a target app on every share.
        startActivity(Intent.createChooser(shareIntent, "Share Image"))
    }

    /**
     * Renders the view into a JPEG under the public Pictures folder and passes its FileProvider
     * Uri to action. If permission is denied or any step throws, action gets null. If the activity
     * is gone or finishing, nothing happens and action is never called.
     */
    fun takeScreenShotToUri(view: View, action: (Uri?) -> Unit) {
        if (activity.isNotNull() && !activity?.isFinishing.nullToFalse()) Dexter.withActivity(activity)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    try {
                        val now = Date()
                        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)
                        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/ws-" + now + ".jpg"

                        // The bitmap matches the view's current size. A zero width or height makes
                        // createBitmap throw, which ends in the catch.
                        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        view.draw(canvas)

                        val imageFile = File(path)
                        val outputStream = FileOutputStream(imageFile)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        outputStream.flush()
                        outputStream.close()
                        // The authority must match a FileProvider declared for the app, or
                        // getUriForFile throws.
                        val uri = FileProvider.getUriForFile(activity!!, "app.com.weesurf.fileprovider", imageFile)

                        action(uri)
                    } catch (e: Exception) {
                        Lg.log("error share : ${e.message}")
                        action(null)
                    }
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    action(null)
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                    // Goes straight on to the system prompt without showing a rationale.
                    token?.continuePermissionRequest()
                }

            }).check()


    }
    //endregion
}
