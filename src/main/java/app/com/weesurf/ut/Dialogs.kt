/*
 * Builds and shows the app's dialogs on an Activity. The no-connection notice goes through the
 * general showDialog, while the two loading dialogs use their own layouts. Each builder removes
 * the title bar, makes the background transparent and stretches the window to full width before
 * show(). Each returns the shown Dialog, so callers can later pass it to changeLoadingDialog or
 * dismiss. changeLoadingDialog expects the view IDs of the auth loading layout and turns its
 * spinner into a success or error panel.
 */
package app.com.weesurf.ut

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import app.com.weesurf.R

object Dialogs {

    /**
     * Both methods do nothing by default, so a listener need override only the button it handles.
     */
    interface OnClickListener {
        fun onClickButtonOne(dialog: Dialog) {}
        fun onClickButtonTwo(dialog: Dialog) {}
    }

    fun showNoConnectivityDialog(activity: Activity): Dialog {
        val title = activity.getString(R.string.no_internet_connexion)
        val content = activity.getString(R.string.enable_connection_to_use_app)
        // A null first-button text leaves only the try-again button visible. The user can't back
        // out, and with no listener a click only dismisses.
        return showDialog(activity, R.drawable.ic_surf_big_wave_problem, title, content, null, textBtnTwo = activity.getString(R.string.try_again), cancelable = false, autoDismiss = true, listener = null, btnTwoColor=null)
    }

    fun showLoadingDialog(activity: Activity): Dialog {
        val dialog = Dialog(activity)
        // Stays up with no timeout until changeLoadingDialog reports a failure, which makes it
        // cancelable, or until the caller dismisses it.
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.layout_loading_dialog_auth)

        // Re-applying the copied window attributes after setContentView makes the dialog span the
        // screen width while its height follows the content.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.window.attributes = lp
        dialog.show()

        return dialog
    }

    fun showLoadingMapDialog(activity: Activity): Dialog {
        val dialog = Dialog(activity)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.layout_loading_map)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.window.attributes = lp
        dialog.show()
        // After 10000 ms the dialog closes itself if it is still showing, but not once the
        // activity is finishing or destroyed. Handler() binds to the calling thread's looper, so
        // this must run on a thread that has one, such as the main thread.
        Handler().postDelayed({
            if (!activity.isDestroyed && !activity.isFinishing && dialog.isShowing) {
                dialog.dismiss()
            }
        }, 10000)
        return dialog
    }

    /**
     * A null dialog, or one whose layout lacks these views, is left unchanged through the safe
     * calls.
     */
    fun changeLoadingDialog(dialog: Dialog?, isSuccess: Boolean, title: String?, content: String?) {

        // The spinner is hidden even if the dialog is no longer showing; the result panel is
        // updated only while it shows.
        dialog?.findViewById<ConstraintLayout>(R.id.lyLoading)?.visibility = View.GONE

        if (dialog?.isShowing == true) {
            // Success keeps the dialog non-cancelable and hides the content text, so the caller
            // must dismiss it. Failure shows the content in red and lets the user close the
            // dialog.
            if (isSuccess) {
                dialog.findViewById<ImageView>(R.id.ivDialogAuth)?.setImageResource(R.drawable.ic_success)
                dialog.findViewById<ImageView>(R.id.ivDialogAuth)?.setColorFilter(ContextCompat.getColor(dialog.context, R.color.material_color_green_900))
                dialog.findViewById<TextView>(R.id.tvTitleAuth)?.text = title
                dialog.findViewById<TextView>(R.id.tvContentAuth)?.visibility = View.GONE
            } else {
                dialog.findViewById<ImageView>(R.id.ivDialogAuth)?.setImageResource(R.drawable.ic_error)
                dialog.findViewById<ImageView>(R.id.ivDialogAuth)?.setColorFilter(ContextCompat.getColor(dialog.context, R.color.material_color_red_900))
                dialog.findViewById<TextView>(R.id.tvTitleAuth)?.text = title
                dialog.findViewById<TextView>(R.id.tvContentAuth)?.text = content
                dialog.findViewById<TextView>(R.id.tvTitleAuth)?.setTextColor(ContextCompat.getColor(dialog.context, R.color.material_color_red_900))
                dialog.findViewById<TextView>(R.id.tvContentAuth)?.setTextColor(ContextCompat.getColor(dialog.context, R.color.material_color_red_900))
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
            }

            dialog.findViewById<ConstraintLayout>(R.id.lyInfoState)?.visibility = View.VISIBLE
        }
    }

    /**
     * Each null button text hides its button, and a null btnTwoColor keeps the layout's colour.
     * For example, textBtnOne = null and textBtnTwo = "Retry" give one visible button labelled
     * Retry.
     */
    fun showDialog(activity: Activity,
                   image: Int,
                   title: String,
                   content: String,
                   textBtnOne: String? = null,
                   textBtnTwo: String? = null,
                   cancelable: Boolean = true,
                   autoDismiss: Boolean = true,
                   listener: OnClickListener? = null,
                   btnTwoColor: Int? = null
    ): Dialog {
        val dialog = Dialog(activity)
        dialog.setCancelable(cancelable)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.setContentView(R.layout.layout_custom_dialog)

        dialog.findViewById<ImageView>(R.id.ivDialog)?.setImageResource(image)
        dialog.findViewById<TextView>(R.id.tvTitle).text = title
        dialog.findViewById<TextView>(R.id.tvContent).text = content
        // Elvis form: only a null text triggers the lookup that hides the button; a non-null text
        // leaves it visible.
        textBtnOne ?: dialog.findViewById<Button>(R.id.btnActionOne)?.let { it.visibility = View.GONE }
        textBtnTwo ?: dialog.findViewById<Button>(R.id.btnActionTwo)?.let { it.visibility = View.GONE }
        btnTwoColor?.let {
            dialog.findViewById<Button>(R.id.btnActionTwo)?.setBackgroundColor(it)
        }
        dialog.findViewById<Button>(R.id.btnActionOne).text = textBtnOne
        dialog.findViewById<Button>(R.id.btnActionTwo).text = textBtnTwo

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.window.attributes = lp
        // The listener runs before any auto-dismiss, so it still sees the dialog open.
        dialog.show()

        // With autoDismiss a click also dismisses the dialog; otherwise the listener must do that.
        dialog.findViewById<Button>(R.id.btnActionOne)?.setOnClickListener {
            listener?.onClickButtonOne(dialog)
            if (autoDismiss) dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.btnActionTwo)?.setOnClickListener {
            listener?.onClickButtonTwo(dialog)
            if (autoDismiss) dialog.dismiss()
        }
        return dialog
    }

    /**
     * Accepts null or an already dismissed dialog, and swallows any exception thrown by dismiss.
     */
    fun dismiss(dialog: Dialog?) {
        try {
            if (dialog != null) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        } catch (exception: Exception) {
        }
    }

}
