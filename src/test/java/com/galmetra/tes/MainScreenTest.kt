/*
 * Tests the IndexActivity reached after login: its two bottom tabs, the profile on the Mine tab,
 * logout, portrait upload, the version check, and what happens when the server drops the session.
 * Most tests log in, switch to the Mine tab through mineTab, tap a row in that fragment's view,
 * and then check the dialog, toast or started intent that follows, along with server and
 * GlobalData state.
 */
package com.galmetra.tes

import android.Manifest
import android.content.Intent
import android.widget.TextView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.galmetra.tes.ui.index.IndexActivity
import com.galmetra.tes.ui.login.LoginActivity
import com.galmetra.tes.ui.mine.MineIndexFragment
import com.galmetra.tes.ui.mine.portrait.PortraitManageActivity
import com.galmetra.tes.ui.myclass.MyClassIndexFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralnenor.lib.base.utils.FastClickUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @get:Rule
    val onStandIns = OnStandIns()

    private fun IndexActivity.mineTab(): MineIndexFragment {
        // Selecting the menu item switches fragments asynchronously, so the helper waits for the
        // Mine fragment before casting. Casting too early would fail.
        view<BottomNavigationView>(R.id.navIndexTabNavigation).selectedItemId = R.id.mineIndexFragment
        waitUntil { tab() is MineIndexFragment }
        return tab() as MineIndexFragment
    }

    private fun MineIndexFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun mainScreenHoldsMyClassesAndMine() {
        val index = loginToIndex()
        // The navigation holds exactly two items, the class list and Mine.
        assertEquals(2, index.view<BottomNavigationView>(R.id.navIndexTabNavigation).menu.size())
        waitUntil { index.tab() is MyClassIndexFragment }
        val mine = index.mineTab()
        assertEquals("张三", mine.text(R.id.tvMineIndexUserName))
        assertEquals("安全生产部", mine.text(R.id.tvMineIndexOrganize))
        // The version row joins the version name and the build code as "name,build(code)".
        assertEquals("7.2.26,build(70226)", mine.text(R.id.tvMineVersionUpdateCurrent))
    }

    @Test
    fun logoutEndsTheSessionAndRelaunchesToLogin() {
        val mine = loginToIndex().mineTab()
        mine.requireView().findViewById<TextView>(R.id.tvMineLogout).performClick()
        // Confirming the logout dialog should relaunch the login screen with a cleared task. It
        // should also leave the server with no session and turn autoLogin off, so the next start
        // shows the form.
        dialog().press(WhichButton.POSITIVE)
        val relaunch = startedIntent()
        assertEquals(LoginActivity::class.java.name, relaunch.component!!.className)
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(server.sessions.isEmpty())
        assertFalse(GlobalData.autoLogin)
    }

    @Test
    fun newPortraitIsUploadedSavedAndShown() {
        // Camera permission is granted before the portrait screen opens, so the screen is not held
        // up asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val mine = loginToIndex().mineTab()
        mine.requireView().findViewById<TextView>(R.id.tvMinePortraitManage).performClick()
        val portrait = startedActivity<PortraitManageActivity>()
        portrait.click(R.id.btnPortraitManageModify)
        // Takes the second entry of the choice dialog, then feeds the picked image file back to
        // the screen.
        val album = dialog().getRecyclerView()
        waitUntil { album.findViewHolderForAdapterPosition(1) != null }
        album.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        pickPictures(imageFile("portrait.png"))
        val user = seedUser()
        // Waits until the seeded user's photo URL points under "/ercunPhoto/" and the app's user
        // info holds the same URL. That shows the upload was both saved on the server and taken up
        // by the app.
        waitUntil { user.ercunPhotoUrl!!.contains("/ercunPhoto/") && GlobalData.userInfo.ercunPhotoUrl == user.ercunPhotoUrl }
        // StandIns.oss holding the URL shows the image file itself was stored, not just its
        // address.
        assertTrue(StandIns.oss.holds(user.ercunPhotoUrl))
    }

    @Test
    fun noPortraitScreenWithoutARegisteredPhoto() {
        // This account has no registered photo, so tapping portrait management shows a toast and
        // starts no activity.
        val mine = loginToIndex(account = "wangwu").mineTab()
        mine.requireView().findViewById<TextView>(R.id.tvMinePortraitManage).performClick()
        assertEquals("请联系管理员备案登记后重新登录学习", toast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun versionCheckShowsUpdateOnlyForANewerVersion() {
        val index = loginToIndex()
        // The automatic check at startup runs, but because the server reports the installed
        // version it shows no dialog.
        waitUntil { "biz-oim/mobile/getLatestAppVersion.do" in server.requests }
        assertNull(ShadowDialog.getLatestDialog())

        val mine = index.mineTab()
        mine.requireView().findViewById<TextView>(R.id.tvMineVersionUpdate).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        // A manual check against the same version reports that the app is already up to date.
        assertEquals("当前已是最新版本", dialog().messageText())

        // Raising the server's version to 7.3.0, above the installed 7.2.26, turns the check into
        // an update offer with a cancel button.
        server.seed.latestVersion.addProperty("version", "7.3.0")
        mine.requireView().findViewById<TextView>(R.id.tvMineVersionUpdate).performClick()
        waitUntil { dialog().messageText().startsWith("发现新版本 7.3.0") }
        assertEquals("取消", dialog().getActionButton(WhichButton.NEGATIVE).text.toString())

        // With forceUpgrade set, the negative button has no text and the dialog cannot be
        // cancelled. Confirming opens the download through ACTION_VIEW.
        server.seed.latestVersion.addProperty("forceUpgrade", true)
        mine.requireView().findViewById<TextView>(R.id.tvMineVersionUpdate).performClick()
        waitUntil { dialog().messageText().startsWith("发现新版本 7.3.0") && dialog().getActionButton(WhichButton.NEGATIVE).text.isEmpty() }
        assertFalse(shadowOf(dialog()).isCancelable)
        dialog().press(WhichButton.POSITIVE)
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun refusedSessionShowsTheOfflineTipAndRelaunches() {
        val index = loginToIndex()
        waitUntil { index.tab() is MyClassIndexFragment }
        // Clearing the server's sessions makes the next authenticated request fail. The refresh is
        // started programmatically after the click timer is reset, and it should lead to the
        // offline toast, a relaunch of LoginActivity and autoLogin turned off.
        server.sessions.clear()
        FastClickUtils.lastClickTime = 0
        index.tab().requireView().findViewById<SmartRefreshLayout>(R.id.refreshMyClassLayout).autoRefresh()
        waitUntil { toasted("登录已失效，请重新登录") }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(GlobalData.autoLogin)
    }
}
