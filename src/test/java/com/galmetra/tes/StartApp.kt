/*
 * Runs as a single Robolectric test with native graphics, a Chinese locale and a 360 by 640 dp
 * xhdpi screen. It starts the backend itself rather than through a rule. It then treats the login
 * screen and its popup as two windows, walking both for visible texts and drawing both into one
 * bitmap, activity first.
 */
package com.galmetra.tes

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): starts the app from the launcher activity of its manifest, on
 * the stand-ins, lets it settle, prints the texts on screen and saves the screen as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        StandIns.start()
        val login = launchApp()
        // Waits for the login inputs and a showing popup, with a limit of 3000 fake milliseconds.
        waitUntil(fakeMs = 3_000) { login.view<View>(R.id.clLoginInputLayout).isShown && shadowOf(app).latestPopupWindow?.isShowing == true }
        val screens = listOfNotNull(login.window.decorView, shadowOf(app).latestPopupWindow?.contentView?.rootView)
        println("On screen:")
        screens.forEach { printTexts(it) }
        val root = login.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        screens.forEach { it.draw(Canvas(bitmap)) }
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/start-screen.png")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank())) {
            // Empty text falls back to the hint in brackets, so a blank field with hint Name
            // prints [Name].
            println("  ${view.text.ifBlank { "[${view.hint}]" }}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
