/*
 * Drives the hidden developer screen under Robolectric. developerScreen walks from the login form
 * through six logo taps and a confirm dialog into DebugActivity, and both tests start from it. The
 * first test checks that the environment and account buttons show the saved login, and that the
 * environment picked from the list still holds after Application.onCreate runs again. The second
 * checks that the video test fragment's chronometer counts toward fifteen seconds, and that going
 * back restarts LoginActivity with a cleared task. The camera and recorder shadows named in
 * @Config replace the device classes for every test in the class.
 */
package com.galmetra.tes

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.TextView
import com.afollestad.materialdialogs.list.getRecyclerView
import com.galmetra.tes.ui.debug.DebugActivity
import com.galmetra.tes.ui.login.LoginActivity
import com.galmetra.tes.utils.tesEncode
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.utils.FastClickUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CapturingCamera::class, RecordingMediaRecorder::class])
class DebugTest {

    @get:Rule
    val onStandIns = OnStandIns()

    /**
     * Searches depth first for the first TextView whose text equals the string exactly. Children
     * are visited in index order, so when two views match the earlier one wins. A view that is
     * neither a matching TextView nor a group gives null.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun developerScreen(): DebugActivity {
        val login = launchApp()
        waitUntil { login.view<View>(R.id.clLoginInputLayout).isShown }
        // Zeroing the last click time keeps the first of the six quick taps from being measured
        // against a click made earlier in the test.
        FastClickUtils.lastClickTime = 0
        repeat(6) { login.click(R.id.ivLoginLogo) }
        // The confirm button shows up only after the taps are handled, so the test waits for a
        // view with that exact text before clicking it.
        waitUntil { login.window.decorView.withText("进入") != null }
        login.window.decorView.withText("进入")!!.performClick()
        return startedActivity()
    }

    private fun DebugActivity.button(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun fastTapsOpenTheDeveloperScreenWhoseEnvironmentIsKeptForTheNextStart() {
        GlobalData.loginCorpCode = "galmetra"
        GlobalData.loginAccount = "zhangsan"
        // The password is stored encoded, and the account button below is expected to show it as
        // typed, "Study2026".
        GlobalData.loginPassword = tesEncode("Study2026")
        val debug = developerScreen()
        assertEquals("--- 当前环境 ---\n本机替身\n点击修改", debug.button(R.id.btnDebugCurrentEnv))
        assertEquals("--- 当前账号 ---\ngalmetra zhangsan Study2026", debug.button(R.id.btnDebugHistoryLogin))

        // Opens the environment list dialog. Position 1 is its second entry, and picking it should
        // rename the environment button's label.
        debug.click(R.id.btnDebugCurrentEnv)
        val envs = dialog().getRecyclerView()
        waitUntil { envs.findViewHolderForAdapterPosition(1) != null }
        envs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { debug.button(R.id.btnDebugCurrentEnv).contains("预发环境") }

        // Running onCreate again stands for the next start, and the assertion shows that the
        // chosen environment outlives that re-initialisation.
        app.onCreate()
        assertEquals("预发环境", CommonConstant.CURRENT_ENV.NAME)
    }

    @Test
    fun backRelaunchesAndTheVideoTestRecordsFifteenSeconds() {
        // Camera and audio are granted before the screen opens, because the video test records
        // both.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val debug = developerScreen()
        debug.click(R.id.btnDebugTest1)
        waitUntil { debug.supportFragmentManager.findFragmentByTag("video")?.isResumed == true }
        val recorder = debug.supportFragmentManager.findFragmentByTag("video")!!.requireView()
        // The format puts the elapsed time before a fixed total, so the chronometer reads, for
        // example, "00:03/00:15".
        assertEquals("%s/00:15", recorder.findViewById<Chronometer>(R.id.timeMediaVideo).format)

        debug.onBackPressed()
        val relaunch = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, relaunch.component!!.className)
        // The bitwise and is non-zero only when FLAG_ACTIVITY_CLEAR_TASK is set among the relaunch
        // intent's flags.
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
