package com.galmetra.tes

import android.view.View
import com.galmetra.tes.ui.index.IndexActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun startStandIns() = StandIns.start()

    @Test
    fun firstStartAgreesPrivacyAndLogsIn() {
        val index = loginToIndex()
        assertTrue(index is IndexActivity)
        assertTrue(GlobalData.agreePrivacyAgreement)
        assertTrue(server.requests.containsAll(listOf("biz-oim/mobile/checkCustomCorp.do", "biz-oim/user/loginV4.do", "biz-oim/user/get.do")))
    }
}
