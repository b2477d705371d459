/*
 * Lets a user set a new password in one of three modes, chosen by an intent extra: a required
 * reset, a self-initiated change, or a forgotten-password reset. binds() sets up the title, the
 * visible fields and the observers, and startLoad() asks the view model for the company's password
 * rules. The rules fill ruleFilterAdapter, which checks the new password as it is typed. Its
 * allRulePass flag, together with which fields are filled, decides whether the complete button is
 * enabled. Tapping the button checks that both entries match and sends encoded passwords to the
 * view model. A successful result stores the credentials in GlobalData, then either relaunches the
 * app or closes the screen.
 */
package com.galmetra.tes.ui.password

import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.ext.nullOr
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.galmetra.tes.GlobalData
import com.galmetra.tes.R
import com.galmetra.tes.ui.password.adapter.PasswordRuleFilterAdapter
import com.galmetra.tes.ui.password.bean.PasswordRuleBean
import com.galmetra.tes.utils.setOnTitleBarListener
import com.galmetra.tes.utils.showTesExitDialog
import com.galmetra.tes.utils.tesEncode
import org.kodein.di.DI
import org.kodein.di.android.retainedDI
import org.kodein.di.instance
import java.util.regex.Pattern

class ModifyPasswordActivity : BaseActivity() {

    /**
     * The three type values select the title, the tips text, whether the old-password field is
     * shown, which view model request is sent and what happens on success.
     */
    companion object {

        /*修改密码类型-正常重置*/
        const val MODIFY_PWD_TYPE_RESET = 0

        /*修改密码类型-自行修改*/
        const val MODIFY_PWD_TYPE_CHANGE = 1

        /*修改密码类型-忘记密码，重新设置*/
        const val MODIFY_PWD_TYPE_FORGET = 2

        /**
         * Keys for the intent extras read lazily below; a missing string extra becomes an empty
         * string, and an empty corp code makes startLoad() close the screen.
         */
        const val EXTRA_MODIFY_PWD_TYPE = "modify_pwd_type"
        const val EXTRA_MODIFY_PWD_CORP_CODE = "modify_pwd_corp_code"
        const val EXTRA_MODIFY_PWD_LOGIN_NAME = "modify_pwd_login_name"
        const val EXTRA_MODIFY_PWD_OLD_PWD = "modify_pwd_old_pwd"
        const val EXTRA_MODIFY_PWD_VALIDATE_CODE = "modify_pwd_validate_code"

    }

    /**
     * Builds this screen's DI container on top of the parent one, adding the password module that
     * supplies mViewModel.
     */
    override val di: DI by retainedDI {
        extend(parentDI)
        import(passwordDIModule)
    }

    private val mViewModel: ModifyPasswordViewModel by instance()

    override val layoutResId: Int = R.layout.modify_pwd_activity

    /**
     * Falls back to MODIFY_PWD_TYPE_RESET when the extra is absent, so a caller that omits the
     * type gets the reset flow and its exit-on-back behaviour.
     */
    private val modifyPwdType: Int by lazy {
        intent.getIntExtra(EXTRA_MODIFY_PWD_TYPE, MODIFY_PWD_TYPE_RESET)
    }

    private val corpCode: String by lazy {
        intent.getStringExtra(EXTRA_MODIFY_PWD_CORP_CODE).nullOr("")
    }

    private val loginName: String by lazy {
        intent.getStringExtra(EXTRA_MODIFY_PWD_LOGIN_NAME).nullOr("")
    }

    /**
     * Only the reset request uses this value. The old-password field is hidden in that mode, so
     * the current password has to come from the caller.
     */
    private val oldPassword: String by lazy {
        intent.getStringExtra(EXTRA_MODIFY_PWD_OLD_PWD).nullOr("")
    }

    /**
     * Only the forgot-password request uses this value.
     */
    private val validateCode: String by lazy {
        intent.getStringExtra(EXTRA_MODIFY_PWD_VALIDATE_CODE).nullOr("")
    }

    /**
     * Shared by the rule list display and the button-enable logic, which reads its allRulePass
     * after each edit.
     */
    private val ruleFilterAdapter: PasswordRuleFilterAdapter by lazy {
        PasswordRuleFilterAdapter()
    }

