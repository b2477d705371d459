/*
 * Fills the profile screen from GlobalData.userInfo (a circular avatar with a default image, the
 * user name and the organisation) and wires up its actions. The version check and logout do not
 * run here. Each click posts the matching MineViewModel event object on LiveEventBus, so these
 * actions take effect only where that event type is observed. The portrait page opens only for
 * users whose ercunPhotoUrl is set.
 */
package com.galmetra.tes.ui.mine

import android.content.Intent
import android.view.View

import com.blankj.utilcode.util.AppUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.glide.loadImageCircle
import com.ralnenor.lib.base.mvvm.view.fragment.BaseFragment
import com.galmetra.tes.GlobalData
import com.galmetra.tes.R
import com.galmetra.tes.ui.mine.portrait.PortraitManageActivity
import com.galmetra.tes.utils.showTesExitDialog

import kotlinx.android.synthetic.main.mine_index_fragment.*

import org.kodein.di.DI

class MineIndexFragment : BaseFragment() {

    override val layoutResId: Int = R.layout.mine_index_fragment
    /**
     * Lazy, so the child container that extends parentDI is built on first access rather than when
     * the fragment is constructed.
     */
    override val di: DI = DI.lazy { extend(parentDI) }

    override fun binds() {
        initImmersionBar()
        ivMineIndexAvatar.loadImageCircle(
            GlobalData.userInfo.faceUrl,
            R.mipmap.ic_avatar_default
        )
        tvMineIndexUserName.text = GlobalData.userInfo.userName
        tvMineIndexOrganize.text = GlobalData.userInfo.organizeName

        tvMinePortraitManage.setOnClickListener {
            // A null, empty or whitespace-only URL shows the toast and returns, so
            // PortraitManageActivity is not started in that case.
            if (GlobalData.userInfo.ercunPhotoUrl.isNullOrBlank()) {
                toast("请联系管理员备案登记后重新登录学习")
                return@setOnClickListener
            }
            val context = requireActivity()
            context.startActivity(Intent(context, PortraitManageActivity::class.java))
        }
        tvMineVersionUpdate.setOnClickListener {
            LiveEventBus.get(MineViewModel.GetLatestAppVersion::class.java)
                .post(MineViewModel.GetLatestAppVersion)
        }
        // For version name 2.1.0 and version code 35, this reads 2.1.0,build(35).
        tvMineVersionUpdateCurrent.text =
            "${AppUtils.getAppVersionName()},build(${AppUtils.getAppVersionCode()})"

        tvMineLogout.setOnClickListener {
            // The Logout event is posted from the callback given to the dialog helper, not
            // directly on the click.
            showTesExitDialog {
                LiveEventBus.get(MineViewModel.Logout::class.java).post(MineViewModel.Logout)
            }
        }

        tvMineGenerateApkTime.visibility = View.GONE
    }
}
