/*
 * Drives LoginActivity end to end. Each test starts the app, fills the form through helpers, and
 * then checks what the screen shows, which activity starts next, what GlobalData keeps, and which
 * paths the in-process server recorded in server.requests. The tests cover privacy consent,
 * required fields, a captcha that appears after repeated failures, a forced password change on
 * first login, automatic login on the next start, and the exit confirmation.
 */
package com.galmetra.tes

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.afollestad.materialdialogs.WhichButton
import com.galmetra.tes.ui.index.IndexActivity
import com.galmetra.tes.ui.login.LoginActivity
import com.galmetra.tes.ui.password.ModifyPasswordActivity
import com.galmetra.tes.utils.tesDecode
import com.ralnenor.lib.base.constant.CommonConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val onStandIns = OnStandIns()

    @Test
    fun firstStartAgreesPrivacyAndLogsIn() {
        val index = loginToIndex()
        assertTrue(index is IndexActivity)
        assertTrue(GlobalData.agreePrivacyAgreement)
        // The first three requests arrive in a fixed order: the corp check, the login, then the
        // user fetch. take(3) ignores any later background calls.
        assertEquals(listOf("biz-oim/mobile/checkCustomCorp.do", "biz-oim/user/loginV4.do", "biz-oim/user/get.do"), server.requests.take(3))
        // GlobalData keeps the password encoded, and decoding it gives back what was typed.
        assertEquals("Study2026", GlobalData.loginPassword.tesDecode())
    }

    @Test
    fun corpOnTheSharedHostKeepsTheEnvironmentsAddress() {
        // When the corp is flagged as being on the shared host, URL_BASE stays at the server's own
        // base address. Waiting for the class page request then shows that traffic still reaches
        // that address.
        server.seed.corps.single().sharedHost = true
        loginToIndex()
        assertEquals(server.baseUrl, CommonConstant.CURRENT_ENV.URL_BASE)
        waitUntil { "ubr/gz/class/pageMyClass" in server.requests }
    }

    @Test
    fun emptyFieldsAreRefusedWithoutARequest() {
        val login = firstStart()
        // Each blank field gets its own toast, checked in the order corp code, account, password.
        // The final assertion proves that none of them reached the server.
        login.login("", "zhangsan", "Study2026")
        waitUntil { toast() == "请输入企业码" }
        login.login("galmetra", "", "Study2026")
        waitUntil { toast() == "请输入账号" }
        login.login("galmetra", "zhangsan", "")
        waitUntil { toast() == "请输入密码" }
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun captchaIsAskedFromTheThirdFailureAndLetsTheRightCodeThrough() {
        val login = firstStart()
        val codeLayout = login.view<View>(R.id.llLoginVerificationCodeLayout)
        repeat(2) {
            login.login("galmetra", "zhangsan", "wrong")
            // Each failed attempt adds two requests, the corp check and the login. With `it`
            // starting at 0, the count reaches 2 after the first failure and 4 after the second,
            // and the code field stays hidden both times.
            waitUntil { server.requests.size == 2 * (it + 1) && toast() == "账号或密码错误" }
            assertFalse(codeLayout.isShown)
        }
        // The third failure is the one that reveals the verification code field, and it must
        // already hold an image.
        login.login("galmetra", "zhangsan", "wrong")
        waitUntil { codeLayout.isShown }
        assertNotNull(login.view<ImageView>(R.id.ivLoginVerificationCodeImage).drawable)
        login.login("galmetra", "zhangsan", "Study2026")
        // The right password without a code is refused by the form itself.
        waitUntil { toast() == "请输入验证码" }

        // Records the code the server issued for this loginMark, then taps the image to get a new
        // one. Typing the old code afterwards must be rejected, which shows that a refresh
        // invalidates the previous code.
        val asked = server.captchas.getValue(GlobalData.loginMark)
        login.click(R.id.ivLoginVerificationCodeImage)
        waitUntil { server.captchas.getValue(GlobalData.loginMark) != asked }
        login.type(R.id.etLoginInputVerificationCode, asked)
        login.login("galmetra", "zhangsan", "Study2026")
        waitUntil { toast() == "验证码错误" }

        // Only the code the server currently holds lets the login through to IndexActivity.
        login.type(R.id.etLoginInputVerificationCode, server.captchas.getValue(GlobalData.loginMark))
        login.login("galmetra", "zhangsan", "Study2026")
        startedActivity<IndexActivity>()
    }

    @Test
    fun firstLoginThatMustChangeThePasswordOpensReset() {
        val login = firstStart()
        // This account is seeded as one that must change its password on first login, so the login
        // opens the reset screen with type 0 and the typed credentials as extras.
        login.login("galmetra", "lisi", "Init2026")
        val reset = startedIntent()
        assertEquals(ModifyPasswordActivity::class.java.name, reset.component!!.className)
        assertEquals(0, reset.getIntExtra("modify_pwd_type", -1))
        assertEquals("galmetra", reset.getStringExtra("modify_pwd_corp_code"))
        assertEquals("lisi", reset.getStringExtra("modify_pwd_login_name"))
        assertEquals("Init2026", reset.getStringExtra("modify_pwd_old_pwd"))
        // The form stays open beneath the reset screen rather than finishing.
        assertFalse(login.isFinishing)

        // Back on the form, a turn of the screen or a later failure opens it no more.
        val again = opened.last().recreate().get() as LoginActivity
        // Lets a second of queued work run, so that any delayed second launch of the reset screen
        // would have happened before the check below.
        pass(1000)
        again.login("galmetra", "lisi", "wrong")
        waitUntil { toast() == "账号或密码错误" }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun nextStartLogsInByItselfAndShowsTheFormWhenThatFails() {
        // After a successful login, the next launch shows the launch layout instead of the form
        // and reaches IndexActivity by itself.
        loginToIndex()
        val next = launchApp()
        assertTrue(next.view<View>(R.id.clLoginLaunchLayout).isShown)
        startedActivity<IndexActivity>()

        // Changing the seeded password makes the saved credentials stale. The automatic login then
        // fails, the form returns with the error toast, and no activity starts.
        seedUser().password = "Changed2026"
        val after = launchApp()
        waitUntil { after.view<View>(R.id.clLoginInputLayout).isShown }
        assertEquals("账号或密码错误", toast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun passwordShowsOnlyWhileTheBoxIsChecked() {
        val login = firstStart()
        val password = login.view<EditText>(R.id.etLoginInputPassword)
        // Checking the box removes the password masking, and unchecking it restores
        // PasswordTransformationMethod.
        login.view<CheckBox>(R.id.cbxLoginPasswordVisibility).isChecked = true
        assertFalse(password.transformationMethod is PasswordTransformationMethod)
        login.view<CheckBox>(R.id.cbxLoginPasswordVisibility).isChecked = false
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun disagreeingOrConfirmingTheExitEndsTheApp() {
        val login = launchApp()
        // The first launch shows the privacy popup. Disagreeing ends the app and leaves the
        // agreement flag false.
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        assertExits { popup().findViewById<View>(R.id.tvPrivacyPolicyDisagree).performClick() }
        assertFalse(GlobalData.agreePrivacyAgreement)

        val again = firstStart()
        // Back on the form, pressing back asks for confirmation before exiting. Confirming
        // finishes this login screen and the earlier one.
        again.onBackPressed()
        assertEquals("确定退出轩辕作业吗？", dialog().messageText())
        assertExits { dialog().press(WhichButton.POSITIVE) }
        assertTrue(login.isFinishing && again.isFinishing)
    }
}
