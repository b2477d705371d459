/*
 * Debug screen for switching the backend environment and viewing the stored login. binds wires the
 * title bar, the environment button and a test button, then calls refreshLayout so labels match
 * current state. Picking an environment updates the shared CommonConstant.CURRENT_ENV, saves it as
 * JSON in MMKV, and the dialog's dismissal refreshes the labels. Back navigation sets
 * GlobalData.appRelaunch and restarts the app.
 */
package com.galmetra.tes.ui.debug

import androidx.appcompat.widget.AppCompatButton
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils
import com.galmetra.tes.GlobalData
import com.galmetra.tes.R
import com.galmetra.tes.utils.setOnTitleBarListener
import com.galmetra.tes.utils.startRecordVideo
import com.galmetra.tes.utils.tesDecode

class DebugActivity : BaseActivity() {

    override val layoutResId: Int = R.layout.debug_activity

    override fun binds() {
        findViewById<TitleBar>(R.id.titleViewId).setOnTitleBarListener({ onBackPressed() })

        findViewById<AppCompatButton>(R.id.btnDebugCurrentEnv).setOnClickListener { showChooseEnvDialog() }

        findViewById<AppCompatButton>(R.id.btnDebugTest1).apply {
            text = "测试录制15S视频上传"
            setOnClickListener {
                // Passes 15 with an empty callback, so nothing here reacts when recording ends.
                startRecordVideo(15, {

                })
            }
        }

        refreshLayout()
    }

    /**
     * Built on first dialog use; list order fixes dialog indexes, so index 0 selects release().
     */
    private val envList by lazy {
        arrayListOf(
            CommonConstant.Environment.release(),
            CommonConstant.Environment.pre(),
            CommonConstant.Environment.cloud()
        )
    }

    private fun showChooseEnvDialog() {
        MaterialDialog(this).apply {
            // Items come from envList in the same order, so index maps straight back into envList.
            listItems(items = envList.map { it.NAME }) { dialog, index, _ ->
                CommonConstant.CURRENT_ENV = envList[index]
                MMKVUtils.mmkv.encode(MMKVKey.CURRENT_ENV, GsonUtils.toJson(CommonConstant.CURRENT_ENV))
                dialog.dismiss()
            }
            negativeButton(R.string.cancel)
            // Runs after selection or cancel alike, so the button text is refreshed either way.
            setOnDismissListener {
                refreshLayout()
            }
            show()
        }
    }

    /**
     * Same items and handler as showChooseEnvDialog, so a pick here changes CURRENT_ENV.
     */
    private fun showChooseHistoryLoginDialog() {
        MaterialDialog(this).apply {
            listItems(items = envList.map { it.NAME }) { dialog, index, _ ->
                CommonConstant.CURRENT_ENV = envList[index]
                MMKVUtils.mmkv.encode(MMKVKey.CURRENT_ENV, GsonUtils.toJson(CommonConstant.CURRENT_ENV))
                dialog.dismiss()
            }
            negativeButton(R.string.cancel)
            setOnDismissListener {
                refreshLayout()
            }
            show()
        }
    }

    private fun refreshLayout() {
        findViewById<AppCompatButton>(R.id.btnDebugCurrentEnv).apply {
            text = "--- 当前环境 ---\n${CommonConstant.CURRENT_ENV.NAME}\n点击修改"
        }

        findViewById<AppCompatButton>(R.id.btnDebugHistoryLogin).apply {
            // The stored password goes through tesDecode before being shown.
            text = "--- 当前账号 ---\n${GlobalData.loginCorpCode} ${GlobalData.loginAccount} ${tesDecode(GlobalData.loginPassword)}"
        }
    }

    /**
     * Instead of finishing, flags appRelaunch and restarts the whole app.
     */
    override fun onBackPressed() {
        GlobalData.appRelaunch = true
        AppUtils.relaunchApp()
    }
}