    override fun binds() {
        findViewById<TitleBar>(R.id.titleViewId).setOnTitleBarListener(leftClick = {
            onBackPressed()
        })

        // Only the change mode shows the old-password group and attaches listeners to its field.
        // In the other modes that field is never read for enabling the button.
        when (modifyPwdType) {
            MODIFY_PWD_TYPE_RESET -> {
                findViewById<TitleBar>(R.id.titleViewId).setTitle(R.string.reset_pwd)
                findViewById<Group>(R.id.groupLoginModifyPwdOld).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tvLoginModifyPwdTips)
                    .setText(R.string.modify_pwd_tips_reset)
            }
            MODIFY_PWD_TYPE_CHANGE -> {
                findViewById<TitleBar>(R.id.titleViewId).setTitle(R.string.change_pwd)
                findViewById<Group>(R.id.groupLoginModifyPwdOld).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvLoginModifyPwdTips)
                    .setText(R.string.modify_pwd_tips_change)

                setEditAndSeePwdListener(
                    findViewById(R.id.etLoginModifyPwdOld),
                    findViewById(R.id.cbxLoginModifyPwdSeeOld)
                )
            }
            MODIFY_PWD_TYPE_FORGET -> {
                findViewById<TitleBar>(R.id.titleViewId).setTitle(R.string.change_pwd)
                findViewById<Group>(R.id.groupLoginModifyPwdOld).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tvLoginModifyPwdTips)
                    .setText(R.string.modify_pwd_tips_forget)
            }
        }

        // Only the new-password field passes filter = true, so only its text is checked against
        // the rules and only it gets the focus listener.
        setEditAndSeePwdListener(
            findViewById(R.id.etLoginModifyPwdNew),
            findViewById(R.id.cbxLoginModifyPwdSeeNew),
            true
        )

        setEditAndSeePwdListener(
            findViewById(R.id.etLoginModifyPwdRetype),
            findViewById(R.id.cbxLoginModifyPwdSeeRetype)
        )

        findViewById<RecyclerView>(R.id.rvLoginModifyPwdFilter).adapter = ruleFilterAdapter

        findViewById<AppCompatButton>(R.id.btnLoginModifyPwdComplete).setOnClickListener {
            checkAndComplete()
        }

        // Lift the bottom area above the soft keyboard, minus the space taken by the tips text
        KeyboardUtils.registerSoftInputChangedListener(this) { height ->
            findViewById<FrameLayout>(R.id.flLoginModifyPwdBottom).setPadding(
                0,
                0,
                0,
                (height - findViewById<AppCompatTextView>(R.id.tvLoginModifyPwdTips).height).coerceAtLeast(
                    0
                )
            )
        }

        // The result and rule observers drive the success and rule handlers below; loading and
        // toast events share one handler.
        observe(mViewModel.getModifyResultLiveData(), ::modifyPassword)

        observe(mViewModel.getPasswordRuleLiveData(), ::getPasswordRule)

        observe(mViewModel.loadingLiveData, ::loadingOrToast)
        observe(mViewModel.toastLiveData, ::loadingOrToast)
    }

    /**
     * Without a corp code no rules can be fetched, so the screen closes at once.
     */
    override fun startLoad() {
        if (corpCode.isEmpty()) {
            finish()
        } else {
            mViewModel.getPasswordRule(corpCode)
        }
    }

    /**
     * A minimum length of -1 closes the screen and 0 leaves the rule list as it is. Any other
     * value, for example 8, passes the whole bean to the adapter to rebuild the list.
     */
    private fun getPasswordRule(ruleBean: PasswordRuleBean) {
        when (ruleBean.pwdMinLength) {
            -1 -> {
                finish()
            }
            0 -> {
                return
            }
            else -> {
                ruleFilterAdapter.updatePasswordRuleFilterList(ruleBean)
            }
        }
    }

    /**
     * A false result does nothing here. Any message for the user arrives through toastLiveData.
     */
    private fun modifyPassword(success: Boolean) {
        if (success) {
            // The password is read back from the field and encoded the same way as in the request,
            // so the stored value matches what was sent.
            GlobalData.loginCorpCode = corpCode
            GlobalData.loginAccount = loginName
            GlobalData.loginPassword =
                findViewById<AppCompatEditText>(R.id.etLoginModifyPwdNew).text.toString()
                    .tesEncode()
            when (modifyPwdType) {
                // Reset and forgot-password both set appRelaunch before restarting the app; change
                // just returns to the previous screen.
                MODIFY_PWD_TYPE_RESET -> {
                    GlobalData.appRelaunch = true
                    AppUtils.relaunchApp()
                }
                MODIFY_PWD_TYPE_CHANGE -> {
                    finish()
                }
                MODIFY_PWD_TYPE_FORGET -> {
                    GlobalData.appRelaunch = true
                    AppUtils.relaunchApp()
                }
            }
        }
    }

    /**
     * The title bar's left button also calls this method, so in reset mode both ways back lead to
     * the exit dialog and quit the app instead of going back.
     */
    override fun onBackPressed() {
        if (modifyPwdType == MODIFY_PWD_TYPE_RESET) {
            showTesExitDialog { AppUtils.exitApp() }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Masks the field, filters its input and re-checks the button state on every edit. The
     * checkbox toggles between plain and masked text.
     */
    private fun setEditAndSeePwdListener(
        et: EditText,
        cbx: CheckBox,
        filter: Boolean = false,
    ) {
        et.transformationMethod = PasswordTransformationMethod.getInstance()
        // Drops any input that contains no single-byte character
        et.filters = arrayOf(@Suppress("SpellCheckingInspection")
        object : InputFilter {
            // Deleting works because source is then empty, find() fails and "" is returned. Typing
            // "a" keeps "a", and pasting "a中" keeps all of it, since one match is enough.
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int,
            ): CharSequence = if (Pattern.compile("[\\x00-\\xff]").matcher(source).find()) {
                source.toString()
            } else {
                ""
            }
        })

        // Each field set up here recomputes the button state from all fields, so whichever field
        // was edited last decides the current state.
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (filter) {
                    // This runs before allRulePass is read below, so the flag already reflects the
                    // edit just made to the new password.
                    ruleFilterAdapter.filterPasswordByPattern(s.toString())
                }
                val newPwd = findViewById<AppCompatEditText>(R.id.etLoginModifyPwdNew).text.toString()
                val newPwdRetype =
                    findViewById<AppCompatEditText>(R.id.etLoginModifyPwdRetype).text.toString()
                var inputNotEmpty = false
                // The flag is read only when both new entries are filled; otherwise the button
                // stays disabled. Whether the two entries match is checked only on tap.
                if (newPwd.isNotEmpty() && newPwdRetype.isNotEmpty()) {
                    inputNotEmpty =
                        ruleFilterAdapter.allRulePass
                }
                // In change mode the old password must also be filled; for example, old empty with
                // the rules passed still disables the button.
                if (modifyPwdType == MODIFY_PWD_TYPE_CHANGE) {
                    val oldPwd =
                        findViewById<AppCompatEditText>(R.id.etLoginModifyPwdOld).text.toString()
                    findViewById<AppCompatButton>(R.id.btnLoginModifyPwdComplete).isEnabled =
                        oldPwd.isNotEmpty() && inputNotEmpty
                } else {
                    findViewById<AppCompatButton>(R.id.btnLoginModifyPwdComplete).isEnabled =
                        inputNotEmpty
                }
            }
        })

        cbx.setOnCheckedChangeListener { _, isChecked ->
            val pos = et.selectionEnd

            et.transformationMethod =
                if (isChecked) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }

            et.setSelection(pos)
        }

        if (filter) {
            // Re-checks the rules with the current text each time focus enters or leaves the
            // field, passing the focus state to the adapter.
            et.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                ruleFilterAdapter.filterPasswordByPattern(et.text.toString(), hasFocus)
            }
        }
    }

    private fun checkAndComplete() {
        val oldPwd = findViewById<AppCompatEditText>(R.id.etLoginModifyPwdOld).text.toString()
        val newPwd = findViewById<AppCompatEditText>(R.id.etLoginModifyPwdNew).text.toString()
        val retypeNewPwd =
            findViewById<AppCompatEditText>(R.id.etLoginModifyPwdRetype).text.toString()

        // A mismatch shows a toast and sends nothing, even though the button may be enabled.
        if (newPwd != retypeNewPwd) {
            toast(R.string.modify_pwd_retype_error)
            return
        }

        when (modifyPwdType) {
            MODIFY_PWD_TYPE_RESET -> {
                // Sends the caller-supplied current password, not the hidden old field, along with
                // the new one, both encoded.
                mViewModel.resetPasswordWhenFirstLoginAndAdminReset(
                    corpCode,
                    loginName,
                    oldPassword.tesEncode(),
                    newPwd.tesEncode()
                )
            }
            MODIFY_PWD_TYPE_CHANGE -> {
                // Here the new password comes before the old one in the arguments, unlike the
                // reset call.
                mViewModel.modifyUserPassword(
                    loginName,
                    newPwd.tesEncode(),
                    oldPwd.tesEncode()
                )
            }
            MODIFY_PWD_TYPE_FORGET -> {
                // Both new entries are sent encoded; at this point they are known to be equal.
                mViewModel.forgetPasswordAndReset(
                    corpCode,
                    loginName,
                    validateCode,
                    newPwd.tesEncode(),
                    retypeNewPwd.tesEncode()
                )
            }
        }
    }
}
