package com.app.mia.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.util.Patterns
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.Toast

import java.util.TimeZone

class Utils {

    companion object {

        /**
         * Shows a progress spinner in a title-less, transparent dialog and returns it; the caller
         * dismisses it.
         */
        fun fcreateDialog(context: Context): Dialog {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(ProgressBar(context))
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            return dialog
        }

        /**
         * True when the active network is connected; otherwise tells the user and returns false.
         */
        fun isNetworkConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val connected = cm.activeNetworkInfo?.isConnected == true
            if (!connected) {
                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
            }
            return connected
        }

        fun isValidEmail(email: CharSequence): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

        // The device's time zone id, e.g. "Europe/Paris".
        fun getTimezone(): String = TimeZone.getDefault().id

        /**
         * Disables the view for one second so a second tap does not repeat the action.
         */
        fun avoidDoubleClicks(view: View) {
            view.isEnabled = false
            view.postDelayed({ view.isEnabled = true }, 1000)
        }

        fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
            val params = activity.window.attributes
            params.flags = if (on) params.flags or bits else params.flags and bits.inv()
            activity.window.attributes = params
        }

        /**
         * Measures the view at its wanted size, lays it out and draws it into a new bitmap (the view
         * need not be attached), e.g. a map marker.
         */
        fun loadBitmapFromView(view: View): Bitmap {
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }
    }
}
