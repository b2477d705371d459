package com.galmetra.tes

import android.view.View
import com.galmetra.tes.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun start() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        println("package=" + app.packageName + " app=" + app.javaClass)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        println("launch=" + intent)
        val controller = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        val a = controller.get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.clLoginInputLayout).visibility)
    }
}
