/*
 * Runs the app once to look at it, with no checks: starts the server stub, builds LoginActivity
 * through its lifecycle under Robolectric, gives its window a fixed 480 by 800 layout, prints the
 * view tree and writes the screen as a PNG. The stub is started first and stopped last, so it is
 * up for the whole run.
 */
package com.app.artbookapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.app.artbookapp.activities.LoginActivity
import com.app.artbookapp.stubserver.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start on this machine (README): runs the server stub, launches LoginActivity under
 * Robolectric, prints the views it shows and saves a PNG of the screen. Not part of the test run
 * (its name matches no Surefire pattern): `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        StubServer.start()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        // Nothing attaches the decor view to a display here, so it is measured and laid out by
        // hand; otherwise it would have no size to draw.
        decor.measure(
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
        printViews(decor, "")
        val bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        // The screen.file system property overrides the path; the default path is relative to the
        // working directory.
        val out = File(System.getProperty("screen.file", "target/screen.png"))
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${out.absolutePath}")
        StubServer.stop()
    }

    private fun printViews(view: View, indent: String) {
        // Gone views are skipped along with all their children; invisible ones are printed and
        // marked.
        if (view.visibility == View.GONE) return
        val id = if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")
        val text = (view as? TextView)?.let { " \"${it.text}\"" + if (it.hint != null) " hint \"${it.hint}\"" else "" } ?: ""
        val shown = if (view.visibility == View.VISIBLE) "" else " (invisible)"
        println("$indent${view.javaClass.simpleName} $id$text$shown")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
