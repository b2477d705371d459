/*
 * Hosts the main screen: a bottom navigation bar tied to the fgIndexContent nav host, plus
 * app-wide event handling through LiveEventBus. binds() wires the observers first, then
 * startLoad() asks MineViewModel for the latest app version. Version results come back through
 * versionLiveData and decide whether an update dialog is shown. An unauthorized event sets
 * GlobalData flags and relaunches the app.
 */
package com.galmetra.tes.ui.index

import android.content.Intent
import android.net.Uri
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.ext.LibEvent
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.StringFormatUtils
import com.ralnenor.lib.base.utils.isFastClick
import com.galmetra.tes.GlobalData
import com.galmetra.tes.R
import com.galmetra.tes.ui.login.bean.AppVersionBean
import com.galmetra.tes.ui.mine.MineViewModel
import com.galmetra.tes.ui.mine.mineDIModule
import com.galmetra.tes.utils.showTesExitDialog
import com.galmetra.tes.utils.showTesMsgDialog
import org.kodein.di.DI
import org.kodein.di.instance

class IndexActivity : BaseActivity() {

    /**
     * Resolved from the di container below, which extends parentDI and adds mineDIModule.
     */
    private val mViewModel by instance<MineViewModel>()

    override val di by DI.lazy {
        extend(parentDI)
        import(mineDIModule)
    }
    override val layoutResId: Int = R.layout.index_activity

    override fun binds() {
        findViewById<BottomNavigationView>(R.id.navIndexTabNavigation).setupWithNavController(
            findNavController(R.id.fgIndexContent)
        )
        // The isFastClick() check keeps a burst of unauthorized events from relaunching the app
        // more than once.
        LiveEventBus.get(LibEvent.UserUnauthorized::class.java).observe(this) {
            if (!isFastClick()) {
                toast(R.string.offline_tips)
                // These flags are set before relaunchApp() so the relaunched process can read
                // them.
                GlobalData.autoLogin = false
                GlobalData.appRelaunch = true
                AppUtils.relaunchApp()
            }
        }

        // Other screens send these events to reach this activity's MineViewModel, so the results
        // arrive through the observers registered here.
        LiveEventBus.get(MineViewModel.GetLatestAppVersion::class.java).observe(this) {
            mViewModel.getLatestAppVersion()
        }
        LiveEventBus.get(MineViewModel.Logout::class.java).observe(this) {
            mViewModel.logout()
        }


        observe(mViewModel.versionLiveData, ::onVersionState)

        // Loading and toast states share one handler from BaseActivity.
        observe(mViewModel.loadingLiveData, ::loadingOrToast)
        observe(mViewModel.toastLiveData, ::loadingOrToast)
    }

    override fun startLoad() {
        mViewModel.getLatestAppVersion(true)
    }


    private fun onVersionState(state: MineViewModel.AppVersionState) {
        // A state without a bean shows no dialog.
        state.appVersionBean?.let { showAppUpdateDialog(it, state.onlyShowUpdate) }
    }


    private fun showAppUpdateDialog(bean: AppVersionBean, onlyShowUpdate: Boolean = false) {
        if (isNewVersion(bean.version)) {
            val content = SpanUtils()
                .append(
                    ResUtils.getString(
                        R.string.mine_index_app_update_title, bean.version
                    )
                )
                .setForegroundColor(
                    ResUtils.getColor(R.color.color_333333)
                )
                .append(
                    ResUtils.getString(
                        R.string.mine_index_app_update_desc, bean.releaseNotes
                    )
                )
                .setForegroundColor(
                    ResUtils.getColor(R.color.color_666666)
                )
                .create()
            // When forceUpgrade is true, the dialog has no negative button and cannot be
            // cancelled. The only way out is the positive action, which opens bean.url with
            // ACTION_VIEW.
            this.showTesMsgDialog(content,
                positive = StringFormatUtils.formatColorCharSequence(
                    R.string.mine_index_app_update_sure,
                    colorRes = R.color.red_remind
                ),
                positiveClick = {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.url)))
                },
                negative = if (bean.forceUpgrade) null else ResUtils.getString(R.string.cancel),
                cancelable = !bean.forceUpgrade
            )
        } else if (!onlyShowUpdate) {
            // Reached only when the server version is not newer and onlyShowUpdate is false, so a
            // silent check stays quiet.
            this.showTesMsgDialog(ResUtils.getString(R.string.mine_index_app_version_is_the_last),
                StringFormatUtils.formatColorCharSequence(R.string.confirm))
        }
    }

    // Compares the first three numeric parts of the server version with the installed one.
    private fun isNewVersion(version: String): Boolean {
        // For "1.2.10" the matches are "1", "2" and "10".
        val serverVersion = RegexUtils.getMatches("[0-9]+(\\\\.[0-9]+)*", version)
        val appVersion =
            RegexUtils.getMatches("[0-9]+(\\\\.[0-9]+)*", AppUtils.getAppVersionName())
        try {
            // The first differing part decides the result. With server 1.2.10 against app 1.2.9,
            // the parts 1 and 2 are equal and 10 > 9, so the result is true. Equal versions fall
            // through to false.
            for (i in 0..2) {
                if (serverVersion[i].toInt() != appVersion[i].toInt()) {
                    return serverVersion[i].toInt() > appVersion[i].toInt()
                }
            }
        } catch (e: Exception) {
            // If either version has fewer than three parts, or a part does not parse as an Int,
            // the exception is caught and the method returns false.
            e.printStackTrace()
        }
        return false
    }


    override fun onBackPressed() {
        // Back never just pops the activity. It shows the exit dialog, whose confirm action exits
        // the whole app.
        this.showTesExitDialog {
            AppUtils.exitApp()
        }
    }
}
