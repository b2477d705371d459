/*
 * Drives the password screen in three uses: the forced reset after a first login, a change that
 * needs the old password, and a reset with a validate code. Each test opens the screen through an
 * Intent whose extras give the mode, corp, login name and code, fills it through complete, and
 * checks both what the screen does and the password the server side then holds. rules() also
 * serves as a wait, because the rule list stays empty until it has loaded after the screen opens.
 */
package com.galmetra.tes

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.galmetra.tes.ui.index.IndexActivity
import com.galmetra.tes.ui.login.LoginActivity
import com.galmetra.tes.ui.password.ModifyPasswordActivity
import com.galmetra.tes.ui.password.adapter.PasswordRuleFilterAdapter
import com.galmetra.tes.utils.tesDecode
import com.hjq.bar.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    @get:Rule
    val onStandIns = OnStandIns()

    private fun passwordScreen(type: Int, corp: String = "galmetra", loginName: String = "zhangsan", code: String? = null) =
        open(ModifyPasswordActivity::class.java, Intent(app, ModifyPasswordActivity::class.java)
            .putExtra("modify_pwd_type", type).putExtra("modify_pwd_corp_code", corp)
            .putExtra("modify_pwd_login_name", loginName).putExtra("modify_pwd_validate_code", code))

    /**
     * Each entry's filter is null until its rule has been judged, then true or false, so a list
     * can read [true, null, null, null] while typing.
     */
    private fun ModifyPasswordActivity.rules(): List<Boolean?> {
        val adapter = view<RecyclerView>(R.id.rvLoginModifyPwdFilter).adapter as PasswordRuleFilterAdapter
        waitUntil { adapter.data.isNotEmpty() }
        return adapter.data.map { it.filter }
    }

    /**
     * Waits for the rule list before typing, so the new password is judged against loaded rules;
     * the old password is typed only when given, for the change mode where that field is shown.
     */
    private fun ModifyPasswordActivity.complete(new: String, retype: String = new, old: String? = null) {
        old?.let { type(R.id.etLoginModifyPwdOld, it) }
        rules()
        type(R.id.etLoginModifyPwdNew, new)
        type(R.id.etLoginModifyPwdRetype, retype)
        click(R.id.btnLoginModifyPwdComplete)
    }

    /**
     * Compared as plain text, since the server stores the decoded password.
     */
    private fun password(loginName: String) = seedUser(loginName).password

    @Test
    fun firstLoginResetsThePasswordThenLogsInWithIt() {
        firstStart().login("galmetra", "lisi", "Init2026")
        val reset = startedActivity<ModifyPasswordActivity>()
        // The title reads "reset password", and in this mode the old-password field stays hidden.
        assertEquals("重置密码", reset.view<TitleBar>(R.id.titleViewId).title.toString())
        assertFalse(reset.view<View>(R.id.etLoginModifyPwdOld).isShown)
        reset.complete("Reset2026")
        val relaunched = startedActivity<LoginActivity>()
        assertEquals("Reset2026", password("lisi"))
        // The app keeps the new password, encoded, for its next login.
        assertEquals("Reset2026", GlobalData.loginPassword.tesDecode())
        // The login screen is started afresh; its inputs must show before logging in with the new
        // password.
        waitUntil { relaunched.view<View>(R.id.clLoginInputLayout).isShown }
        relaunched.login("galmetra", "lisi", "Reset2026")
        startedActivity<IndexActivity>()
    }

    @Test
    fun changeChecksTheOldPasswordAndFinishes() {
        loginToIndex()
        val change = passwordScreen(1)
        assertEquals("修改密码", change.view<TitleBar>(R.id.titleViewId).title.toString())
        // A wrong old password is refused by the server with "原密码错误" (old password wrong), shown
        // as a toast; the screen stays open for the second try.
        change.complete("Change2026", old = "wrong")
        waitUntil { toast() == "原密码错误" }
        change.complete("Change2026", old = "Study2026")
        // A successful change finishes the screen instead of restarting the login screen.
        waitUntil { change.isFinishing }
        assertEquals("Change2026", password("zhangsan"))
    }

    @Test
    fun forgetResetsWithTheCodeAndRelaunches() {
        // The server refuses the reset unless 246810 equals the reset code it holds for the user.
        val forget = passwordScreen(2, code = "246810")
        forget.complete("Forget2026")
        assertEquals(LoginActivity::class.java.name, startedActivity<LoginActivity>().javaClass.name)
        assertEquals("Forget2026", password("zhangsan"))
    }

    @Test
    fun rulesAreMarkedAsTypedAndEnableTheButton() {
        val forget = passwordScreen(2, code = "246810")
        assertEquals(listOf(null, null, null, null), forget.rules())
        val new = forget.view<EditText>(R.id.etLoginModifyPwdNew)
        // While the field has focus, only the rules already met are marked; unmet ones stay null
        // until focus leaves.
        new.requestFocus()
        new.setText("abc")
        assertEquals(listOf(true, null, null, null), forget.rules())
        new.clearFocus()
        // "abc" meets only the first of the four rules.
        assertEquals(listOf(true, false, false, false), forget.rules())
        forget.type(R.id.etLoginModifyPwdRetype, "abc")
        // The button follows the rules, not the retype: it is off here with both fields "abc", and
        // on below while the retype still reads "abc".
        assertFalse(forget.view<View>(R.id.btnLoginModifyPwdComplete).isEnabled)
        new.setText("abcD2026")
        assertEquals(listOf(true, true, true, true), forget.rules())
        assertTrue(forget.view<View>(R.id.btnLoginModifyPwdComplete).isEnabled)
    }

    @Test
    fun retypeMismatchIsRefusedWithoutARequest() {
        val forget = passwordScreen(2, code = "246810")
        forget.complete("Forget2026", retype = "Forget2027")
        // The toast is the app's own wording, unlike the server's, and the request log holds only
        // the config call made on opening, so no reset was sent.
        assertEquals("两次输入的新密码不一致", toast())
        assertEquals(listOf("biz-oim/mobile/loadCorpConfig.do"), server.requests)
    }

    @Test
    fun screenClosesWithoutAKnownCorp() {
        // An empty corp finishes the screen within open; an unknown one is first sent to the
        // server, which refuses it, so the screen finishes only after that answer.
        assertTrue(passwordScreen(2, corp = "").isFinishing)
        val unknown = passwordScreen(2, corp = "nobody")
        waitUntil { unknown.isFinishing }
    }
}
