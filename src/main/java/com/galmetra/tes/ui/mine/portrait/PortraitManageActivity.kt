/*
 * Lets the user replace their portrait. A button opens a picker dialog, and the chosen file is
 * uploaded to object storage. The returned URL goes to PortraitManageViewModel, which saves it.
 * The activity then redraws from the view model's LiveData, writing each new URL into
 * GlobalData.userInfo before loading it into the image view, and sends loading and toast states to
 * loadingOrToast.
 */
package com.galmetra.tes.ui.mine.portrait

import androidx.appcompat.widget.AppCompatButton
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.ossUploadFile
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.glide.loadImage
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.galmetra.tes.GlobalData
import com.galmetra.tes.R
import com.galmetra.tes.ui.mine.mineDIModule
import com.galmetra.tes.utils.setOnTitleBarListener
import com.galmetra.tes.utils.showTesChoosePortraitDialog
import org.kodein.di.DI
import org.kodein.di.android.retainedDI
import org.kodein.di.instance
import android.widget.ImageView

class PortraitManageActivity : BaseActivity() {

    /**
     * The view model is resolved from this container, which adds mineDIModule on top of the parent
     * bindings.
     */
    override val di: DI by retainedDI {
        extend(parentDI)
        import(mineDIModule)
    }

    // viewModel
    private val mViewModel: PortraitManageViewModel by instance()

    // 布局
    override val layoutResId: Int = R.layout.portrait_manage_activity

    override fun binds() {
        val titleBar = findViewById<TitleBar>(R.id.titleViewId)

        titleBar.setOnTitleBarListener({
            // 返回键的点击事件
            onBackPressed()
        })

        // 更换头像
        val btnPortraitManageModify: AppCompatButton = findViewById(R.id.btnPortraitManageModify)
        btnPortraitManageModify.setOnClickListener {
            // 更换头像
            showTesChoosePortraitDialog { imagePath ->
                imagePath ?: return@showTesChoosePortraitDialog

                // 上传头像
                ossUploadFile(imagePath, "ercunPhoto", uploadListener = { success, url ->
                    if (success && !url.isNullOrEmpty()) {
                        mViewModel.updatePortrait(url)
                    } else {
                        toast("上传失败")
                    }
                })
            }
        }

        // The portrait LiveData starts with a state built from GlobalData, so the current portrait
        // is drawn as soon as observation begins.
        observe(mViewModel.portraitLiveData, ::updatePortrait)
        observe(mViewModel.loadingLiveData, ::loadingOrToast)
        observe(mViewModel.toastLiveData, ::loadingOrToast)
    }

    private fun updatePortrait(state: PortraitManageViewModel.PortraitState) {
        // 更新头像
        GlobalData.userInfo.ercunPhotoUrl = state.portraitUrl
        val ivPortraitManageImage = findViewById<ImageView>(R.id.ivPortraitManageImage)
        ivPortraitManageImage.loadImage(GlobalData.userInfo.ercunPhotoUrl)
    }

}
