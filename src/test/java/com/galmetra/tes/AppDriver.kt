package com.galmetra.tes

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.galmetra.tes.ui.index.IndexActivity
import com.galmetra.tes.ui.login.LoginActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.ralnenor.lib.base.utils.FastClickUtils
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.android.controller.ActivityController
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import java.security.Permission
import java.time.Duration

/** Drives the app as a user would, on the stand-ins StandInApp started. */
val app: Application get() = RuntimeEnvironment.getApplication()
val server: StubServer get() = StandIns.server

/** The stand-in server's user with this login name. */
fun seedUser(loginName: String = "zhangsan") = server.seed.users.first { it.loginName == loginName }

/**
 * Runs the main looper, its clock advancing step ms at a time, until done() holds; answers from the
 * stand-ins come in real time, so a few real seconds more are given to what is already due.
 */
fun waitUntil(fakeMs: Long = 30_000, step: Long = 50, done: () -> Boolean) {
    repeat((fakeMs / step).toInt()) {
        pass(step)
        if (done()) return
        Thread.sleep(2)
    }
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("not reached in $fakeMs ms")
}

/**
 * Each test runs on fresh stand-ins and click guards, as a fresh start of the app has them: the sandbox keeps
 * static fields from test to test while the looper's clock starts again. After it, the activities it opened
 * are destroyed, as leaving the app does.
 */
class OnStandIns : ExternalResource() {
    override fun before() {
        StandIns.start()
        FastClickUtils.lastClickTime = 0
        ReflectionHelpers.setStaticField(DoubleUtils::class.java, "lastClickTime", 0L)
    }

    override fun after() {
        opened.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
    }
}

val opened = mutableListOf<ActivityController<out Activity>>()

fun <T : Activity> open(type: Class<T>, intent: Intent?): T =
    Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()

/** Lets ms of the main looper's time pass. */
fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The next intent the app started an activity with. */
fun startedIntent(): Intent {
    waitUntil { shadowOf(app).peekNextStartedActivity() != null }
    return shadowOf(app).nextStartedActivity
}

/** The activity the app started next, created and shown as the system would. */
inline fun <reified T : Activity> startedActivity(): T {
    val intent = startedIntent()
    assertEquals(T::class.java.name, intent.component!!.className)
    return open(T::class.java, intent)
}

/** Starts the launcher activity of the manifest, as the system would. */
fun launchApp(): LoginActivity = open(LoginActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))

fun <T : View> Activity.view(id: Int): T = findViewById(id)

fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

fun Activity.click(id: Int) = view<View>(id).performClick()

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun toasted(message: String): Boolean = ShadowToast.showedToast(message)

fun dialog(): MaterialDialog = ShadowDialog.getLatestDialog() as MaterialDialog

fun MaterialDialog.press(which: WhichButton) = getActionButton(which).performClick()

fun MaterialDialog.messageText(): String = view.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString()

fun popup(): View = shadowOf(app).latestPopupWindow.contentView

/** Fills the login form and logs in. */
fun LoginActivity.login(corp: String, account: String, password: String) {
    type(R.id.etLoginInputCorp, corp)
    type(R.id.etLoginInputAccount, account)
    type(R.id.etLoginInputPassword, password)
    click(R.id.btnLoginDo)
}

/** The fragment of the main screen's current tab. */
fun IndexActivity.tab(): Fragment =
    supportFragmentManager.findFragmentById(R.id.fgIndexContent)!!.childFragmentManager.primaryNavigationFragment!!

/** A first start: the login form with the privacy popup, agreed. */
fun firstStart(): LoginActivity {
    val login = launchApp()
    waitUntil { login.view<View>(R.id.clLoginInputLayout).isShown && shadowOf(app).latestPopupWindow != null }
    popup().findViewById<View>(R.id.tvPrivacyPolicyAgree).performClick()
    return login
}

/** A first start up to the main screen. */
fun loginToIndex(account: String = "zhangsan", password: String = "Study2026"): IndexActivity {
    firstStart().login("galmetra", account, password)
    return startedActivity()
}

private class ExitCalled : SecurityException()

/** Runs action and asserts that the app exited the process. */
fun assertExits(action: () -> Unit) {
    val previous = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        override fun checkExit(status: Int) = throw ExitCalled()
        override fun checkPermission(perm: Permission) {}
    })
    try {
        action()
        throw AssertionError("the app did not exit")
    } catch (exit: ExitCalled) {
    } finally {
        System.setSecurityManager(previous)
    }
}

/** The picture selector the app opened: the user picks these files, or none when cancelling. */
fun pickPictures(vararg paths: String) {
    waitUntil { SelectorProviders.getInstance().selectorConfig.onResultCallListener != null }
    val listener = SelectorProviders.getInstance().selectorConfig.onResultCallListener
    if (paths.isEmpty()) listener.onCancel() else listener.onResult(ArrayList(paths.map { path -> LocalMedia().apply { realPath = path } }))
}

/** A small image file in the app's cache, as the camera or album would give. */
fun imageFile(name: String): String = java.io.File(app.cacheDir, name).apply { writeBytes(StubServer.drawCode("2026")) }.path
